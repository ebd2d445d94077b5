/*
 * Checks the special settings screen against DriveUnit in four areas. Mounting angle and speed
 * adjustment are written and read back. A backup notice appears on disconnect after an
 * acknowledged change. An unanswered write shows a dialog and no notice. The bike's identity
 * decides which fields and buttons are enabled. openSpecial() connects, reads the bike information
 * and stores the main screen in main, which the disconnect checks press Connect on. program()
 * clicks the program button and idles 1500 ms for the writes and acknowledgments.
 */
package com.talveren.emaxmobileapp

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class SpecialSettingsTest {
    @Before
    fun setUp() = prepareHost()

    /**
     * Only openSpecial() sets this; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    private fun openSpecial(): SpecialSettingsActivity {
        main = connectAndReadBikeInformation()
        main.findViewById<Button>(R.id.buttonSpecialSettings).performClick()
        return startedFrom(main, SpecialSettingsActivity::class.java)
    }

    private fun program(special: SpecialSettingsActivity) {
        special.findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).performClick()
        idle(1500)
    }

    @Test
    fun programsMountingAngleAndSpeedAdjustmentAndReadsThemBack() {
        val special = openSpecial()
        assertEquals("10", special.findViewById<EditText>(R.id.editTextMountingAngle).text.toString())
        type(special.findViewById(R.id.editTextMountingAngle), "60")
        type(special.findViewById(R.id.editTextSpeedAdjustment), "-2.5")
        // 60 is above the maximum of 45 and is clamped when the field is left.
        assertEquals("45", special.findViewById<EditText>(R.id.editTextMountingAngle).text.toString())
        program(special)

        assertEquals(View.VISIBLE,
            special.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility)
        // 45 is 0x2D, sent low byte first. -2.5 is kept in tenths as -25 and sent as one signed
        // byte: 256 − 25 = 231 = E7.
        assertEquals(listOf("00 16 58 2D 00 FF FF", "00 16 D0 E7"), DriveUnit.written)
        assertEquals("2D 00 FF FF", DriveUnit.registers["16 58"])
        assertEquals("E7", DriveUnit.registers["16 D0"])

        // DriveUnit keeps its registers across resetAppState, so the new read returns the
        // programmed values.
        resetAppState()
        connectAndReadBikeInformation()
        assertEquals(45u, receivedMountingAngleValue)
        assertEquals(-25, receivedSpeedAdjustmentValue)
    }

    @Test
    fun disconnectShowsTheBackupNoticeOnceAfterAnAcknowledgedChange() {
        val special = openSpecial()
        type(special.findViewById(R.id.editTextMountingAngle), "20")
        program(special)
        special.findViewById<Button>(R.id.buttonBack).performClick()

        // Pressing Connect on a connected main screen disconnects, which is when the notice
        // appears. Both modification flags are then cleared, so the notice shows once.
        main.findViewById<Button>(R.id.buttonConnect).performClick()
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notice.isShowing)
        assertEquals(main.getString(R.string.modifications_made_with_backup), shadowOf(notice).message.toString())
        assertFalse(bModificationsMade || bModificationsWithBackupMessageMade)
    }

    @Test
    fun notAcknowledgedWriteShowsTheDialogAndNoNotice() {
        val special = openSpecial()
        DriveUnit.acknowledges = false
        type(special.findViewById(R.id.editTextMountingAngle), "20")
        program(special)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(special.getString(R.string.specialsettingsProgrammingMountingAngleNotSuccessful),
            shadowOf(dialog).message.toString())
        assertEquals(View.GONE,
            special.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility)
        assertEquals(10u, receivedMountingAngleValue)

        // Clearing the recorded dialogs means a null below can only show that Connect opened none.
        ShadowAlertDialog.reset()
        main.findViewById<Button>(R.id.buttonConnect).performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun leavingDuringTheWaitShowsNoDialog() {
        val special = openSpecial()
        DriveUnit.acknowledges = false
        type(special.findViewById(R.id.editTextMountingAngle), "20")
        special.findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).performClick()
        // Leaving before idling lets the unanswered write time out after the screen is gone.
        special.onBackPressed()
        idle(1500)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun speedAdjustmentFieldAndLightAndGearButtonsFollowTheBike() {
        // The identity is set before openSpecial, since the buttons and the field follow the bike
        // information read.
        DriveUnit.motorType = "DU-EP801"; DriveUnit.firmware = "4.1.0"
        val special = openSpecial()
        assertEquals(View.VISIBLE, special.findViewById<EditText>(R.id.editTextSpeedAdjustment).visibility)
        assertFalse(special.findViewById<Button>(R.id.buttonLightSettings).isEnabled)
        assertFalse(special.findViewById<Button>(R.id.buttonGearModeSettings).isEnabled)

        // A unit that does not answer the speed adjustment read: the reading goes on without it,
        // the field is hidden and nothing is sent for it.
        resetAppState()
        DriveUnit.registers.remove("16 D0")
        val hidden = openSpecial()
        assertFalse(bDisplaySpeedAdjustmentAvailable)
        assertEquals(View.GONE, hidden.findViewById<EditText>(R.id.editTextSpeedAdjustment).visibility)
        type(hidden.findViewById(R.id.editTextMountingAngle), "-3")
        // The mounting angle minimum is 0, so -3 is raised to it and 00 00 is what gets written.
        assertEquals("0", hidden.findViewById<EditText>(R.id.editTextMountingAngle).text.toString())
        program(hidden)
        assertEquals(listOf("00 16 58 00 00 FF FF"), DriveUnit.written)
    }
}
