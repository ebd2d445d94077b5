/*
 * Lets the user edit a reduced max speed and writes it to the motor controller over BLE when it
 * differs from the last programmed value. Two fields hold the shown value and the programmed
 * value. The edit box's focus listener clamps the typed text and updates the shown value, and
 * checkAndSetParameterColors turns the text red whenever the two values differ. The program button
 * first clears focus so the typed text is committed, then disables both buttons, resets the
 * acknowledge flags and sends the packet. One second later checkSuccessfulProgramming reads the
 * flags, commits the value or shows a failure dialog, and re-enables the buttons.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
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

class ReducedMaxSpeedSettingsActivity : AppCompatActivity() {

    /**
     * Value in the edit box after clamping, which may not be programmed yet; it starts from the
     * last received value.
     */
    var currentShownReducedMaxSpeed = receivedReducedMaxSpeedValue
    /**
     * Value last confirmed by the controller; a difference from the shown value is what triggers a
     * write and the red text.
     */
    var currentProgrammedReducedMaxSpeed = receivedReducedMaxSpeedValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reduced_max_speed_settings)

        // Initialise the reduced max speed settings view
        findViewById<TextView>(R.id.textViewMotorFirmwareReducedMaxSpeedSettings).text = receivedMotorFirmwareVersionString
        // Both fields start equal to this value, so nothing is pending when the screen opens.
        findViewById<EditText>(R.id.editTextReducedMaxSpeed).setText(receivedReducedMaxSpeedValue.toString())

        // Initialise hidden check marks (right side) for programmed values
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings).visibility = View.GONE

        // Button : back
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Alex", "ReducedMaxSpeedSettings Back pressed")
            super.onBackPressed()
        }

        // Button : program
        findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).setOnClickListener {
            Log.d("Alex", "ReducedMaxSpeedSettings Program pressed")

            // End possible input in the text field
            findViewById<EditText>(R.id.editTextReducedMaxSpeed).clearFocus()

            // Set hidden check marks (right side) for programmed values invisible
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings).visibility = View.GONE

            // Disable button : program
            findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isEnabled = false
            findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isClickable = false
            // Both buttons stay disabled until the result is handled, so a second write cannot
            // start and the screen cannot be left mid-write.
            findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).setTextColor(0xFE_7F_7F_80.toInt())
            // Disable button : back
            findViewById<Button>(R.id.buttonBack).isEnabled = false
            findViewById<Button>(R.id.buttonBack).isClickable = false
            findViewById<Button>(R.id.buttonBack).setTextColor(0xFE_7F_7F_80.toInt())

            // Resetting the flags here means only acknowledgements that arrive after this press
            // count. If nothing is sent, bWaitForProgrammingReducedMaxSpeed stays false and no
            // check is scheduled.
            bAcknowledgeReducedMaxSpeed = false
            bAcknowledgeReducedMaxSpeedEP801EP6First = false
            bAcknowledgeReducedMaxSpeedEP801EP6Second = false
            bWaitForProgrammingReducedMaxSpeed = false

            when {
                // If parameter has changed send it to the motor controller
                currentProgrammedReducedMaxSpeed != currentShownReducedMaxSpeed -> {
                    bWaitForProgrammingReducedMaxSpeed = true
                    // P801 and P600 controllers get two packets that differ only in byte 5 (0,
                    // then 1). Other series get one packet with 0xFF in bytes 5 and 6.
                    if (bIsP801motorSeries || bIsP600motorSeries) {
                        // Reduced max speed (P801, P600): the value is sent twice, first with 0x0 and then with 0x1 in byte 5
                        var txPackage = byteArrayOf(0x0, 0x16, 0xB0.toByte(), (currentShownReducedMaxSpeed * 100u and 0x00_FFu).toByte(), (((currentShownReducedMaxSpeed * 100u) shr 8) and 0x00_FFu).toByte(), 0x0, -1)
                        BLEConnectionManager.writeTo2AFE(txPackage)
                        // This pause blocks the main thread for 500 ms between the two writes, so
                        // the screen does not redraw until it ends.
                        Thread.sleep(500)
                        txPackage = byteArrayOf(0x0, 0x16, 0xB0.toByte(), (currentShownReducedMaxSpeed * 100u and 0x00_FFu).toByte(), (((currentShownReducedMaxSpeed * 100u) shr 8) and 0x00_FFu).toByte(), 0x1, -1)
                        BLEConnectionManager.writeTo2AFE(txPackage)
                    }
                    else {
                        // If parameter has changed send new value to motor controller
                        BLEConnectionManager.writeTo2AFE(byteArrayOf(0x0, 0x16, 0xB0.toByte(), (currentShownReducedMaxSpeed * 100u and 0x00_FFu).toByte(), (((currentShownReducedMaxSpeed * 100u) shr 8) and 0x00_FFu).toByte(), -1, -1))
                    }
                }
            }
            if (bWaitForProgrammingReducedMaxSpeed) {
                // Check the motor controller's response only when all data has been sent
                Handler().postDelayed({
                    checkSuccessfulProgramming()
                }, 1000)
            }
            else {
                // Nothing was sent, so the colours are refreshed and both buttons are re-enabled
                // at once.
                checkAndSetParameterColors()
                // Enable button : program
                findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isEnabled = true
                findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isClickable = true
                findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).setTextColor(Color.WHITE)
                // Enable button : back
                findViewById<Button>(R.id.buttonBack).isEnabled = true
                findViewById<Button>(R.id.buttonBack).isClickable = true
                findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
            }
        }

        // EditText : reduced max speed

        // Focus changed effects
        findViewById<EditText>(R.id.editTextReducedMaxSpeed).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "reduced max speed focus changed")
            // This runs on both focus gain and focus loss, because hasFocus is not checked. Text
            // that is not an unsigned number (empty, a minus sign, or too large) resets the field
            // to the minimum, and tempInt keeps the minimum.
            val tempEdit = findViewById<EditText>(R.id.editTextReducedMaxSpeed).text
            val tempString = tempEdit.toString()
            var tempInt = minReducedMaxSpeedValue.toUInt()
            try {
                tempInt = tempString.toUInt()
            }
            catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextReducedMaxSpeed).setText(minReducedMaxSpeedValue.toString())
            }
            // Check for valid values
            if (tempInt < minReducedMaxSpeedValue.toUInt()) {
                // Out-of-range input is clamped and the field text is rewritten to match. For
                // example, 5 becomes 10 and 120 becomes 90.
                findViewById<EditText>(R.id.editTextReducedMaxSpeed).setText(minReducedMaxSpeedValue.toString())
                tempInt = minReducedMaxSpeedValue.toUInt()
            }
            if (tempInt > maxReducedMaxSpeedValue.toUInt()) {
                findViewById<EditText>(R.id.editTextReducedMaxSpeed).setText(maxReducedMaxSpeedValue.toString())
                tempInt = maxReducedMaxSpeedValue.toUInt()
            }
            // After clamping, the stored value always lies between 10 and 90.
            currentShownReducedMaxSpeed = tempInt
            checkAndSetParameterColors()
        }
        // Enter key effects
        findViewById<EditText>(R.id.editTextReducedMaxSpeed).setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Releasing Enter ends editing by clearing focus, which runs the focus listener's
                // clamping.
                findViewById<EditText>(R.id.editTextReducedMaxSpeed).clearFocus()
                // If the event was handled return true else false
                return@OnKeyListener true
            }
            else {
                // Other keys are not consumed, so normal typing still reaches the field.
                return@OnKeyListener false
            }
        })
    }

    /**
     * The text is red while the shown value differs from the programmed value and black otherwise.
     * The check mark is only ever hidden here; only checkSuccessfulProgramming shows it.
     */
    fun checkAndSetParameterColors() {
        when {
            // Set text color: red for parameter changes
            currentProgrammedReducedMaxSpeed != currentShownReducedMaxSpeed -> findViewById<EditText>(R.id.editTextReducedMaxSpeed).setTextColor(0xFF_FE_00_01.toInt())
            else -> findViewById<EditText>(R.id.editTextReducedMaxSpeed).setTextColor(Color.BLACK)
        }
        when {
            // Hide check marks (right side) for programmed values when the parameter has changed
            currentProgrammedReducedMaxSpeed != currentShownReducedMaxSpeed -> findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings).visibility = View.GONE
        }
    }

    /**
     * A write succeeds only when bAcknowledgeReducedMaxSpeed is set. In that case the value is
     * copied into the programmed field and the shared received value and string, and the check
     * mark and modification flags are set.
     */
    private fun checkSuccessfulProgramming() {
        if (bWaitForProgrammingReducedMaxSpeed && bAcknowledgeReducedMaxSpeed) {
            currentProgrammedReducedMaxSpeed = currentShownReducedMaxSpeed
            receivedReducedMaxSpeedValue = currentProgrammedReducedMaxSpeed
            receivedReducedMaxSpeedString = String.format(Locale.ENGLISH, "%d", currentShownReducedMaxSpeed.toInt())
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkReducedMaxSpeedSettings).visibility = View.VISIBLE
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        when {
            // Other series show the failure dialog whenever the plain acknowledgement is missing
            // after a write.
            !bIsP801motorSeries && !bIsP600motorSeries -> {
                if (bWaitForProgrammingReducedMaxSpeed && !bAcknowledgeReducedMaxSpeed) {
                    // The dialog is skipped if the activity is already closing.
                    if (!isFinishing) AlertDialog.Builder(this)
                            .setMessage(getString(R.string.reducedmaxspeedsettingsProgrammingNotSuccessful))
                            .setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->
                            }.show()
                }
            } else -> {
                // Special treatment for P801 and P600 motor controllers
                if (bWaitForProgrammingReducedMaxSpeed && !bAcknowledgeReducedMaxSpeed && !bAcknowledgeReducedMaxSpeedEP801EP6First && !bAcknowledgeReducedMaxSpeedEP801EP6Second) {
                    // For P801 and P600, either EP801EP6 flag alone suppresses the dialog. The
                    // value is still not committed, because the success branch above needs
                    // bAcknowledgeReducedMaxSpeed.
                    if (!isFinishing) AlertDialog.Builder(this)
                            .setMessage(getString(R.string.reducedmaxspeedsettingsProgrammingNotSuccessful))
                            .setPositiveButton(getString(R.string.modifications_ok)) { _, _ ->
                            }.show()
                }
            }
        }
        // After a successful commit the two values are equal, so this turns the text black.
        checkAndSetParameterColors()
        // Enable button : program
        findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isEnabled = true
        findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParameterReducedMaxSpeedSettings).setTextColor(Color.WHITE)
        // Enable button : back
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }

}
