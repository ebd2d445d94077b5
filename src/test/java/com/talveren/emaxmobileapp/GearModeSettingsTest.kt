/*
 * Robolectric tests of the gear mode screen, reached from special settings after a full read. They
 * check the limits applied while typing, the frames sent on programming and, after resetAppState
 * and a new connection, the values read back. The local type() returns the field's text after the
 * screen has applied its limits, so a clamp is checked by comparing that text with what was typed.
 * In each test the frames written cover only the fields it changed.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class GearModeSettingsTest {
    @Before
    fun setUp() = prepareHost()

    /** Main screen, Special settings, Gear mode, as a user would go. Starts as Electronical derailleur, 11 gears. */
    private fun openGearMode() =
        openFromSpecialSettings(R.id.buttonGearModeSettings, GearModeSettingsActivity::class.java)

    private fun type(gear: GearModeSettingsActivity, id: Int, text: String): String {
        val field = gear.findViewById<EditText>(id)
        type(field, text)
        return field.text.toString()
    }

    private fun click(gear: GearModeSettingsActivity, id: Int) = gear.findViewById<Switch>(id).performClick()

    /** Program, then "take care" Continue, then the delayed check. */
    private fun programAndConfirm(gear: GearModeSettingsActivity) {
        gear.findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(1500)
    }

    private fun checkMark(gear: GearModeSettingsActivity) =
        gear.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility

    @Test
    fun programsChainringSprocketsAndCassetteAndReadsThemBack() {
        val gear = openGearMode()
        // A chainring of 75 is held at 60, which is the 3C in the 0A 48 01 frame below.
        assertEquals("60", type(gear, R.id.editTextGearModeSettingsChainringSize, "75"))
        type(gear, R.id.editTextGearModeSettingsLargestRearSprocketSize, "40")
        programAndConfirm(gear)

        assertEquals(View.VISIBLE, checkMark(gear))
        // 0B B0 carries the cassette code, here 00 for the unchanged smallest sprocket 11 with the
        // typed largest 40.
        assertEquals(listOf("00 0A 48 01 3C", "00 0B B0 00 00"), DriveUnit.written)
        assertEquals("3C", DriveUnit.registers["0A 48 01"])
        assertEquals("00 00", DriveUnit.registers["0B B0"])

        resetAppState()
        connectAndReadBikeInformation()
        // The read-back must give the programmed 60 and 40 with the smallest sprocket still 11.
        assertEquals(listOf("60", "11", "40"), listOf(receivedChainringSizeString,
            receivedSmallestRearSprocketSizeString, receivedLargestRearSprocketSizeString))
    }

    @Test
    fun switchingTypeAndGearsSetTheMechanicalTypeAndReadBack() {
        val gear = openGearMode()
        click(gear, R.id.switchGearModeSwitchingTypeHubChain)
        click(gear, R.id.switchGearModeSwitchingTypeMechanical)
        type(gear, R.id.editTextGearModeSettingsNumberOfGears, "8")
        type(gear, R.id.editTextGearModeSettingsSmallestRearSprocketSize, "16")
        programAndConfirm(gear)

        assertEquals(View.VISIBLE, checkMark(gear))
        // Hub chain plus mechanical is written as 01 in 0B 80, followed by 08 for eight gears, and
        // the read-back reports switching type 1. 0B 48 carries the gear count and then the
        // smallest sprocket: 08, and 10 = 16.
        assertEquals(listOf("00 0B 80 01 08", "00 0B 48 08 10"), DriveUnit.written)
        assertEquals(gear.getString(R.string.bikeinformationGearModeTypeMechanical),
            receivedGearModeMechanicalOrElectricalTypeString)

        resetAppState()
        connectAndReadBikeInformation()
        assertEquals(listOf(gear.getString(R.string.bikeinformationGearModeTypeMechanical), "1", "8", "16"),
            listOf(receivedGearModeMechanicalOrElectricalTypeString, receivedSwitchingTypeString,
                receivedNumberOfGearsString, receivedSmallestRearSprocketSizeString))
    }

    @Test
    fun gearCountRulesPerSwitchingType() {
        val gear = openGearMode()
        val gears = R.id.editTextGearModeSettingsNumberOfGears
        // Derailleur, Electronical: always 11.
        assertEquals("11", type(gear, gears, "9"))
        // Derailleur, Mechanical: at least 9.
        click(gear, R.id.switchGearModeSwitchingTypeMechanical)
        assertEquals("9", type(gear, gears, "6"))
        assertEquals("12", type(gear, gears, "12"))
        // Hub chain, Mechanical: 6 → 7, 9, 10 and above 11 → 11.
        click(gear, R.id.switchGearModeSwitchingTypeHubChain)
        assertEquals("7", type(gear, gears, "6"))
        assertEquals("11", type(gear, gears, "10"))
        // Under hub chain mechanical, a count of 3 is raised to 5.
        assertEquals("5", type(gear, gears, "3"))
        // Hub belt, Electronical: 6 and 7 → 8, 9 → 11.
        click(gear, R.id.switchGearModeSwitchingTypeHubBelt)
        click(gear, R.id.switchGearModeSwitchingTypeElectronical)
        assertEquals("8", type(gear, gears, "7"))
        assertEquals("11", type(gear, gears, "9"))
        programAndConfirm(gear)
        // Only 0B 80 is written, because the gear count ends at 11 as it began. 07 goes with hub
        // belt electronical.
        assertEquals(listOf("00 0B 80 07 0B"), DriveUnit.written)
    }

    @Test
    fun unknownCassetteShowsTheInvalidCassetteDialogAndSendsNothing() {
        val gear = openGearMode()
        type(gear, R.id.editTextGearModeSettingsSmallestRearSprocketSize, "12")
        type(gear, R.id.editTextGearModeSettingsLargestRearSprocketSize, "32")
        // The unknown combination 12 to 32 shows the invalid cassette dialog at once, and after
        // 1500 ms nothing has been written.
        gear.findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(gear.getString(R.string.gearModesettings_invalid_cassette), shadowOf(dialog).message.toString())
        idle(1500)
        assertTrue(DriveUnit.written.isEmpty())

        // 12–28 is a known cassette, code 06.
        type(gear, R.id.editTextGearModeSettingsLargestRearSprocketSize, "28")
        programAndConfirm(gear)
        // 0B 48 is also written because the smallest sprocket changed. It carries 0B for the
        // unchanged 11 gears and 0C = 12.
        assertEquals(listOf("00 0B 48 0B 0C", "00 0B B0 06 00"), DriveUnit.written)
    }
}
