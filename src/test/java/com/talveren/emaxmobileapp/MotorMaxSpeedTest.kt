/*
 * Programs the motor max speed screen on an 80X0 unit with firmware 4.3.0. It checks the per-mode
 * frames DriveUnit receives, how far apart they are sent, and the value read back afterwards.
 * open() reads the bike information first, because the speed modes screen is built directly and
 * takes its series and firmware from that read; the max speed screen is then started from its
 * button. frames() keeps only writes with the 16 90 prefix, so only this screen's frames are
 * compared.
 */
package com.talveren.emaxmobileapp

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.DriveUnit

/**
 * Motor max speed, opened from Motor speed modes on an 80X0 unit with firmware 4.3.0 (427..432).
 * The stand-in starts at 25 km/h in every mode.
 */
@RunWith(RobolectricTestRunner::class)
class MotorMaxSpeedTest {
    @Before
    fun setUp() {
        prepareHost()
        DriveUnit.motorType = "DU-E8080"; DriveUnit.firmware = "4.3.0"
    }

    private fun open(): MotorMaxSpeedSettingsActivity {
        connectAndReadBikeInformation()
        val modes = Robolectric.buildActivity(MotorSpeedModesActivity::class.java).setup().get()
        modes.findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).performClick()
        return startedFrom(modes, MotorMaxSpeedSettingsActivity::class.java)
    }

    private fun frames() = DriveUnit.written.filter { it.startsWith("00 16 90") }

    @Test
    fun thirtyTwoDefaultProgramsTwelveFramesThreeSecondsApart() {
        val screen = open()
        screen.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).performClick()
        assertEquals("32", screen.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text.toString())
        screen.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).performClick()
        // The first frame leaves at once and the next 3000 ms later, so there is 1 frame by 2900
        // ms and 2 by 3100 ms. Twelve frames need about 33 s, which fits inside the 40 s idled
        // below.
        idle(2900)
        assertEquals(1, frames().size)
        idle(200)
        assertEquals(2, frames().size)
        idle(40_000)
        assertEquals(View.VISIBLE,
            screen.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility)
        assertEquals(100, screen.findViewById<ProgressBar>(R.id.progressBarMotorMaxSpeedSettings).progress)
        // P1 = (v + 2) × 100, P2 and P3 = (v − 5) × 100, P4 = v × 100; byte 7 as each step sends it.
        val expected = (1..3).flatMap { m ->
            listOf("00 16 90 0$m 00 48 0D 00 00 00", "00 16 90 0$m 01 8C 0A 64 00 00",
                "00 16 90 0$m 02 8C 0A 64 00 00", "00 16 90 0$m 03 80 0C ${if (m == 3) "10" else "46"} 00 00")
        }
        // Each value is two bytes, low byte first. P1 for 32 is 3400, which is 0x0D48 and is sent
        // as 48 0D. P4 is 3200, which is 0x0C80 and is sent as 80 0C.
        assertEquals(expected, frames())
        assertEquals("80 0C 10 00 00", DriveUnit.registers["16 90 03 03"])
        resetAppState()  // the app starts afresh and reads the bike information again
        // A fresh read of the unit after a new connection shows the programmed 32 in the boost
        // field.
        assertEquals("32", open().findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text.toString())
    }

    @Test
    fun twentyFiveDefaultSendsP1As2625AndFieldsAreClamped() {
        for (m in 1..3) {  // the unit is at 32 km/h: P1 3400, P4 3200
            DriveUnit.registers["16 90 0$m 00"] = "48 0D 00 00 00"
            DriveUnit.registers["16 90 0$m 03"] = "80 0C ${if (m == 3) "10" else "46"} 00 00"
        }
        val screen = open()
        val eco = screen.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco)
        assertEquals("32", eco.text.toString())
        // Entries above 60 become 60, and entries below 25 or not numbers become 25. The typed
        // text serves as the assertion's failure message.
        for ((typed, clamped) in listOf("61" to "60", "24" to "25", "x" to "25")) {
            eco.setText(typed)
            eco.onFocusChangeListener.onFocusChange(eco, false)
            assertEquals(typed, clamped, eco.text.toString())
        }
        screen.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).performClick()
        screen.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).performClick()
        // 2625 is 0x0A41, sent as 41 0A, and P4 for 25 is 2500, which is 0x09C4, sent as C4 09.
        // Only frames whose value differs from the unit's are written.
        idle(40_000)
        // (25 + 2) × 100 = 2700 is sent as 2625; P2 and P3 (2000) are unchanged and skipped.
        assertEquals((1..3).flatMap { m ->
            listOf("00 16 90 0$m 00 41 0A 00 00 00", "00 16 90 0$m 03 C4 09 ${if (m == 3) "10" else "46"} 00 00")
        }, frames())
        assertEquals(View.VISIBLE,
            screen.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility)
    }
}
