/*
 * Restores and persists two on/off settings for a program settings screen and shows the received
 * motor firmware version text. On creation, the saved values under "LicenceKeySwitch" and
 * "BluetoothRefreshSwitch" set the two switches. The licence switch also controls whether the
 * extra licence-keys button is shown, and the Bluetooth switch sets the shared flag
 * bRefreshBluetooth. Listeners are attached only after these states are restored. From then on,
 * each switch change saves "on" or "off" and updates the button or the flag.
 */
package com.talveren.emaxmobileapp

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class ProgramSettingsActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_settings)
        // The firmware text is read once, when the screen is created, and is not refreshed while
        // the screen stays open.
        findViewById<TextView>(R.id.textViewMotorFirmwareProgramSettings).text = receivedMotorFirmwareVersionString

        // Get previous settings with SharedPreferences
        val pref = SharedPreference(this)

        // Deactivate SwitchAdditionalLicenceKeys and buttonAdditionalLicenceKeys by default
        if (pref.getValueString("LicenceKeySwitch") != null) {
            // The null check separates a setting that was never saved from a saved one, and any
            // saved value other than "on" is treated as off.
            if (pref.getValueString("LicenceKeySwitch") == "on") {
                findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.VISIBLE
            } else {
                findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.GONE
            }
        } else {
            // With no saved value, the licence switch starts off and the licence-keys button is
            // disabled and removed from the layout with GONE.
            findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked = false
            findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = false
            findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = false
            findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.GONE
        }
        // Set bRefreshBluetooth and SwitchBluetoothRefresh state
        if (pref.getValueString("BluetoothRefreshSwitch") != null) {
            // This uses the same rule as the licence switch: only "on" turns it on. For example, a
            // stored "off" or any other text leaves both the switch and bRefreshBluetooth false.
            if (pref.getValueString("BluetoothRefreshSwitch") == "on") {
                findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked = true
                bRefreshBluetooth = true
            } else {
                findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked = false
                bRefreshBluetooth = false
            }
        } else {
            // activated by default
            findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked = true
            // Unlike the licence switch, Bluetooth refresh starts on when nothing is saved.
            // bRefreshBluetooth is set here as well so the flag is correct even if the user never
            // touches the switch.
            bRefreshBluetooth = true
        }
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Robin", "ProgramSettings Back pressed")
            // This closes the screen the same way as the system back action.
            super.onBackPressed()
        }

        // These listeners are attached after the restore above, so setting isChecked during the
        // restore does not trigger them or rewrite the saved values. Each switch gets focus,
        // checked-change and click listeners with the same body. Each one reads the switch's
        // current isChecked instead of its own arguments, so they all reach the same result
        // whichever fires.
        findViewById<Switch>(R.id.switchAdditionalLicenceKeys).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Robin", "ProgramSettings SwitchAdditionalLicenceKeys focus changed")
            if (findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked) {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.VISIBLE
                // Save status
                pref.save("LicenceKeySwitch","on")
            } else {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.GONE
                // Save status
                pref.save("LicenceKeySwitch","off")
            }
        }
        // A single user toggle can trigger both this and the click listener. Each saves the same
        // value, so the repeated save leaves the stored state unchanged.
        findViewById<Switch>(R.id.switchAdditionalLicenceKeys).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Robin", "ProgramSettings SwitchAdditionalLicenceKeys checked changed")
            if (findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked) {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.VISIBLE
                // Save status
                pref.save("LicenceKeySwitch","on")
            } else {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.GONE
                // Save status
                pref.save("LicenceKeySwitch","off")
            }
        }
        // The click listener repeats the checked-change logic, so the button visibility and the
        // saved value match the switch after a tap.
        findViewById<Switch>(R.id.switchAdditionalLicenceKeys).setOnClickListener {
            Log.d("Robin", "ProgramSettings SwitchAdditionalLicenceKeys clicked")
            if (findViewById<Switch>(R.id.switchAdditionalLicenceKeys).isChecked) {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = true
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.VISIBLE
                // Save status
                pref.save("LicenceKeySwitch","on")
            } else {
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isEnabled = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).isClickable = false
                findViewById<Button>(R.id.buttonAdditionalLicenceKeys).visibility = View.GONE
                // Save status
                pref.save("LicenceKeySwitch","off")
            }
        }
        // The saved string and bRefreshBluetooth are updated together, so the flag always matches
        // what will be restored next time.
        findViewById<Switch>(R.id.switchBluetoothRefresh).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Robin", "ProgramSettings switchBluetoothRefresh focus changed")
            if (findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked) {
                pref.save("BluetoothRefreshSwitch","on")
                bRefreshBluetooth = true
            } else {
                pref.save("BluetoothRefreshSwitch","off")
                bRefreshBluetooth = false
            }
        }
        // Any change to the check state, including one made from code after this point, saves the
        // setting and updates the flag.
        findViewById<Switch>(R.id.switchBluetoothRefresh).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Robin", "ProgramSettings switchBluetoothRefresh checked change")
            if (findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked) {
                pref.save("BluetoothRefreshSwitch","on")
                bRefreshBluetooth = true
            } else {
                pref.save("BluetoothRefreshSwitch","off")
                bRefreshBluetooth = false
            }
        }
        findViewById<Switch>(R.id.switchBluetoothRefresh).setOnClickListener {
            Log.d("Robin", "ProgramSettings switchBluetoothRefresh clicked")
            if (findViewById<Switch>(R.id.switchBluetoothRefresh).isChecked) {
                pref.save("BluetoothRefreshSwitch","on")
                bRefreshBluetooth = true
            } else {
                pref.save("BluetoothRefreshSwitch","off")
                bRefreshBluetooth = false
            }
        }

        // This button can only be pressed while the licence switch is on, because otherwise it is
        // disabled and hidden.
        findViewById<Button>(R.id.buttonAdditionalLicenceKeys).setOnClickListener {
            Log.d("Robin", "ProgramSettings AdditionalLicenceKeys pressed")
            startActivity(Intent(this, AdditionalLicenceKeysActivity::class.java))
        }
    }
}
