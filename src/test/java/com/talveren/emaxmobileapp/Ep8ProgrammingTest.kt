/*
 * Robolectric tests of programming an EP8 motor from the performance screen and the two profile
 * screens, using the PerformanceUi helpers to open screens, type, press and confirm. After
 * programming, each test waits 1500 ms and checks the check mark, the frames in DriveUnit.written
 * and the register bytes DriveUnit keeps. Write frames begin with 00, where
 * BikeInformationActivity's read frames begin with 01. DriveUnit.registers is keyed by the bytes
 * between that first byte and the data.
 */
package com.talveren.emaxmobileapp

import android.view.View
import android.widget.Switch
import com.talveren.emaxmobileapp.PerformanceUi.confirm
import com.talveren.emaxmobileapp.PerformanceUi.openPerformanceScreen
import com.talveren.emaxmobileapp.PerformanceUi.press
import com.talveren.emaxmobileapp.PerformanceUi.text
import com.talveren.emaxmobileapp.PerformanceUi.type
import com.talveren.emaxmobileapp.PerformanceUi.visibilityOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class Ep8ProgrammingTest {
    @Before
    fun setUp() = prepareHost()

    @Test
    fun ep8PerformanceProgramsPowerTorqueRangeAndActiveProfile() {
        val screen = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        screen.type(R.id.editTextEp8MaxPeakPowerEco, "400")
        screen.type(R.id.editTextEp8MaxTorqueRangeMin, "30")
        screen.type(R.id.editTextActiveProfile, "2")
        screen.press(R.id.buttonProgramParameterEp8PerformanceSettings)
        confirm()
        idle(1500)
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings))
        assertEquals("06 00 00 00", DriveUnit.registers["16 80"])
        // Where a field spans two bytes it is little-endian: 17 10 01 holds 90 01 = 0x0190 = 400.
        // 17 18 holds 1E 55, the typed minimum 30 and the unchanged maximum 85.
        assertEquals("90 01", DriveUnit.registers["17 10 01"])
        assertEquals("1E 55", DriveUnit.registers["17 18"])
        // The active profile typed as 2 is also kept in the received global.
        assertEquals(2u, receivedEp8ActiveProfileValue)
    }

    @Test
    fun ep801TorqueRangeAlsoWritesTheDefaultProfilesAndFineTuneIsCapped() {
        DriveUnit.motorType = "DU-EP801"; DriveUnit.firmware = "4.1.0"
        val screen = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        // An EP801 gets no profile buttons, and a typed fine tune of 700 is capped to 600.
        assertEquals(View.GONE, screen.visibilityOf(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1))
        screen.type(R.id.editTextEp8MaxTorqueRangeMax, "60")
        screen.type(R.id.editTextEp8MaxPeakPowerFineTune, "700")
        assertEquals("600", screen.text(R.id.editTextEp8MaxPeakPowerFineTune))
        screen.press(R.id.buttonProgramParameterEp8PerformanceSettings)
        confirm()
        idle(1500)
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings))
        // 58 02 is 0x0258 = 600, the capped fine tune, and 14 3C is the torque range 20 to 60.
        assertEquals("58 02", DriveUnit.registers["17 10 10"])
        assertEquals("14 3C", DriveUnit.registers["17 18"])
        // Eco carries min + (max - min) / 9 = 24, Trail and Boost the maximum, fine tune max and min.
        assertEquals(listOf("00 16 F8 00 01 18 02 04", "00 16 F8 00 02 3C 05 04", "00 16 F8 00 03 3C 0B 04",
            "00 16 F8 10 54 55 3C 14 04", "00 16 F8 01 01 18 02 04", "00 16 F8 01 02 3C 05 04",
            "00 16 F8 01 03 3C 0B 04", "00 16 F8 11 54 55 3C 14 04"),
            DriveUnit.written.filter { it.startsWith("00 16 F8") })
    }

    @Test
    fun leavingDuringTheWaitShowsNoFailureDialog() {
        val screen = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        // With acknowledgements off, the write gets no answer. The screen is left before the 1500
        // ms pass, and no dialog may be showing afterwards.
        DriveUnit.acknowledges = false
        screen.type(R.id.editTextEp8MaxPeakPowerEco, "400")
        screen.press(R.id.buttonProgramParameterEp8PerformanceSettings)
        confirm()
        screen.onBackPressed()
        idle(1500)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    /** P800 up to firmware 4.0.2 offers the active profile only; P600 caps power at 500. */
    @Test
    fun seriesAndFirmwareDecideWhatIsOfferedAndItsLimits() {
        DriveUnit.firmware = "4.0.2"
        val old = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        assertEquals(View.GONE, old.visibilityOf(R.id.editTextEp8MaxPeakPowerEco))
        // At 4.0.2 an active profile of 7 is brought down to 2.
        old.type(R.id.editTextActiveProfile, "7")
        assertEquals("2", old.text(R.id.editTextActiveProfile))
        // No confirmation is clicked here, yet after 1500 ms exactly one frame, to 16 80, has gone
        // out and the check mark shows.
        old.press(R.id.buttonProgramParameterEp8PerformanceSettings)
        idle(1500)
        assertEquals(listOf("00 16 80 06 00 00 00"), DriveUnit.written)
        assertEquals(View.VISIBLE, old.visibilityOf(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings))

        // The series and firmware globals are set directly instead of reading a P600, and a new
        // screen is built to pick them up.
        bIsP800motorSeries = false; bIsP600motorSeries = true; receivedMotorFirmwareVersionValue = 410u
        val p600 = Robolectric.buildActivity(Ep8PerformanceSettingsActivity::class.java).setup().get()
        p600.type(R.id.editTextEp8MaxPeakPowerTrail, "700")
        p600.type(R.id.editTextEp8MaxPeakPowerFineTune, "50")
        p600.type(R.id.editTextEp8MaxTorqueRangeMax, "99")
        // For the P600, Trail power 700 drops to 500, fine tune 50 rises to 100, and a torque
        // maximum of 99 drops to 85.
        assertEquals(listOf("500", "100", "85"), listOf(p600.text(R.id.editTextEp8MaxPeakPowerTrail),
            p600.text(R.id.editTextEp8MaxPeakPowerFineTune), p600.text(R.id.editTextEp8MaxTorqueRangeMax)))
        // The torque maximum stays at or above the minimum.
        p600.type(R.id.editTextEp8MaxTorqueRangeMin, "70")
        p600.type(R.id.editTextEp8MaxTorqueRangeMax, "30")
        assertEquals("70", p600.text(R.id.editTextEp8MaxTorqueRangeMax))
    }

    @Test
    fun profile1ProgramsTheStandInWithAClampedTorque() {
        val ep8 = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        ep8.press(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1)
        val screen = startedFrom(ep8, EP8Profile1SettingsActivity::class.java)
        // Profile 1 shows the active profile line, which profile 2 below hides.
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.textViewProfile1SettingsActiveProfile))
        screen.type(R.id.editTextProfile1MaxTorqueEco, "90")
        assertEquals("85", screen.text(R.id.editTextProfile1MaxTorqueEco))
        screen.press(R.id.buttonProgramParameterEp8Profile1Settings)
        confirm()
        idle(1500)
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings))
        // The typed Eco torque of 90 is clamped to 85, which is the 55 after the 16 F8 02 01
        // header. DriveUnit keeps everything after the header as that register's bytes.
        assertEquals(listOf("00 16 F8 02 01 55 02 04 00 00"), DriveUnit.written)
        assertEquals("55 02 04 00 00", DriveUnit.registers["16 F8 02 01"])
    }

    @Test
    fun profile2WithTheDefaultSwitchAlsoWritesTheDefaultFrames() {
        val ep8 = openPerformanceScreen(Ep8PerformanceSettingsActivity::class.java)
        ep8.press(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2)
        val screen = startedFrom(ep8, EP8Profile2SettingsActivity::class.java)
        assertEquals(View.GONE, screen.visibilityOf(R.id.textViewProfile2SettingsActiveProfile))
        screen.type(R.id.editTextProfile2AssistLevelTrail, "0")
        // A Trail assist level of 0 is raised to 1.
        assertEquals("1", screen.text(R.id.editTextProfile2AssistLevelTrail))
        screen.findViewById<Switch>(R.id.switchDefaultProfile2).isChecked = true
        screen.press(R.id.buttonProgramParameterEp8Profile2Settings)
        confirm()
        idle(1500)
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings))
        // With the default switch on, the profile 2 frame to 16 F8 03 02 is followed by three
        // frames to 16 F8 01 01 to 03, and the switch is off again afterwards.
        assertEquals(listOf("00 16 F8 03 02 37 00 03 00 00", "00 16 F8 01 01 1B 06 04 00 00",
            "00 16 F8 01 02 37 00 03 00 00", "00 16 F8 01 03 50 09 02 00 00"), DriveUnit.written)
        assertEquals("37 00 03 00 00", DriveUnit.registers["16 F8 03 02"])
        assertFalse(screen.findViewById<Switch>(R.id.switchDefaultProfile2).isChecked)
        assertEquals(1u, receivedEp8Profile2AssistLevelTrailValue)
    }
}
