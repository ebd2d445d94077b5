/*
 * Edits the light settings: whether the light is activated, whether it stays on continuously, the
 * remaining light time and the light power. Each value has a programmed copy and a shown copy read
 * from the global received values; the input listeners update the shown copy and
 * checkAndSetParameterColors highlights every difference. Program sends one BLE write per changed
 * value and disables the buttons, and checkSuccessfulProgramming runs 1000 ms later to judge the
 * acknowledgement flags, update the copies and re-enable the buttons. The continuous switch and
 * the power field are offered only when bIsP800motorSeries, bIsP600motorSeries or
 * bIsP801motorSeries is set.
 */
package com.talveren.emaxmobileapp

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager

/**
 * Light power is kept in hundredths and displayed divided by 100, so 135 appears as 1.35 and 2700
 * as 27.0.
 */
const val minLightPowerValue: Int = 135
const val maxLightPowerValue: Int = 2700

/**
 * Range used by the remaining-time focus handler, which caps entries at 180. The value is parsed
 * as UInt, so it starts at 0.
 */
const val minRemainingLightTimeValue: Int = 0
const val maxRemainingLightTimeValue: Int = 180

/**
 * Defaults the default button writes into the remaining-time field: 40 when bIs80X0motorSeries is
 * set, 120 otherwise.
 */
const val defaultRemainingLightTimeDUE80x0: Int = 40
const val defaultRemainingLightTimeDUE7000: Int = 120

class LightActivity : AppCompatActivity() {

    /**
     * The activation value uses 0 for off, 1 for activated, and 2 for activated and continuously
     * on. onCreate sets the two switches from this code, and the switch listeners derive it back
     * from them.
     */
    var currentProgrammedRemainingLightTime = receivedRemainingLightTimeValue
    var currentShownRemainingLightTime = receivedRemainingLightTimeValue
    var currentProgrammedLightPower = receivedLightPowerValue
    var currentShownLightPower = receivedLightPowerValue
    /**
     * Both copies start equal when the activity object is built, before onCreate, so nothing is
     * highlighted until a listener changes a shown value.
     */
    var currentProgrammedLightActivation = receivedLightActivationValue
    var currentShownLightActivation = receivedLightActivationValue
    /**************************************************************************************************/
    private fun checkSuccessfulProgramming()
    {
        // Runs 1000 ms after a Program press that sent at least one value. The check mark appears
        // only when every value that was sent has its acknowledgement flag set; a value that was
        // not sent counts as fine.
        if (((bWaitForLightSettingsProgrammingRemainingLightTime && bAcknowledgeRemainingLightTime)
                    || bWaitForLightSettingsProgrammingRemainingLightTime == false) &&
            ((bWaitForLightSettingsProgrammingLightPower && bAcknowledgeLightPower)
                    || bWaitForLightSettingsProgrammingLightPower == false) &&
            ((bWaitForLightSettingsProgrammingLightActivation && bAcknowledgeLightActivation)
                    || bWaitForLightSettingsProgrammingLightActivation == false)) // programming successful
        {
            // success checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.VISIBLE
            bModificationsMade = true
        }
        // Error messages for unsuccessful programming
        if (bWaitForLightSettingsProgrammingLightPower && !bAcknowledgeLightPower) // programming not successful
        {
            // error message
            val dlgAlert = AlertDialog.Builder(this)
            // One dialog is opened per failed value, each only while the activity is not
            // finishing. Light power is reported first, then the remaining time, then the
            // activation.
            dlgAlert.setMessage(getString(R.string.lightsettingsProgrammingLightPowerNotSuccessful))
            dlgAlert.setPositiveButton(
                getString(R.string.modifications_ok)) {
                    dialog, id ->
                // do nothing
            }
            if (!isFinishing) dlgAlert.show()
        }
        // Remaining time failed: its programmed copy stays unchanged below, so the field keeps its
        // highlight after the recolour.
        if (bWaitForLightSettingsProgrammingRemainingLightTime && !bAcknowledgeRemainingLightTime) // programming not successful
        {
            // error message
            val dlgAlert = AlertDialog.Builder(this)
            dlgAlert.setMessage(getString(R.string.lightsettingsProgrammingRemainingLightTimeNotSuccessful))
            dlgAlert.setPositiveButton(
                getString(R.string.modifications_ok)) {
                    dialog, id ->
                // do nothing
            }
            if (!isFinishing) dlgAlert.show()
        }
        if (bWaitForLightSettingsProgrammingLightActivation && !bAcknowledgeLightActivation) // programming not successful
        {
            // error message
            val dlgAlert = AlertDialog.Builder(this)
            dlgAlert.setMessage(getString(R.string.lightsettingsProgrammingLightActivationNotSuccessful))
            dlgAlert.setPositiveButton(
                getString(R.string.modifications_ok)) {
                    dialog, id ->
                // do nothing
            }
            if (!isFinishing) dlgAlert.show()
        }
        // Update currently programmed variables if applicable
        if (bAcknowledgeRemainingLightTime)
        {
            // An acknowledged value goes into the global received value and the programmed copy,
            // and the field is rewritten in the same format onCreate uses.
            receivedRemainingLightTimeValue = currentShownRemainingLightTime
            currentProgrammedRemainingLightTime = currentShownRemainingLightTime
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
            findViewById<EditText>(R.id.editTextRemainingLightTime).setText(receivedRemainingLightTimeValue.toString())
        }
        if (bAcknowledgeLightPower)
        {
            // The power field is refreshed from the global, which now equals the shown value.
            receivedLightPowerValue = currentShownLightPower
            currentProgrammedLightPower = currentShownLightPower
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
            // Displayed as the value divided by 100 as a Float, so 2700 shows as 27.0 and 135 as
            // 1.35.
            findViewById<EditText>(R.id.editTextLightPower).setText((receivedLightPowerValue.toFloat()/100f).toString())
        }
        if (bAcknowledgeLightActivation)
        {
            // The new activation code is derived again from the switches at this moment rather
            // than copied from currentShownLightActivation. Both switches on give 2, activation
            // alone gives 1, and otherwise 0.
            if ((findViewById<Switch>(R.id.switchLightActivation).isChecked) && (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked))
            {
                currentProgrammedLightActivation = 2u
                receivedLightActivationValue = 2u
            }
            else if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                currentProgrammedLightActivation = 1u
                receivedLightActivationValue = 1u
            }
            else
            {
                currentProgrammedLightActivation = 0u
                receivedLightActivationValue = 0u
            }
            // Each acknowledged value sets both global modification flags; a run in which nothing
            // was acknowledged sets neither.
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        // Recolouring comes before re-enabling the buttons, so unacknowledged values are still
        // highlighted when the user can retry.
        checkAndSetParameterColors()
        findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isEnabled = true
        findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isClickable = true
        findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonProgramParametersLightSettings).isEnabled = true
        findViewById<Button>(R.id.buttonProgramParametersLightSettings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParametersLightSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }
    /********************************************************************************************************************/
    fun checkAndSetParameterColors()
    {
        // Set colors according to current changes compared to programmed values
        if (currentProgrammedLightActivation != currentShownLightActivation) // there are changes
        {
            // The activation and continuous switches are highlighted separately, according to
            // whose own state changed. Activation compares off (0) against on (1 or 2), and
            // continuous compares whether the code is 2. Example: programmed 1 and shown 2 leaves
            // activation black and highlights continuous; programmed 0 and shown 2 highlights
            // both.
            if ((currentProgrammedLightActivation == 0u) && (currentShownLightActivation == 1u))
            {
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(0xFFFE0001.toInt())
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(Color.BLACK)
            }
            else if ((currentProgrammedLightActivation == 0u) && (currentShownLightActivation == 2u))
            {
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(0xFFFE0001.toInt())
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(0xFFFE0001.toInt())
            }
            else if ((currentProgrammedLightActivation == 1u) && (currentShownLightActivation == 0u))
            {
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(0xFFFE0001.toInt())
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(Color.BLACK)
            }
            else if ((currentProgrammedLightActivation == 1u) && (currentShownLightActivation == 2u))
            {
                // From 1 to 2 only the continuous switch changed, so only it is highlighted.
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(0xFFFE0001.toInt())
            }
            else if ((currentProgrammedLightActivation == 2u) && (currentShownLightActivation == 0u))
            {
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(0xFFFE0001.toInt())
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(0xFFFE0001.toInt())
            }
            else if ((currentProgrammedLightActivation == 2u) && (currentShownLightActivation == 1u))
            {
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(0xFFFE0001.toInt())
            }
            else
            {
                // Any other unequal pair, for example a code above 2, highlights both switches.
                findViewById<Switch>(R.id.switchLightActivation).setTextColor(0xFFFE0001.toInt())
                findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(0xFFFE0001.toInt())
            }
        }
        else
        {
            findViewById<Switch>(R.id.switchLightActivation).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchLightContinuousOn).setTextColor(Color.BLACK)
        }
        // Any activation difference hides the check mark. This method never shows it; only
        // checkSuccessfulProgramming does.
        if (currentProgrammedLightActivation != currentShownLightActivation)
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.GONE
        }

        // Remaining time and power are compared as numbers, so formatting differences in the text,
        // such as 27 against 27.0, never count as a change.
        if (currentProgrammedRemainingLightTime != currentShownRemainingLightTime)
        {
            findViewById<EditText>(R.id.editTextRemainingLightTime).setTextColor(0xFFFE0001.toInt())
        }
        else
        {
            findViewById<EditText>(R.id.editTextRemainingLightTime).setTextColor(Color.BLACK)
        }
        if (currentProgrammedRemainingLightTime != currentShownRemainingLightTime)
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.GONE
        }

        // A difference in power can only arise when the power field is shown, because the field is
        // disabled and hidden otherwise.
        if (currentProgrammedLightPower != currentShownLightPower)
        {
            findViewById<EditText>(R.id.editTextLightPower).setTextColor(0xFFFE0001.toInt())
        }
        else
        {
            findViewById<EditText>(R.id.editTextLightPower).setTextColor(Color.BLACK)
        }
        if (currentProgrammedLightPower != currentShownLightPower)
        {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.GONE
        }

    }

    /********************************************************************************************************************/
    /********************************************************************************************************************/
    /********************************************************************************************************************/
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The inputs are filled from the received globals and the switches are set before any
        // listener is attached, so this setup runs none of the handlers below.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_light_settings)

        // The firmware text is only displayed here.
        findViewById<TextView>(R.id.textViewMotorFirmwareLightSettings).setText(receivedMotorFirmwareVersionString)

        //start with showing all present, received settings
        findViewById<EditText>(R.id.editTextRemainingLightTime).setText(receivedRemainingLightTimeValue.toString())
        findViewById<EditText>(R.id.editTextLightPower).setText((receivedLightPowerValue.toFloat()/100f).toString())
        // Received activation 0 clears both switches, 2 sets both, and any other value, including
        // 1, sets only activation.
        if (receivedLightActivationValue == 0u)
        {
            findViewById<Switch>(R.id.switchLightActivation).setChecked(false)
            findViewById<Switch>(R.id.switchLightContinuousOn).setChecked(false)
        }
        else if (receivedLightActivationValue == 2u)
        {
            findViewById<Switch>(R.id.switchLightActivation).setChecked(true)
            findViewById<Switch>(R.id.switchLightContinuousOn).setChecked(true)
        }
        else
        {
            findViewById<Switch>(R.id.switchLightActivation).setChecked(true)
            findViewById<Switch>(R.id.switchLightContinuousOn).setChecked(false)
        }
        //programmed checkmark starts hidden
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.GONE
        // With none of the three motor-series flags set, the continuous switch and the power field
        // are hidden and disabled. The shown power then stays at the received value and never
        // differs, so it is never sent.
        if ((bIsP800motorSeries == false) && (bIsP600motorSeries == false) && (bIsP801motorSeries == false))
        {
            findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
            findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
            findViewById<TextView>(R.id.textViewLightPower).visibility = View.GONE
            findViewById<EditText>(R.id.editTextLightPower).visibility = View.GONE
            findViewById<EditText>(R.id.editTextLightPower).isEnabled = false
        }
        else
        {
            // On those motor series, the continuous switch is offered only while the received
            // activation is on, that is 1 or 2.
            if (receivedLightActivationValue > 0u)
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
            }
            findViewById<TextView>(R.id.textViewLightPower).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextLightPower).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextLightPower).isEnabled = true
        }

        //Focus changed of remaining light time textview
        findViewById<EditText>(R.id.editTextRemainingLightTime).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Markus", "RemainingLightTime focus changed")
            // Parsed on every focus change, since hasFocus is not checked. An empty or non-numeric
            // entry, or a number too large for UInt, leaves value at 0 and writes 0 into the
            // field. Anything above 180 is capped and written back. Example: 250 becomes 180.
            var txt = findViewById<EditText>(R.id.editTextRemainingLightTime).text.toString()
            var value : UInt = 0u
            try
            {
                // A leading minus sign fails the UInt parse, so a negative entry takes the catch
                // path and becomes 0.
                value = txt.toUInt()
            }
            catch (e: java.lang.NumberFormatException)
            {
                findViewById<EditText>(R.id.editTextRemainingLightTime).setText(value.toString())
            }
            if (value < 0u)
            {
                value = 0u
                findViewById<EditText>(R.id.editTextRemainingLightTime).setText(value.toString())
            }
            // The cap uses maxRemainingLightTimeValue, so changing that constant changes the limit
            // here.
            if (value > maxRemainingLightTimeValue.toUInt())
            {
                value = maxRemainingLightTimeValue.toUInt()
                findViewById<EditText>(R.id.editTextRemainingLightTime).setText(value.toString())
            }
            // The value is stored before recolouring because checkAndSetParameterColors compares
            // the shown value, not the text.
            currentShownRemainingLightTime = value
            checkAndSetParameterColors()
        }
        findViewById<EditText>(R.id.editTextLightPower).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Markus", "LightPower focus changed")
            // Power is typed as a decimal number of units, such as 2.5, while it is stored in
            // hundredths.
            var txt = findViewById<EditText>(R.id.editTextLightPower).text.toString()
            var value : UInt = 135u // == 1.35
            try
            {
                // The text is scaled to hundredths in decimal, so "2.3" becomes 230 (as a Double it
                // would be 229.99… and drop to 229), and the rest is dropped, not rounded: "2.555"
                // becomes 255. A negative number becomes 0 here and is then raised to 135 below.
                value = txt.toBigDecimal().movePointRight(2).toDouble().toUInt()
            }
            catch (e: java.lang.NumberFormatException)
            {
                // Empty or non-numeric text makes toBigDecimal throw NumberFormatException, and
                // the field is rewritten from the fallback 135 as 1.35.
                findViewById<EditText>(R.id.editTextLightPower).setText((value.toDouble()/100).toString())
            }
            // The value is clamped to 135..2700 and the field is rewritten. Example: typing 30
            // gives 3000, which is capped to 2700 and shown as 27.0; typing 1 gives 100, which is
            // raised to 135 and shown as 1.35.
            if (value < minLightPowerValue.toUInt())
            {
                value = minLightPowerValue.toUInt()
                findViewById<EditText>(R.id.editTextLightPower).setText((value.toDouble()/100).toString())
            }
            if (value > maxLightPowerValue.toUInt())
            {
                value = maxLightPowerValue.toUInt()
                findViewById<EditText>(R.id.editTextLightPower).setText((value.toDouble()/100).toString())
            }
            currentShownLightPower = value
            checkAndSetParameterColors()
        }
        //Press "return" in remaining light time text field
        findViewById<EditText>(R.id.editTextRemainingLightTime).setOnKeyListener { v, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.action == KeyEvent.ACTION_UP))
            {
                // Enter on key release ends editing of the remaining time by clearing focus, which
                // runs the focus handler above; the key-down half is not consumed.
                findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // The activation switch has a focus, a check-change and a click listener with the same
        // body. Turning it on offers the continuous switch on the three motor series and sets the
        // code to 2 or 1 depending on that switch. Turning it off hides, disables and unchecks
        // continuous and sets the code to 0.
        findViewById<Switch>(R.id.switchLightActivation).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Markus", "LightActivation focus changed")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                // On other motor series the continuous switch stays hidden and unchecked, so
                // turning activation on gives code 1.
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                // Unchecking continuous fires that switch's check-change listener. With activation
                // now off, that listener only hides it again and sets 0, so the result is the
                // same.
                findViewById<Switch>(R.id.switchLightContinuousOn).isChecked = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }
        // Check-change also fires for setChecked calls made from code, so the code stays derived
        // from the switches whichever way they change.
        findViewById<Switch>(R.id.switchLightActivation).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Markus", "LightActivation checked changed")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                findViewById<Switch>(R.id.switchLightContinuousOn).isChecked = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }
        // The click listener runs after the toggle, so isChecked already holds the new state.
        findViewById<Switch>(R.id.switchLightActivation).setOnClickListener { view ->
            Log.d("Markus", "LightActivation clicked")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                findViewById<Switch>(R.id.switchLightContinuousOn).isChecked = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }
        // The continuous switch's three listeners derive the code from both switches in the same
        // way as the activation listeners. Continuous counts only while activation is on.
        findViewById<Switch>(R.id.switchLightContinuousOn).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Markus", "ContinuousLight focus changed")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                // With activation off, the continuous switch is hidden and disabled here but not
                // unchecked; the code is 0 regardless of its state.
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchLightContinuousOn).setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d("Markus", "ContinuousLight checked changed")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchLightContinuousOn).setOnClickListener { view ->
            Log.d("Markus", "ContinuousLight clicked")
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
            {
                if ((bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries))
                {
                    findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.VISIBLE
                    findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = true
                }
                if (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked)
                {
                    currentShownLightActivation = 2u
                }
                else
                {
                    currentShownLightActivation = 1u
                }
            }
            else
            {
                findViewById<Switch>(R.id.switchLightContinuousOn).visibility = View.GONE
                findViewById<Switch>(R.id.switchLightContinuousOn).isEnabled = false
                currentShownLightActivation = 0u
            }
            checkAndSetParameterColors()
        }

        // Program parameters button
        findViewById<Button>(R.id.buttonProgramParametersLightSettings).setOnClickListener()
        { view ->
            Log.d("Markus", "LightSettings Program pressed")
            // Clearing focus on both text fields first lets their focus handlers store the latest
            // entries before the comparisons below.
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            findViewById<EditText>(R.id.editTextLightPower).clearFocus()
            // The check mark is hidden before sending, and all three buttons are disabled until
            // the result is known.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkLightSettings).visibility = View.GONE
            // disable all buttons
            findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isEnabled = false
            findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isClickable = false
            findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonProgramParametersLightSettings).isEnabled = false
            findViewById<Button>(R.id.buttonProgramParametersLightSettings).isClickable = false
            findViewById<Button>(R.id.buttonProgramParametersLightSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonBack).isEnabled = false
            findViewById<Button>(R.id.buttonBack).isClickable = false
            findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())
            //reset waiting for programming and acknowledge flags
            bAcknowledgeLightPower = false
            bAcknowledgeRemainingLightTime = false
            bAcknowledgeLightActivation = false
            bWaitForLightSettingsProgrammingRemainingLightTime = false
            bWaitForLightSettingsProgrammingLightPower = false
            bWaitForLightSettingsProgrammingLightActivation = false
            // program individual parameter changes if applicable
            if (currentProgrammedRemainingLightTime != currentShownRemainingLightTime)
            {
                // Remaining time goes out as one byte; toByte keeps the low 8 bits, and the cap of
                // 180 fits.
                bWaitForLightSettingsProgrammingRemainingLightTime = true
                // Message signalling remaining light time change
                var byteArray = byteArrayOf(0x00, 0x16, 0xA0.toByte(), (currentShownRemainingLightTime.toByte()), 0x00, 0xFF.toByte(), 0xFF.toByte())
                BLEConnectionManager.writeTo2AFE(byteArray)
                // Pauses the UI thread running the click for 250 ms before the next write.
                Thread.sleep(250)
            } // remaining light time programming
            if (currentProgrammedLightPower != currentShownLightPower)
            {
                // Power is sent low byte first, then the next byte. Example: 2700 is 0x0A8C and
                // goes out as 0x8C then 0x0A; 135 goes out as 0x87 then 0x00.
                bWaitForLightSettingsProgrammingLightPower = true
                // Message signalling light power change
                var byteArray = byteArrayOf(0x00, 0x10, 24, (currentShownLightPower.toByte()), (((currentShownLightPower shr 8).toByte())), 0xFF.toByte(), 0xFF.toByte())
                BLEConnectionManager.writeTo2AFE(byteArray)
                Thread.sleep(250)
            } // light power programming
            // The activation block is sent when the shown code differs from the programmed one.
            if (currentProgrammedLightActivation != currentShownLightActivation)
            {
                bWaitForLightSettingsProgrammingLightActivation = true
                // Message signalling light activation change
                var byteArray: ByteArray
                // The byte is taken from the switches: 2 when both are on, 1 with activation only,
                // 0 otherwise. These are the same codes that currentShownLightActivation uses.
                if ((findViewById<Switch>(R.id.switchLightActivation).isChecked) && (findViewById<Switch>(R.id.switchLightContinuousOn).isChecked))
                {
                    byteArray = byteArrayOf(0x00, 0x10, 16, 0x02, 0xFF.toByte(), 0xFF.toByte())
                }
                else if (findViewById<Switch>(R.id.switchLightActivation).isChecked)
                {
                    byteArray = byteArrayOf(0x00, 0x10, 16, 0x01, 0xFF.toByte(), 0xFF.toByte())
                }
                else
                {
                    byteArray = byteArrayOf(0x00, 0x10, 16, 0x00, 0xFF.toByte(), 0xFF.toByte())
                }
                BLEConnectionManager.writeTo2AFE(byteArray)
                Thread.sleep(250)
            } // light activation programming
            // handle programming acknowledge
            if ((bWaitForLightSettingsProgrammingRemainingLightTime) ||
                (bWaitForLightSettingsProgrammingLightActivation) ||
                (bWaitForLightSettingsProgrammingLightPower))
            {
                // Posted to the current thread's looper. The check runs once after 1000 ms, so
                // acknowledgements must arrive within that time to count.
                Handler().postDelayed(Runnable {
                    checkSuccessfulProgramming()
                    // checkSuccessfulProgramming() enables Back/Select/Program buttons
                }, 1000)
            }
            else
            {
                //enabled back button and allow default parameters selection and then programming
                checkAndSetParameterColors()
                // Nothing differed, so the buttons come back at once with no delayed check.
                findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isEnabled = true
                findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).isClickable = true
                findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonProgramParametersLightSettings).isEnabled = true
                findViewById<Button>(R.id.buttonProgramParametersLightSettings).isClickable = true
                findViewById<Button>(R.id.buttonProgramParametersLightSettings).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonBack).isEnabled = true
                findViewById<Button>(R.id.buttonBack).isClickable = true
                findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
            }


        }

        // Default parameters button
        findViewById<Button>(R.id.buttonSelectDefaultParametersLightSettings).setOnClickListener()
        { view ->

            //set default parameters for currently shown parameters
            //update text fields accordingly
            Log.d("Markus", "LightSettings Default pressed")
            // Only the remaining time has a default; power and activation are left as they are.
            // The shown value is set directly below, so the default counts even if the field never
            // had focus.
            if (bIs80X0motorSeries)
            {
                findViewById<EditText>(R.id.editTextRemainingLightTime).setText(defaultRemainingLightTimeDUE80x0.toUInt().toString())
            }
            else
            {
                findViewById<EditText>(R.id.editTextRemainingLightTime).setText(defaultRemainingLightTimeDUE7000.toUInt().toString())
            }
            // clearFocus runs the focus handler only if the field was focused. In that case the
            // handler re-parses the default text and stores the same value.
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()
            if (bIs80X0motorSeries)
            {
                currentShownRemainingLightTime = defaultRemainingLightTimeDUE80x0.toUInt()
            }
            else
            {
                currentShownRemainingLightTime = defaultRemainingLightTimeDUE7000.toUInt()
            }
            findViewById<EditText>(R.id.editTextRemainingLightTime).clearFocus()

            checkAndSetParameterColors()
        }

        // "Back" button
        findViewById<Button>(R.id.buttonBack).setOnClickListener()
        { view ->
            Log.d("Markus", "LightSettings Back pressed")
            // Leaving writes nothing. Edits that were not programmed are lost with the activity,
            // because only acknowledged values reach the globals.
            super.onBackPressed()
        }

    } // end of on create



} // end of class
