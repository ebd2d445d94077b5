/*
 * Lets the user edit the drive-train settings (switching type, electronic or mechanical shifting,
 * number of gears, chainring size and rear sprocket sizes) and writes the changed ones to the
 * motor over BLE. Each setting is held twice. A programmed copy holds what the motor last
 * confirmed, and a shown copy holds what the screen holds after the input listeners parse and
 * clamp an entry. checkAndSetParameterColors compares the two copies, forces a gear count allowed
 * for the chosen switching type, and highlights every difference. Program checks the cassette and
 * asks for confirmation; programGearModeSettings then sends one write per changed group, and
 * checkSuccessfulProgramming runs 1000 ms later to copy each acknowledged value into the
 * programmed copy and the global received value.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import java.util.Locale

/**
 * Switching-type codes used by currentShownSwitchingType, receivedSwitchingTypeValue and the
 * switch handlers. programGearModeSettings sends the same number and adds 2 for electronic
 * shifting, so 0 is sent as 2, 1 as 3 and 5 as 7.
 */
const val gearModeConstDerailleurChainDriven: Int = 0
const val gearModeConstHubChainDriven: Int = 1
const val gearModeConstHubBeltDriven: Int = 5

/**
 * Range the gear-count focus handler clamps to. checkAndSetParameterColors then narrows the value
 * further by switching type, so the count that is finally stored may differ from the clamped one,
 * for example 10 becoming 11.
 */
const val minNumberOfGearsValue: Int = 5
const val maxNumberOfGearsValue: Int = 12

/**
 * Clamp range of the smallest-sprocket field. When the largest-sprocket field is enabled, the
 * Program button further accepts only 11, 12 or 14 here, each paired with certain largest sizes.
 */
const val minSmallestRearSprocketSizeValue: Int = 10
const val maxSmallestRearSprocketSizeValue: Int = 36

/**
 * Clamp range of the largest-sprocket field. That field is enabled and shown only for
 * derailleur/chain with electronic shifting, and only then is it checked as a cassette and sent.
 */
const val minLargestRearSprocketSizeValue: Int = 25
const val maxLargestRearSprocketSizeValue: Int = 46

/**
 * Clamp range of the chainring field. The fallback for an unparsable entry is also 30, so an empty
 * field ends at the minimum.
 */
const val minChainringSizeValue: Int = 30
const val maxChainringSizeValue: Int = 60

/**
 * Every view is looked up with findViewById each time it is used, so any method here may only run
 * after setContentView in onCreate; nothing caches a view between calls.
 */
class GearModeSettingsActivity : AppCompatActivity() {

    /**
     * Each setting is kept as a programmed copy, meaning the value the motor confirmed, and a
     * shown copy, meaning the value on screen. Both are read from the global received value when
     * the activity object is built, before onCreate, so they start out equal and nothing is
     * highlighted until an input changes a shown copy.
     */
    var currentProgrammedChainringSize : UInt = receivedChainringSizeValue
    var currentShownChainringSize : UInt = receivedChainringSizeValue
    var currentProgrammedSmallestRearSprocketSize = receivedSmallestRearSprocketSizeValue
    var currentShownSmallestRearSprocketSize = receivedSmallestRearSprocketSizeValue
    var currentProgrammedLargestRearSprocketSize = receivedLargestRearSprocketSizeValue
    var currentShownLargestRearSprocketSize = receivedLargestRearSprocketSizeValue
    /**
     * The shown gear count is set in two places: first by the focus handler after clamping to
     * 5..12, then by checkAndSetParameterColors after the switching-type rules. The second
     * assignment is the one Program and programGearModeSettings see.
     */
    var currentProgrammedNumberOfGears = receivedNumberOfGearsValue
    var currentShownNumberOfGears = receivedNumberOfGearsValue
    /**
     * The shifting type is stored as a localized resource string, not as a code. Every comparison
     * therefore goes against resources.getString of the two bikeinformationGearModeType strings,
     * and the electronic one also decides whether 2 is added to the sent switching code.
     */
    var currentProgrammedGearModeMechanicalOrElectricalType = receivedGearModeMechanicalOrElectricalTypeString
    var currentShownGearModeMechanicalOrElectricalType = receivedGearModeMechanicalOrElectricalTypeString
    /**
     * Compared against the gearModeConst codes 0, 1 and 5. onCreate selects a switch only for
     * those three codes, and programGearModeSettings sends 0 for any other value.
     */
    var currentProgrammedSwitchingType = receivedSwitchingTypeValue
    var currentShownSwitchingType = receivedSwitchingTypeValue

    /**
     * Re-evaluates the whole screen after any input change. It shows or hides the largest-sprocket
     * field, forces the gear count into the set allowed for the checked switching and shifting
     * type, makes sure one switching type is checked, and colours each control whose shown value
     * differs from the programmed one. It also hides the check mark whenever the chainring, a
     * sprocket size or the gear count differs, but it never shows the mark. Its setChecked call
     * can fire switch listeners that call this method again before the first call ends.
     */
    fun checkAndSetParameterColors()
    {
        // enable largest rear sprocket settings only for electronical derailleur/chain, otherwise disable
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked)
        {
            // Only derailleur/chain with electronic shifting uses the largest sprocket. The
            // Program button and programGearModeSettings both test isEnabled on this field, so
            // enabling or disabling it here also decides whether the cassette pair is checked and
            // whether the cassette code is sent.
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setEnabled(true)
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewGearModeSettingsLargestRearSprocketSize).visibility = View.VISIBLE
        }
        else // then remove largest rear sprocket settings
        {
            // GONE rather than INVISIBLE, so the field takes no layout space. Its shown value is
            // kept and is still compared with the programmed value below.
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setEnabled(false)
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).visibility = View.GONE
            findViewById<TextView>(R.id.textViewGearModeSettingsLargestRearSprocketSize).visibility = View.GONE
        }

        // check for invalid combinations
        var Temp : UInt = 0u
        // The gear count is read back from the text rather than from currentShownNumberOfGears.
        // This way the rules also apply to text written by setText calls that never passed through
        // the focus handler, such as the values filled in by onCreate.
        try {
            Temp = findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).getText().toString().toUInt()
        } catch (ex: NumberFormatException) {
            // An empty or non-numeric field, or a number too large for UInt, is reset to 5, the
            // minimum, before the combination rules below run on it.
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(5.toUInt().toString())
            // Temp must always equal the text that was just written, because every later rule and
            // the final currentShownNumberOfGears assignment work from Temp, not from the field.
            Temp = 5u
        }
        // Mechanical derailleur/chain raises any count below 9 to 9 and keeps 9 to 12. Example: 7
        // becomes 9 and 12 stays 12.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked &&
            (Temp < 9u))
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(9.toUInt().toString())
            Temp = 9u
        }

        // Electronic derailleur/chain accepts only 11 gears. Any other value is replaced by 11,
        // whether it is below 11, like 9, or above it, like 12.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked &&
            (Temp != 11u))
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
            Temp = 11u
        }

        // Mechanical hub with chain: 6 becomes 7, 9 and 10 become 11, and anything above 11
        // becomes 11. That leaves 5, 7, 8 or 11. Each hub block tests its own pair of switches, so
        // only the block for the checked combination changes Temp.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked)
        {
            if(Temp == 6u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(7.toUInt().toString())
                Temp = 7u
            }
            else if(Temp == 9u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp == 10u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp > 11u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
        }

        // Electronic hub with chain: 6 and 7 become 8, 9 and 10 become 11, and anything above 11
        // becomes 11. That leaves 5, 8 or 11. Example: a typed 12 ends as 11, and a typed 7 ends
        // as 8.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked)
        {
            if(Temp == 6u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(8.toUInt().toString())
                Temp = 8u
            }
            else if(Temp == 7u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(8.toUInt().toString())
                Temp = 8u
            }
            else if(Temp == 9u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp == 10u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp > 11u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
        }

        // Mechanical belt hub uses the same mapping as the mechanical chain hub, leaving 5, 7, 8
        // or 11.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked)
        {
            if(Temp == 6u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(7.toUInt().toString())
                Temp = 7u
            }
            else if(Temp == 9u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp == 10u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp > 11u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
        }

        // Electronic belt hub uses the same mapping as the electronic chain hub, leaving 5, 8 or
        // 11.
        if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked &&
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked)
        {
            if(Temp == 6u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(8.toUInt().toString())
                Temp = 8u
            }
            else if(Temp == 7u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(8.toUInt().toString())
                Temp = 8u
            }
            else if(Temp == 9u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp == 10u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
            else if(Temp > 11u)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(11.toUInt().toString())
                Temp = 11u
            }
        }

        // The corrected count becomes the shown value here. A count forced by a rule is therefore
        // what the colouring, the change test on Program and the written block use, not what the
        // user typed.
        currentShownNumberOfGears = Temp

        // mark a changed electronical / mechanical type in red, otherwise black
        if(currentProgrammedGearModeMechanicalOrElectricalType != currentShownGearModeMechanicalOrElectricalType)
        {
            // When the shown shifting type differs from the programmed one, the switch that is now
            // checked gets the highlight colour and the other gets black. If neither inner case
            // matches, for example because the programmed string is neither resource string, both
            // colours are left as they were.
            if((currentProgrammedGearModeMechanicalOrElectricalType == resources.getString(R.string.bikeinformationGearModeTypeElectronical)) &&
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked)
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
            }
            if((currentProgrammedGearModeMechanicalOrElectricalType == resources.getString(R.string.bikeinformationGearModeTypeMechanical)) &&
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked)
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setTextColor(Color.BLACK)
            }
        }
        else // == -> set black
        {
            // When the strings are equal, both switches go black. This also clears a highlight
            // left from an earlier change that the user has since undone.
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setTextColor(Color.BLACK)
        }

        // if no switching type selected, select derailleur/chain
        if((!findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked) &&
            (!findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked) &&
            (!findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked))
        {
            // When the user has switched off the only checked switching type, none is checked, so
            // derailleur/chain is turned back on. setChecked(true) fires that switch's
            // check-change listener, which sets the shown code to 0 and calls this method again
            // while the switch is already checked.
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(true)
            // This keeps the shown code in step with the forced switch, so the switching-type
            // colouring below compares against 0 even when no listener is attached yet.
            currentShownSwitchingType = gearModeConstDerailleurChainDriven.toUInt()
        }

        // set color to red if the shown value differs from the programmed one, otherwise set black

            // switching type
        if (currentProgrammedSwitchingType != currentShownSwitchingType) {
            // When the switching type differs from the programmed one, all three switches are
            // reset to black first, so only the switch for the shown code carries the highlight. A
            // shown code other than 0, 1 or 5 leaves all three black.
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setTextColor(Color.BLACK)
            if(currentShownSwitchingType == gearModeConstDerailleurChainDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
            }
            else if(currentShownSwitchingType == gearModeConstHubChainDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
            }
            else if(currentShownSwitchingType == gearModeConstHubBeltDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
            }
        }
        else // == -> set black
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setTextColor(Color.BLACK)
        }

            // chainring size
        if(currentProgrammedChainringSize != currentShownChainringSize) // -> set red
        {
            // The chainring, smallest sprocket, largest sprocket and gear count are each coloured
            // separately, so several fields can be highlighted at the same time.
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
        }
        else  // == -> set black
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setTextColor(Color.BLACK)
        }
        // The check mark is hidden per field, so any single difference hides it. Nothing in this
        // method makes it visible, so after a change it only returns when
        // checkSuccessfulProgramming shows it after a confirmed write.
        if(currentProgrammedChainringSize != currentShownChainringSize) // hide check mark
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE
        }

            // smallest rear sprocket size
        if(currentProgrammedSmallestRearSprocketSize != currentShownSmallestRearSprocketSize) // -> set red
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
        }
        else  // == -> set black
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setTextColor(Color.BLACK)
        }
        if(currentProgrammedSmallestRearSprocketSize != currentShownSmallestRearSprocketSize) // hide check mark
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE
        }

        // largest rear sprocket size
        if(currentProgrammedLargestRearSprocketSize != currentShownLargestRearSprocketSize) // -> set red
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
        }
        else  // == -> set black
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setTextColor(Color.BLACK)
        }
        if(currentProgrammedLargestRearSprocketSize != currentShownLargestRearSprocketSize) // hide check mark
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE
        }

        // number of gears
        if(currentProgrammedNumberOfGears != currentShownNumberOfGears) // -> set red
        {
            // This runs after the combination rules above have updated currentShownNumberOfGears.
            // A count forced by the switching type is therefore highlighted as a change in the
            // same pass.
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setTextColor(0xFFFFFFFF.toInt()-0x01FFFE.toInt())
        }
        else  // == -> set black
        {
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setTextColor(Color.BLACK)
        }
        if(currentProgrammedNumberOfGears != currentShownNumberOfGears) // hide check mark
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE
        }

    }

    /**
     * Fills each input from the global received values and sets the switches, attaches all
     * listeners, and finally calls checkAndSetParameterColors once. The switches are set before
     * any listener exists, so these initial setChecked calls run no handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // These three variables are shared by the four text-field focus handlers. Each handler
        // assigns them before reading them, so nothing carries over from one field to another.
        var tempEdit : Editable
        var tempString : String = ""
        var tempInt : UInt = 0u

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gear_mode_settings)

        // show motor firmware version
        findViewById<TextView>(R.id.textViewMotorFirmwareGearModeSettings).text = receivedMotorFirmwareVersionString

        // set local input fields to saved values
        findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setText(receivedChainringSizeValue.toString())
        findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setText(receivedSmallestRearSprocketSizeValue.toString())
        findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setText(receivedLargestRearSprocketSizeValue.toString())
        findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(receivedNumberOfGearsValue.toString())
        // The received type string is matched against both localized resource strings. If it
        // equals neither, both switches keep the state the layout gives them.
        if(receivedGearModeMechanicalOrElectricalTypeString == resources.getString(R.string.bikeinformationGearModeTypeElectronical))
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(false)
        }
        if(receivedGearModeMechanicalOrElectricalTypeString == resources.getString(R.string.bikeinformationGearModeTypeMechanical))
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(false)
        }
        // A received switching code other than 0, 1 or 5 checks none of the three switches here.
        // The final checkAndSetParameterColors call then checks derailleur/chain, its listener
        // sets the shown code to 0, and because 0 differs from the programmed code the
        // derailleur/chain switch is highlighted.
        if(receivedSwitchingTypeValue == gearModeConstDerailleurChainDriven.toUInt())
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
        }
        else if(receivedSwitchingTypeValue == gearModeConstHubChainDriven.toUInt())
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
        }
        else if(receivedSwitchingTypeValue == gearModeConstHubBeltDriven.toUInt())
        {
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(true)
        }

        // hide ImageViewProgrammedCheckMarkGearModeSettings
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE

        // set button and input field functions
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Leaving the screen writes nothing and resets nothing. Shown values that were never
            // programmed are dropped together with the activity, because only acknowledged values
            // are copied into the globals.
            Log.d("Jonas", "GearModeSettings Back pressed")
            super.onBackPressed()
        }

        // The listener runs both when the field gains focus and when it loses it, since hasFocus
        // is not checked. On entry it only parses and re-stores what is already shown; on exit it
        // stores the edit.
        findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "ChainringSize focus changed")
            tempEdit = findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).getText()
            tempString = (tempEdit.toString())
            // This is the fallback for an empty or non-numeric entry and for a number too large
            // for UInt. The catch resets the text to 30, and tempInt keeps this 30, which already
            // lies inside the range.
            tempInt = 30u
            try {
                tempInt = tempString.toUInt()
            }
            catch (ex: NumberFormatException)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setText(30.toUInt().toString())
            }
            // The value is clamped into 30..60 and the clamped number is written back, so the text
            // and currentShownChainringSize agree. Example: 72 is shown and stored as 60, and 12
            // as 30.
            if(tempInt < minChainringSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setText(minChainringSizeValue.toUInt().toString())
                tempInt = minChainringSizeValue.toUInt()
            }
            else if(tempInt > maxChainringSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setText(maxChainringSizeValue.toUInt().toString())
                tempInt = maxChainringSizeValue.toUInt()
            }
            // The result is stored before recolouring because checkAndSetParameterColors compares
            // currentShownChainringSize, not the text.
            currentShownChainringSize = tempInt
            checkAndSetParameterColors()
        }
        // Enter clears focus on key release, which runs the focus listener above. Only the release
        // is consumed, so the key-down half of Enter still reaches the field.
        findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setOnKeyListener { view, keyCode, event ->
            var consumed : Boolean = false
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
                consumed = true
            }
            consumed
        }

        // Same parse-and-clamp pattern as the chainring handler, with 10 as the fallback. The 11,
        // 12 or 14 restriction is not applied here; it is checked only when Program is pressed
        // with the largest-sprocket field enabled.
        findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SmallestRearSprocketSize focus changed")
            tempEdit = findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).getText()
            tempString = (tempEdit.toString())
            tempInt = 10u
            try {
                tempInt = tempString.toUInt()
            }
            catch (ex: NumberFormatException)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setText(10.toUInt().toString())
            }
            // Example: 8 becomes 10 and 40 becomes 36, and each is written back to the field.
            if(tempInt < minSmallestRearSprocketSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setText(minSmallestRearSprocketSizeValue.toUInt().toString())
                tempInt = minSmallestRearSprocketSizeValue.toUInt()
            }
            else if(tempInt > maxSmallestRearSprocketSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setText(maxSmallestRearSprocketSizeValue.toUInt().toString())
                tempInt = maxSmallestRearSprocketSizeValue.toUInt()
            }
            currentShownSmallestRearSprocketSize = tempInt
            checkAndSetParameterColors()
        }
        findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setOnKeyListener { view, keyCode, event ->
            var consumed : Boolean = false
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
                consumed = true
            }
            consumed
        }

        // Largest sprocket uses 25 as fallback and 25..46 as range. Whether the stored size forms
        // a known cassette with the smallest size is decided only by the Program button.
        findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "LargestRearSprocketSize focus changed")
            tempEdit = findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).getText()
            tempString = (tempEdit.toString())
            tempInt = 25u
            try {
                tempInt = tempString.toUInt()
            }
            catch (ex: NumberFormatException)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setText(25.toUInt().toString())
            }
            // Example: 20 becomes 25 and 50 becomes 46.
            if(tempInt < minLargestRearSprocketSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setText(minLargestRearSprocketSizeValue.toUInt().toString())
                tempInt = minLargestRearSprocketSizeValue.toUInt()
            }
            else if(tempInt > maxLargestRearSprocketSizeValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setText(maxLargestRearSprocketSizeValue.toUInt().toString())
                tempInt = maxLargestRearSprocketSizeValue.toUInt()
            }
            currentShownLargestRearSprocketSize = tempInt
            checkAndSetParameterColors()
        }
        findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setOnKeyListener { view, keyCode, event ->
            var consumed : Boolean = false
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
                consumed = true
            }
            consumed
        }

        // The count is clamped to 5..12 only. The checkAndSetParameterColors call at the end then
        // applies the switching-type rules and may rewrite the text again; for example, 10 with
        // electronic derailleur/chain becomes 11.
        findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "NumberOfGears focus changed")
            tempEdit = findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).getText()
            tempString = (tempEdit.toString())
            tempInt = 5u
            try {
                tempInt = tempString.toUInt()
            }
            catch (ex: NumberFormatException)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(5.toUInt().toString())
            }
            // Example: 3 becomes 5 and 14 becomes 12 before the switching-type rules run.
            if(tempInt < minNumberOfGearsValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(minNumberOfGearsValue.toUInt().toString())
                tempInt = minNumberOfGearsValue.toUInt()
            }
            else if(tempInt > maxNumberOfGearsValue.toUInt())
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(maxNumberOfGearsValue.toUInt().toString())
                tempInt = maxNumberOfGearsValue.toUInt()
            }
            // This value can be overwritten by checkAndSetParameterColors a moment later, which
            // stores the rule-adjusted count.
            currentShownNumberOfGears = tempInt
            checkAndSetParameterColors()
        }
        findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setOnKeyListener { view, keyCode, event ->
            var consumed : Boolean = false
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
                consumed = true
            }
            consumed
        }

        // Each switching-type switch has a focus, a check-change and a click listener, all with
        // the same body, so one tap can run the body more than once. The body only sets state
        // derived from the switch, so a repeat run gives the same result. Clearing the four text
        // fields' focus first makes a pending edit pass through its focus handler before the
        // switching type is evaluated.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SwitchingTypeDerailleurChain focus changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            // if this only gets checked, uncheck the other switches
            if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked)
            {
                // Unchecking the other two switches fires their check-change listeners only when
                // their state really changes. Because they are then unchecked, those listeners
                // just clear focus and recolour, so the chain stops after one level.
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstDerailleurChainDriven.toUInt()
            }
            // When this switch was turned off, nothing above changes currentShownSwitchingType.
            // The recolour call then finds no type checked and turns derailleur/chain back on, so
            // derailleur/chain cannot be switched off by itself.
            checkAndSetParameterColors()
        }
        // Check-change fires for taps and also for setChecked calls made from code, including
        // those from the other switches' handlers, from checkAndSetParameterColors and from
        // checkSuccessfulProgramming.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Jonas", "SwitchingTypeDerailleurChain checked changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstDerailleurChainDriven.toUInt()
            }
            checkAndSetParameterColors()
        }
        // The click listener runs after the switch has toggled, so isChecked already reflects the
        // tap.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setOnClickListener {
            Log.d("Jonas", "SwitchingTypeDerailleurChain clicked")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstDerailleurChainDriven.toUInt()
            }
            checkAndSetParameterColors()
        }

        // Hub with chain works like the derailleur switch, but it records code 1 and unchecks
        // derailleur/chain and the belt hub.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SwitchingTypeHubChain focus changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            // if this only gets checked, uncheck the other switches
            if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked)
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstHubChainDriven.toUInt()
            }
            // Selecting hub with chain hides the largest-sprocket field in this recolour, because
            // that field needs derailleur/chain, and it applies the chain-hub gear rules to the
            // current count.
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Jonas", "SwitchingTypeHubChain checked changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstHubChainDriven.toUInt()
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setOnClickListener {
            Log.d("Jonas", "SwitchingTypeHubChain clicked")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
                currentShownSwitchingType = gearModeConstHubChainDriven.toUInt()
            }
            checkAndSetParameterColors()
        }

        // Belt hub records code 5 and unchecks the two chain types.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SwitchingTypeHubBelt focus changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            // if this only gets checked, uncheck the other switches
            if(findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked)
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                currentShownSwitchingType = gearModeConstHubBeltDriven.toUInt()
            }
            // The recolour applies the belt-hub gear rules. Example: coming from mechanical
            // derailleur/chain with 10 gears, the count becomes 11; with 8 gears it stays 8.
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Jonas", "SwitchingTypeHubBelt checked changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                currentShownSwitchingType = gearModeConstHubBeltDriven.toUInt()
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setOnClickListener {
            Log.d("Jonas", "SwitchingTypeHubBelt clicked")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                currentShownSwitchingType = gearModeConstHubBeltDriven.toUInt()
            }
            checkAndSetParameterColors()
        }

        // The electronic and mechanical switches always force each other to the opposite state, so
        // exactly one of the pair stays on. Turning electronic off turns mechanical on, unlike the
        // switching-type switches, where turning one off checks nothing else.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SwitchingTypeElectronical focus changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked) {
                // setChecked(false) on the mechanical switch fires its listener, which sets this
                // switch to the opposite of mechanical. That state is already in place, so no
                // further change event fires and the recursion ends after one level.
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            } else {
                // Unchecking electronic checks mechanical, so the type string becomes mechanical
                // and the pair never ends with both switches off.
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            }
            // Changing the shifting type can change the allowed gear count and the visibility of
            // the largest-sprocket field. Example: mechanical derailleur/chain with 9 gears
            // becomes 11 gears once electronic is chosen, and the largest-sprocket field appears.
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Jonas", "SwitchingTypeElectronical checked changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            } else {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setOnClickListener {
            Log.d("Jonas", "SwitchingTypeElectronical clicked")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            } else {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            }
            checkAndSetParameterColors()
        }

        // The mechanical switch mirrors the electronic one: checked means mechanical and clears
        // electronic, and unchecked turns electronic back on.
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "SwitchingTypeMechanical focus changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            } else {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            }
            // Example: switching electronic derailleur/chain (11 gears) to mechanical keeps 11,
            // because the mechanical derailleur rule only raises counts below 9.
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Jonas", "SwitchingTypeMechanical checked changed")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            } else {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setOnClickListener {
            Log.d("Jonas", "SwitchingTypeMechanical clicked")
            // remove focus from all edit texts
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            if (findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).isChecked) {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(false)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            } else {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(true)
                currentShownGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            }
            checkAndSetParameterColors()
        }

        // Program does not write anything directly. It validates the values and opens a dialog;
        // the positive button of that dialog calls programGearModeSettings. If no setting differs
        // from its programmed copy, the click ends after recolouring and shows no dialog.
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setOnClickListener {
            Log.d("Jonas", "GearModeSettings Program pressed")

            // remove focus from all inputs so that their handlers take over the entered values
            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).clearFocus()
            // Clearing focus on every input first runs any pending focus handler, so the shown
            // values used below include text typed but not yet confirmed with Enter.
            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).clearFocus()
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).clearFocus()
            // The switches' focus listeners also run on losing focus, re-deriving the switching
            // and shifting state from the switches before the change test.
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).clearFocus()
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).clearFocus()
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).clearFocus()
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).clearFocus()
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).clearFocus()

            // hide ImageViewProgrammedCheckMarkGearModeSettings
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.GONE

            // make sure that proper gear mode settings are set
            checkAndSetParameterColors()

            // program if changes to one of the settings have been made
            if((currentProgrammedGearModeMechanicalOrElectricalType != currentShownGearModeMechanicalOrElectricalType) ||
                (currentProgrammedSwitchingType != currentShownSwitchingType) ||
                (currentProgrammedChainringSize != currentShownChainringSize) ||
                (currentProgrammedSmallestRearSprocketSize != currentShownSmallestRearSprocketSize) ||
                (currentProgrammedLargestRearSprocketSize != currentShownLargestRearSprocketSize) ||
                (currentProgrammedNumberOfGears != currentShownNumberOfGears))
            {
                // The cassette check runs only while the largest-sprocket field is enabled, and it
                // runs whenever anything changed, not only the sprockets. Accepted pairs are
                // smallest 11 with largest 25, 28, 30, 32, 34, 40, 42 or 46; smallest 12 with 25
                // or 28; and smallest 14 with 28. Example: 11/36 is refused and 12/28 passes.
                if(findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).isEnabled)
                {
                    // only known cassette combinations can be programmed
                    if(
                        ((currentShownSmallestRearSprocketSize == 11u)
                                &&
                                (
                                        (currentShownLargestRearSprocketSize == 46u) ||
                                        (currentShownLargestRearSprocketSize == 42u) ||
                                        (currentShownLargestRearSprocketSize == 40u) ||
                                        (currentShownLargestRearSprocketSize == 34u) ||
                                        (currentShownLargestRearSprocketSize == 32u) ||
                                        (currentShownLargestRearSprocketSize == 30u) ||
                                        (currentShownLargestRearSprocketSize == 28u) ||
                                        (currentShownLargestRearSprocketSize == 25u)
                                )
                        )
                        || (
                            (currentShownSmallestRearSprocketSize == 12u)
                                    &&
                                    (
                                            (currentShownLargestRearSprocketSize == 28u) ||
                                            (currentShownLargestRearSprocketSize == 25u)
                                    )
                        )
                        || (
                            (currentShownSmallestRearSprocketSize == 14u)
                                    &&
                                    (currentShownLargestRearSprocketSize == 28u)
                        )
                    )
                    {
                        // Confirmation dialog. Only the positive button starts programming; cancel
                        // just closes the dialog and leaves the edits highlighted.
                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.gearModesettings_take_care))
                            .setPositiveButton(getString(R.string.gearModesettings_continue),
                                DialogInterface.OnClickListener
                                { dialog, id ->programGearModeSettings()
                                })
                            .setNegativeButton(getString(R.string.gearModesettings_cancel),
                                DialogInterface.OnClickListener
                                { dialog, id ->
                                    // User clicked cancel button
                                })
                            .show()
                    }
                    else
                    {
                        // Refusal dialog. Nothing is sent, and the highlighted edits stay on
                        // screen so the user can correct the sprocket sizes and press Program
                        // again.
                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.gearModesettings_invalid_cassette))
                            .setPositiveButton(getString(R.string.modifications_ok),
                                DialogInterface.OnClickListener
                                    { dialog, id ->
                                        // User clicked OK button
                                    })
                            .show()
                    }
                }
                else
                {
                    // Without the largest-sprocket field there is no cassette check, so any change
                    // goes straight to the same confirmation dialog.
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.gearModesettings_take_care))
                        .setPositiveButton(getString(R.string.gearModesettings_continue),
                            DialogInterface.OnClickListener
                            { dialog, id ->programGearModeSettings()
                            })
                        .setNegativeButton(getString(R.string.gearModesettings_cancel),
                            DialogInterface.OnClickListener
                            { dialog, id ->
                                // User clicked cancel button
                            })
                        .show()
                }
            }
        }

        // Runs once after all listeners exist, so the gear-count rules and the forced derailleur
        // selection also apply to values received from the motor. Example: a received 10 with
        // electronic derailleur/chain is rewritten to 11 and highlighted as a change.
        checkAndSetParameterColors()

    }

    /**
     * Sends one BLE write per changed group, in a fixed order: switching type with gear count,
     * chainring, smallest sprocket, and the cassette code for the largest sprocket. Each group
     * that is sent sets its wait flag. If nothing is sent, the buttons are re-enabled at once;
     * otherwise checkSuccessfulProgramming runs 1000 ms later and decides from the acknowledgement
     * flags.
     */
    private fun programGearModeSettings()
    {
        // disable back and program buttons
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setEnabled(false)
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setClickable(false)
        // 0xFE7F7F80 is a mid-grey at almost full alpha, used for disabled button text. Color.WHITE
        // restores white when the buttons are re-enabled.
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setTextColor(0xFE7F7F80.toInt())
        // The on-screen Back button is disabled along with Program, so neither can be pressed
        // until the delayed check has re-enabled them.
        findViewById<Button>(R.id.buttonBack).setEnabled(false)
        findViewById<Button>(R.id.buttonBack).setClickable(false)
        findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())

        // All acknowledgement flags are cleared before anything is sent, so an acknowledgement
        // left from an earlier round cannot count for this one.
        bAcknowledgeGearModeSettingsSwitchingTypeAndNumberOfGears = false
        bAcknowledgeGearModeSettingsElectronicalSwitchingType = false
        bAcknowledgeGearModeSettingsMechanicalSwitchingType = false
        bAcknowledgeGearModeSettingsChainringSize = false
        bAcknowledgeGearModeSettingsSmallestRearSprocketSize = false
        bAcknowledgeGearModeSettingsLargestRearSprocketSize = false

        // The wait flags record which groups are sent in this round. checkSuccessfulProgramming
        // treats a group whose wait flag is false as having nothing to confirm.
        bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears = false
        bWaitForGearModeSettingsProgrammingChainringSize = false
        bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize = false
        bWaitForGearModeSettingsProgrammingLargestRearSprocketSize = false

            // send needed commands to program changed settings

        if((currentProgrammedGearModeMechanicalOrElectricalType != currentShownGearModeMechanicalOrElectricalType) ||
            (currentProgrammedSwitchingType != currentShownSwitchingType) ||
            (currentProgrammedNumberOfGears != currentShownNumberOfGears))
        { // send switching type and number of gears

            // Shifting type, switching type and gear count go out in one block, so a change to any
            // one of the three resends all three.
            bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears = true

            // Codes 0, 1 and 5 map to themselves and anything else maps to 0, so an unknown code
            // is written as derailleur/chain.
            var locSwitchingType : UInt = 0u
            locSwitchingType = when(currentShownSwitchingType)
            {
                0u -> 0u
                1u -> 1u
                5u -> 5u
                else -> 0u
            }

            // Electronic shifting is encoded by adding 2 to the switching code. Example: hub with
            // chain and electronic shifting sends 3, derailleur/chain with electronic sends 2, and
            // a mechanical belt hub sends 5.
            if(currentShownGearModeMechanicalOrElectricalType == resources.getString(R.string.bikeinformationGearModeTypeElectronical))
            {
                locSwitchingType += 0x02u // add 2 to switching type
            }

            // Five-byte block with the combined code in the fourth byte and the gear count in the
            // fifth. toByte keeps the low 8 bits of each UInt, which is enough for codes up to 7
            // and counts up to 12.
            val dataBlock = byteArrayOf(0x00.toByte(), 0x0B.toByte(), 0x80.toByte(), locSwitchingType.toByte(), currentShownNumberOfGears.toByte())
            BLEConnectionManager.writeTo2AFE(dataBlock) // send command to program changed switching type and number of gears
            // Thread.sleep pauses the thread running the dialog callback, which is the UI thread,
            // for 250 ms. With all four groups sent, about one second passes before the delayed
            // check is even scheduled.
            Thread.sleep(250) // wait 250ms before next command
        }

        // The chainring is sent alone whenever its shown value differs, independently of the other
        // groups.
        if((currentProgrammedChainringSize != currentShownChainringSize))
        { // chainring size

            bWaitForGearModeSettingsProgrammingChainringSize = true

            // The last byte carries the tooth count. The 30..60 clamp keeps it within one byte.
            val dataBlock = byteArrayOf(0x00.toByte(), 0x0A.toByte(), 0x48.toByte(), 0x01.toByte(), currentShownChainringSize.toByte())
            BLEConnectionManager.writeTo2AFE(dataBlock) // send command to program changed chainring size
            Thread.sleep(250) // wait 250ms before next command
        }

        // The smallest sprocket is sent whenever its shown value differs, whether or not the
        // largest-sprocket field is enabled.
        if((currentProgrammedSmallestRearSprocketSize != currentShownSmallestRearSprocketSize))
        { // smallest rear sprocket size

            bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize = true

            // The fourth byte carries the current shown gear count, so the count on screen at this
            // moment, possibly just changed, travels with the sprocket size.
            val dataBlock = byteArrayOf(0x00.toByte(), 0x0B.toByte(), 0x48.toByte(), currentShownNumberOfGears.toByte(), currentShownSmallestRearSprocketSize.toByte())
            BLEConnectionManager.writeTo2AFE(dataBlock) // send command to program changed smallest rear sprocket size
            Thread.sleep(250) // wait 250ms before next command
        }

        // The cassette is sent only while the largest-sprocket field is enabled. Otherwise a
        // changed largest size is neither written nor waited for.
        if((currentProgrammedLargestRearSprocketSize != currentShownLargestRearSprocketSize) &&
            (findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).isEnabled))
            { // largest rear sprocket size

            bWaitForGearModeSettingsProgrammingLargestRearSprocketSize = true

            // the sent cassette code depends on the smallest and the largest rear sprocket size

            var Temp : UByte = 1.toUByte() // default

            // The motor does not receive the largest size itself but a cassette code chosen from
            // the smallest/largest pair. Example: 11 and 42 give 0x01, 12 and 25 give 0x05, and 14
            // and 28 give 0x09. Pairs not in the table fall back to 0x01, the same code as 11/42,
            // though the Program button's cassette check normally stops such pairs before this
            // point.
            when (currentShownSmallestRearSprocketSize)
            {
                // With 11 as the smallest sprocket, eight largest sizes each have their own code;
                // for example, 46 gives 0x0A and 40 gives 0x00.
                11u -> when (currentShownLargestRearSprocketSize)
                {
                    46u -> Temp = 0x0A.toUByte()
                    42u -> Temp = 0x01.toUByte()
                    40u -> Temp = 0x00.toUByte()
                    34u -> Temp = 0x0B.toUByte()
                    32u -> Temp = 0x08.toUByte()
                    30u -> Temp = 0x04.toUByte()
                    28u -> Temp = 0x03.toUByte()
                    25u -> Temp = 0x02.toUByte()
                    else -> Temp = 0x01.toUByte()
                }
                12u -> when (currentShownLargestRearSprocketSize)
                {
                    28u -> Temp = 0x06.toUByte()
                    25u -> Temp = 0x05.toUByte()
                    else -> Temp = 0x01.toUByte()
                }
                14u -> when (currentShownLargestRearSprocketSize)
                {
                    28u -> Temp = 0x09.toUByte()
                    else -> Temp = 0x01.toUByte()
                }
                else -> Temp = 0x01.toUByte()
            }

            // The cassette code goes in the fourth byte, followed by a zero byte.
            val dataBlock = byteArrayOf(0x00.toByte(), 0x0B.toByte(), 0xB0.toByte(), Temp.toByte(), 0x00.toByte())
            BLEConnectionManager.writeTo2AFE(dataBlock) // send command to program changed largest rear sprocket size
            Thread.sleep(250) // wait 250ms before next command
        }

        // No wait flag set means no write was made. This happens when only a value outside the
        // sent groups differs, for example a largest-sprocket change while its field is disabled.
        if( !bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears &&
            !bWaitForGearModeSettingsProgrammingChainringSize &&
            !bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize &&
            !bWaitForGearModeSettingsProgrammingLargestRearSprocketSize)
        { // if nothing has been sent because no changes had to be made, directly update view and re-enable buttons

            // update colors
            checkAndSetParameterColors()

            // enable back button and program buttons
            findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setEnabled(true)
            // Without a write there is nothing to wait for, so the buttons come back immediately
            // and no delayed check is posted.
            findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setClickable(true)
            findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.buttonBack).setEnabled(true)
            findViewById<Button>(R.id.buttonBack).setClickable(true)
            findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
        }
        else
        { // else check programming result and update accordingly after 1000ms
            // Handler() without arguments posts to the looper of the current thread, here the main
            // thread, so checkSuccessfulProgramming runs on the UI thread after 1000 ms. An
            // acknowledgement must arrive within that window to count, because the flags are read
            // only once.
            Handler().postDelayed({
                checkSuccessfulProgramming()
            }, 1000)
        }

    }

    /**
     * Reads the acknowledgement flags once, 1000 ms after sending. It shows the check mark when
     * every group that was sent was acknowledged, shows a separate message for each sent group
     * that was not, and copies each acknowledged value into its programmed copy, its global
     * received value and its input. The electronic and mechanical acknowledgements are applied on
     * their own and take no part in the check-mark test. The method ends by recolouring and
     * re-enabling the buttons, whatever the outcome.
     */
    private fun checkSuccessfulProgramming()
    {
        // only if something has changed and has also been sent
        if(((bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears && bAcknowledgeGearModeSettingsSwitchingTypeAndNumberOfGears) ||
                    !bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears) &&

            ((bWaitForGearModeSettingsProgrammingChainringSize && bAcknowledgeGearModeSettingsChainringSize) ||
                    !bWaitForGearModeSettingsProgrammingChainringSize) &&

            ((bWaitForGearModeSettingsProgrammingLargestRearSprocketSize && bAcknowledgeGearModeSettingsLargestRearSprocketSize) ||
                    !bWaitForGearModeSettingsProgrammingLargestRearSprocketSize) &&

            ((bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize && bAcknowledgeGearModeSettingsSmallestRearSprocketSize) ||
                    !bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize)
        )
        {
            // The check mark is shown before the values below are updated. The later
            // checkAndSetParameterColors call hides it again if the chainring, a sprocket size or
            // the gear count still differs from its programmed copy.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkGearModeSettings).visibility = View.VISIBLE
            bModificationsMade = true
        }

        // if the switching type and number of gears have been sent but not correctly acknowledged
        if (bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears && !bAcknowledgeGearModeSettingsSwitchingTypeAndNumberOfGears) {
            // Each failure message is skipped while the activity is finishing. When several groups
            // fail, each failure opens its own dialog.
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.gearModesettingsProgrammingSwitchingTypeNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok),
                    DialogInterface.OnClickListener
                    { dialog, id ->
                        // User clicked OK button
                    })
                .show()
        }

        // if chainring size has been sent but not correctly acknowledged
        if (bWaitForGearModeSettingsProgrammingChainringSize && !bAcknowledgeGearModeSettingsChainringSize) {
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.gearModesettingsProgrammingChainringSizeNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok),
                    DialogInterface.OnClickListener
                    { dialog, id ->
                        // User clicked OK button
                    })
                .show()
        }

        // if smallest sprocket size has been sent but not correctly acknowledged
        if (bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize && !bAcknowledgeGearModeSettingsSmallestRearSprocketSize) {
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.gearModesettingsProgrammingSmallestRearSprocketSizeNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok),
                    DialogInterface.OnClickListener
                    { dialog, id ->
                        // User clicked OK button
                    })
                .show()
        }

        // if largest sprocket size has been sent but not correctly acknowledged
        if (bWaitForGearModeSettingsProgrammingLargestRearSprocketSize && !bAcknowledgeGearModeSettingsLargestRearSprocketSize) {
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.gearModesettingsProgrammingLargestRearSprocketSizeNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok),
                    DialogInterface.OnClickListener
                    { dialog, id ->
                        // User clicked OK button
                    })
                .show()
        }

        // if switching type and number of gears have been correctly acknowledged, update both local and global variables
        if (bAcknowledgeGearModeSettingsSwitchingTypeAndNumberOfGears) {

            // Updating the global received value as well as the programmed copy means a new
            // instance of this activity starts from the acknowledged count. The string form uses
            // Locale.ENGLISH so the digits are always ASCII.
            receivedNumberOfGearsString = String.format(Locale.ENGLISH, "%d", currentShownNumberOfGears.toInt())
            receivedNumberOfGearsValue = currentShownNumberOfGears
            currentProgrammedNumberOfGears = currentShownNumberOfGears

            // Writing the text back does not run the focus listener, so currentShownNumberOfGears
            // stays as it is; it already equals the new programmed value.
            findViewById<EditText>(R.id.editTextGearModeSettingsNumberOfGears).setText(receivedNumberOfGearsValue.toString())

            // The switching type is updated from the same acknowledgement as the gear count, since
            // both were sent in one block.
            receivedSwitchingTypeString = String.format(Locale.ENGLISH, "%d", currentShownSwitchingType.toInt())
            receivedSwitchingTypeValue = currentShownSwitchingType
            currentProgrammedSwitchingType = currentShownSwitchingType

            // Re-checking the switch for the acknowledged code fires check-change listeners only
            // for switches whose state actually changes. Normally the shown switch is already
            // checked, so these calls change nothing.
            if(receivedSwitchingTypeValue == gearModeConstDerailleurChainDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(true)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
            }
            else if(receivedSwitchingTypeValue == gearModeConstHubChainDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(true)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(false)
            }
            else if(receivedSwitchingTypeValue == gearModeConstHubBeltDriven.toUInt())
            {
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeDerailleurChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubChain).setChecked(false)
                findViewById<Switch>(R.id.switchGearModeSwitchingTypeHubBelt).setChecked(true)
            }

            // The backup-message flag is set only for groups that were actually acknowledged, not
            // by the all-confirmed branch above.
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // if switching to electronical type has been correctly acknowledged
        if (bAcknowledgeGearModeSettingsElectronicalSwitchingType) {

            // The electronic acknowledgement sets the global and programmed strings and the switch
            // pair by itself. If both type flags were set, the mechanical block below runs last
            // and its values win.
            receivedGearModeMechanicalOrElectricalTypeString = resources.getString(R.string.bikeinformationGearModeTypeElectronical)
            currentProgrammedGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeElectronical)

            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(false)

            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // if switching to mechanical type has been correctly acknowledged
        if (bAcknowledgeGearModeSettingsMechanicalSwitchingType) {

            // The mechanical acknowledgement mirrors the electronic one. setChecked here fires the
            // switch listeners, which re-derive currentShownGearModeMechanicalOrElectricalType
            // from the switches.
            receivedGearModeMechanicalOrElectricalTypeString = resources.getString(R.string.bikeinformationGearModeTypeMechanical)
            currentProgrammedGearModeMechanicalOrElectricalType = resources.getString(R.string.bikeinformationGearModeTypeMechanical)

            findViewById<Switch>(R.id.switchGearModeSwitchingTypeMechanical).setChecked(true)
            findViewById<Switch>(R.id.switchGearModeSwitchingTypeElectronical).setChecked(false)

            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // if chainring size has been correctly acknowledged
        if (bAcknowledgeGearModeSettingsChainringSize) {

            // Chainring: the global string uses Locale.ENGLISH, then the global value, the
            // programmed copy and the field text are updated, after which the field is no longer
            // highlighted.
            receivedChainringSizeString = String.format(Locale.ENGLISH, "%d", currentShownChainringSize.toInt())
            receivedChainringSizeValue = currentShownChainringSize
            currentProgrammedChainringSize = currentShownChainringSize

            findViewById<EditText>(R.id.editTextGearModeSettingsChainringSize).setText(receivedChainringSizeValue.toString())

            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // if smallest sprocket size has been correctly acknowledged
        if (bAcknowledgeGearModeSettingsSmallestRearSprocketSize) {

            // Smallest sprocket follows the same update pattern, including the field text, so the
            // recolour below shows it in black.
            receivedSmallestRearSprocketSizeString = String.format(Locale.ENGLISH, "%d", currentShownSmallestRearSprocketSize.toInt())
            receivedSmallestRearSprocketSizeValue = currentShownSmallestRearSprocketSize
            currentProgrammedSmallestRearSprocketSize = currentShownSmallestRearSprocketSize

            findViewById<EditText>(R.id.editTextGearModeSettingsSmallestRearSprocketSize).setText(receivedSmallestRearSprocketSizeValue.toString())

            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // if largest sprocket size has been correctly acknowledged
        if (bAcknowledgeGearModeSettingsLargestRearSprocketSize) {

            // Largest sprocket is updated only on its own acknowledgement, which can arrive only
            // when the cassette code was sent.
            receivedLargestRearSprocketSizeString = String.format(Locale.ENGLISH, "%d", currentShownLargestRearSprocketSize.toInt())
            receivedLargestRearSprocketSizeValue = currentShownLargestRearSprocketSize
            currentProgrammedLargestRearSprocketSize = currentShownLargestRearSprocketSize

            findViewById<EditText>(R.id.editTextGearModeSettingsLargestRearSprocketSize).setText(receivedLargestRearSprocketSizeValue.toString())

            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }

        // update colors
        checkAndSetParameterColors()

        // enable program buttons again after going through all possibilities of handling received data
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setEnabled(true)
        // The buttons are re-enabled even after a failure, so the user can retry at once. Failed
        // values stay highlighted because their programmed copies were not updated.
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setClickable(true)
        findViewById<Button>(R.id.buttonProgramParametersGearModeSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).setEnabled(true)
        findViewById<Button>(R.id.buttonBack).setClickable(true)
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }
}
