/*
 * Robolectric tests of what reading the bike's information unlocks and shows, checked against the
 * values DriveUnit answers with. A test may first change DriveUnit's motor type, firmware or
 * register bytes. It then runs connectAndReadBikeInformation and checks the series flags, the main
 * screen buttons and the screens opened from them. The read results are kept in global received
 * values, so screens opened later show them without reading again.
 */
package com.talveren.emaxmobileapp

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class BikeInformationTest {
    @Before
    fun setUp() = prepareHost()

    private fun MainActivity.enabled(id: Int) = findViewById<Button>(id).isEnabled

    private fun TextView.shown() = text.toString()

    @Test
    fun aTestedP800UnlocksItsButtonsAndShowsItsInformation() {
        val main = connectAndReadBikeInformation()
        assertTrue(bIsP800motorSeries)
        assertEquals("4.1.1", main.findViewById<TextView>(R.id.textViewMotorFirmwareMain).shown())
        assertTrue(main.enabled(R.id.buttonBikeInformation) && main.enabled(R.id.buttonSpecialSettings) &&
            main.enabled(R.id.buttonMotorPerformanceSettings))
        // For a P800 at firmware 4.1.1 the speed modes stay locked, while the other three motor
        // buttons open.
        assertFalse(main.enabled(R.id.buttonMotorSpeedModes))

        main.findViewById<Button>(R.id.buttonBikeInformation).performClick()
        val bike = startedFrom(main, BikeInformationActivity::class.java)
        assertEquals("DU-EP800", bike.findViewById<TextView>(R.id.textViewBikeInformationMotorType).shown())
        assertEquals("EU", bike.findViewById<TextView>(R.id.textViewBikeInformationFactoryDestination).shown())
        assertEquals("FF", bike.findViewById<TextView>(R.id.textViewBikeInformationOemDestination).shown())
        assertEquals("2200", bike.findViewById<TextView>(R.id.textViewBikeInformationWheelCircumference).shown())
        assertEquals("25", bike.findViewById<TextView>(R.id.textViewBikeInformationReducedMaxSpeed).shown())
        // The gear line is the bikeInformationGearSetup string filled with five received values:
        // type, gear count, chainring, and smallest and largest rear sprocket.
        assertEquals("Electronical, 11 gears, chainring 34 T, sprockets 11–34 T",
            bike.findViewById<TextView>(R.id.textViewBikeInformationGearSetup).shown())

        main.findViewById<Button>(R.id.buttonMotorPerformanceSettings).performClick()
        val ep8 = startedFrom(main, Ep8PerformanceSettingsActivity::class.java)
        assertEquals("500", ep8.findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).shown())
        assertEquals("20", ep8.findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).shown())
        assertEquals("85", ep8.findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).shown())
        assertEquals("1", ep8.findViewById<EditText>(R.id.editTextActiveProfile).shown())
        // Profile 1's Trail values are checked as the unsigned globals the read fills, not through
        // a screen.
        assertEquals(6u, receivedEp8Profile1AssistLevelTrailValue)
        assertEquals(4u, receivedEp8Profile1StartLevelTrailValue)
        assertEquals(60u, receivedEp8Profile1MaxTorqueTrailValue)
    }

    @Test
    fun an80X0ShowsItsOwnSeriesValuesAndIsNotReadTwice() {
        // DriveUnit is changed before connecting so the read finds an 80X0 motor. The 16 98 02
        // bytes trace as 2C 01 = 0x012C = 300 assist ratio, 46 = 70 torque and 26 02 = 0x0226 =
        // 550 peak power, as the performance screen below shows.
        DriveUnit.motorType = "DU-E8080"
        DriveUnit.firmware = "4.7.5"
        DriveUnit.registers["16 98 02"] = "2C 01 46 26 02"
        DriveUnit.registers["16 D0"] = "E7"
        val main = connectAndReadBikeInformation()
        assertTrue(bIs80X0motorSeries && !bIsP800motorSeries)
        // The firmware 4.7.5 is held as the number 475.
        assertEquals(475u, receivedMotorFirmwareVersionValue)
        assertEquals("4.7.5", main.findViewById<TextView>(R.id.textViewMotorFirmwareMain).shown())

        main.findViewById<Button>(R.id.buttonMotorPerformanceSettings).performClick()
        val performance = startedFrom(main, MotorPerformanceSettingsActivity::class.java)
        assertEquals("300", performance.findViewById<EditText>(R.id.editTextAssistRatioTrail).shown())
        assertEquals("70", performance.findViewById<EditText>(R.id.editTextMaxTorqueTrail).shown())
        assertEquals("550", performance.findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).shown())

        main.findViewById<Button>(R.id.buttonSpecialSettings).performClick()
        val special = startedFrom(main, SpecialSettingsActivity::class.java)
        assertEquals("10", special.findViewById<EditText>(R.id.editTextMountingAngle).shown())
        // With 16 D0 set to E7, which is -25 as a signed byte, the field shows -2.5 and the speed
        // adjustment counts as available.
        assertEquals("-2.5", special.findViewById<EditText>(R.id.editTextSpeedAdjustment).shown())
        assertTrue(bDisplaySpeedAdjustmentAvailable)

        // Changing 35 00 after the first read checks that a second visit reads nothing.
        // BikeInformationActivity skips all its reads when bBikeInformationAlreadyAvailable is set
        // and shows the stored strings, so 2200 remains.
        DriveUnit.registers["35 00"] = "08 07"
        main.findViewById<Button>(R.id.buttonBikeInformation).performClick()
        val bike = startedFrom(main, BikeInformationActivity::class.java)
        idle()
        assertEquals("2200", bike.findViewById<TextView>(R.id.textViewBikeInformationWheelCircumference).shown())
    }

    @Test
    fun firmwareOutsideTheTestedRangeLeavesOnlyBikeInformation() {
        DriveUnit.firmware = "4.3.0"
        val main = connectAndReadBikeInformation()
        assertEquals("4.3.0", main.findViewById<TextView>(R.id.textViewMotorFirmwareMain).shown())
        assertTrue(main.enabled(R.id.buttonBikeInformation))
        for (id in listOf(R.id.buttonMotorSpeedModes, R.id.buttonMotorPerformanceSettings, R.id.buttonSpecialSettings)) {
            assertFalse(main.enabled(id))
        }
    }
}
