/*
 * A settings screen that shows the motor firmware string and lets the user edit a mounting angle
 * and a speed adjustment, starting from app-wide received values. Each edit box checks and clamps
 * its text whenever its focus changes, stores the result as the shown value, and calls
 * checkAndSetParameterColors to colour any value that differs from the programmed one. The Program
 * button clears focus first so the shown values are current, writes each changed value with
 * BLEConnectionManager.writeTo2AFE and disables Program and Back. After one second,
 * checkSuccessfulProgramming reads the shared acknowledgement flags, shows the check mark or error
 * dialogs, copies acknowledged values into the globals and enables the buttons again.
 */
package com.talveren.emaxmobileapp

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import java.util.Locale

/**
 * Gear-mode and light buttons are disabled for P801 or P600 motor series, and the speed row is
 * hidden when the display does not offer speed adjustment.
 */
class SpecialSettingsActivity : AppCompatActivity() {

    /**
     * Value the motor is taken to hold; it changes only after an acknowledged write in
     * checkSuccessfulProgramming.
     */
    var currentProgrammedMountingAngle: UInt = receivedMountingAngleValue
    /**
     * Value last accepted from the edit box after clamping; it differs from the programmed value
     * until a write is acknowledged.
     */
    var currentShownMountingAngle: UInt = receivedMountingAngleValue
    // speed adjustment is kept in display units (received value / 10)
    var currentProgrammedSpeedAdjustment: Double = receivedSpeedAdjustmentValue / 10.0
    var currentShownSpeedAdjustment: Double = receivedSpeedAdjustmentValue / 10.0


    /**
     * Only hides the check mark, never shows it; showing it is left to checkSuccessfulProgramming,
     * so any edit after a successful write removes the mark.
     */
    fun checkAndSetParameterColors(){
        if(currentProgrammedMountingAngle!=currentShownMountingAngle){
            // A non-black colour marks an edited, not yet programmed value.
            findViewById<EditText>(R.id.editTextMountingAngle).setTextColor(0xFFFE0001.toInt())
        }else{
            findViewById<EditText>(R.id.editTextMountingAngle).setTextColor(Color.BLACK)
        }
        if(currentProgrammedSpeedAdjustment!=currentShownSpeedAdjustment){
            findViewById<EditText>(R.id.editTextSpeedAdjustment).setTextColor(0xFFFE0001.toInt())
        }else{
            findViewById<EditText>(R.id.editTextSpeedAdjustment).setTextColor(Color.BLACK)
        }

        if((currentProgrammedMountingAngle!=currentShownMountingAngle) ||
            (currentProgrammedSpeedAdjustment!=currentShownSpeedAdjustment) ){
            // With both pairs equal, the check mark keeps whatever visibility it already had.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility= View.GONE
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_settings)

        findViewById<TextView>(R.id.textViewMotorFirmwareSpecialSettings).text = receivedMotorFirmwareVersionString
        findViewById<EditText>(R.id.editTextMountingAngle).setText(receivedMountingAngleValue.toString())
        // The received speed value is in tenths, so 25 is shown as "2.5".
        findViewById<EditText>(R.id.editTextSpeedAdjustment).setText((receivedSpeedAdjustmentValue / 10.0).toString())
        // The check mark starts hidden each time the screen is created.
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility= View.GONE

        //disable gear mode and light settings when P801 or P600 motor series is detected
        if(bIsP801motorSeries || bIsP600motorSeries){
            // Both isEnabled and isClickable are cleared, and the text is recoloured so the button
            // looks inactive.
            findViewById<Button>(R.id.buttonGearModeSettings).isEnabled=false
            findViewById<Button>(R.id.buttonGearModeSettings).isClickable=false
            findViewById<Button>(R.id.buttonGearModeSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonLightSettings).isEnabled=false
            findViewById<Button>(R.id.buttonLightSettings).isClickable=false
            findViewById<Button>(R.id.buttonLightSettings).setTextColor(0xFE7F7F80.toInt())
        }else{
            findViewById<Button>(R.id.buttonGearModeSettings).isEnabled=true
            findViewById<Button>(R.id.buttonGearModeSettings).isClickable=true
            findViewById<Button>(R.id.buttonGearModeSettings).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.buttonLightSettings).isEnabled=true
            findViewById<Button>(R.id.buttonLightSettings).isClickable=true
            findViewById<Button>(R.id.buttonLightSettings).setTextColor(Color.WHITE)
        }
        //show speed adjustment only when the display supports it
        if(bDisplaySpeedAdjustmentAvailable){
            findViewById<EditText>(R.id.editTextSpeedAdjustment).visibility= View.VISIBLE
            findViewById<TextView>(R.id.textViewSpeedAdjustment).visibility= View.VISIBLE
        }else{
            findViewById<EditText>(R.id.editTextSpeedAdjustment).visibility= View.GONE
            findViewById<TextView>(R.id.textViewSpeedAdjustment).visibility= View.GONE
        }


        //functionality of buttons
        findViewById<Button>(R.id.buttonBack).setOnClickListener{
            Log.d("Alex", "SpecialSettings Back pressed")
            // Goes straight to the superclass back handling.
            super.onBackPressed()
        }

        findViewById<Button>(R.id.buttonLightSettings).setOnClickListener {
            Log.d("Alex", "SpecialSettings LightSettings pressed")
            val intent = Intent(this, LightActivity::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.buttonGearModeSettings).setOnClickListener {
            Log.d("Alex", "SpecialSettings GearModeSettings pressed")
            val intent = Intent(this, GearModeSettingsActivity::class.java)
            startActivity(intent)
        }
        // Runs on both gaining and losing focus. Text that does not parse as an unsigned number
        // becomes 0, and values above maxMountingAngleValue are clamped, so "60" becomes 45 and
        // the box is rewritten to match.
        findViewById<EditText>(R.id.editTextMountingAngle).setOnFocusChangeListener { _, _ ->
            Log.d("Alex", "MountingAngle focus changed")
            var tempEdit = findViewById<EditText>(R.id.editTextMountingAngle).text
            var tempString = tempEdit.toString()

            var tempInt = 0u
            try{
                tempInt = tempString.toUInt()
            }catch (e : NumberFormatException){
                findViewById<EditText>(R.id.editTextMountingAngle).setText(0u.toString())
            }
            if(tempInt<0u){
                findViewById<EditText>(R.id.editTextMountingAngle).setText(0u.toString())
                tempInt = 0u
            }
            if(tempInt>maxMountingAngleValue.toUInt()){
                findViewById<EditText>(R.id.editTextMountingAngle).setText(maxMountingAngleValue.toString())
                tempInt = maxMountingAngleValue.toUInt()
            }

            // The shown value is updated even when nothing changed, and the recolouring that
            // follows compares it with the programmed value.
            currentShownMountingAngle = tempInt
            checkAndSetParameterColors()
        }

        // Same pattern for the speed adjustment, in display units.
        findViewById<EditText>(R.id.editTextSpeedAdjustment).setOnFocusChangeListener{ _, _ ->
            Log.d("Alex", "SpeedAdjustment focus changed")
            var tempEdit = findViewById<EditText>(R.id.editTextSpeedAdjustment).text
            var tempString = tempEdit.toString()

            // Fallback when parsing fails; it equals minSpeedAdjustmentValue, and the box is set
            // to "-5.0" to match.
            var tempDouble = -5.0
            try{
                tempDouble = tempString.toDouble()
            }catch (e : NumberFormatException){
                findViewById<EditText>(R.id.editTextSpeedAdjustment).setText("-5.0")
            }
            // Clamps to the speed range, so "7" becomes 5.0 and "-9" becomes -5.0.
            if(tempDouble<minSpeedAdjustmentValue){
                findViewById<EditText>(R.id.editTextSpeedAdjustment).setText(minSpeedAdjustmentValue.toString())
                tempDouble = minSpeedAdjustmentValue
            }
            if(tempDouble>maxSpeedAdjustmentValue){
                findViewById<EditText>(R.id.editTextSpeedAdjustment).setText(maxSpeedAdjustmentValue.toString())
                tempDouble = maxSpeedAdjustmentValue
            }
            currentShownSpeedAdjustment = tempDouble

            checkAndSetParameterColors()
        }

        // Enter, acted on at key-up, clears focus, which runs the focus listener above, so
        // pressing Enter commits the typed angle.
        findViewById<EditText>(R.id.editTextMountingAngle).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextMountingAngle).clearFocus()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        findViewById<EditText>(R.id.editTextSpeedAdjustment).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextSpeedAdjustment).clearFocus()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        // Everything below runs in the click handler, so the 250 ms pauses happen before the
        // handler returns.
        findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).setOnClickListener {
            Log.d("Alex", "SpecialSettings Program pressed")

            // Clearing focus runs the focus listeners, so text typed but not yet committed is
            // validated into the shown values before they are compared below.
            findViewById<EditText>(R.id.editTextMountingAngle).clearFocus()
            findViewById<EditText>(R.id.editTextSpeedAdjustment).clearFocus()

            // Program and Back stay disabled until the result is handled; both branches at the end
            // enable them again.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility= View.GONE
            findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isEnabled=false
            findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isClickable=false
            findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonBack).isEnabled=false
            findViewById<Button>(R.id.buttonBack).isClickable=false
            findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())

            // Acknowledgements are reset so flags from an earlier run cannot count for this one.
            bAcknowledgeMountingAngle = false
            bAcknowledgeSpeedAdjustment = false

            // The wait flags record which values are written in this run;
            // checkSuccessfulProgramming reads them to decide what needs an acknowledgement.
            bWaitForSpecialSettingsProgrammingMountingAngle = false
            bWaitForSpecialSettingsProgrammingSpeedAdjustment = false

            if(currentProgrammedMountingAngle!=currentShownMountingAngle){
                bWaitForSpecialSettingsProgrammingMountingAngle = true
                // The fourth byte carries the low eight bits of the angle; the clamp to at most 45
                // keeps the whole value within them.
                val programmingString = byteArrayOf(0x00, 0x16, 0x58, (currentShownMountingAngle and 0xFFu).toByte(), 0x00, 0xFF.toByte(), 0xFF.toByte())
                BLEConnectionManager.writeTo2AFE(programmingString)
                // A 250 ms pause follows each write before the next step runs.
                Thread.sleep(250)
            }
            if(currentProgrammedSpeedAdjustment!=currentShownSpeedAdjustment){
                bWaitForSpecialSettingsProgrammingSpeedAdjustment = true
                // The speed is sent in tenths as one signed byte, so -2.5 becomes -25, which fits
                // a byte in two's complement. The conversion cuts toward zero, so 2.37 is sent as
                // 23.
                val programmingString = byteArrayOf(0x00, 0x16, 0xd0.toByte(), (currentShownSpeedAdjustment*10).toInt().toByte())
                BLEConnectionManager.writeTo2AFE(programmingString)
                Thread.sleep(250)
            }


            //check for successful programming after a delay
            if(!bWaitForSpecialSettingsProgrammingMountingAngle &&
                !bWaitForSpecialSettingsProgrammingSpeedAdjustment){
                //if nothing has to be programmed....
                checkAndSetParameterColors()
                // Nothing differed, so no write is made, the check mark stays hidden and the
                // buttons are enabled at once.
                findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isEnabled=true
                findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isClickable=true
                findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonBack).isEnabled=true
                findViewById<Button>(R.id.buttonBack).isClickable=true
                findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
            }else{
                // Success is judged once, 1000 ms after the writes, from whatever the
                // acknowledgement flags hold at that moment.
                Handler().postDelayed({
                    checkSuccessfulProgramming()}, 1000)
            }
        }
    }

    /**
     * Handles the outcome of a programming run and always enables Program and Back again at the
     * end.
     */
    private fun checkSuccessfulProgramming(){
        // True when each parameter was either not written or was acknowledged. For example, if
        // only the angle was written and acknowledged, the speed part is true because nothing was
        // written for it.
        if((bWaitForSpecialSettingsProgrammingMountingAngle && bAcknowledgeMountingAngle ||
                    !bWaitForSpecialSettingsProgrammingMountingAngle) &&
                            (bWaitForSpecialSettingsProgrammingSpeedAdjustment && bAcknowledgeSpeedAdjustment ||
                                        !bWaitForSpecialSettingsProgrammingSpeedAdjustment)){
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkSpecialSettings).visibility= View.VISIBLE
            // Marks that the motor settings have been changed in this session.
            bModificationsMade = true
        }

        if(bWaitForSpecialSettingsProgrammingMountingAngle && !bAcknowledgeMountingAngle){
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.specialsettingsProgrammingMountingAngleNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->  }
            // The dialog is skipped if the activity is already finishing when the delayed check
            // runs.
            if (!isFinishing) builder.show()
        }
        if(bWaitForSpecialSettingsProgrammingSpeedAdjustment && !bAcknowledgeSpeedAdjustment){
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.specialsettingsProgrammingSpeedAdjustmentNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->  }
            if (!isFinishing) builder.show()
        }

        // An acknowledged angle becomes the new programmed value and is copied to the globals, so
        // the colours return to black and a new screen starts from it.
        if(bAcknowledgeMountingAngle){//update globally received values
            // The string is formatted with Locale.ENGLISH so the digits stay plain whatever the
            // device locale.
            receivedMountingAngleString = String.format(Locale.ENGLISH, "%d", currentShownMountingAngle.toInt())
            receivedMountingAngleValue = currentShownMountingAngle
            currentProgrammedMountingAngle = currentShownMountingAngle
            //writing to motor was successful
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
            findViewById<EditText>(R.id.editTextMountingAngle).setText(receivedMountingAngleValue.toString())
        }
        if(bAcknowledgeSpeedAdjustment){
            // The motor got whole tenths, so the shown value is cut to them before it is recorded.
            currentShownSpeedAdjustment = (currentShownSpeedAdjustment*10.0).toInt() / 10.0
            //update globally received values
            receivedSpeedAdjustmentString = (currentShownSpeedAdjustment.toString())
            // Stored back in tenths, matching how onCreate reads it, so 2.3 is stored as 23.
            receivedSpeedAdjustmentValue = (currentShownSpeedAdjustment*10.0).toInt()
            currentProgrammedSpeedAdjustment = currentShownSpeedAdjustment
            //writing to motor was successful
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
            // The box is rewritten from the stored tenths, so a typed 2.37 now shows as 2.3.
            findViewById<EditText>(R.id.editTextSpeedAdjustment).setText((receivedSpeedAdjustmentValue / 10.0).toString())
        }

        // Runs whether or not the writes were acknowledged; an unacknowledged value stays coloured
        // because its programmed value is unchanged.
        checkAndSetParameterColors()
        findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isEnabled=true
        findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).isClickable=true
        findViewById<Button>(R.id.buttonProgramParametersSpecialSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).isEnabled=true
        findViewById<Button>(R.id.buttonBack).isClickable=true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }



}

/**
 * Limits used by the focus listeners; the speed limits are in display units, not tenths.
 */
const val minMountingAngleValue = 0
const val maxMountingAngleValue = 45
const val minSpeedAdjustmentValue = -5.0
const val maxSpeedAdjustmentValue = 5.0
