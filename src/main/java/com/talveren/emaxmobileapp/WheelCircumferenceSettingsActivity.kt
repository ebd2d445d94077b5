/*
 * Lets the user view, edit and program a wheel circumference over BLE. The edit box is clamped to
 * 1300..3000 whenever its focus changes. The Program button sends a five-byte packet only when the
 * shown value differs from the last programmed one. One second later, checkSuccessfulProgramming
 * reads the package-level acknowledgement flag and either records the new value or shows an error
 * dialog. Both buttons stay disabled between the send and that check, so only one programming
 * attempt runs at a time.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import java.util.Locale

/**
 * Inclusive bounds used by the focus listener for clamping; the maximum, 3000 (0x0BB8), fits in
 * the two value bytes of the packet.
 */
const val minWheelCircumferenceValue: UInt = 1300u
const val maxWheelCircumferenceValue: UInt = 3000u

class WheelCircumferenceSettingsActivity : AppCompatActivity() {
    /**
     * Shown is the clamped value in the edit box and programmed is the value last confirmed by the
     * device; both start from receivedWheelCircumferenceValue, and any difference between them
     * drives the red text and a new send.
     */
    var currentShownWheelCircumference:UInt = receivedWheelCircumferenceValue
    var currentProgrammedWheelCircumference:UInt = receivedWheelCircumferenceValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wheel_circumference_settings)

        findViewById<TextView>(R.id.textViewMotorFirmwareWheelCircumferenceSettings).setText(receivedMotorFirmwareVersionString)

        findViewById<EditText>(R.id.editTextWheelCircumference).setText(receivedWheelCircumferenceValue.toString())

        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings).visibility = ImageView.GONE

        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Robin","WheelCircumferenceSettings Back pressed")
            super.onBackPressed()
        }

        // Clearing focus first fires the focus listener, so freshly typed text is clamped into
        // currentShownWheelCircumference before the comparison below.
        findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).setOnClickListener {
            Log.d("Robin","WheelCircumferenceSettings Program pressed")
            findViewById<EditText>(R.id.editTextWheelCircumference).clearFocus()
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings).visibility = ImageView.GONE
            // Buttons are greyed and disabled until this handler or checkSuccessfulProgramming
            // re-enables them.
            findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isEnabled = false
            findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isClickable = false
            findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonBack).isEnabled = false
            findViewById<Button>(R.id.buttonBack).isClickable = false
            findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())
            // Both flags are reset so an acknowledgement left over from an earlier attempt cannot
            // count as success for this one.
            bAcknowledgeWheelCircumference = false
            bWaitForProgrammingWheelCircumference = false
            if (currentProgrammedWheelCircumference != currentShownWheelCircumference) {
                bWaitForProgrammingWheelCircumference = true
                // The value is sent low byte first; for example 2100 = 0x0834 gives the bytes 0,
                // 0x35, 0, 0x34, 0x08.
                val txPackage = byteArrayOf(0, 0x35, 0, (currentShownWheelCircumference and 0xFFu).toByte(), (currentShownWheelCircumference shr 8).toByte())
                BLEConnectionManager.writeTo2AFE(txPackage)
            }
            // The result is checked after 1000 ms on this thread's looper; with nothing to send,
            // the buttons are restored at once.
            if (bWaitForProgrammingWheelCircumference) {
                Handler().postDelayed({checkSuccessfulProgramming()}, 1000)
            } else {
                checkAndSetParameterColors()
                findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isEnabled = true
                findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isClickable = true
                findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonBack).isEnabled = true
                findViewById<Button>(R.id.buttonBack).isClickable = true
                findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
            }
        }

        // This runs on both gaining and losing focus because hasFocus is ignored.
        findViewById<EditText>(R.id.editTextWheelCircumference).setOnFocusChangeListener { _, _ ->
            // clamp the entered value to the allowed range
            Log.d("Robin","WheelCircumferenceSettings focus changed")
            var tempEdit:Editable = findViewById<EditText>(R.id.editTextWheelCircumference).text
            var tempString:String = tempEdit.toString()
            var tempInt:UInt = minWheelCircumferenceValue
            // Empty text, a negative number or one beyond UInt range throws here, so the value
            // falls back to the minimum; "950" becomes 1300 and "4000" becomes 3000.
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextWheelCircumference).setText(minWheelCircumferenceValue.toString())
            }
            if (tempInt < minWheelCircumferenceValue) {
                findViewById<EditText>(R.id.editTextWheelCircumference).setText(minWheelCircumferenceValue.toString())
                tempInt = minWheelCircumferenceValue
            }
            if (tempInt > maxWheelCircumferenceValue) {
                findViewById<EditText>(R.id.editTextWheelCircumference).setText(maxWheelCircumferenceValue.toString())
                tempInt = maxWheelCircumferenceValue
            }
            currentShownWheelCircumference = tempInt
            checkAndSetParameterColors()
        }

        // Releasing Enter clears focus, which triggers the clamp; the key event is consumed only
        // in that case.
        findViewById<EditText>(R.id.editTextWheelCircumference).setOnKeyListener { v, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.action == KeyEvent.ACTION_UP)) {
                // Perform action on key press
                findViewById<EditText>(R.id.editTextWheelCircumference).clearFocus()
                true
            } else {
                false
            }
        }

    }
    /**
     * The text is red while the value is unsent or unconfirmed and black otherwise; the checkmark
     * is only hidden here and is shown solely in checkSuccessfulProgramming.
     */
    fun checkAndSetParameterColors() {
        var myColor:Int = Color.BLACK
        if (currentProgrammedWheelCircumference != currentShownWheelCircumference) {
            myColor = 0xFFFE0001.toInt()
        }
        findViewById<EditText>(R.id.editTextWheelCircumference).setTextColor(myColor)
        if (currentProgrammedWheelCircumference != currentShownWheelCircumference) {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings).visibility = ImageView.GONE
        }
    }
    /**
     * Success requires bAcknowledgeWheelCircumference to have become true during the delay; it
     * then updates the shared received value and string and sets both modification flags.
     */
    private fun checkSuccessfulProgramming() {
        if (bWaitForProgrammingWheelCircumference && bAcknowledgeWheelCircumference) {
            currentProgrammedWheelCircumference = currentShownWheelCircumference
            receivedWheelCircumferenceValue = currentProgrammedWheelCircumference
            // The English locale keeps the digits ASCII, so 2100 becomes "2100".
            receivedWheelCircumferenceString = String.format(Locale.ENGLISH, "%d", currentShownWheelCircumference.toInt())
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkWheelCircumferenceSettings).visibility = ImageView.VISIBLE
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        if (bWaitForProgrammingWheelCircumference && !bAcknowledgeWheelCircumference) {
            // The dialog is skipped if the activity is already finishing.
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.wheelcircumferencesettingsProgrammingNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->
                }
                .show()
        }
        // Both outcomes restore the colours and re-enable the buttons.
        checkAndSetParameterColors()
        findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isEnabled = true
        findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParameterWheelCircumferenceSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }
}
