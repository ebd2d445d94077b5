/*
 * Shows and edits the nine motor values of profile 2 (assist level, max torque and start level for
 * each of the Eco, Trail and Boost modes) and writes changed values to the motor over BLE. Each
 * value has two copies. The "programmed" copy holds the value last known to be on the motor, and
 * the "shown" copy holds the checked value in its text field. checkAndSetParameterColors compares
 * the two copies to colour the fields and hide the check mark. The program button opens a confirm
 * dialog that calls programParameterEp8Profile2Settings. That method sends one packet per mode
 * and, one second later, hands off to checkSuccessfulProgramming. checkSuccessfulProgramming reads
 * the shared acknowledge flags, copies shown values into programmed and global state for each
 * acknowledged mode, and re-enables the buttons.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import java.util.Locale

/**
 * Screen for profile 2. All of its state is the eighteen fields below plus the shared received,
 * default, min, max and acknowledge values it reads and writes.
 */
class EP8Profile2SettingsActivity : AppCompatActivity() {

    /**
     * Each mode and parameter has a pair of fields. The Programmed copy is what the motor is taken
     * to hold, and the Shown copy is the checked value in its text field. Both copies start from
     * the same received value when the activity is built, so every field starts black. They differ
     * only after an edit or a default selection, and they become equal again only after the motor
     * acknowledges that mode.
     */
    var currentProgrammedEp8Profile2AssistLevelEco = receivedEp8Profile2AssistLevelEcoValue
    var currentShownEp8Profile2AssistLevelEco = receivedEp8Profile2AssistLevelEcoValue

    /**
     * Trail assist pair. It follows the same rules as Eco: Shown changes on edit and Programmed
     * changes only on acknowledgement.
     */
    var currentProgrammedEp8Profile2AssistLevelTrail = receivedEp8Profile2AssistLevelTrailValue
    var currentShownEp8Profile2AssistLevelTrail = receivedEp8Profile2AssistLevelTrailValue

    /**
     * Boost assist pair. In the packet and the status checks it is grouped with the Boost torque
     * and start level pairs.
     */
    var currentProgrammedEp8Profile2AssistLevelBoost = receivedEp8Profile2AssistLevelBoostValue
    var currentShownEp8Profile2AssistLevelBoost = receivedEp8Profile2AssistLevelBoostValue

    /**
     * Max torque pairs for Eco, Trail and Boost. Their fallback on unparsable input is 20, not 1
     * as for the level fields.
     */
    var currentProgrammedEp8Profile2MaxTorqueEco = receivedEp8Profile2MaxTorqueEcoValue
    var currentShownEp8Profile2MaxTorqueEco = receivedEp8Profile2MaxTorqueEcoValue

    var currentProgrammedEp8Profile2MaxTorqueTrail = receivedEp8Profile2MaxTorqueTrailValue
    var currentShownEp8Profile2MaxTorqueTrail = receivedEp8Profile2MaxTorqueTrailValue

    var currentProgrammedEp8Profile2MaxTorqueBoost = receivedEp8Profile2MaxTorqueBoostValue
    var currentShownEp8Profile2MaxTorqueBoost = receivedEp8Profile2MaxTorqueBoostValue

    /**
     * Start level pairs. Like assist level, each is sent to the motor as its value minus one.
     */
    var currentProgrammedEp8Profile2StartLevelEco = receivedEp8Profile2StartLevelEcoValue
    var currentShownEp8Profile2StartLevelEco = receivedEp8Profile2StartLevelEcoValue

    var currentProgrammedEp8Profile2StartLevelTrail = receivedEp8Profile2StartLevelTrailValue
    var currentShownEp8Profile2StartLevelTrail = receivedEp8Profile2StartLevelTrailValue

    var currentProgrammedEp8Profile2StartLevelBoost = receivedEp8Profile2StartLevelBoostValue
    var currentShownEp8Profile2StartLevelBoost = receivedEp8Profile2StartLevelBoostValue

    /**
     * Recolours each of the nine fields independently: red when its Shown value differs from its
     * Programmed value, black when they match. Example: if Eco assist is programmed as 3 and the
     * user enters 4, only the Eco assist field turns red. The method only hides the check mark and
     * never shows it, so a visible check mark survives this call only when nothing differs.
     */
    fun checkAndSetParameterColors(){

        // Near-pure red (254, 0, 1) marks a field whose value has not yet reached the motor.
        if (currentProgrammedEp8Profile2AssistLevelEco != currentShownEp8Profile2AssistLevelEco){
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2AssistLevelTrail != currentShownEp8Profile2AssistLevelTrail){
            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2AssistLevelBoost != currentShownEp8Profile2AssistLevelBoost){
            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8Profile2MaxTorqueEco != currentShownEp8Profile2MaxTorqueEco){
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2MaxTorqueTrail != currentShownEp8Profile2MaxTorqueTrail){
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2MaxTorqueBoost != currentShownEp8Profile2MaxTorqueBoost){
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8Profile2StartLevelEco != currentShownEp8Profile2StartLevelEco){
            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2StartLevelTrail != currentShownEp8Profile2StartLevelTrail){
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile2StartLevelBoost != currentShownEp8Profile2StartLevelBoost){
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setTextColor(Color.argb(255, 254, 0, 1))
        } else {
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setTextColor(Color.BLACK)
        }
        
        // The same nine comparisons, OR-ed together. A single pending edit is enough to withdraw
        // the programmed confirmation.
        if (( currentProgrammedEp8Profile2AssistLevelEco != currentShownEp8Profile2AssistLevelEco)||
            ( currentProgrammedEp8Profile2AssistLevelTrail != currentShownEp8Profile2AssistLevelTrail)||
            ( currentProgrammedEp8Profile2AssistLevelBoost != currentShownEp8Profile2AssistLevelBoost)||
            ( currentProgrammedEp8Profile2MaxTorqueEco != currentShownEp8Profile2MaxTorqueEco)||
            ( currentProgrammedEp8Profile2MaxTorqueTrail != currentShownEp8Profile2MaxTorqueTrail)||
            ( currentProgrammedEp8Profile2MaxTorqueBoost != currentShownEp8Profile2MaxTorqueBoost)||
            ( currentProgrammedEp8Profile2StartLevelEco != currentShownEp8Profile2StartLevelEco)||
            ( currentProgrammedEp8Profile2StartLevelTrail != currentShownEp8Profile2StartLevelTrail)||
            ( currentProgrammedEp8Profile2StartLevelBoost != currentShownEp8Profile2StartLevelBoost)) {

            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.GONE

        }
    }

    /**
     * Fills the fields from the received values and wires up all the listeners. No value is sent
     * from here; writing happens only through the program button and its dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_ep8_profle2_settings)

        // Shows the received firmware version string as it is, with no parsing.
        findViewById<TextView>(R.id.textViewMotorFirmwareEp8Profile2Settings).text = receivedMotorFirmwareVersionString

        // These setText calls do not fire the focus listeners. The Shown fields therefore stay
        // equal to these texts only because both come from the same received values.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(receivedEp8Profile2AssistLevelEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(receivedEp8Profile2AssistLevelTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(receivedEp8Profile2AssistLevelBoostValue.toString())

        findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(receivedEp8Profile2MaxTorqueEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(receivedEp8Profile2MaxTorqueTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(receivedEp8Profile2MaxTorqueBoostValue.toString())

        findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(receivedEp8Profile2StartLevelEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(receivedEp8Profile2StartLevelTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(receivedEp8Profile2StartLevelBoostValue.toString())

        // The active-profile label is shown only when the received active profile is 2, and hidden
        // for any other value.
        if (receivedEp8ActiveProfileValue == 2u){
            findViewById<TextView>(R.id.textViewProfile2SettingsActiveProfile).setVisibility(TextView.VISIBLE)
        } else {
            findViewById<TextView>(R.id.textViewProfile2SettingsActiveProfile).setVisibility(TextView.GONE)
        }

        // The check mark starts hidden and is shown only after an acknowledged write in
        // checkSuccessfulProgramming.
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.GONE

        // Loads the EP8 default values into all nine fields. They are not sent until the program
        // button is pressed and confirmed.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).setOnClickListener {
            Log.d("Jordan", "Ep8 profile 2 settings EP8 default pressed")

            // EP8 default data
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(defaultEp8Profile2AssistLevelEco.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(defaultEp8Profile2MaxTorqueEco.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(defaultEp8Profile2StartLevelEco.toString())

            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(defaultEp8Profile2AssistLevelTrail.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(defaultEp8Profile2MaxTorqueTrail.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(defaultEp8Profile2StartLevelTrail.toString())

            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(defaultEp8Profile2AssistLevelBoost.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(defaultEp8Profile2MaxTorqueBoost.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(defaultEp8Profile2StartLevelBoost.toString())

            // The Shown fields are assigned directly here, because setText does not go through the
            // focus listeners that normally update them.
            currentShownEp8Profile2AssistLevelEco = defaultEp8Profile2AssistLevelEco.toUInt()
            currentShownEp8Profile2AssistLevelTrail = defaultEp8Profile2AssistLevelTrail.toUInt()
            currentShownEp8Profile2AssistLevelBoost = defaultEp8Profile2AssistLevelBoost.toUInt()

            currentShownEp8Profile2MaxTorqueEco = defaultEp8Profile2MaxTorqueEco.toUInt()
            currentShownEp8Profile2MaxTorqueTrail = defaultEp8Profile2MaxTorqueTrail.toUInt()
            currentShownEp8Profile2MaxTorqueBoost = defaultEp8Profile2MaxTorqueBoost.toUInt()

            currentShownEp8Profile2StartLevelEco = defaultEp8Profile2StartLevelEco.toUInt()
            currentShownEp8Profile2StartLevelTrail = defaultEp8Profile2StartLevelTrail.toUInt()
            currentShownEp8Profile2StartLevelBoost = defaultEp8Profile2StartLevelBoost.toUInt()

            // Clearing focus fires the focus listener of whichever field had it. That listener
            // re-reads the default text just written, so the Shown value stays consistent.
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).clearFocus()

            // Any default that differs from the programmed value turns red, and the check mark is
            // hidden if anything differs.
            checkAndSetParameterColors()
        }

        // Same flow as the EP8 default button, but it takes its nine values from the EP8 RS
        // default set.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).setOnClickListener {
            Log.d("Jordan", "Ep8 profile 2 settings EP8 RS default pressed")

            // EP8 RS default data
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(defaultEp8RsProfile2AssistLevelEco.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(defaultEp8RsProfile2MaxTorqueEco.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(defaultEp8RsProfile2StartLevelEco.toString())

            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(defaultEp8RsProfile2AssistLevelTrail.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(defaultEp8RsProfile2MaxTorqueTrail.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(defaultEp8RsProfile2StartLevelTrail.toString())

            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(defaultEp8RsProfile2AssistLevelBoost.toString())
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(defaultEp8RsProfile2MaxTorqueBoost.toString())
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(defaultEp8RsProfile2StartLevelBoost.toString())

            // As with the EP8 defaults, the Shown values are set directly so the colour check
            // compares against the new texts.
            currentShownEp8Profile2AssistLevelEco = defaultEp8RsProfile2AssistLevelEco.toUInt()
            currentShownEp8Profile2AssistLevelTrail = defaultEp8RsProfile2AssistLevelTrail.toUInt()
            currentShownEp8Profile2AssistLevelBoost = defaultEp8RsProfile2AssistLevelBoost.toUInt()

            currentShownEp8Profile2MaxTorqueEco = defaultEp8RsProfile2MaxTorqueEco.toUInt()
            currentShownEp8Profile2MaxTorqueTrail = defaultEp8RsProfile2MaxTorqueTrail.toUInt()
            currentShownEp8Profile2MaxTorqueBoost = defaultEp8RsProfile2MaxTorqueBoost.toUInt()

            currentShownEp8Profile2StartLevelEco = defaultEp8RsProfile2StartLevelEco.toUInt()
            currentShownEp8Profile2StartLevelTrail = defaultEp8RsProfile2StartLevelTrail.toUInt()
            currentShownEp8Profile2StartLevelBoost = defaultEp8RsProfile2StartLevelBoost.toUInt()

            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).clearFocus()

            checkAndSetParameterColors()
        }

        // The lambda ignores the hasFocus argument, so it runs both when the field gains focus and
        // when it loses it. Each run parses the text, clamps it into the Eco assist range, writes
        // back any corrected text, stores the result and recolours the fields.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 assist level Eco focus changed")

            // The text is read fresh from the view at each focus change, not from a cached value.
            val tempString = findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).text.toString()
            var tempInt = 1
            // toUInt throws NumberFormatException for empty text, a minus sign, non-digits or a
            // value above the UInt range. In any of those cases the field is reset to 1, and 1 is
            // then clamped like any other value.
            try{
                tempInt = tempString.toUInt().toInt()
            } catch (f :NumberFormatException ){
                findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(1u.toString())
                tempInt = 1
            }

            // The comparison is done unsigned because the min value is held as an Int. If the
            // value is below the minimum, the field text is rewritten to the minimum.
            if (tempInt.toUInt() < minEp8Profile2AssistLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(minEp8Profile2AssistLevelEcoValue.toString())
                tempInt = minEp8Profile2AssistLevelEcoValue
            }
            // Example: entering 99 when the maximum is smaller rewrites the field to the maximum,
            // and the maximum is what gets stored.
            if (tempInt.toUInt() > maxEp8Profile2AssistLevelEcoValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setText(maxEp8Profile2AssistLevelEcoValue.toString())
                tempInt = maxEp8Profile2AssistLevelEcoValue
            }
            // Only a value that has passed both clamps reaches the Shown field that is later sent
            // to the motor.
            currentShownEp8Profile2AssistLevelEco = tempInt.toUInt()


            // Recolours this field against its Programmed value and hides the check mark if
            // anything now differs.
            checkAndSetParameterColors()
        }
        // Trail assist validation, identical in flow to Eco. It falls back to 1 on unparsable text
        // and then clamps to the Trail min and max.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 assist level Trail focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).text.toString()
            var tempInt = 1
            try{
                tempInt = tempString.toUInt().toInt()
            } catch (f :NumberFormatException ){
                findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(1u.toString())
                tempInt = 1
            }


            if (tempInt.toUInt() < minEp8Profile2AssistLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(minEp8Profile2AssistLevelTrailValue.toString())
                tempInt = minEp8Profile2AssistLevelTrailValue
            }
            if (tempInt.toUInt() > maxEp8Profile2AssistLevelTrailValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setText(maxEp8Profile2AssistLevelTrailValue.toString())
                tempInt = maxEp8Profile2AssistLevelTrailValue
            }
            currentShownEp8Profile2AssistLevelTrail = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Boost assist validation. It uses the Boost assist limits and the same fallback of 1.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 assist level Boost focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).text.toString()
            var tempInt = 1
            try{
                tempInt = tempString.toUInt().toInt()
            } catch (f :NumberFormatException ){
                findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(1u.toString())
                tempInt = 1
            }

            if (tempInt.toUInt() < minEp8Profile2AssistLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(minEp8Profile2AssistLevelBoostValue.toString())
                tempInt = minEp8Profile2AssistLevelBoostValue
            }
            if (tempInt.toUInt() > maxEp8Profile2AssistLevelBoostValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setText(maxEp8Profile2AssistLevelBoostValue.toString())
                tempInt = maxEp8Profile2AssistLevelBoostValue
            }
            currentShownEp8Profile2AssistLevelBoost = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Eco max torque validation. Unparsable or empty text becomes 20 before the min and max
        // clamps are applied.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 max. torque Eco focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).text.toString()
            // The starting 20 is always overwritten, either by the parsed value or in the catch
            // block.
            var tempInt = 20
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(20u.toString())
                tempInt = 20
            }

            if (tempInt.toUInt() < minEp8Profile2MaxTorqueEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(minEp8Profile2MaxTorqueEcoValue.toString())
                tempInt = minEp8Profile2MaxTorqueEcoValue
            }
            if (tempInt.toUInt() > maxEp8Profile2MaxTorqueEcoValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setText(maxEp8Profile2MaxTorqueEcoValue.toString())
                tempInt = maxEp8Profile2MaxTorqueEcoValue
            }
            currentShownEp8Profile2MaxTorqueEco = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Trail max torque validation. It falls back to 20 and uses the Trail torque limits.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 max. torque Trail focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).text.toString()
            var tempInt = 20
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(20u.toString())
                tempInt = 20
            }

            if (tempInt.toUInt() < minEp8Profile2MaxTorqueTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(minEp8Profile2MaxTorqueTrailValue.toString())
                tempInt = minEp8Profile2MaxTorqueTrailValue
            }
            if (tempInt.toUInt() > maxEp8Profile2MaxTorqueTrailValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setText(maxEp8Profile2MaxTorqueTrailValue.toString())
                tempInt = maxEp8Profile2MaxTorqueTrailValue
            }
            currentShownEp8Profile2MaxTorqueTrail = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Boost max torque validation. It falls back to 20 and uses the Boost torque limits.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setOnFocusChangeListener{_,_ ->

            Log.d("Jordan", "EP8 Profile2 max. torque Boost focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).text.toString()
            var tempInt = 20
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(20u.toString())
                tempInt = 20
            }

            if (tempInt.toUInt() < minEp8Profile2MaxTorqueBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(minEp8Profile2MaxTorqueBoostValue.toString())
                tempInt = minEp8Profile2MaxTorqueBoostValue
            }
            if (tempInt.toUInt() > maxEp8Profile2MaxTorqueBoostValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setText(maxEp8Profile2MaxTorqueBoostValue.toString())
                tempInt = maxEp8Profile2MaxTorqueBoostValue
            }
            currentShownEp8Profile2MaxTorqueBoost = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Eco start level validation. It falls back to 1, clamps to the Eco start level range, and
        // stores the result for later sending as the value minus one.
        findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setOnFocusChangeListener{_,_ ->
            Log.d("Jordan", "EP8 Profile2 start level Eco focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2StartLevelEco).text.toString()
            var tempInt = 1
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(1u.toString())
                tempInt = 1
            }

            if (tempInt.toUInt() < minEp8Profile2StartLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(minEp8Profile2StartLevelEcoValue.toString())
                tempInt = minEp8Profile2StartLevelEcoValue
            }
            if (tempInt.toUInt() > maxEp8Profile2StartLevelEcoValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setText(maxEp8Profile2StartLevelEcoValue.toString())
                tempInt = maxEp8Profile2StartLevelEcoValue
            }
            currentShownEp8Profile2StartLevelEco = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Trail start level validation, with the same steps as the Eco start level.
        findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setOnFocusChangeListener{_,_ ->
            Log.d("Jordan", "EP8 Profile2 start level Trail focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).text.toString()
            var tempInt = 1
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(1u.toString())
                tempInt = 1
            }

            if (tempInt.toUInt() < minEp8Profile2StartLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(minEp8Profile2StartLevelTrailValue.toString())
                tempInt = minEp8Profile2StartLevelTrailValue
            }
            if (tempInt.toUInt() > maxEp8Profile2StartLevelTrailValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setText(maxEp8Profile2StartLevelTrailValue.toString())
                tempInt = maxEp8Profile2StartLevelTrailValue
            }
            currentShownEp8Profile2StartLevelTrail = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Boost start level validation. It is the last of the nine per-field listeners.
        findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setOnFocusChangeListener{_,_ ->
            Log.d("Jordan", "EP8 Profile2 start level Boost focus changed")

            val tempString = findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).text.toString()
            var tempInt = 1
            try {
                tempInt = tempString.toUInt().toInt()
            } catch ( f: NumberFormatException){
                findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(1u.toString())
                tempInt = 1
            }

            if (tempInt.toUInt() < minEp8Profile2StartLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(minEp8Profile2StartLevelBoostValue.toString())
                tempInt= minEp8Profile2StartLevelBoostValue
            }
            if (tempInt.toUInt() > maxEp8Profile2StartLevelBoostValue.toUInt() ) {
                findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setText(maxEp8Profile2StartLevelBoostValue.toString())
                tempInt = maxEp8Profile2StartLevelBoostValue
            }
            currentShownEp8Profile2StartLevelBoost = tempInt.toUInt()


            checkAndSetParameterColors()

        }
        // Pressing Enter commits the entry without moving to another field. The key-up of Enter
        // clears focus, and that fires the focus listener above to validate and store the value.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                // Clearing focus is what triggers validation. Without this line the typed value
                // would stay unchecked until focus moved elsewhere.
                findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).clearFocus()
                // Returning true consumes the Enter key-up, so the EditText does not handle it
                // further.
                return@setOnKeyListener true
            }
            // Every other key, and the key-down of Enter, goes through to the field unchanged.
            false
        }
        // The same Enter handling for the Trail assist field.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Boost assist field.
        findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Eco max torque field.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Trail max torque field.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Boost max torque field.
        findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Eco start level field.
        findViewById<EditText>(R.id.editTextProfile2StartLevelEco).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2StartLevelEco).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Trail start level field.
        findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).clearFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The same Enter handling for the Boost start level field.
        findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) and (keyCode == KeyEvent.KEYCODE_ENTER)){

                findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).clearFocus()
                return@setOnKeyListener true
            }
            false
        }

        // Leaves the screen without writing anything. Values that are shown but not programmed are
        // kept only in this activity's fields.
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Jordan", "Ep8Profile2Settings Back pressed")
            // Goes directly to the superclass back handling of the activity.
            super.onBackPressed()
        }

        // detect changes of displayed parameters
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).setOnClickListener {
            Log.d("Jordan", "Ep8Profile2Settings program parameters pressed")

            // Clearing focus on all nine fields runs the focus listener of the field being edited.
            // Any typed but uncommitted value is therefore validated and stored in its Shown field
            // before the comparison below.
            findViewById<EditText>(R.id.editTextProfile2AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2AssistLevelBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2MaxTorqueBoost).clearFocus()

            findViewById<EditText>(R.id.editTextProfile2StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile2StartLevelBoost).clearFocus()

            // The confirmation is withdrawn before any write. It reappears only if at least one
            // mode is acknowledged.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.GONE


            // A dialog opens only if at least one of the nine values differs or the default switch
            // is on. If neither is true, the press does nothing beyond clearing focus and hiding
            // the check mark.
            if ((currentProgrammedEp8Profile2AssistLevelEco != currentShownEp8Profile2AssistLevelEco)||
                (currentProgrammedEp8Profile2MaxTorqueEco != currentShownEp8Profile2MaxTorqueEco)||
                (currentProgrammedEp8Profile2StartLevelEco != currentShownEp8Profile2StartLevelEco)||
                (currentProgrammedEp8Profile2AssistLevelTrail != currentShownEp8Profile2AssistLevelTrail)||
                (currentProgrammedEp8Profile2MaxTorqueTrail != currentShownEp8Profile2MaxTorqueTrail)||
                (currentProgrammedEp8Profile2StartLevelTrail != currentShownEp8Profile2StartLevelTrail)||
                (currentProgrammedEp8Profile2AssistLevelBoost != currentShownEp8Profile2AssistLevelBoost)||
                (currentProgrammedEp8Profile2MaxTorqueBoost != currentShownEp8Profile2MaxTorqueBoost)||
                (currentProgrammedEp8Profile2StartLevelBoost != currentShownEp8Profile2StartLevelBoost)
                || findViewById<Switch>(R.id.switchDefaultProfile2).isChecked)
            {
                // With the switch on, a separate warning text is shown, because the write then
                // also sends all three modes with a different command byte.
                if (findViewById<Switch>(R.id.switchDefaultProfile2).isChecked) {
                    Log.d("Jordan", "Ep8Profile2Settings => continue with standard PLUS default programming")

                    // Writing starts only from the positive button. The negative button closes the
                    // dialog without resetting any field or colour.
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ep8profile2settings_take_care_with_default))
                        .setPositiveButton(
                            getString(R.string.ep8profile2settings_continue)
                        ) { dialog, which ->
                            programParameterEp8Profile2Settings()
                        }
                        .setNegativeButton(getString(R.string.ep8profile2settings_cancel)){_, _ ->}
                        .show()

                } else {
                    // This branch is reached only through a changed value with the switch off.
                    Log.d("Jordan", "Ep8Profile2Settings => continue with standard programming")

                    // Standard confirmation. Continuing calls the same programming method as the
                    // switch branch.
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ep8profile2settings_take_care))
                        .setPositiveButton(
                            getString(R.string.ep8profile2settings_continue)
                        ) { dialog, which ->
                            programParameterEp8Profile2Settings()
                        }
                        .setNegativeButton(getString(R.string.ep8profile2settings_cancel)){_, _ ->}
                        .show()
                }


            }
        }
    }

    /**
     * Sends the profile 2 settings to the motor and arranges the success check. It disables the
     * program, default and back buttons, clears the acknowledge and wait flags, and sends one
     * packet for each mode with a changed value. With the switch on, it also sends packets for all
     * three modes. If anything was sent, checkSuccessfulProgramming runs one second later and
     * re-enables the buttons; otherwise they are re-enabled here at once.
     */
    private fun programParameterEp8Profile2Settings(){

        // inhibit parameter actions
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isEnabled=false
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isClickable = false
        // Grey text makes the disabled state visible, because isEnabled alone is not guaranteed to
        // change this button's colours.
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).setTextColor(
            Color.argb(
                254, 127, 127, 128
            )
        )
        // The default buttons are disabled so the Shown values cannot change between sending and
        // the success check, which copies Shown values into Programmed.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isEnabled=false
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isClickable=false
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).setTextColor(
            Color.argb(
                254, 127, 127, 128
            )
        )

        // EP8 RS DEFAULT
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isEnabled=false
        // The RS default button is blocked for the same reason as the EP8 default button.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isClickable=false
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).setTextColor(
            Color.argb(
            254, 127, 127, 128
        )
        )

        // BACK
        findViewById<Button>(R.id.buttonBack).isEnabled=false
        // Back is disabled so the activity is not left while the success check is still pending.
        findViewById<Button>(R.id.buttonBack).isClickable=false
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.argb(254, 127, 127, 128))

        // initialize acknowledges
        bAcknowledgeProfile2Eco = false
        // A wait flag marks a mode whose packet was sent. The acknowledge flags start false, so a
        // mode counts as successful only if its acknowledge flag becomes true before the delayed
        // check.
        bWaitForProgrammingProfile2Eco = false
        bAcknowledgeProfile2Trail = false
        bWaitForProgrammingProfile2Trail = false
        bAcknowledgeProfile2Boost = false
        bWaitForProgrammingProfile2Boost = false

        // Eco is sent only if one of its three values differs. An unchanged mode sends no packet
        // and stays out of the success check.
        if ((currentProgrammedEp8Profile2AssistLevelEco != currentShownEp8Profile2AssistLevelEco)||
            (currentProgrammedEp8Profile2MaxTorqueEco != currentShownEp8Profile2MaxTorqueEco)||
            (currentProgrammedEp8Profile2StartLevelEco != currentShownEp8Profile2StartLevelEco))
        {
            bWaitForProgrammingProfile2Eco = true
            // Packet layout: bytes 0 to 3 are fixed, byte 4 is the mode (1 Eco, 2 Trail, 3 Boost),
            // byte 5 is the torque, bytes 6 and 7 are assist and start level minus one, and the
            // packet ends with two zeros. toByte keeps the low 8 bits. Example: assist 3 and start
            // level 2 become bytes 2 and 1.
            val packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x03, 1, currentShownEp8Profile2MaxTorqueEco.toByte(), (currentShownEp8Profile2AssistLevelEco-1u).toByte(), (currentShownEp8Profile2StartLevelEco-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            // Blocks for 250 ms so consecutive writes are spaced apart. This runs on the thread of
            // the dialog callback.
            Thread.sleep(250)
        }
        
        // Trail is checked on its own, so any mix of the three modes can be sent in one run.
        if ((currentProgrammedEp8Profile2AssistLevelTrail != currentShownEp8Profile2AssistLevelTrail)||
            (currentProgrammedEp8Profile2MaxTorqueTrail != currentShownEp8Profile2MaxTorqueTrail)||
            (currentProgrammedEp8Profile2StartLevelTrail != currentShownEp8Profile2StartLevelTrail))
        {
            bWaitForProgrammingProfile2Trail = true
            // Same layout as the Eco packet, with mode byte 2 and the Trail values.
            val packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x03, 2, currentShownEp8Profile2MaxTorqueTrail.toByte(), (currentShownEp8Profile2AssistLevelTrail-1u).toByte(), (currentShownEp8Profile2StartLevelTrail-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            Thread.sleep(250)
        }

        // Boost is the last mode checked in the changed-values path.
        if ((currentProgrammedEp8Profile2AssistLevelBoost != currentShownEp8Profile2AssistLevelBoost)||
            (currentProgrammedEp8Profile2MaxTorqueBoost != currentShownEp8Profile2MaxTorqueBoost)||
            (currentProgrammedEp8Profile2StartLevelBoost != currentShownEp8Profile2StartLevelBoost))
        {
            bWaitForProgrammingProfile2Boost = true
            // Same layout, with mode byte 3 and the Boost values.
            val packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x03, 3, currentShownEp8Profile2MaxTorqueBoost.toByte(), (currentShownEp8Profile2AssistLevelBoost-1u).toByte(), (currentShownEp8Profile2StartLevelBoost-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            Thread.sleep(250)
        }

        // With the default switch on, all three modes are sent again whether or not they changed.
        // A changed mode therefore gets two packets: first with byte 3 set to 0x03, then with
        // 0x01.
        if (findViewById<Switch>(R.id.switchDefaultProfile2).isChecked) {
            bWaitForProgrammingProfile2Eco = true
            // Identical to the Eco packet above except for byte 3, which is 0x01 here instead of
            // 0x03.
            var packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x01, 1, currentShownEp8Profile2MaxTorqueEco.toByte(), (currentShownEp8Profile2AssistLevelEco-1u).toByte(), (currentShownEp8Profile2StartLevelEco-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            Thread.sleep(250)

            bWaitForProgrammingProfile2Trail = true
            // Trail packet for the default path. It uses the same current Shown values as the
            // other packets.
            packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x01, 2, currentShownEp8Profile2MaxTorqueTrail.toByte(), (currentShownEp8Profile2AssistLevelTrail-1u).toByte(), (currentShownEp8Profile2StartLevelTrail-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            Thread.sleep(250)

            bWaitForProgrammingProfile2Boost = true
            // Boost packet for the default path. After this all three wait flags are true, so the
            // success check covers every mode.
            packetPattern = byteArrayOf(0, 0x16, 0xF8.toByte(), 0x01, 3, currentShownEp8Profile2MaxTorqueBoost.toByte(), (currentShownEp8Profile2AssistLevelBoost-1u).toByte(), (currentShownEp8Profile2StartLevelBoost-1u).toByte(), 0, 0)
            BLEConnectionManager.writeTo2AFE(
                packetPattern
            )
            Thread.sleep(250)

            // The switch is turned off after one use, so the next program press sends the extra
            // packets only if it is turned on again.
            findViewById<Switch>(R.id.switchDefaultProfile2).isChecked = false
        }

        // True only when no packet was sent. Nothing is waited for, so the buttons are restored at
        // once and no delayed check is scheduled.
        if ( !bWaitForProgrammingProfile2Eco && !bWaitForProgrammingProfile2Trail && !bWaitForProgrammingProfile2Boost ){
            // re-enable buttons
            checkAndSetParameterColors()
            // activate all buttons
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isEnabled=true
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isClickable = true
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).setTextColor(
                Color.WHITE
            )

            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isEnabled=true
            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isClickable=true
            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).setTextColor(
                Color.WHITE)

            // EP8 RS DEFAULT
            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isEnabled=true
            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isClickable=true
            findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).setTextColor(
                Color.WHITE)

            // BACK
            findViewById<Button>(R.id.buttonBack).isEnabled=true
            findViewById<Button>(R.id.buttonBack).isClickable=true
            findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)


        } else {
            // Handler() takes the current thread's looper, so the check runs on that thread after
            // one second. Any acknowledgement that arrives later than that is not counted by this
            // check.
            Handler().postDelayed({checkSuccessfulProgramming()},1000)
        }

    }

    /**
     * Settles one programming run after its one-second delay. Each sent mode whose acknowledge
     * flag is true has its Shown values committed as Programmed and as the shared received values
     * and strings, and the modification flags are set. If any sent mode was not acknowledged, the
     * check mark is hidden and a failure dialog is shown. The fields are recoloured and the
     * buttons are re-enabled in every case.
     */
    private fun checkSuccessfulProgramming(){

        // A mode that was not sent is skipped, even if a stale acknowledge flag were true.
        if (bWaitForProgrammingProfile2Eco) {
            if (bAcknowledgeProfile2Eco) {

                // From here on the Eco fields count as programmed, so their text turns black in
                // the final recolour.
                currentProgrammedEp8Profile2AssistLevelEco =
                    currentShownEp8Profile2AssistLevelEco
                currentProgrammedEp8Profile2MaxTorqueEco =
                    currentShownEp8Profile2MaxTorqueEco
                currentProgrammedEp8Profile2StartLevelEco =
                    currentShownEp8Profile2StartLevelEco

                // The shared received values are updated too, so a later screen built from them
                // starts with the acknowledged values.
                receivedEp8Profile2AssistLevelEcoValue = currentShownEp8Profile2AssistLevelEco
                receivedEp8Profile2MaxTorqueEcoValue = currentShownEp8Profile2MaxTorqueEco
                receivedEp8Profile2StartLevelEcoValue = currentShownEp8Profile2StartLevelEco

                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. For
                // example, 4u becomes "4".
                receivedEp8Profile2AssistLevelEcoString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2AssistLevelEco.toInt())
                receivedEp8Profile2MaxTorqueEcoString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2MaxTorqueEco.toInt())
                receivedEp8Profile2StartLevelEcoString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2StartLevelEco.toInt())

                // The check mark may be hidden again below if another sent mode failed.
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.VISIBLE

                // Both modification flags are set on every acknowledged mode. Nothing in this
                // method clears them.
                bModificationsMade = true

                bModificationsWithBackupMessageMade = true
            }
        }

        // Trail is committed independently of Eco, so one mode can succeed while another fails.
        if (bWaitForProgrammingProfile2Trail) {
            if (bAcknowledgeProfile2Trail) {

                currentProgrammedEp8Profile2AssistLevelTrail =
                    currentShownEp8Profile2AssistLevelTrail
                currentProgrammedEp8Profile2MaxTorqueTrail =
                    currentShownEp8Profile2MaxTorqueTrail
                currentProgrammedEp8Profile2StartLevelTrail =
                    currentShownEp8Profile2StartLevelTrail

                receivedEp8Profile2AssistLevelTrailValue = currentShownEp8Profile2AssistLevelTrail
                receivedEp8Profile2MaxTorqueTrailValue = currentShownEp8Profile2MaxTorqueTrail
                receivedEp8Profile2StartLevelTrailValue = currentShownEp8Profile2StartLevelTrail

                receivedEp8Profile2AssistLevelTrailString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2AssistLevelTrail.toInt())
                receivedEp8Profile2MaxTorqueTrailString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2MaxTorqueTrail.toInt())
                receivedEp8Profile2StartLevelTrailString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2StartLevelTrail.toInt())

                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.VISIBLE

                bModificationsMade = true

                bModificationsWithBackupMessageMade = true
            }
        }

        // Boost follows the same commit steps as Eco and Trail.
        if (bWaitForProgrammingProfile2Boost) {
            if (bAcknowledgeProfile2Boost) {

                currentProgrammedEp8Profile2AssistLevelBoost =
                    currentShownEp8Profile2AssistLevelBoost
                currentProgrammedEp8Profile2MaxTorqueBoost =
                    currentShownEp8Profile2MaxTorqueBoost
                currentProgrammedEp8Profile2StartLevelBoost =
                    currentShownEp8Profile2StartLevelBoost

                receivedEp8Profile2AssistLevelBoostValue = currentShownEp8Profile2AssistLevelBoost
                receivedEp8Profile2MaxTorqueBoostValue = currentShownEp8Profile2MaxTorqueBoost
                receivedEp8Profile2StartLevelBoostValue = currentShownEp8Profile2StartLevelBoost

                receivedEp8Profile2AssistLevelBoostString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2AssistLevelBoost.toInt())
                receivedEp8Profile2MaxTorqueBoostString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2MaxTorqueBoost.toInt())
                receivedEp8Profile2StartLevelBoostString = String.format(Locale.ENGLISH,"%d",currentShownEp8Profile2StartLevelBoost.toInt())

                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.VISIBLE

                bModificationsMade = true

                bModificationsWithBackupMessageMade = true
            }
        }

        // && binds tighter than ||, so this is true when any mode was sent but not acknowledged.
        // Example: Eco acknowledged and Trail not gives true. Eco stays committed, but the check
        // mark shown for it is removed and the failure dialog appears.
        if (bWaitForProgrammingProfile2Eco && !bAcknowledgeProfile2Eco || bWaitForProgrammingProfile2Trail && !bAcknowledgeProfile2Trail || bWaitForProgrammingProfile2Boost && !bAcknowledgeProfile2Boost){

            // remove ProgrammedCheckMark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile2Settings).visibility= ImageView.GONE

            // messagebox
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.ep8profile1settingsProgrammingNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok)){_,_ ->}
                .show()
        }

        // Acknowledged modes now match and turn black. Unacknowledged ones stay red, and the check
        // mark is hidden again if anything still differs.
        checkAndSetParameterColors()
        // re-enable buttons
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isEnabled = true
        // Re-enabling does not depend on success, so after a failure the user can press program
        // again at once.
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile2Settings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isEnabled = true
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).isClickable = true
        // Default selection is allowed again, because no delayed check is pending any more.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8DefaultParameters).setTextColor(Color.WHITE)

        // EP8 RS DEFAULT
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isEnabled = true
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).isClickable = true
        // The RS default button is restored together with the EP8 default button.
        findViewById<Button>(R.id.buttonEP8Profile2SelectEP8RsDefaultParameters).setTextColor(Color.WHITE)

        // BACK
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        // Back is re-enabled last, together with restoring its white text.
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)

    }

}
