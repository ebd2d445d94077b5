/*
 * Edits the maximum motor speed for the Eco, Trail and Boost modes, shown in whole units while the
 * motor keeps each one as four values in hundredths. The screen holds a programmed and a shown
 * value per mode. On Program, each mode's text is expanded into four derived hundredth values, and
 * only those that differ from the matching received globals are written. The writes run as a chain
 * of twelve steps driven by a file-level step counter and Handler delays, with a progress bar. The
 * last step checks every acknowledgement flag, updates the programmed values, warns on failure and
 * re-enables the buttons.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager

/**
 * Each mode has a default, a 25..60 range used by its focus handler, and the values 25 and 32 that
 * the two default buttons write into all three fields.
 */
const val defaultMaxMotorSpeedValueBoost: Int = 60
const val minMaxMotorSpeedValueBoost: Int = 25
const val maxMaxMotorSpeedValueBoost: Int = 60
const val defaultMaxMotorSpeedBoost25: Int = 25
const val defaultMaxMotorSpeedBoost32: Int = 32

/**
 * The Eco, Trail and Boost constant groups each carry the same 25..60 range. The focus handlers
 * read their own mode's constants, so one mode's limits can be changed without affecting the
 * others.
 */
const val defaultMaxMotorSpeedValueEco: Int = 35
const val minMaxMotorSpeedValueEco: Int = 25
const val maxMaxMotorSpeedValueEco: Int = 60
const val defaultMaxMotorSpeedTrail25: Int = 25
const val defaultMaxMotorSpeedTrail32: Int = 32

const val defaultMaxMotorSpeedValueTrail: Int = 45
const val minMaxMotorSpeedValueTrail: Int = 25
const val maxMaxMotorSpeedValueTrail: Int = 60
const val defaultMaxMotorSpeedEco25: Int = 25
const val defaultMaxMotorSpeedEco32: Int = 32

/**
 * Step index of the programming chain, 0..12. It lives at file level so each delayed call of
 * programSuccessiveMaxMotorSpeedParameters continues where the last one stopped. It must be reset
 * to 0 before the first call, which the Program handler does.
 */
var programSuccessiveMaxMotorSpeedParametersLoopCounter: Int = 0

class MotorMaxSpeedSettingsActivity : AppCompatActivity() {

    /**
     * The received speeds are hundredths, and integer division drops the remainder. Example: 2500
     * becomes 25 and 3199 becomes 31.
     */
    var currentProgrammedMaxMotorSpeedEco : Int = receivedSpeedEco4.div(100u).toInt()
    var currentProgrammedMaxMotorSpeedTrail : Int = receivedSpeedTrail4.div(100u).toInt()
    var currentProgrammedMaxMotorSpeedBoost : Int = receivedSpeedBoost4.div(100u).toInt()
    var currentShownMaxMotorSpeedEco : Int = receivedSpeedEco4.div(100u).toInt()         // default value when entering the activity : received value
    var currentShownMaxMotorSpeedTrail : Int = receivedSpeedTrail4.div(100u).toInt()
    var currentShownMaxMotorSpeedBoost : Int = receivedSpeedBoost4.div(100u).toInt()


    // shows in red every value that differs from the programmed one, and hides the check mark if any differs
    // there are 2 possible default values (25 or 32), so it's important to know what is effectively programmed in the controller
    fun checkAndSetParameterColors () {

        // set color according to programmed max speed for Eco
        if (currentProgrammedMaxMotorSpeedEco != currentShownMaxMotorSpeedEco) {        // then we display in a different color
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setTextColor(0xFFFE0001.toInt())    // red color because not yet programmed value
        } else {
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setTextColor(Color.BLACK)    // black color like all others
        }

        // set color according to programmed max speed for Trail
        if (currentProgrammedMaxMotorSpeedTrail != currentShownMaxMotorSpeedTrail) {        // then we display in a different color
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setTextColor(0xFFFE0001.toInt())    // red color because not yet programmed value
        } else {
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setTextColor(Color.BLACK)    // black color like all others
        }

        // set color according to programmed max speed for Boost
        if (currentProgrammedMaxMotorSpeedBoost != currentShownMaxMotorSpeedBoost) {
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setTextColor(Color.BLACK)
        }

        // This method only hides the check mark. programSuccessiveMaxMotorSpeedParameters shows it
        // after a full acknowledgement, and the next change hides it again here.
        if ((currentProgrammedMaxMotorSpeedEco != currentShownMaxMotorSpeedEco) ||
            (currentProgrammedMaxMotorSpeedTrail != currentShownMaxMotorSpeedTrail) ||
            (currentProgrammedMaxMotorSpeedBoost != currentShownMaxMotorSpeedBoost)
        ) {
            this.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility = View.GONE
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motor_max_speed_settings)

        this.findViewById<TextView>(R.id.textViewMotorFirmwareMotorMaxSpeedSettings).text = receivedMotorFirmwareVersionString

        // The fields show the same hundredths divided by 100 as the shown values, so nothing is
        // highlighted at first.
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText(receivedSpeedEco4.div(100u).toString())
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText(receivedSpeedTrail4.div(100u).toString())
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText(receivedSpeedBoost4.div(100u).toString())

        // The check mark starts hidden and appears only after a programming run in which every
        // flagged value was acknowledged.
        this.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility = View.GONE

        // keyboard ENTER removes the focus, which validates the value through the focus listeners below
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).clearFocus()
                true
            } else {
                false
            }
        }
        // Trail and Boost get the same Enter handling as Eco.
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).clearFocus()
                true
            } else {
                false
            }
        }
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).clearFocus()
                true
            } else {
                false
            }
        }

        // handling change of focus, to validate and capture the value
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setOnFocusChangeListener { _, _ ->
            Log.d("Henrik", "MaxMotorSpeedEcofocus changed")

            // if we have a problem with the value entered, we set the value as default 25
            var tempEdit :Editable = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).text
            var tempString :String = tempEdit.toString()
            // Fallback for a parse failure: the text and the value both become 25. A number too
            // large for Int also throws and lands here, while a negative number parses and is then
            // raised to 25 by the minimum check.
            var tempInt :Int = 25
            try {
                tempInt = tempString.toInt()
            } catch (e: NumberFormatException) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText("25")
            }

            // verify value is not less than 25
            if (tempInt < minMaxMotorSpeedValueEco) {     // if the entered value is below 25 than we set it to default 25
                // Example: 18 becomes 25 and 75 becomes 60. Both are written back so the text
                // matches the stored value, which matters because the Program handler reads the
                // text again.
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText(minMaxMotorSpeedValueEco.toString())
                tempInt = minMaxMotorSpeedValueEco
            }
            // verify value is not more than 60
            if (tempInt > maxMaxMotorSpeedValueEco) {     // if the entered value is above 60 than we set it to a 60 anyhow
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText(maxMaxMotorSpeedValueEco.toString())
                tempInt = maxMaxMotorSpeedValueEco
            }
            // The shown value is what checkAndSetParameterColors compares, while the Program
            // handler derives the written values from the text.
            currentShownMaxMotorSpeedEco = tempInt

            checkAndSetParameterColors()
        }
        // Trail repeats the Eco logic with its own constants, which have the same range.
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setOnFocusChangeListener { _, _ ->
            Log.d("Henrik", "MaxMotorSpeedTrailfocus changed")

            // if we have a problem with the value entered, we set the value as default 25
            var tempEdit :Editable = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text
            var tempString :String = tempEdit.toString()
            var tempInt :Int = 25
            try {
                tempInt = tempString.toInt()
            } catch (e: NumberFormatException) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText("25")
            }

            // verify value is not less than 25
            if (tempInt < minMaxMotorSpeedValueTrail) {     // if the entered value is below 25 than we set it to default 25
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText(minMaxMotorSpeedValueTrail.toString())
                tempInt = minMaxMotorSpeedValueTrail
            }
            // verify value is not more than 60
            if (tempInt > maxMaxMotorSpeedValueTrail) {     // if the entered value is above 60 than we set it to a 60 anyhow
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText(maxMaxMotorSpeedValueTrail.toString())
                tempInt = maxMaxMotorSpeedValueTrail
            }
            currentShownMaxMotorSpeedTrail = tempInt

            checkAndSetParameterColors()
        }
        // Boost repeats the Eco logic with its own constants, which have the same range.
        this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setOnFocusChangeListener { _, _ ->
            Log.d("Henrik", "MaxMotorSpeedBoostfocus changed")

            // if we have a problem with the value entered, we set the value as default 25
            var tempEdit :Editable = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text
            var tempString :String = tempEdit.toString()
            var tempInt :Int = 25
            try {
                tempInt = tempString.toInt()
            } catch (e: NumberFormatException) {
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText("25")
            }

            // verify value is not less than 25
            if (tempInt < minMaxMotorSpeedValueBoost) {     // if the entered value is below 25 than we set it to default 25
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText(minMaxMotorSpeedValueBoost.toString())
                tempInt = minMaxMotorSpeedValueBoost
            }
            // verify value is not more than 60
            if (tempInt > maxMaxMotorSpeedValueBoost) {     // if the entered value is above 60 than we set it to a 60 anyhow
                this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText(maxMaxMotorSpeedValueBoost.toString())
                tempInt = maxMaxMotorSpeedValueBoost
            }
            currentShownMaxMotorSpeedBoost = tempInt

            checkAndSetParameterColors()
        }


        // default button to 25
        this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).setOnClickListener {
            // The default buttons set the text and the shown value together, so the change is
            // recorded even for fields that never had focus.
            Log.d("Henrik", "MotorMaxSpeedSettings TwentyFive pressed")

            // we set the value in all three EditTexts
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText(defaultMaxMotorSpeedEco25.toString())
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText(defaultMaxMotorSpeedTrail25.toString())
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText(defaultMaxMotorSpeedBoost25.toString())

            // we set the currentShown values
            currentShownMaxMotorSpeedEco = defaultMaxMotorSpeedEco25
            currentShownMaxMotorSpeedTrail = defaultMaxMotorSpeedTrail25
            currentShownMaxMotorSpeedBoost = defaultMaxMotorSpeedBoost25

            // clearFocus runs a focus handler only for a field that had focus. That handler
            // re-parses the default text and stores the same value.
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).clearFocus()

            checkAndSetParameterColors()
        }

        // default button to 32
        this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).setOnClickListener {
            // Same as the 25 button, but all three modes become 32.
            Log.d("Henrik", "MotorMaxSpeedSettings ThirtyTwo pressed")

            // we set the value in all three EditTexts
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).setText(defaultMaxMotorSpeedEco32.toString())
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).setText(defaultMaxMotorSpeedTrail32.toString())
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).setText(defaultMaxMotorSpeedBoost32.toString())

            // we set the currentShown values
            currentShownMaxMotorSpeedEco = defaultMaxMotorSpeedEco32
            currentShownMaxMotorSpeedTrail = defaultMaxMotorSpeedTrail32
            currentShownMaxMotorSpeedBoost = defaultMaxMotorSpeedBoost32

            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).clearFocus()

            checkAndSetParameterColors()
        }


        // program selected parameters
        this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).setOnClickListener {
            Log.d("Henrik", "MaxMotorSpeedSettings Program pressed")
            // we remove focus from any EditText to make sure we have valid values
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).clearFocus()
            this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).clearFocus()
            // Recolours after the focus handlers have stored any pending entry.
            checkAndSetParameterColors()

            // we reset the various booleans

            bAcknowledgeEcoMaxSpeedParameter1 = false
            // The acknowledgement flags are cleared before any write, so only replies to this
            // round are counted in the final check.
            bAcknowledgeEcoMaxSpeedParameter2 = false
            bAcknowledgeEcoMaxSpeedParameter3 = false
            bAcknowledgeEcoMaxSpeedParameter4 = false
            bAcknowledgeTrailMaxSpeedParameter1 = false
            bAcknowledgeTrailMaxSpeedParameter2 = false
            bAcknowledgeTrailMaxSpeedParameter3 = false
            bAcknowledgeTrailMaxSpeedParameter4 = false
            bAcknowledgeBoostMaxSpeedParameter1 = false
            bAcknowledgeBoostMaxSpeedParameter2 = false
            bAcknowledgeBoostMaxSpeedParameter3 = false
            bAcknowledgeBoostMaxSpeedParameter4 = false


            // The ToProgram flags mark which of the twelve values differ from the motor's received
            // values; each flag drives one step of the chain.
            bToProgramEcoMaxSpeedParameter1 = false
            bToProgramEcoMaxSpeedParameter2 = false
            bToProgramEcoMaxSpeedParameter3 = false
            bToProgramEcoMaxSpeedParameter4 = false
            bToProgramTrailMaxSpeedParameter1 = false
            bToProgramTrailMaxSpeedParameter2 = false
            bToProgramTrailMaxSpeedParameter3 = false
            bToProgramTrailMaxSpeedParameter4 = false
            bToProgramBoostMaxSpeedParameter1 = false
            bToProgramBoostMaxSpeedParameter2 = false
            bToProgramBoostMaxSpeedParameter3 = false
            bToProgramBoostMaxSpeedParameter4 = false




            // we take each 4-bytes parameter in turn, we check if it's different from the received value, then we flag that change by setting a dedicated flag to true
            // only the flagged parameters are programmed

            // the 4 values to program for Eco, computed from the shown value
            toProgramSpeedEco1 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).text.toString().toUInt() + 2u) * 100u       // "+ 2" : two above the user set value
            // The four values are derived from the field text, which the focus handlers have just
            // validated, not from currentShown. Value 1 is the setting plus 2, values 2 and 3 are
            // the setting minus 5, and value 4 is the setting itself, all times 100. A first value
            // of 2700, which only a setting of 25 produces, is replaced by 2625. Example: 32 gives
            // 3400, 2700, 2700 and 3200; 25 gives 2625, 2000, 2000 and 2500.
            if (toProgramSpeedEco1 == 2700u) toProgramSpeedEco1 = 2625u
            // With the minimum setting of 25, this gives 2000, so the unsigned subtraction stays
            // positive.
            toProgramSpeedEco2 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            toProgramSpeedEco3 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            // Value 4 is the setting in hundredths, the same scale the field was read from in the
            // initializers.
            toProgramSpeedEco4 = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedEco).text.toString().toUInt() * 100u

            // the 4 values to program for Trail, computed from the shown value
            toProgramSpeedTrail1 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text.toString().toUInt() + 2u) * 100u       // "+ 2" : two above the user set value
            if (toProgramSpeedTrail1 == 2700u) toProgramSpeedTrail1 = 2625u
            toProgramSpeedTrail2 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            toProgramSpeedTrail3 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            toProgramSpeedTrail4 = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedTrail).text.toString().toUInt() * 100u

            // the 4 values to program for Boost, computed from the shown value
            toProgramSpeedBoost1 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text.toString().toUInt() + 2u) * 100u       // "+ 2" : two above the user set value
            if (toProgramSpeedBoost1 == 2700u) toProgramSpeedBoost1 = 2625u
            toProgramSpeedBoost2 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            toProgramSpeedBoost3 = (this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text.toString().toUInt() - 5u) * 100u       // "- 5" : five below the user set value
            toProgramSpeedBoost4 = this.findViewById<EditText>(R.id.editTextMaxMotorSpeedBoost).text.toString().toUInt() * 100u



            // Each value is compared with its own received global, so only the individual
            // parameters that differ are written, even within one mode. Example: moving Eco from
            // 25 to 32 flags all four Eco values.
            if (toProgramSpeedEco1 != receivedSpeedEco1) {
                bToProgramEcoMaxSpeedParameter1 = true
            }
            if (toProgramSpeedEco2 != receivedSpeedEco2) {
                bToProgramEcoMaxSpeedParameter2 = true
            }
            if (toProgramSpeedEco3 != receivedSpeedEco3) {
                bToProgramEcoMaxSpeedParameter3 = true
            }
            if (toProgramSpeedEco4 != receivedSpeedEco4) {
                bToProgramEcoMaxSpeedParameter4 = true
            }
            if (toProgramSpeedTrail1 != receivedSpeedTrail1) {
                bToProgramTrailMaxSpeedParameter1 = true
            }
            if (toProgramSpeedTrail2 != receivedSpeedTrail2) {
                bToProgramTrailMaxSpeedParameter2 = true
            }
            if (toProgramSpeedTrail3 != receivedSpeedTrail3) {
                bToProgramTrailMaxSpeedParameter3 = true
            }
            if (toProgramSpeedTrail4 != receivedSpeedTrail4) {
                bToProgramTrailMaxSpeedParameter4 = true
            }
            if (toProgramSpeedBoost1 != receivedSpeedBoost1) {
                bToProgramBoostMaxSpeedParameter1 = true
            }
            if (toProgramSpeedBoost2 != receivedSpeedBoost2) {
                bToProgramBoostMaxSpeedParameter2 = true
            }
            if (toProgramSpeedBoost3 != receivedSpeedBoost3) {
                bToProgramBoostMaxSpeedParameter3 = true
            }
            if (toProgramSpeedBoost4 != receivedSpeedBoost4) {
                bToProgramBoostMaxSpeedParameter4 = true
            }

            // If nothing differs, the handler ends here: nothing is written, the buttons stay
            // enabled and the check mark is left as it is.
            if (bToProgramEcoMaxSpeedParameter1 || bToProgramEcoMaxSpeedParameter2 || bToProgramEcoMaxSpeedParameter3 || bToProgramEcoMaxSpeedParameter4 ||
                bToProgramTrailMaxSpeedParameter1 || bToProgramTrailMaxSpeedParameter2 || bToProgramTrailMaxSpeedParameter3 || bToProgramTrailMaxSpeedParameter4 ||
                bToProgramBoostMaxSpeedParameter1 || bToProgramBoostMaxSpeedParameter2 || bToProgramBoostMaxSpeedParameter3 || bToProgramBoostMaxSpeedParameter4)
            {

                // Every button, including Back, is disabled for the whole chain, which can take up
                // to twelve steps.
                this.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility = View.GONE

                // the buttons are disabled while programming
                this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).isEnabled = false
                this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).isClickable = false
                this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).setTextColor(0xFE7F7F80.toInt())    // grayed
                this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).isEnabled = false
                this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).isClickable = false
                this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).setTextColor(0xFE7F7F80.toInt())    // grayed
                this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).isEnabled = false
                this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).isClickable = false
                this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).setTextColor(0xFE7F7F80.toInt())    // grayed
                this.findViewById<Button>(R.id.buttonBack).isEnabled = false
                this.findViewById<Button>(R.id.buttonBack).isClickable = false
                this.findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())    // grayed

                // start programming parameters, successively, through loops
                programSuccessiveMaxMotorSpeedParametersLoopCounter = 0
                // The counter must be 0 before this first call. The chain then re-posts itself
                // until step 12.
                programSuccessiveMaxMotorSpeedParameters()
            }
        }




        // Back button
        this.findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Henrik", "MotorMaxSpeedSettings Back pressed")

            // Leaving writes nothing, and edits that were not programmed are lost with the
            // activity.
            super.onBackPressed()
        }

    }


    // function that will successively program each needed parameter, only if needed
    // each of the 12 steps is followed by a delay : 3000 ms after a write, 10 ms when nothing was written
    private fun programSuccessiveMaxMotorSpeedParameters() {
        Log.d("Henrik", "MotoMaxSpeedSettings programSuccessiveMaxMotorSpeedParameters ${programSuccessiveMaxMotorSpeedParametersLoopCounter}")
        // bDelay stays true for steps 0 to 11 and turns false at step 12, which ends the chain.
        var bDelay :Boolean = true
        // The 10 ms delay applies to a step whose value needs no write, so unflagged parameters
        // are passed over almost at once.
        var delayMillis = 10
        // Steps 0 to 3 handle Eco parameters 1 to 4, steps 4 to 7 Trail, and steps 8 to 11 Boost.
        when (programSuccessiveMaxMotorSpeedParametersLoopCounter) {
            // Each block carries the mode in its fourth byte (1 Eco, 2 Trail, 3 Boost) and the
            // parameter index 0 to 3 in its fifth, then the value low byte first, then a fixed
            // per-parameter byte and zeros. Example: an Eco value of 3400 (0x0D48) is sent as
            // 0x48, 0x0D.
            0 -> {
                if (bToProgramEcoMaxSpeedParameter1) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x01.toByte(), 0x00.toByte(),
                        (toProgramSpeedEco1 and 0xFFu).toByte(), (toProgramSpeedEco1 shr 8).toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            // Parameter 2 of Eco; parameters 2 and 3 carry the same derived value but are written
            // as separate steps.
            1 -> {
                if (bToProgramEcoMaxSpeedParameter2) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x01.toByte(), 0x01.toByte(),
                        (toProgramSpeedEco2 and 0xFFu).toByte(), (toProgramSpeedEco2 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            2 -> {
                if (bToProgramEcoMaxSpeedParameter3) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x01.toByte(), 0x02.toByte(),
                        (toProgramSpeedEco3 and 0xFFu).toByte(), (toProgramSpeedEco3 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            3 -> {
                if (bToProgramEcoMaxSpeedParameter4) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x01.toByte(), 0x03.toByte(),
                        (toProgramSpeedEco4 and 0xFFu).toByte(), (toProgramSpeedEco4 shr 8).toByte(), 0x46.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            // Trail blocks use 2 as the mode byte and follow the same layout.
            4 -> {
                if (bToProgramTrailMaxSpeedParameter1) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x02.toByte(), 0x00.toByte(),
                        (toProgramSpeedTrail1 and 0xFFu).toByte(), (toProgramSpeedTrail1 shr 8).toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            5 -> {
                if (bToProgramTrailMaxSpeedParameter2) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x02.toByte(), 0x01.toByte(),
                        (toProgramSpeedTrail2 and 0xFFu).toByte(), (toProgramSpeedTrail2 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            6 -> {
                if (bToProgramTrailMaxSpeedParameter3) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x02.toByte(), 0x02.toByte(),
                        (toProgramSpeedTrail3 and 0xFFu).toByte(), (toProgramSpeedTrail3 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            7 -> {
                if (bToProgramTrailMaxSpeedParameter4) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x02.toByte(), 0x03.toByte(),
                        (toProgramSpeedTrail4 and 0xFFu).toByte(), (toProgramSpeedTrail4 shr 8).toByte(), 0x46.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            // Boost blocks use 3 as the mode byte and follow the same layout.
            8 -> {
                if (bToProgramBoostMaxSpeedParameter1) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x03.toByte(), 0x00.toByte(),
                        (toProgramSpeedBoost1 and 0xFFu).toByte(), (toProgramSpeedBoost1 shr 8).toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            9 -> {
                if (bToProgramBoostMaxSpeedParameter2) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x03.toByte(), 0x01.toByte(),
                        (toProgramSpeedBoost2 and 0xFFu).toByte(), (toProgramSpeedBoost2 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            10 -> {
                if (bToProgramBoostMaxSpeedParameter3) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x03.toByte(), 0x02.toByte(),
                        (toProgramSpeedBoost3 and 0xFFu).toByte(), (toProgramSpeedBoost3 shr 8).toByte(), 0x64.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            11 -> {
                if (bToProgramBoostMaxSpeedParameter4) {
                    delayMillis = 3000
                    val commandByteArrayToProgram = byteArrayOf(0x00.toByte(),0x16.toByte(),0x90.toByte(),0x03.toByte(), 0x03.toByte(),
                        (toProgramSpeedBoost4 and 0xFFu).toByte(), (toProgramSpeedBoost4 shr 8).toByte(), 0x10.toByte(), 0x00.toByte(), 0x00.toByte())
                    BLEConnectionManager.writeTo2AFE(commandByteArrayToProgram)
                }
            }
            else -> bDelay = false

        }

        // update the ProgressBar progress
        var progressValue: Int = (programSuccessiveMaxMotorSpeedParametersLoopCounter.times(100)).div(12)
        // Progress is step × 100 / 12 in integer arithmetic, taken before the counter advances.
        // Step 0 shows 0%, step 6 shows 50%, step 11 shows 91%, and the final pass at step 12
        // shows 100%.
        this.findViewById<ProgressBar>(R.id.progressBarMotorMaxSpeedSettings).progress = progressValue
        this.findViewById<TextView>(R.id.textViewProgressBarMotorMaxSpeedSettingsPercentage).setText("${progressValue}%")

        // The counter advances after the progress update, so the next call handles the next step.
        programSuccessiveMaxMotorSpeedParametersLoopCounter++
        if (bDelay) {
            // Each step is posted to the current thread's looper, so the UI stays responsive
            // between writes. With all twelve values changed, the chain takes about 36 seconds.
            Handler().postDelayed({
                programSuccessiveMaxMotorSpeedParameters()
            }, delayMillis.toLong())
        } else {
            // last thing to do is verify all parameters have been acknowledged, else warn user
            if ((!(bToProgramEcoMaxSpeedParameter1) || (bToProgramEcoMaxSpeedParameter1 && bAcknowledgeEcoMaxSpeedParameter1)) &&
                (!(bToProgramEcoMaxSpeedParameter2) || (bToProgramEcoMaxSpeedParameter2 && bAcknowledgeEcoMaxSpeedParameter2)) &&
                (!(bToProgramEcoMaxSpeedParameter3) || (bToProgramEcoMaxSpeedParameter3 && bAcknowledgeEcoMaxSpeedParameter3)) &&
                (!(bToProgramEcoMaxSpeedParameter4) || (bToProgramEcoMaxSpeedParameter4 && bAcknowledgeEcoMaxSpeedParameter4)) &&

                (!(bToProgramTrailMaxSpeedParameter1) || (bToProgramTrailMaxSpeedParameter1 && bAcknowledgeTrailMaxSpeedParameter1)) &&
                (!(bToProgramTrailMaxSpeedParameter2) || (bToProgramTrailMaxSpeedParameter2 && bAcknowledgeTrailMaxSpeedParameter2)) &&
                (!(bToProgramTrailMaxSpeedParameter3) || (bToProgramTrailMaxSpeedParameter3 && bAcknowledgeTrailMaxSpeedParameter3)) &&
                (!(bToProgramTrailMaxSpeedParameter4) || (bToProgramTrailMaxSpeedParameter4 && bAcknowledgeTrailMaxSpeedParameter4)) &&

                (!(bToProgramBoostMaxSpeedParameter1) || (bToProgramBoostMaxSpeedParameter1 && bAcknowledgeBoostMaxSpeedParameter1)) &&
                (!(bToProgramBoostMaxSpeedParameter2) || (bToProgramBoostMaxSpeedParameter2 && bAcknowledgeBoostMaxSpeedParameter2)) &&
                (!(bToProgramBoostMaxSpeedParameter3) || (bToProgramBoostMaxSpeedParameter3 && bAcknowledgeBoostMaxSpeedParameter3)) &&
                (!(bToProgramBoostMaxSpeedParameter4) || (bToProgramBoostMaxSpeedParameter4 && bAcknowledgeBoostMaxSpeedParameter4))
            ) {
                // if all programmed Ack then we set green tick sign
                this.findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorMaxSpeedSettings).visibility = View.VISIBLE
                // Every flagged value was acknowledged, so the shown speeds become the programmed
                // ones and the recolour below turns all fields black.
                bModificationsMade = true

                // we set the current programmed values to the new values
                currentProgrammedMaxMotorSpeedEco = currentShownMaxMotorSpeedEco
                // Unflagged values count as confirmed, so a mode whose values all matched the
                // motor is also copied.
                currentProgrammedMaxMotorSpeedTrail = currentShownMaxMotorSpeedTrail
                currentProgrammedMaxMotorSpeedBoost = currentShownMaxMotorSpeedBoost


            } else {
                // On partial failure, a mode's programmed value is updated only when all four of
                // its flagged parameters were acknowledged. A fully confirmed mode then turns
                // black while the others stay highlighted.
                if ((!(bToProgramEcoMaxSpeedParameter1) || (bToProgramEcoMaxSpeedParameter1 && bAcknowledgeEcoMaxSpeedParameter1)) &&
                    (!(bToProgramEcoMaxSpeedParameter2) || (bToProgramEcoMaxSpeedParameter2 && bAcknowledgeEcoMaxSpeedParameter2)) &&
                    (!(bToProgramEcoMaxSpeedParameter3) || (bToProgramEcoMaxSpeedParameter3 && bAcknowledgeEcoMaxSpeedParameter3)) &&
                    (!(bToProgramEcoMaxSpeedParameter4) || (bToProgramEcoMaxSpeedParameter4 && bAcknowledgeEcoMaxSpeedParameter4))
                ){
                    currentProgrammedMaxMotorSpeedEco = currentShownMaxMotorSpeedEco
                }
                if ((!(bToProgramTrailMaxSpeedParameter1) || (bToProgramTrailMaxSpeedParameter1 && bAcknowledgeTrailMaxSpeedParameter1)) &&
                    (!(bToProgramTrailMaxSpeedParameter2) || (bToProgramTrailMaxSpeedParameter2 && bAcknowledgeTrailMaxSpeedParameter2)) &&
                    (!(bToProgramTrailMaxSpeedParameter3) || (bToProgramTrailMaxSpeedParameter3 && bAcknowledgeTrailMaxSpeedParameter3)) &&
                    (!(bToProgramTrailMaxSpeedParameter4) || (bToProgramTrailMaxSpeedParameter4 && bAcknowledgeTrailMaxSpeedParameter4))
                ) {
                    currentProgrammedMaxMotorSpeedTrail = currentShownMaxMotorSpeedTrail
                }
                if ((!(bToProgramBoostMaxSpeedParameter1) || (bToProgramBoostMaxSpeedParameter1 && bAcknowledgeBoostMaxSpeedParameter1)) &&
                    (!(bToProgramBoostMaxSpeedParameter2) || (bToProgramBoostMaxSpeedParameter2 && bAcknowledgeBoostMaxSpeedParameter2)) &&
                    (!(bToProgramBoostMaxSpeedParameter3) || (bToProgramBoostMaxSpeedParameter3 && bAcknowledgeBoostMaxSpeedParameter3)) &&
                    (!(bToProgramBoostMaxSpeedParameter4) || (bToProgramBoostMaxSpeedParameter4 && bAcknowledgeBoostMaxSpeedParameter4))
                ){
                    currentProgrammedMaxMotorSpeedBoost = currentShownMaxMotorSpeedBoost
                }
                // warn user
                this.let {
                    // One warning covers every failed parameter, and it is skipped while the
                    // activity is finishing.
                    if (!isFinishing) AlertDialog.Builder(it)
                        .setMessage(getString(R.string.maxspeedmessage))
                        .setPositiveButton(getString(R.string.maxspeedmessage_ok)) { _, _ ->
                        }
                        .show()
                }
            }

            // Runs after success and failure alike, followed by re-enabling all four buttons.
            checkAndSetParameterColors()

            this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).isEnabled = true
            this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).isClickable = true
            this.findViewById<Button>(R.id.buttonSelectDefaultTwentyFive).setTextColor(Color.WHITE)    // white
            this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).isEnabled = true
            this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).isClickable = true
            this.findViewById<Button>(R.id.buttonSelectDefaultThirtyTwo).setTextColor(Color.WHITE)    // white
            this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).isEnabled = true
            this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).isClickable = true
            this.findViewById<Button>(R.id.buttonProgramParametersMotorMaxSpeedSettings).setTextColor(Color.WHITE)    // white
            this.findViewById<Button>(R.id.buttonBack).isEnabled = true
            this.findViewById<Button>(R.id.buttonBack).isClickable = true
            this.findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)    // white
        }
    }


}
