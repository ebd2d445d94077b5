/*
 * Lets the user edit nine profile 1 settings (assist level, max torque and start level for each of
 * Eco, Trail and Boost). Each setting is held as a pair: the last programmed value and the shown
 * value. Focus-change handlers parse and clamp each field into its shown value, and
 * checkAndSetParameterColors marks every pair that differs. After a confirm dialog,
 * programParameterEp8Profile1Settings sends one write per changed mode, plus three default writes
 * when the switch is on, and schedules checkSuccessfulProgramming one second later. That check
 * commits acknowledged modes to the programmed and shared received values and re-enables the
 * buttons that were locked during the writes.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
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
 * The class holds no state beyond the eighteen fields below and its views. The acknowledge, wait
 * and modification flags, and the received, default, min and max values it reads and writes, are
 * declared outside this class.
 */
class EP8Profile1SettingsActivity : AppCompatActivity(){
    /**
     * Each setting has a Programmed and a Shown field. Programmed holds the received value at
     * creation, or what checkSuccessfulProgramming last committed. Shown holds what a focus
     * handler last accepted or a default button set. Both start from the same received value, so
     * nothing is marked as changed when the screen opens.
     */
    var currentProgrammedEp8Profile1AssistLevelEco = receivedEp8Profile1AssistLevelEcoValue
    /**
     * Shown values change only through the focus handlers and the two default buttons. They are
     * compared with their Programmed twin in checkAndSetParameterColors, in the program button
     * handler and in programParameterEp8Profile1Settings.
     */
    var currentShownEp8Profile1AssistLevelEco = receivedEp8Profile1AssistLevelEcoValue
    var currentProgrammedEp8Profile1AssistLevelTrail = receivedEp8Profile1AssistLevelTrailValue
    var currentShownEp8Profile1AssistLevelTrail = receivedEp8Profile1AssistLevelTrailValue
    var currentProgrammedEp8Profile1AssistLevelBoost = receivedEp8Profile1AssistLevelBoostValue
    var currentShownEp8Profile1AssistLevelBoost = receivedEp8Profile1AssistLevelBoostValue
    /**
     * Max torque is sent as a single byte with no offset, unlike assist and start level, which are
     * sent minus one.
     */
    var currentProgrammedEp8Profile1MaxTorqueEco = receivedEp8Profile1MaxTorqueEcoValue
    var currentShownEp8Profile1MaxTorqueEco = receivedEp8Profile1MaxTorqueEcoValue
    var currentProgrammedEp8Profile1MaxTorqueTrail = receivedEp8Profile1MaxTorqueTrailValue
    var currentShownEp8Profile1MaxTorqueTrail = receivedEp8Profile1MaxTorqueTrailValue
    var currentProgrammedEp8Profile1MaxTorqueBoost = receivedEp8Profile1MaxTorqueBoostValue
    var currentShownEp8Profile1MaxTorqueBoost = receivedEp8Profile1MaxTorqueBoostValue
    /**
     * Start level uses the same fallback of 1 on unparsable input as assist level, and is also
     * sent as its value minus one.
     */
    var currentProgrammedEp8Profile1StartLevelEco = receivedEp8Profile1StartLevelEcoValue
    var currentShownEp8Profile1StartLevelEco = receivedEp8Profile1StartLevelEcoValue
    var currentProgrammedEp8Profile1StartLevelTrail = receivedEp8Profile1StartLevelTrailValue
    var currentShownEp8Profile1StartLevelTrail = receivedEp8Profile1StartLevelTrailValue
    var currentProgrammedEp8Profile1StartLevelBoost = receivedEp8Profile1StartLevelBoostValue
    var currentShownEp8Profile1StartLevelBoost = receivedEp8Profile1StartLevelBoostValue

    /**
     * Recomputes the text colour of all nine fields from their Programmed/Shown pairs, so it must
     * run after any change to a Shown or Programmed value to keep the display consistent. It only
     * ever hides the programmed checkmark; showing it is left to checkSuccessfulProgramming.
     */
    fun checkAndSetParameterColors() {
        // Example: with programmed Eco assist 3 and shown 5, the field gets the colour 0xFFFE0001.
        // Once checkSuccessfulProgramming commits 5 as programmed, the next call turns the field
        // black again.
        if (currentProgrammedEp8Profile1AssistLevelEco != currentShownEp8Profile1AssistLevelEco) {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1AssistLevelTrail != currentShownEp8Profile1AssistLevelTrail) {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1AssistLevelBoost != currentShownEp8Profile1AssistLevelBoost) {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1MaxTorqueEco != currentShownEp8Profile1MaxTorqueEco) {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1MaxTorqueTrail != currentShownEp8Profile1MaxTorqueTrail) {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1MaxTorqueBoost != currentShownEp8Profile1MaxTorqueBoost) {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1StartLevelEco != currentShownEp8Profile1StartLevelEco) {
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1StartLevelTrail != currentShownEp8Profile1StartLevelTrail) {
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedEp8Profile1StartLevelBoost != currentShownEp8Profile1StartLevelBoost) {
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setTextColor(Color.BLACK)
        }
        // If at least one pair differs, a checkmark from an earlier successful write no longer
        // matches what is shown, so it is hidden. When all nine pairs match, its visibility is
        // left as it is.
        if ((currentProgrammedEp8Profile1AssistLevelEco != currentShownEp8Profile1AssistLevelEco) ||
                (currentProgrammedEp8Profile1AssistLevelTrail != currentShownEp8Profile1AssistLevelTrail) ||
                (currentProgrammedEp8Profile1AssistLevelBoost != currentShownEp8Profile1AssistLevelBoost) ||
                (currentProgrammedEp8Profile1MaxTorqueEco != currentShownEp8Profile1MaxTorqueEco) ||
                (currentProgrammedEp8Profile1MaxTorqueTrail != currentShownEp8Profile1MaxTorqueTrail) ||
                (currentProgrammedEp8Profile1MaxTorqueBoost != currentShownEp8Profile1MaxTorqueBoost) ||
                (currentProgrammedEp8Profile1StartLevelEco != currentShownEp8Profile1StartLevelEco) ||
                (currentProgrammedEp8Profile1StartLevelTrail != currentShownEp8Profile1StartLevelTrail) ||
                (currentProgrammedEp8Profile1StartLevelBoost != currentShownEp8Profile1StartLevelBoost)
        ) {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility =
                View.GONE
        }
    }
    /**
     * Fills the fields from the received values, then wires the two default buttons, the per-field
     * focus and Enter handlers, and the back and program buttons. No field is validated here; a
     * field is first checked on its first focus change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ep8_profle1_settings)
        // Shows the received motor firmware string as it is, without reformatting.
        findViewById<TextView>(R.id.textViewMotorFirmwareEp8Profile1Settings).text =
            receivedMotorFirmwareVersionString
        // The fields start with the same received values the Programmed and Shown fields were
        // built from, so the text, Shown and Programmed values agree until the user edits a field.
        findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(receivedEp8Profile1AssistLevelEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(receivedEp8Profile1AssistLevelTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(receivedEp8Profile1AssistLevelBoostValue.toString())
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(receivedEp8Profile1MaxTorqueEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(receivedEp8Profile1MaxTorqueTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(receivedEp8Profile1MaxTorqueBoostValue.toString())
        findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(receivedEp8Profile1StartLevelEcoValue.toString())
        findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(receivedEp8Profile1StartLevelTrailValue.toString())
        findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(receivedEp8Profile1StartLevelBoostValue.toString())
        // The active-profile label is shown only when the received active profile equals 1u; any
        // other value hides it.
        if (receivedEp8ActiveProfileValue == 1u) {
            findViewById<TextView>(R.id.textViewProfile1SettingsActiveProfile).visibility =
                View.VISIBLE
        } else {
            findViewById<TextView>(R.id.textViewProfile1SettingsActiveProfile).visibility =
                View.GONE
        }
        // hide the programmed checkmark
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility =
            View.GONE

        // Handler for EP8 default parameters button
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).setOnClickListener {
            // Loads the EP8 default set into all nine fields and their Shown values at once.
            // Nothing is written until the program button is used.
            Log.d("AppLog", "Ep8 profile 1 settings EP8 default pressed")
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(Integer.toUnsignedString(defaultEp8Profile1AssistLevelEco))
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(Integer.toUnsignedString(defaultEp8Profile1AssistLevelTrail))
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(Integer.toUnsignedString(defaultEp8Profile1AssistLevelBoost))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(Integer.toUnsignedString(defaultEp8Profile1MaxTorqueEco))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(Integer.toUnsignedString(defaultEp8Profile1MaxTorqueTrail))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(Integer.toUnsignedString(defaultEp8Profile1MaxTorqueBoost))
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(Integer.toUnsignedString(defaultEp8Profile1StartLevelEco))
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(Integer.toUnsignedString(defaultEp8Profile1StartLevelTrail))
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(Integer.toUnsignedString(defaultEp8Profile1StartLevelBoost))

            // Shown values are assigned straight from the defaults. Only a field that currently
            // has focus is parsed again, through the clearFocus calls below.
            currentShownEp8Profile1AssistLevelEco = defaultEp8Profile1AssistLevelEco.toUInt()
            currentShownEp8Profile1AssistLevelTrail = defaultEp8Profile1AssistLevelTrail.toUInt()
            currentShownEp8Profile1AssistLevelBoost = defaultEp8Profile1AssistLevelBoost.toUInt()
            currentShownEp8Profile1MaxTorqueEco = defaultEp8Profile1MaxTorqueEco.toUInt()
            currentShownEp8Profile1MaxTorqueTrail = defaultEp8Profile1MaxTorqueTrail.toUInt()
            currentShownEp8Profile1MaxTorqueBoost = defaultEp8Profile1MaxTorqueBoost.toUInt()
            currentShownEp8Profile1StartLevelEco = defaultEp8Profile1StartLevelEco.toUInt()
            currentShownEp8Profile1StartLevelTrail = defaultEp8Profile1StartLevelTrail.toUInt()
            currentShownEp8Profile1StartLevelBoost = defaultEp8Profile1StartLevelBoost.toUInt()

            // Clearing focus after setText matters: the focused field's handler then reads the new
            // default text rather than the previous entry, and its clamped result overwrites the
            // Shown value just set. Fields without focus are not affected by clearFocus.
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).clearFocus()

            // Recolours against the Programmed values. For example, a field whose default equals
            // its programmed value turns black even if it had been edited before.
            checkAndSetParameterColors()
        }

        // Handler for EP8 RS default parameters button
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).setOnClickListener {
            // Same sequence as the EP8 default button, but with the RS default set. The fields'
            // text and Shown values end up equal to those defaults before recolouring.
            Log.d("AppLog", "Ep8 profile 1 settings EP8 RS default pressed")
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(Integer.toUnsignedString(defaultEp8RsProfile1AssistLevelEco))
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(Integer.toUnsignedString(defaultEp8RsProfile1AssistLevelTrail))
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(Integer.toUnsignedString(defaultEp8RsProfile1AssistLevelBoost))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(Integer.toUnsignedString(defaultEp8RsProfile1MaxTorqueEco))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(Integer.toUnsignedString(defaultEp8RsProfile1MaxTorqueTrail))
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(Integer.toUnsignedString(defaultEp8RsProfile1MaxTorqueBoost))
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(Integer.toUnsignedString(defaultEp8RsProfile1StartLevelEco))
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(Integer.toUnsignedString(defaultEp8RsProfile1StartLevelTrail))
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(Integer.toUnsignedString(defaultEp8RsProfile1StartLevelBoost))

            // As with the EP8 defaults, these values bypass the min/max checks unless the focused
            // field's handler runs on clearFocus below.
            currentShownEp8Profile1AssistLevelEco = defaultEp8RsProfile1AssistLevelEco.toUInt()
            currentShownEp8Profile1AssistLevelTrail = defaultEp8RsProfile1AssistLevelTrail.toUInt()
            currentShownEp8Profile1AssistLevelBoost = defaultEp8RsProfile1AssistLevelBoost.toUInt()
            currentShownEp8Profile1MaxTorqueEco = defaultEp8RsProfile1MaxTorqueEco.toUInt()
            currentShownEp8Profile1MaxTorqueTrail = defaultEp8RsProfile1MaxTorqueTrail.toUInt()
            currentShownEp8Profile1MaxTorqueBoost = defaultEp8RsProfile1MaxTorqueBoost.toUInt()
            currentShownEp8Profile1StartLevelEco = defaultEp8RsProfile1StartLevelEco.toUInt()
            currentShownEp8Profile1StartLevelTrail = defaultEp8RsProfile1StartLevelTrail.toUInt()
            currentShownEp8Profile1StartLevelBoost = defaultEp8RsProfile1StartLevelBoost.toUInt()

            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).clearFocus()

            checkAndSetParameterColors()
        }

        // handler to react on change of assist level
        findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 assist level Eco focus changed")
            // Runs on every focus change, whether the field gains or loses focus, because hasFocus
            // is not checked. Tapping into the field therefore also re-validates its current text.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).text
            val tempString = tempEdit.toString()
            // Fallback kept when the text cannot be parsed; the try block replaces it only when
            // parsing succeeds.
            var tempInt = 1u
            try {
                // toUInt throws NumberFormatException for empty text, a minus sign, non-digit
                // characters or numbers above UInt.MAX_VALUE, for example "" or "-2".
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                // On a parse failure the text is reset to "1" and tempInt stays 1u. The clamps
                // below still run, so if the minimum is above 1 the text is overwritten again with
                // the minimum.
                findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(Integer.toUnsignedString(1))
            }
            // Lower clamp: both the text and tempInt are replaced, so what the field shows always
            // equals what is stored in the Shown value.
            if (tempInt < minEp8Profile1AssistLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(Integer.toUnsignedString(minEp8Profile1AssistLevelEcoValue))
                tempInt = minEp8Profile1AssistLevelEcoValue.toUInt()
            }
            // Upper clamp. For example, typing 50 when the maximum is 10 would show 10 and store
            // 10u.
            if (tempInt > maxEp8Profile1AssistLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setText(Integer.toUnsignedString(maxEp8Profile1AssistLevelEcoValue))
                tempInt = maxEp8Profile1AssistLevelEcoValue.toUInt()
            }
            // Only the clamped result reaches the Shown field. The Programmed field stays
            // untouched until a write is acknowledged.
            currentShownEp8Profile1AssistLevelEco = tempInt
            // Recolours this field and all the others, and may hide the checkmark.
            checkAndSetParameterColors()
        }

        // handler to react on change of assist level
        findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 assist level Trail focus changed")
            // Same parse-and-clamp sequence as the Eco assist handler, using the Trail limits and
            // the same fallback of 1.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).text
            val tempString = tempEdit.toString()
            var tempInt = 1u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(Integer.toUnsignedString(1))
            }
            if (tempInt < minEp8Profile1AssistLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(Integer.toUnsignedString(minEp8Profile1AssistLevelTrailValue))
                tempInt = minEp8Profile1AssistLevelTrailValue.toUInt()
            }
            if (tempInt > maxEp8Profile1AssistLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setText(Integer.toUnsignedString(maxEp8Profile1AssistLevelTrailValue))
                tempInt = maxEp8Profile1AssistLevelTrailValue.toUInt()
            }
            currentShownEp8Profile1AssistLevelTrail = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of assist level
        findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 assist level Boost focus changed")
            // Same parse-and-clamp sequence, using the Boost assist limits.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).text
            val tempString = tempEdit.toString()
            var tempInt = 1u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(Integer.toUnsignedString(1))
            }
            if (tempInt < minEp8Profile1AssistLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(Integer.toUnsignedString(minEp8Profile1AssistLevelBoostValue))
                tempInt = minEp8Profile1AssistLevelBoostValue.toUInt()
            }
            if (tempInt > maxEp8Profile1AssistLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setText(Integer.toUnsignedString(maxEp8Profile1AssistLevelBoostValue))
                tempInt = maxEp8Profile1AssistLevelBoostValue.toUInt()
            }
            currentShownEp8Profile1AssistLevelBoost = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of max.torque
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 max. torque Eco focus changed")
            // Max torque fields use 20 as the fallback instead of 1; parsing and clamping
            // otherwise match the assist level handlers.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).text
            val tempString = tempEdit.toString()
            var tempInt = 20u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                // Example: the text "abc" is replaced by "20" and tempInt stays 20u. If the
                // minimum were above 20, the next check would raise both the text and tempInt to
                // that minimum.
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(Integer.toUnsignedString(20))
            }
            if (tempInt < minEp8Profile1MaxTorqueEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(Integer.toUnsignedString(minEp8Profile1MaxTorqueEcoValue))
                tempInt = minEp8Profile1MaxTorqueEcoValue.toUInt()
            }
            if (tempInt > maxEp8Profile1MaxTorqueEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setText(Integer.toUnsignedString(maxEp8Profile1MaxTorqueEcoValue))
                tempInt = maxEp8Profile1MaxTorqueEcoValue.toUInt()
            }
            currentShownEp8Profile1MaxTorqueEco = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of max.torque
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 max. torque Trail focus changed")
            // Same as the Eco max torque handler, with the Trail limits and fallback 20.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).text
            val tempString = tempEdit.toString()
            var tempInt = 20u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(Integer.toUnsignedString(20))
            }
            if (tempInt < minEp8Profile1MaxTorqueTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(Integer.toUnsignedString(minEp8Profile1MaxTorqueTrailValue))
                tempInt = minEp8Profile1MaxTorqueTrailValue.toUInt()
            }
            if (tempInt > maxEp8Profile1MaxTorqueTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setText(Integer.toUnsignedString(maxEp8Profile1MaxTorqueTrailValue))
                tempInt = maxEp8Profile1MaxTorqueTrailValue.toUInt()
            }
            currentShownEp8Profile1MaxTorqueTrail = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of max.torque
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 max. torque Boost focus changed")
            // Same as the Eco max torque handler, with the Boost limits and fallback 20.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).text
            val tempString = tempEdit.toString()
            var tempInt = 20u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(Integer.toUnsignedString(20))
            }
            if (tempInt < minEp8Profile1MaxTorqueBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(Integer.toUnsignedString(minEp8Profile1MaxTorqueBoostValue))
                tempInt = minEp8Profile1MaxTorqueBoostValue.toUInt()
            }
            if (tempInt > maxEp8Profile1MaxTorqueBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setText(Integer.toUnsignedString(maxEp8Profile1MaxTorqueBoostValue))
                tempInt = maxEp8Profile1MaxTorqueBoostValue.toUInt()
            }
            currentShownEp8Profile1MaxTorqueBoost = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of start level
        findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 start level Eco focus changed")
            // Start level handlers mirror the assist level ones: fallback 1, each with its own min
            // and max.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1StartLevelEco).text
            val tempString = tempEdit.toString()
            var tempInt = 1u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(Integer.toUnsignedString(1))
            }
            if (tempInt < minEp8Profile1StartLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(Integer.toUnsignedString(minEp8Profile1StartLevelEcoValue))
                tempInt = minEp8Profile1StartLevelEcoValue.toUInt()
            }
            if (tempInt > maxEp8Profile1StartLevelEcoValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setText(Integer.toUnsignedString(maxEp8Profile1StartLevelEcoValue))
                tempInt = maxEp8Profile1StartLevelEcoValue.toUInt()
            }
            currentShownEp8Profile1StartLevelEco = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of start level
        findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 start level Trail focus changed")
            // Trail start level, same sequence with the Trail limits.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).text
            val tempString = tempEdit.toString()
            var tempInt = 1u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(Integer.toUnsignedString(1))
            }
            if (tempInt < minEp8Profile1StartLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(Integer.toUnsignedString(minEp8Profile1StartLevelTrailValue))
                tempInt = minEp8Profile1StartLevelTrailValue.toUInt()
            }
            if (tempInt > maxEp8Profile1StartLevelTrailValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setText(Integer.toUnsignedString(maxEp8Profile1StartLevelTrailValue))
                tempInt = maxEp8Profile1StartLevelTrailValue.toUInt()
            }
            currentShownEp8Profile1StartLevelTrail = tempInt
            checkAndSetParameterColors()
        }

        // handler to react on change of start level
        findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setOnFocusChangeListener { v, hasFocus ->
            Log.d("AppLog", "EP8 Profile1 start level Boost focus changed")
            // Boost start level, same sequence with the Boost limits.
            val tempEdit: Editable = findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).text
            val tempString = tempEdit.toString()
            var tempInt = 1u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(Integer.toUnsignedString(1))
            }
            if (tempInt < minEp8Profile1StartLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(Integer.toUnsignedString(minEp8Profile1StartLevelBoostValue))
                tempInt = minEp8Profile1StartLevelBoostValue.toUInt()
            }
            if (tempInt > maxEp8Profile1StartLevelBoostValue.toUInt()) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setText(Integer.toUnsignedString(maxEp8Profile1StartLevelBoostValue))
                tempInt = maxEp8Profile1StartLevelBoostValue.toUInt()
            }
            currentShownEp8Profile1StartLevelBoost = tempInt
            checkAndSetParameterColors()
        }

        // set keyboard listeners
        findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                // Enter on key release clears the focus, which fires the focus handler above and
                // so validates and stores the value. Returning true consumes that release. The
                // key-down event and all other keys return false and get the default handling.
                findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Trail assist field; each key listener clears only its own
        // field.
        findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Boost assist field.
        findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Eco max torque field.
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Trail max torque field.
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Boost max torque field.
        findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Eco start level field.
        findViewById<EditText>(R.id.editTextProfile1StartLevelEco).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelEco).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Trail start level field.
        findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).clearFocus()
                true
            } else {
                false
            }
        }
        // Same Enter handling for the Boost start level field.
        findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).setOnKeyListener { view, keycode, keyevent ->
            if ((keycode == KeyEvent.KEYCODE_ENTER) && (keyevent.action == KeyEvent.ACTION_UP)) {
                findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).clearFocus()
                true
            } else {
                false
            }
        }
        // handler for Back button
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Leaves through the default back handling. This button is disabled from the start of
            // programParameterEp8Profile1Settings until the programming run ends.
            Log.d("AppLog", "Ep8Profile1Settings Back pressed")
            super.onBackPressed()
        }
        // handler for program parameters button
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).setOnClickListener {
            // Validates all fields first, then asks for confirmation only when there is something
            // to send.
            Log.d("AppLog", "Ep8Profile1Settings program parameters pressed")
            // clearing the focus runs the focus-change handlers, which check the entered values
            findViewById<EditText>(R.id.editTextProfile1AssistLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1AssistLevelBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1MaxTorqueBoost).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelEco).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelTrail).clearFocus()
            findViewById<EditText>(R.id.editTextProfile1StartLevelBoost).clearFocus()
            // hide the programmed checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility =
                View.GONE
            // The dialog appears when any Shown value differs from its Programmed twin, or when
            // the default switch is on; the switch alone is enough even if nothing changed.
            // Otherwise the click does nothing beyond hiding the checkmark.
            if ((currentProgrammedEp8Profile1AssistLevelEco != currentShownEp8Profile1AssistLevelEco) ||
                (currentProgrammedEp8Profile1MaxTorqueEco != currentShownEp8Profile1MaxTorqueEco) ||
                (currentProgrammedEp8Profile1StartLevelEco != currentShownEp8Profile1StartLevelEco) ||
                (currentProgrammedEp8Profile1AssistLevelTrail != currentShownEp8Profile1AssistLevelTrail) ||
                (currentProgrammedEp8Profile1MaxTorqueTrail != currentShownEp8Profile1MaxTorqueTrail) ||
                (currentProgrammedEp8Profile1StartLevelTrail != currentShownEp8Profile1StartLevelTrail) ||
                (currentProgrammedEp8Profile1AssistLevelBoost != currentShownEp8Profile1AssistLevelBoost) ||
                (currentProgrammedEp8Profile1MaxTorqueBoost != currentShownEp8Profile1MaxTorqueBoost) ||
                (currentProgrammedEp8Profile1StartLevelBoost != currentShownEp8Profile1StartLevelBoost) ||
                (findViewById<Switch>(R.id.switchDefaultProfile1).isChecked)
                ) {
                // Logging only; the branch taken here does not affect what is sent.
                if (findViewById<Switch>(R.id.switchDefaultProfile1).isChecked) {
                    Log.d("AppLog","Ep8Profile1Settings => continue with standard PLUS default programming")
                } else {
                    Log.d("AppLog", "Ep8Profile1Settings => continue with standard programming")
                }
                // The two branches differ only in the message text. In both, the positive button
                // starts programming and the negative button closes the dialog without any change.
                val alertDialog = AlertDialog.Builder(this).apply {
                    if (findViewById<Switch>(R.id.switchDefaultProfile1).isChecked) {
                        setMessage(getString(R.string.ep8profile1settings_take_care_with_default))
                        setPositiveButton(getString(R.string.ep8profile1settings_continue)) { _, _ ->
                            programParameterEp8Profile1Settings()
                        }
                        setNegativeButton(getString(R.string.ep8profile1settings_cancel)) { _, _ ->
                        }
                    } else {
                        setMessage(getString(R.string.ep8profile1settings_take_care))
                        setPositiveButton(getString(R.string.ep8profile1settings_continue)) { _, _ ->
                            programParameterEp8Profile1Settings()
                        }
                        setNegativeButton(getString(R.string.ep8profile1settings_cancel)) { _, _ ->
                        }
                    }
                }
                // show() returns at once. programParameterEp8Profile1Settings runs later, only
                // from the positive button's click, and reads the Shown values and switch state as
                // they are at that moment.
                alertDialog.show()
            }
        }
    }

    /**
     * Sends the changed modes, plus the default copies when the switch is on. It then either
     * schedules checkSuccessfulProgramming or, when nothing was sent, restores the buttons itself.
     * Each write is followed by a 250 ms Thread.sleep on the calling thread, which here is the
     * thread running the dialog click.
     */
    private fun programParameterEp8Profile1Settings() {
        // disable interaction
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isEnabled = false
        // Locks the program button, both default buttons and the back button, so no second run or
        // default load can start until the buttons are restored.
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isClickable = false
        // The locked colour 0xFE7F7F80 differs from the Color.WHITE set when the buttons are
        // enabled again.
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isEnabled = false
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isClickable = false
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isEnabled = false
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isClickable = false
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonBack).isEnabled = false
        findViewById<Button>(R.id.buttonBack).isClickable = false
        findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())
        // reset the flags
        bAcknowledgeProfile1Eco = false
        // Clearing the acknowledge and wait flags first means checkSuccessfulProgramming can only
        // see an acknowledge set after this point. It also means it only judges modes flagged as
        // waiting in this run.
        bWaitForProgrammingProfile1Eco = false
        bAcknowledgeProfile1Trail = false
        bWaitForProgrammingProfile1Trail = false
        bAcknowledgeProfile1Boost = false
        bWaitForProgrammingProfile1Boost = false

        // start programming
        // - profile 1 Eco
        if ( (currentProgrammedEp8Profile1AssistLevelEco != currentShownEp8Profile1AssistLevelEco) ||
            (currentProgrammedEp8Profile1MaxTorqueEco != currentShownEp8Profile1MaxTorqueEco) ||
            (currentProgrammedEp8Profile1StartLevelEco != currentShownEp8Profile1StartLevelEco) ) {
            // Marks Eco as sent, so the delayed check expects an acknowledge for it.
            bWaitForProgrammingProfile1Eco = true
            // Ten-byte command. Bytes 0 to 3 are fixed for this call, and byte 4 is 0x01 for Eco.
            // Byte 5 is max torque, bytes 6 and 7 are assist and start level minus one, and two
            // zero bytes follow. Example: torque 60, assist 3, start 2 give bytes 5 to 7 of 60, 2,
            // 1. toByte keeps only the low eight bits, so 200u goes out as 0xC8.
            val commandToSend = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x02,
                0x01,
                currentShownEp8Profile1MaxTorqueEco.toByte(),
                (currentShownEp8Profile1AssistLevelEco-1u).toByte(),
                (currentShownEp8Profile1StartLevelEco-1u).toByte(),
                0x00,
                0x00)
            // Hands the bytes to BLEConnectionManager.writeTo2AFE. Success is not judged here but
            // by the acknowledge flag read in checkSuccessfulProgramming.
            BLEConnectionManager.writeTo2AFE(commandToSend)
            // Pauses 250 ms before the next write, so the writes go out one after another. With
            // all three modes plus the three default copies, the sleeps total 1.5 s before the
            // check is scheduled.
            Thread.sleep(250)
        }

        // - profile 1 Trail
        if ( (currentProgrammedEp8Profile1AssistLevelTrail != currentShownEp8Profile1AssistLevelTrail) ||
            (currentProgrammedEp8Profile1MaxTorqueTrail != currentShownEp8Profile1MaxTorqueTrail) ||
            (currentProgrammedEp8Profile1StartLevelTrail != currentShownEp8Profile1StartLevelTrail)
        ) {
            // Trail uses the same layout with byte 4 set to 0x02. It is sent only when one of its
            // three values differs.
            bWaitForProgrammingProfile1Trail = true
            val commandToSend = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x02,
                0x02,
                currentShownEp8Profile1MaxTorqueTrail.toByte(),
                (currentShownEp8Profile1AssistLevelTrail-1u).toByte(),
                (currentShownEp8Profile1StartLevelTrail-1u).toByte(),
                0x00,
                0x00)
            BLEConnectionManager.writeTo2AFE(commandToSend)
            Thread.sleep(250)
        }

        // - profile 1 Boost
        if ( (currentProgrammedEp8Profile1AssistLevelBoost != currentShownEp8Profile1AssistLevelBoost) ||
            (currentProgrammedEp8Profile1MaxTorqueBoost != currentShownEp8Profile1MaxTorqueBoost) ||
            (currentProgrammedEp8Profile1StartLevelBoost != currentShownEp8Profile1StartLevelBoost)
        ) {
            // Boost uses the same layout with byte 4 set to 0x03, under the same
            // any-of-three-differs condition.
            bWaitForProgrammingProfile1Boost = true
            val commandToSend = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x02,
                0x03,
                currentShownEp8Profile1MaxTorqueBoost.toByte(),
                (currentShownEp8Profile1AssistLevelBoost-1u).toByte(),
                (currentShownEp8Profile1StartLevelBoost-1u).toByte(),
                0x00,
                0x00)
            BLEConnectionManager.writeTo2AFE(commandToSend)
            Thread.sleep(250)
        }

        // With the switch on, all three modes are sent again whether or not they changed, and
        // every wait flag is set. For example, only Eco changed plus switch on gives four writes:
        // Eco twice, and Trail and Boost once each.
        if (findViewById<Switch>(R.id.switchDefaultProfile1).isChecked) {
            // also send all three modes as default parameters (fourth byte 0x00)
            // - profile 1 Eco
            bWaitForProgrammingProfile1Eco = true
            // Uses the same Shown values as the standard Eco write; only byte 3 differs from it.
            val commandToSend1 = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x00,
                0x01,
                currentShownEp8Profile1MaxTorqueEco.toByte(),
                (currentShownEp8Profile1AssistLevelEco-1u).toByte(),
                (currentShownEp8Profile1StartLevelEco-1u).toByte(),
                0x00,
                0x00)
            // Eco default copy; its acknowledge is checked through the same Eco flag as the
            // standard write.
            BLEConnectionManager.writeTo2AFE(commandToSend1)
            Thread.sleep(250)
            // - profile 1 Trail
            bWaitForProgrammingProfile1Trail = true
            val commandToSend2 = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x00,
                0x02,
                currentShownEp8Profile1MaxTorqueTrail.toByte(),
                (currentShownEp8Profile1AssistLevelTrail-1u).toByte(),
                (currentShownEp8Profile1StartLevelTrail-1u).toByte(),
                0x00,
                0x00)
            // Trail default copy, sent with the current Trail Shown values.
            BLEConnectionManager.writeTo2AFE(commandToSend2)
            Thread.sleep(250)
            // - profile 1 Boost
            bWaitForProgrammingProfile1Boost = true
            val commandToSend3 = byteArrayOf(
                0,
                0x16,
                0xf8.toByte(),
                0x00,
                0x03,
                currentShownEp8Profile1MaxTorqueBoost.toByte(),
                (currentShownEp8Profile1AssistLevelBoost-1u).toByte(),
                (currentShownEp8Profile1StartLevelBoost-1u).toByte(),
                0x00,
                0x00)
            // Boost default copy, the last of the three.
            BLEConnectionManager.writeTo2AFE(commandToSend3)
            // After this last default write the switch is turned off, so a later program click
            // sends default copies again only if the user switches it on anew.
            Thread.sleep(250)
            // uncheck the toggle button
            findViewById<Switch>(R.id.switchDefaultProfile1).isChecked = false
        }
        // Any wait flag means at least one write went out. The check is deferred rather than
        // awaited here, and the buttons stay locked until it runs.
        if ( (bWaitForProgrammingProfile1Eco) || (bWaitForProgrammingProfile1Trail) || (bWaitForProgrammingProfile1Boost) ) {
            // Wait for one second for acknowledge and then check the acknowledge flags
            val myHandler = Handler()
            // Handler() binds to the current thread's Looper, so checkSuccessfulProgramming runs
            // on this same thread about 1000 ms after this call, once the sleeps above are already
            // over.
            myHandler.postDelayed(this::checkSuccessfulProgramming, 1000)
        } else {
            // nothing was programmed: enable interaction again
            checkAndSetParameterColors()
            // Reached only when no mode differed and the switch was off at the time of the click.
            // The buttons are restored immediately and no check is scheduled.
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isEnabled = true
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isClickable = true
            findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isEnabled = true
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isClickable = true
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isEnabled = true
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isClickable = true
            findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.buttonBack).isEnabled = true
            findViewById<Button>(R.id.buttonBack).isClickable = true
            findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
        }
    }

    /**
     * Runs once per programming run, one second after the last write. For each mode sent in this
     * run it commits the Shown values when the mode's acknowledge flag is set. It then reports
     * failure if any sent mode lacks an acknowledge, recolours the fields and re-enables the
     * buttons.
     */
    private fun checkSuccessfulProgramming() {
        // Profile1 Eco
        if ( (bWaitForProgrammingProfile1Eco) && (bAcknowledgeProfile1Eco) ) {
            // Profile1 Eco programmed
            currentProgrammedEp8Profile1AssistLevelEco = currentShownEp8Profile1AssistLevelEco
            // Committing makes Programmed equal Shown for Eco, which turns its fields black in the
            // recolouring at the end.
            currentProgrammedEp8Profile1MaxTorqueEco = currentShownEp8Profile1MaxTorqueEco
            currentProgrammedEp8Profile1StartLevelEco = currentShownEp8Profile1StartLevelEco
            // adapt received (=saved) values as well
            receivedEp8Profile1AssistLevelEcoValue = currentProgrammedEp8Profile1AssistLevelEco
            // The shared received values are updated too, and a later instance of this screen
            // builds its fields and pairs from them, so it starts from the newly programmed
            // values.
            receivedEp8Profile1MaxTorqueEcoValue = currentShownEp8Profile1MaxTorqueEco
            receivedEp8Profile1StartLevelEcoValue = currentShownEp8Profile1StartLevelEco
            // Locale.ENGLISH keeps plain ASCII digits regardless of the device locale; for
            // example, 3u becomes "3".
            receivedEp8Profile1AssistLevelEcoString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1AssistLevelEco.toInt())
            receivedEp8Profile1MaxTorqueEcoString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1MaxTorqueEco.toInt())
            receivedEp8Profile1StartLevelEcoString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1StartLevelEco.toInt())
            // show the programmed checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility = View.VISIBLE
            // set flag that some modification has been made
            bModificationsMade = true
            // Both modification flags are only ever set, never cleared, in this class.
            bModificationsWithBackupMessageMade = true
        }
        // Profile1 Trail
        if ( (bWaitForProgrammingProfile1Trail) && (bAcknowledgeProfile1Trail) ) {
            // Profile1 Trail programmed
            currentProgrammedEp8Profile1AssistLevelTrail = currentShownEp8Profile1AssistLevelTrail
            // Trail commit, following the same pattern as Eco.
            currentProgrammedEp8Profile1MaxTorqueTrail = currentShownEp8Profile1MaxTorqueTrail
            currentProgrammedEp8Profile1StartLevelTrail = currentShownEp8Profile1StartLevelTrail
            // adapt received (=saved) values as well
            receivedEp8Profile1AssistLevelTrailValue = currentProgrammedEp8Profile1AssistLevelTrail
            // Trail received values and strings are updated just as for Eco.
            receivedEp8Profile1MaxTorqueTrailValue = currentShownEp8Profile1MaxTorqueTrail
            receivedEp8Profile1StartLevelTrailValue = currentShownEp8Profile1StartLevelTrail
            receivedEp8Profile1AssistLevelTrailString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1AssistLevelTrail.toInt())
            receivedEp8Profile1MaxTorqueTrailString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1MaxTorqueTrail.toInt())
            receivedEp8Profile1StartLevelTrailString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1StartLevelTrail.toInt())
            // show the programmed checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility = View.VISIBLE
            // set flag that some modification has been made
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        // Profile1 Boost
        if ( (bWaitForProgrammingProfile1Boost) && (bAcknowledgeProfile1Boost) ) {
            // Profile1 Boost programmed
            currentProgrammedEp8Profile1AssistLevelBoost = currentShownEp8Profile1AssistLevelBoost
            // Boost commit, following the same pattern as Eco.
            currentProgrammedEp8Profile1MaxTorqueBoost = currentShownEp8Profile1MaxTorqueBoost
            currentProgrammedEp8Profile1StartLevelBoost = currentShownEp8Profile1StartLevelBoost
            // adapt received (=saved) values as well
            receivedEp8Profile1AssistLevelBoostValue = currentProgrammedEp8Profile1AssistLevelBoost
            // Boost received values and strings are updated just as for Eco.
            receivedEp8Profile1MaxTorqueBoostValue = currentShownEp8Profile1MaxTorqueBoost
            receivedEp8Profile1StartLevelBoostValue = currentShownEp8Profile1StartLevelBoost
            receivedEp8Profile1AssistLevelBoostString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1AssistLevelBoost.toInt())
            receivedEp8Profile1MaxTorqueBoostString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1MaxTorqueBoost.toInt())
            receivedEp8Profile1StartLevelBoostString = String.format(Locale.ENGLISH, "%d", currentShownEp8Profile1StartLevelBoost.toInt())
            // show the programmed checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility = View.VISIBLE
            // set flag that some modification has been made
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        // A sent mode without an acknowledge counts as a failure. This block runs after the
        // success blocks. So with Eco acknowledged and Trail not, the checkmark shown for Eco is
        // hidden again and the dialog appears, while Eco stays committed and Trail keeps its
        // differing colour.
        if ( ( (bWaitForProgrammingProfile1Eco) && (!bAcknowledgeProfile1Eco) ) ||
            ( (bWaitForProgrammingProfile1Trail) && (!bAcknowledgeProfile1Trail) ) ||
            ( (bWaitForProgrammingProfile1Boost) && (!bAcknowledgeProfile1Boost) ) )
        {
            // hide the programmed checkmark
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8Profile1Settings).visibility = View.GONE

            // show message box with info
            val alertDialog = AlertDialog.Builder(this).apply {
                // The positive button only closes the message; nothing is retried.
                setMessage(getString(R.string.ep8profile1settingsProgrammingNotSuccessful))
                setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->
                }
            }
            // isFinishing stops the dialog from being shown for an activity that is already
            // closing, which can happen because this runs from a delayed callback.
            if (!isFinishing) alertDialog.show()

        }
        // Recolours with the committed values: acknowledged modes turn black, unacknowledged ones
        // keep the alternate colour, and any remaining difference hides the checkmark.
        checkAndSetParameterColors()
        // enable interaction
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isEnabled = true
        // Restores the four buttons locked at the start of programParameterEp8Profile1Settings,
        // whether the run succeeded or not.
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParameterEp8Profile1Settings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isEnabled = true
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).isClickable = true
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8DefaultParameters).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isEnabled = true
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).isClickable = true
        findViewById<Button>(R.id.buttonEP8Profile1SelectEP8RsDefaultParameters).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)

    }
}
