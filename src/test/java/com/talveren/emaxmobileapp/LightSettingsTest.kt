/*
 * Drives the light settings screen, reached from Special settings, against DriveUnit. It checks
 * the frames the screen writes, the registers they leave in DriveUnit, and the values read back
 * after a fresh connection. Each test starts from prepareHost, so DriveUnit begins with its
 * default identity and registers. The second test calls prepareHost again partway through, to
 * switch to an 80X0 unit before it opens the screen anew.
 */
package com.talveren.emaxmobileapp

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class LightSettingsTest {
    @Before
    fun setUp() = prepareHost()

    private fun openLight() = openFromSpecialSettings(R.id.buttonLightSettings, LightActivity::class.java)

    private fun text(light: LightActivity, id: Int) = light.findViewById<EditText>(id).text.toString()

    @Test
    fun programsTimePowerAndActivationAndReadsThemBack() {
        val light = openLight()
        assertEquals("40", text(light, R.id.editTextRemainingLightTime))
        assertEquals("6.0", text(light, R.id.editTextLightPower))
        type(light.findViewById(R.id.editTextRemainingLightTime), "200")
        type(light.findViewById(R.id.editTextLightPower), "2.3")
        light.findViewById<Switch>(R.id.switchLightContinuousOn).performClick()
        // Turning continuous light on brings the entered time of 200 down to 180, and that 180 is
        // the value that gets programmed.
        assertEquals("180", text(light, R.id.editTextRemainingLightTime))
        light.findViewById<Button>(R.id.buttonProgramParametersLightSettings).performClick()
        idle(1500)

        assertEquals(View.VISIBLE,
            light.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility)
        // Values go out low byte first. B4 is 180, and E6 is 230, which is the typed power 2.3
        // times 100. The read-back below confirms both.
        assertEquals(listOf("00 16 A0 B4 00 FF FF", "00 10 18 E6 00 FF FF", "00 10 10 02 FF FF"),
            DriveUnit.written)
        assertEquals("E6 00 FF FF", DriveUnit.registers["10 18"])

        // DriveUnit's registers survive resetAppState, so connecting again reads the programmed
        // values rather than the start ones.
        resetAppState()
        connectAndReadBikeInformation()
        assertEquals(listOf(180u, 230u, 2u),
            listOf(receivedRemainingLightTimeValue, receivedLightPowerValue, receivedLightActivationValue))
    }

    @Test
    fun powerRangeAndDefaultsFollowTheMotorSeries() {
        var light = openLight()
        type(light.findViewById(R.id.editTextLightPower), "0.5")
        assertEquals("1.35", text(light, R.id.editTextLightPower))
        type(light.findViewById(R.id.editTextLightPower), "30")
        assertEquals("27.0", text(light, R.id.editTextLightPower))
        light.findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).performClick()
        assertEquals("120", text(light, R.id.editTextRemainingLightTime))

        // 80X0: no light power and no continuous light; the default light time is 40.
        prepareHost()
        DriveUnit.motorType = "DU-E8000"; DriveUnit.firmware = "4.3.0"
        // The unit starts at 10 (0A 00), so picking the default of 40 is a change, and exactly one
        // frame is written: 28 00, which is 40.
        DriveUnit.registers["16 A0"] = "0A 00 FF FF"
        light = openLight()
        assertEquals(View.GONE, light.findViewById<EditText>(R.id.editTextLightPower).visibility)
        assertEquals(View.GONE, light.findViewById<Switch>(R.id.switchLightContinuousOn).visibility)
        light.findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).performClick()
        light.findViewById<Button>(R.id.buttonProgramParametersLightSettings).performClick()
        idle(1500)
        assertEquals(listOf("00 16 A0 28 00 FF FF"), DriveUnit.written)
    }
}
