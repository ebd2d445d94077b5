/*
 * Checks the motor performance screen in three ways. A test programs an assist ratio into
 * DriveUnit and reads it back. Another shows the dialog, and the untouched values, when DriveUnit
 * withholds its acknowledgment. A third checks how entries are clamped by motor series and
 * firmware. PerformanceUi gives these steps as Activity extensions that look views up by id, so a
 * test reads as a list of presses and typed values. type(id, text) passes the found field on to
 * the type(EditText, String) helper, which commits it through the focus listener.
 */
package com.talveren.emaxmobileapp

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.talveren.emaxmobileapp.PerformanceUi.openPerformanceScreen
import com.talveren.emaxmobileapp.PerformanceUi.press
import com.talveren.emaxmobileapp.PerformanceUi.text
import com.talveren.emaxmobileapp.PerformanceUi.type
import com.talveren.emaxmobileapp.PerformanceUi.visibilityOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

/** What a user does on the performance screens; an object, so that other test files may use the same names. */
internal object PerformanceUi {
    /** Types into a field and leaves it, as a user would; the screen's focus listener commits it. */
    fun Activity.type(id: Int, text: String) = type(findViewById<EditText>(id), text)

    fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()

    fun Activity.visibilityOf(id: Int) = findViewById<View>(id).visibility

    fun Activity.press(id: Int) = findViewById<Button>(id).performClick()

    /** Presses the positive button of the dialog shown last (the "take care" confirmation). */
    fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Main screen → Motor performance, on the identity the stand-in has. */
    fun <T : Activity> openPerformanceScreen(type: Class<T>): T {
        // The caller names the screen class, and startedFrom fails if the main screen started a
        // different one.
        val main = connectAndReadBikeInformation()
        main.press(R.id.buttonMotorPerformanceSettings)
        return startedFrom(main, type)
    }
}

@RunWith(RobolectricTestRunner::class)
class MotorPerformanceProgrammingTest {
    @Before
    fun setUp() = prepareHost()

    private fun on80X0(firmware: String) {
        DriveUnit.motorType = "DU-E8080"; DriveUnit.firmware = firmware
    }

    @Test
    fun motorPerformanceProgramsTheStandInAndTheNewValueIsReadBack() {
        on80X0("4.7.5")
        val main = connectAndReadBikeInformation()
        main.press(R.id.buttonMotorPerformanceSettings)
        val screen = startedFrom(main, MotorPerformanceSettingsActivity::class.java)
        screen.type(R.id.editTextAssistRatioEco, "120")
        screen.press(R.id.buttonProgramParametersMotorPerformanceSettings)
        idle(1500)
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings))
        // The typed ratio of 120 goes out low byte first, as 78 00.
        assertEquals(listOf("00 16 98 01 78 00 1E F4 01", "00 16 80 04"), DriveUnit.written)
        assertEquals("78 00 1E F4 01", DriveUnit.registers["16 98 01"])

        // Read the bike information again, as after a new connection: the unit answers the new ratio.
        screen.press(R.id.buttonBack)
        // Clearing the ratio and the availability flag makes the bike information screen read the
        // unit again, so the 120 below can only come from that read.
        receivedRatioEcoValue = 0u; bBikeInformationAlreadyAvailable = false
        main.press(R.id.buttonBikeInformation)
        startedFrom(main, BikeInformationActivity::class.java); idle()
        assertEquals(120u, receivedRatioEcoValue)
    }

    @Test
    fun aWriteThatIsNotAcknowledgedShowsTheNotSuccessfulDialog() {
        on80X0("4.7.5")
        val screen = openPerformanceScreen(MotorPerformanceSettingsActivity::class.java)
        // This is set after the screen opens, so the connection and the first read still succeed
        // and only the write goes unanswered.
        DriveUnit.acknowledges = false
        screen.type(R.id.editTextMaxTorqueTrail, "50")
        screen.press(R.id.buttonProgramParametersMotorPerformanceSettings)
        idle(1500)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(screen.getString(R.string.motorperformancesettingsProgrammingNotSuccessful),
            shadowOf(dialog).message.toString())
        assertEquals(View.GONE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings))
        // The unanswered write leaves the trail torque at its read value of 70.
        assertEquals(70u, receivedTorqueTrailValue)
    }

    /** Entries too high or too low are clamped to the series' and firmware's limits. */
    @Test
    fun limitsFollowSeriesAndFirmware() {
        // Builds the screen without a connection, so the series flags and firmware value set here
        // choose the limits. Three Eco fields get 999, and the Boost ratio gets 5.
        fun clamped(series80X0: Boolean, firmware: UInt): List<String> {
            bIs80X0motorSeries = series80X0; bIs7000motorSeries = !series80X0
            receivedMotorFirmwareVersionValue = firmware
            val screen = Robolectric.buildActivity(MotorPerformanceSettingsActivity::class.java).setup().get()
            val fields = listOf(R.id.editTextAssistRatioEco, R.id.editTextMaxTorqueEco, R.id.editTextMaxPeakPowerEco)
            fields.forEach { screen.type(it, "999") }
            screen.type(R.id.editTextAssistRatioBoost, "5")
            return fields.map { screen.text(it) } + screen.text(R.id.editTextAssistRatioBoost)
        }
        // On 80X0, only the assist ratio maximum moves with firmware: it is 300 at 475 and 500 at
        // 465. The 7000 series gives a ratio maximum of 250 and a torque cap of 60. The ratio
        // minimum is 10 in every case.
        assertEquals(listOf("300", "70", "500", "10"), clamped(true, 475u))
        assertEquals(listOf("500", "70", "500", "10"), clamped(true, 465u))
        assertEquals(listOf("250", "60", "500", "10"), clamped(false, 465u))
    }
}
