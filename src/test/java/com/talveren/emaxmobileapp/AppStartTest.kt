/*
 * Robolectric tests of the main screen before any bike is read, of the program settings and
 * licence key screens, and of the About screen after a full read. prepareHost runs before each
 * test. Persistence is checked by building a second instance of a screen in the same test and
 * expecting it to show what the first one saved through SharedPreference.
 */
package com.talveren.emaxmobileapp

import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = prepareHost()

    /**
     * setup() takes the activity through create, start and resume, and idle() runs before any view
     * is checked.
     */
    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun startsWithTheMotorButtonsLocked() {
        val main = startMain()
        assertEquals("0.0.0", main.findViewById<TextView>(R.id.textViewMotorFirmwareMain).text.toString())
        assertEquals("Connect", main.findViewById<Button>(R.id.buttonConnect).text.toString())
        for (id in listOf(R.id.buttonBikeInformation, R.id.buttonMotorSpeedModes,
                R.id.buttonMotorPerformanceSettings, R.id.buttonSpecialSettings)) {
            // Until a bike is connected and read, all four motor buttons are off, while Settings
            // stays usable.
            assertFalse(main.findViewById<Button>(id).isEnabled)
        }
        assertTrue(main.findViewById<Button>(R.id.buttonSettings).isEnabled)
    }

    @Test
    fun programSettingsSavesAndRestoresItsSwitches() {
        val main = startMain()
        main.findViewById<Button>(R.id.buttonSettings).performClick()
        val settings = startedFrom(main, ProgramSettingsActivity::class.java)
        assertTrue(settings.findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked)
        assertFalse(settings.findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked)
        // Each click flips its switch: Bluetooth refresh goes from on to off and licence keys from
        // off to on. The refresh flag follows at once.
        settings.findViewById<Switch>(R.id.switchBluetoothRefresh).performClick()
        settings.findViewById<Switch>(R.id.switchAdditionalLicenceKeys).performClick()
        assertFalse(bRefreshBluetooth)

        // A fresh instance shows the flipped states, so they were stored and not just held by the
        // first activity. The licence keys button is shown once its switch is on.
        val again = Robolectric.buildActivity(ProgramSettingsActivity::class.java).setup().get()
        assertFalse(again.findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked)
        assertTrue(again.findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked)
        assertTrue(again.findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isShown)
        // Starting the main screen again must leave bRefreshBluetooth off, so it takes the saved
        // choice.
        startMain()
        assertFalse(bRefreshBluetooth)
    }

    @Test
    fun additionalLicenceKeysAreSavedAndShownAgain() {
        // The switch is turned on by saving its key directly. The activity is only built, not set
        // up, to reach its application context.
        SharedPreference(Robolectric.buildActivity(MainActivity::class.java).get().application)
            .save("LicenceKeySwitch", "on")
        val settings = Robolectric.buildActivity(ProgramSettingsActivity::class.java).setup().get()
        settings.findViewById<Button>(R.id.buttonAdditionalLicenceKeys).performClick()
        val keys = startedFrom(settings, AdditionalLicenceKeysActivity::class.java)
        val ids = listOf(R.id.editTextLicenceKey1, R.id.editTextLicenceKey2, R.id.editTextLicenceKey3,
            R.id.editTextLicenceKey4, R.id.editTextLicenceKey5, R.id.editTextLicenceKey6,
            R.id.editTextLicenceKey7, R.id.editTextLicenceKey8, R.id.editTextLicenceKey9,
            R.id.editTextLicenceKey10)
        ids.forEachIndexed { i, id ->
            val field = keys.findViewById<EditText>(id)
            type(field, "KEY-${i + 1}")
        }
        // Leaving with Back and building a new instance checks that all ten keys outlive the
        // screen that took them.
        keys.findViewById<Button>(R.id.buttonBack).performClick()

        val again = Robolectric.buildActivity(AdditionalLicenceKeysActivity::class.java).setup().get()
        ids.forEachIndexed { i, id ->
            assertEquals("KEY-${i + 1}", again.findViewById<EditText>(id).text.toString())
        }
    }

    @Test
    fun aboutShowsTheMotorFirmware() {
        // After a full read with the default DriveUnit values, About shows the same firmware,
        // 4.1.1, as the main screen.
        val main = connectAndReadBikeInformation()
        main.findViewById<Button>(R.id.buttonProgramInformation).performClick()
        val about = startedFrom(main, AboutActivity::class.java)
        assertEquals("4.1.1", about.findViewById<TextView>(R.id.textViewMotorFirmwareAbout).text.toString())
    }
}
