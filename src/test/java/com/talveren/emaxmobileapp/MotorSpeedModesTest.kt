/*
 * Drives the motor speed modes screen and the three screens it opens against DriveUnit:
 * destination, wheel circumference and a motor max speed screen. modes() reads the bike
 * information first and then builds the screen directly. open() clicks a button on that screen and
 * starts the screen the click asked for. Each screen is checked for the frame it writes, the
 * register it leaves and the value read back. The tests also check the dialog shown when DriveUnit
 * does not acknowledge, and the limits the fields clamp to. Tests that change DriveUnit's identity
 * or registers do so before modes(), since the reading happens there.
 */
package com.talveren.emaxmobileapp

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

/**
 * Motor speed modes and the screens it opens. The main screen's button stays locked (its unlock is
 * not in the app), so the screen is started directly after reading the bike information.
 */
@RunWith(RobolectricTestRunner::class)
class MotorSpeedModesTest {
    @Before
    fun setUp() = prepareHost()

    private fun modes(): MotorSpeedModesActivity {
        connectAndReadBikeInformation()
        return Robolectric.buildActivity(MotorSpeedModesActivity::class.java).setup().get()
    }

    /**
     * The type argument names the expected screen, and startedFrom checks it against the started
     * intent.
     */
    private fun <T : Activity> open(button: Int, type: Class<T>): T {
        val modes = modes()
        modes.findViewById<Button>(button).performClick()
        return startedFrom(modes, type)
    }

    /**
     * Returns the visibility of a programmed check mark. The tests below expect VISIBLE after an
     * acknowledged write and GONE when the write goes unanswered.
     */
    private fun checkMark(activity: Activity, id: Int) = activity.findViewById<ImageView>(id).visibility

    @Test
    fun buttonsFollowThe80X0FirmwareTable() {
        // firmware, destination enabled, max speed enabled (wheel circumference always)
        for ((firmware, destination, maxSpeed) in listOf(
            Triple("4.2.7", false, true), Triple("4.3.3", false, false),
            Triple("4.5.1", true, false), Triple("4.9.6", false, false))) {
            // Each firmware gets a fresh host, so one pass leaves nothing behind for the next.
            prepareHost()
            DriveUnit.motorType = "DU-E8080"; DriveUnit.firmware = firmware
            val modes = modes()
            fun shown(id: Int) = modes.findViewById<TextView>(id).visibility == View.VISIBLE
            assertTrue(firmware, modes.findViewById<Button>(R.id.buttonWheelCircumferenceSettings).isEnabled)
            assertEquals(firmware, destination, modes.findViewById<Button>(R.id.buttonDestinationSettings).isEnabled)
            assertEquals(firmware, maxSpeed, modes.findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).isEnabled)
            // A disabled button shows its pair of text views: 3 and 4 go with destination, and 1
            // and 2 go with max speed.
            assertEquals(firmware, !destination, shown(R.id.textView3) && shown(R.id.textView4))
            assertEquals(firmware, !maxSpeed, shown(R.id.textView1) && shown(R.id.textView2))
        }
    }

    @Test
    fun destinationSwitchesActAsOneChoiceAndFcFollowsTheFactoryDestination() {
        // This is written before the screen opens, so the bike information read picks it up.
        DriveUnit.registers["16 A8 00"] = "01"  // factory US, no OEM destination
        val screen = open(R.id.buttonDestinationSettings, DestinationSettingsActivity::class.java)
        val us = screen.findViewById<Switch>(R.id.switchDestinationUS)
        val jp = screen.findViewById<Switch>(R.id.switchDestinationJP)
        val fc = screen.findViewById<Switch>(R.id.switchDestinationFC)
        assertTrue(us.isChecked)
        us.performClick()  // no switch left on: EU becomes the choice
        assertTrue(screen.findViewById<Switch>(R.id.switchDestinationEU).isChecked)
        jp.performClick()
        assertFalse(us.isChecked)
        screen.findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).performClick()
        idle(2500)
        assertEquals(View.VISIBLE, checkMark(screen, R.id.imageViewProgrammedCheckMarkDestinationSettings))
        assertEquals("00 16 A8 01 02", DriveUnit.written.last())
        assertEquals("02", DriveUnit.registers["16 A8 01"])
        assertEquals("jp", receivedOemDestinationString)

        // FC stores FF at 16 A8 01. The screen then falls back to the factory destination, US, in
        // both the switches and the app's destination string.
        fc.performClick()
        assertFalse(jp.isChecked)
        screen.findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).performClick()
        idle(2500)
        assertEquals(View.VISIBLE, checkMark(screen, R.id.imageViewProgrammedCheckMarkDestinationSettings))
        assertEquals("FF", DriveUnit.registers["16 A8 01"])
        assertTrue(us.isChecked && !fc.isChecked && !jp.isChecked)
        assertEquals("us", receivedOemDestinationString)

        val sent = DriveUnit.written.size  // the choice in effect is not sent again
        screen.findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).performClick()
        idle(2500)
        assertEquals(sent, DriveUnit.written.size)
    }

    @Test
    fun leavingTheDestinationScreenDuringTheWaitShowsNoDialog() {
        val screen = open(R.id.buttonDestinationSettings, DestinationSettingsActivity::class.java)
        DriveUnit.acknowledges = false
        screen.findViewById<Switch>(R.id.switchDestinationJP).performClick()
        screen.findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).performClick()
        // The screen is left before idling, so the wait that would report the unanswered write
        // ends after the screen is gone.
        screen.onBackPressed()
        idle(2500)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun wheelCircumferenceProgramsTheStandIn() {
        val screen = open(R.id.buttonWheelCircumferenceSettings, WheelCircumferenceSettingsActivity::class.java)
        val field = screen.findViewById<EditText>(R.id.editTextWheelCircumference)
        // The unit holds 2200 at the start. After the write, 2150 goes out as 66 08, which is
        // 0x0866 low byte first.
        assertEquals("2200", field.text.toString())
        type(field, "2150")
        screen.findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).performClick()
        idle(1500)
        assertEquals(View.VISIBLE, checkMark(screen, R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings))
        assertEquals("00 35 00 66 08", DriveUnit.written.last())
        assertEquals("66 08", DriveUnit.registers["35 00"])
        assertEquals("2150", receivedWheelCircumferenceString)
    }

    @Test
    fun aWriteThatIsNotAcknowledgedShowsTheDialog() {
        val screen = open(R.id.buttonWheelCircumferenceSettings, WheelCircumferenceSettingsActivity::class.java)
        // This is set after the screen opens, so only the write goes unanswered.
        DriveUnit.acknowledges = false
        type(screen.findViewById(R.id.editTextWheelCircumference), "2150")
        screen.findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).performClick()
        idle(1500)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(View.GONE, checkMark(screen, R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings))
        // The value read at connection stays 2200 because the write was never acknowledged.
        assertEquals(2200u, receivedWheelCircumferenceValue)
    }

    @Test
    fun reducedMaxSpeedOnP800SendsOneFrame() {
        // With DriveUnit's default identity, the max speed button opens the reduced max speed
        // screen rather than MotorMaxSpeedSettingsActivity.
        val screen = open(R.id.buttonMotorMaxSpeedSettings, ReducedMaxSpeedSettingsActivity::class.java)
        val field = screen.findViewById<EditText>(R.id.editTextReducedMaxSpeed)
        assertEquals("25", field.text.toString())
        type(field, "20")
        screen.findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).performClick()
        idle(1500)
        assertEquals(View.VISIBLE, checkMark(screen, R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings))
        // 20 km/h is sent as 2000, which is 0x07D0, low byte first: D0 07.
        assertEquals(listOf("00 16 B0 D0 07 FF FF"), DriveUnit.written.filter { it.startsWith("00 16 B0") })
        assertEquals("D0 07 FF FF", DriveUnit.registers["16 B0"])
        assertEquals("20", receivedReducedMaxSpeedString)
    }

    @Test
    fun reducedMaxSpeedOnP801SendsTwoFramesAcknowledgedFirstAndSecond() {
        // Only the motor type changes; the firmware stays at DriveUnit's default.
        DriveUnit.motorType = "DU-EP801"
        val screen = open(R.id.buttonMotorMaxSpeedSettings, ReducedMaxSpeedSettingsActivity::class.java)
        type(screen.findViewById(R.id.editTextReducedMaxSpeed), "32")
        screen.findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).performClick()
        idle(1500)
        assertEquals(View.VISIBLE, checkMark(screen, R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings))
        // 32 km/h is 3200, sent as 80 0C. The two frames differ only in the byte after it, 00 then
        // 01, and each has its own acknowledgment flag.
        assertEquals(listOf("00 16 B0 80 0C 00 FF", "00 16 B0 80 0C 01 FF"),
            DriveUnit.written.filter { it.startsWith("00 16 B0") })
        assertTrue(bAcknowledgeReducedMaxSpeedEP801EP6First && bAcknowledgeReducedMaxSpeedEP801EP6Second)
        assertEquals(32u, receivedReducedMaxSpeedValue)
    }

    @Test
    fun valuesOutOfRangeAreClampedByTheScreensRules() {
        // Both editors are started from the same modes screen, so all the clamps are checked on
        // one connection.
        val modes = modes()
        modes.findViewById<Button>(R.id.buttonWheelCircumferenceSettings).performClick()
        val wheel = startedFrom(modes, WheelCircumferenceSettingsActivity::class.java)
            .findViewById<EditText>(R.id.editTextWheelCircumference)
        modes.findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).performClick()
        val reduced = startedFrom(modes, ReducedMaxSpeedSettingsActivity::class.java)
            .findViewById<EditText>(R.id.editTextReducedMaxSpeed)
        // Wheel circumference is held to 1300..3000, and an empty field takes the minimum. Reduced
        // max speed is held to 10..90, and negative entries are raised to 10.
        for ((field, typed, clamped) in listOf(Triple(wheel, "1299", "1300"), Triple(wheel, "3001", "3000"),
            Triple(wheel, "", "1300"), Triple(reduced, "9", "10"), Triple(reduced, "91", "90"),
            Triple(reduced, "-5", "10"))) {
            type(field, typed)
            assertEquals(typed, clamped, field.text.toString())
        }
    }
}
