/*
 * Edits the assist ratio, maximum torque and maximum peak power for the Eco, Trail and Boost
 * modes. Each of the nine values has a programmed and a shown copy read from the global received
 * values. The focus handlers parse and clamp with limits that depend on bIs80X0motorSeries, the
 * received firmware value and bOvertemperature, and checkAndSetParameterColors highlights
 * differences. Program sends one block per changed mode with all three values of that mode, then
 * one closing block. checkSuccessfulProgramming runs 1000 ms later to apply the acknowledged
 * modes, report failures and re-enable the buttons.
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

/**
 * Assist-ratio limits. Every field has a minimum of 10, and the focus handlers choose the maximum
 * from these constants according to the motor series and firmware value.
 */
const val minAssistRatioValue: Int = 10
const val maxAssistRatioValueDUE7000: Int = 250
const val maxAssistRatioValueDUE80x0: Int = 500
const val maxAssistRatioValueDUE80x0Reduced: Int = 300

/**
 * Torque limits. 75 applies only when the torque handlers' combined firmware and bOvertemperature
 * condition holds; otherwise 70 or 60 applies.
 */
const val minMaxTorqueValue: Int = 10
const val maxMaxTorqueValueDUE7000: Int = 60
const val maxMaxTorqueValueDUE80x0: Int = 75
const val maxMaxTorqueValueDUE80x0Reduced: Int = 70

/**
 * Peak-power limits, chosen by the same condition as torque.
 */
const val minMaxPeakPowerValue: Int = 10
const val maxMaxPeakPowerValueDUE7000: Int = 500
const val maxMaxPeakPowerValueDUE80x0: Int = 550
const val maxMaxPeakPowerValueDUE80x0Reduced: Int = 500

/**
 * Defaults written by the default button: the DUE80x0 set when bIs80X0motorSeries is set, and the
 * DUE7000 set otherwise.
 */
const val defaultAssistRatioEcoDUE7000: Int = 57
const val defaultMaxTorqueEcoDUE7000: Int = 30
const val defaultMaxPeakPowerEcoDUE7000: Int = 500
 
const val defaultAssistRatioEcoDUE80x0: Int = 60
const val defaultMaxTorqueEcoDUE80x0: Int = 30
const val defaultMaxPeakPowerEcoDUE80x0: Int = 500
 
const val defaultAssistRatioTrailDUE7000: Int = 76
const val defaultMaxTorqueTrailDUE7000: Int = 60
const val defaultMaxPeakPowerTrailDUE7000: Int = 500
 
const val defaultAssistRatioTrailDUE80x0: Int = 90
const val defaultMaxTorqueTrailDUE80x0: Int = 70
const val defaultMaxPeakPowerTrailDUE80x0: Int = 500
 
const val defaultAssistRatioBoostDUE7000: Int = 238
const val defaultMaxTorqueBoostDUE7000: Int = 60
const val defaultMaxPeakPowerBoostDUE7000: Int = 500
 
const val defaultAssistRatioBoostDUE80x0: Int = 200
const val defaultMaxTorqueBoostDUE80x0: Int = 70
const val defaultMaxPeakPowerBoostDUE80x0: Int = 500

class MotorPerformanceSettingsActivity : AppCompatActivity() {
    /**
     * The programmed copies change only in checkSuccessfulProgramming after an acknowledgement.
     * Both copies start from the received globals when the activity object is built, so nothing is
     * highlighted at first.
     */
    var currentProgrammedAssistRatioEco = receivedRatioEcoValue
    var currentProgrammedAssistRatioTrail = receivedRatioTrailValue
    var currentProgrammedAssistRatioBoost = receivedRatioBoostValue
    var currentProgrammedMaxTorqueEco = receivedTorqueEcoValue
    var currentProgrammedMaxTorqueTrail = receivedTorqueTrailValue
    var currentProgrammedMaxTorqueBoost = receivedTorqueBoostValue
    var currentProgrammedMaxPeakPowerEco = receivedPowerEcoValue
    var currentProgrammedMaxPeakPowerTrail = receivedPowerTrailValue
    var currentProgrammedMaxPeakPowerBoost = receivedPowerBoostValue

    /**
     * The shown copies change on every validated entry and on the default button. Program compares
     * them with the programmed copies one mode at a time.
     */
    var currentShownAssistRatioEco = receivedRatioEcoValue
    var currentShownAssistRatioTrail = receivedRatioTrailValue
    var currentShownAssistRatioBoost = receivedRatioBoostValue
    var currentShownMaxTorqueEco = receivedTorqueEcoValue
    var currentShownMaxTorqueTrail = receivedTorqueTrailValue
    var currentShownMaxTorqueBoost = receivedTorqueBoostValue
    var currentShownMaxPeakPowerEco = receivedPowerEcoValue
    var currentShownMaxPeakPowerTrail = receivedPowerTrailValue
    var currentShownMaxPeakPowerBoost = receivedPowerBoostValue

    /**
     * Each of the nine fields is coloured separately. Any difference hides the check mark, and
     * only checkSuccessfulProgramming shows it.
     */
    fun checkAndSetParameterColors() {
        if (currentProgrammedAssistRatioEco !=  currentShownAssistRatioEco) {
            findViewById<EditText>(R.id.editTextAssistRatioEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextAssistRatioEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedAssistRatioTrail !=  currentShownAssistRatioTrail) {
            findViewById<EditText>(R.id.editTextAssistRatioTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextAssistRatioTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedAssistRatioBoost !=  currentShownAssistRatioBoost) {
            findViewById<EditText>(R.id.editTextAssistRatioBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextAssistRatioBoost).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxTorqueEco !=  currentShownMaxTorqueEco) {
            findViewById<EditText>(R.id.editTextMaxTorqueEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxTorqueEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxTorqueTrail !=  currentShownMaxTorqueTrail) {
            findViewById<EditText>(R.id.editTextMaxTorqueTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxTorqueTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxTorqueBoost !=  currentShownMaxTorqueBoost) {
            findViewById<EditText>(R.id.editTextMaxTorqueBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxTorqueBoost).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxPeakPowerEco !=  currentShownMaxPeakPowerEco) {
            findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxPeakPowerTrail !=  currentShownMaxPeakPowerTrail) {
            findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setTextColor(Color.BLACK)
        }
        if (currentProgrammedMaxPeakPowerBoost !=  currentShownMaxPeakPowerBoost) {
            findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setTextColor(0xFFFE0001.toInt())
        } else {
            findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setTextColor(Color.BLACK)
        }
        // All nine pairs are tested together, so one changed field in any mode hides the check
        // mark.
        if ((currentProgrammedAssistRatioEco !=  currentShownAssistRatioEco) ||
            (currentProgrammedAssistRatioTrail !=  currentShownAssistRatioTrail) ||
            (currentProgrammedAssistRatioBoost !=  currentShownAssistRatioBoost) ||
            (currentProgrammedMaxTorqueEco !=  currentShownMaxTorqueEco) ||
            (currentProgrammedMaxTorqueTrail !=  currentShownMaxTorqueTrail) ||
            (currentProgrammedMaxTorqueBoost !=  currentShownMaxTorqueBoost) ||
            (currentProgrammedMaxPeakPowerEco !=  currentShownMaxPeakPowerEco) ||
            (currentProgrammedMaxPeakPowerTrail !=  currentShownMaxPeakPowerTrail) ||
            (currentProgrammedMaxPeakPowerBoost !=  currentShownMaxPeakPowerBoost)
        ) {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility =
                ImageView.GONE
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motor_performance_settings)

        // The firmware text is only displayed; the limit checks below use
        // receivedMotorFirmwareVersionValue.
        findViewById<TextView>(R.id.textViewMotorFirmwareMotorPerformanceSettings).text = receivedMotorFirmwareVersionString

        // set values got from bike
        findViewById<EditText>(R.id.editTextAssistRatioEco).setText(receivedRatioEcoValue.toString())
        findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(receivedRatioTrailValue.toString())
        findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(receivedRatioBoostValue.toString())
        findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(receivedTorqueEcoValue.toString())
        findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(receivedTorqueTrailValue.toString())
        findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(receivedTorqueBoostValue.toString())
        findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(receivedPowerEcoValue.toString())
        findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(receivedPowerTrailValue.toString())
        findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(receivedPowerBoostValue.toString())

        // The check mark starts hidden and is shown only after an acknowledged write.
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility = ImageView.GONE

        // Leaving writes nothing, and edits that were not programmed are dropped with the
        // activity.
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Arvid", "MotorPerformaneSettings Back pressed")
            super.onBackPressed()
        }

        // Runs both when the field gains focus and when it loses it. An empty or non-numeric
        // entry, or a number too large for UInt, becomes 10, and values below 10 are raised to 10.
        // The maximum is 300 when bIs80X0motorSeries is set and the firmware value is at least
        // 470, 500 when it is set and the firmware value is lower, and 250 otherwise. Example: 420
        // stays 420 below 470 but becomes 300 at 470 or above.
        findViewById<EditText>(R.id.editTextAssistRatioEco).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextAssistRatioEco).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                // The field is reset while tempInt keeps its default of 10, so the minimum check
                // below leaves it unchanged.
                findViewById<EditText>(R.id.editTextAssistRatioEco).setText(10u.toString())
            }
            // compareTo below zero means less than; here UInt is compared with UInt, so no sign
            // issues arise.
            if (tempInt.compareTo(minAssistRatioValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextAssistRatioEco).setText(minAssistRatioValue.toString())
                tempInt = minAssistRatioValue.toUInt()
            }
            // The firmware comparison is unsigned, so any value at 470 or above selects the
            // reduced assist maximum.
            if (bIs80X0motorSeries) {
                if (receivedMotorFirmwareVersionValue.compareTo(470u) >= 0) {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioEco).setText(maxAssistRatioValueDUE80x0Reduced.toString())
                        tempInt = maxAssistRatioValueDUE80x0Reduced.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioEco).setText(maxAssistRatioValueDUE80x0.toString())
                        tempInt = maxAssistRatioValueDUE80x0.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxAssistRatioValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextAssistRatioEco).setText(maxAssistRatioValueDUE7000.toString())
                    tempInt = maxAssistRatioValueDUE7000.toUInt()
                }
            }
            // The value is stored before recolouring because the colours and the Program test
            // compare the shown copies.
            currentShownAssistRatioEco = tempInt
            checkAndSetParameterColors()
        }

        // Trail repeats the Eco assist-ratio logic for its own field and shown value.
        findViewById<EditText>(R.id.editTextAssistRatioTrail).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextAssistRatioTrail).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(10u.toString())
            }
            if (tempInt.compareTo(minAssistRatioValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(minAssistRatioValue.toString())
                tempInt = minAssistRatioValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if (receivedMotorFirmwareVersionValue.compareTo(470u) >= 0) {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(maxAssistRatioValueDUE80x0Reduced.toString())
                        tempInt = maxAssistRatioValueDUE80x0Reduced.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(maxAssistRatioValueDUE80x0.toString())
                        tempInt = maxAssistRatioValueDUE80x0.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxAssistRatioValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(maxAssistRatioValueDUE7000.toString())
                    tempInt = maxAssistRatioValueDUE7000.toUInt()
                }
            }
            currentShownAssistRatioTrail = tempInt
            checkAndSetParameterColors()
        }

        // Boost repeats the same assist-ratio logic. Example: the DUE7000 default of 238 lies
        // below the 250 cap and stays as typed.
        findViewById<EditText>(R.id.editTextAssistRatioBoost).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextAssistRatioBoost).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(10u.toString())
            }
            if (tempInt.compareTo(minAssistRatioValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(minAssistRatioValue.toString())
                tempInt = minAssistRatioValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if (receivedMotorFirmwareVersionValue.compareTo(470u) >= 0) {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(maxAssistRatioValueDUE80x0Reduced.toString())
                        tempInt = maxAssistRatioValueDUE80x0Reduced.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxAssistRatioValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(maxAssistRatioValueDUE80x0.toString())
                        tempInt = maxAssistRatioValueDUE80x0.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxAssistRatioValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(maxAssistRatioValueDUE7000.toString())
                    tempInt = maxAssistRatioValueDUE7000.toUInt()
                }
            }
            currentShownAssistRatioBoost = tempInt
            checkAndSetParameterColors()
        }

        // Torque uses a different condition from assist ratio. The cap of 75 applies only when
        // bIs80X0motorSeries is set, the firmware value is below 470 and bOvertemperature is set.
        // Every other case with bIs80X0motorSeries is capped at 70, and other series at 60.
        // Example: 73 stays 73 only in that first case and becomes 70 otherwise.
        findViewById<EditText>(R.id.editTextMaxTorqueEco).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxTorqueEco).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxTorqueValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(minMaxTorqueValue.toString())
                tempInt = minMaxTorqueValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                // This condition joins two checks, so either a firmware value of 470 or more or a
                // cleared bOvertemperature selects the reduced cap of 70.
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(maxMaxTorqueValueDUE80x0.toString())
                        tempInt = maxMaxTorqueValueDUE80x0.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(maxMaxTorqueValueDUE80x0Reduced.toString())
                        tempInt = maxMaxTorqueValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxTorqueValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(maxMaxTorqueValueDUE7000.toString())
                    tempInt = maxMaxTorqueValueDUE7000.toUInt()
                }
            }
            currentShownMaxTorqueEco = tempInt
            checkAndSetParameterColors()
        }

        // Trail torque repeats the Eco torque logic.
        findViewById<EditText>(R.id.editTextMaxTorqueTrail).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxTorqueTrail).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxTorqueValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(minMaxTorqueValue.toString())
                tempInt = minMaxTorqueValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(maxMaxTorqueValueDUE80x0.toString())
                        tempInt = maxMaxTorqueValueDUE80x0.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(maxMaxTorqueValueDUE80x0Reduced.toString())
                        tempInt = maxMaxTorqueValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxTorqueValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(maxMaxTorqueValueDUE7000.toString())
                    tempInt = maxMaxTorqueValueDUE7000.toUInt()
                }
            }
            currentShownMaxTorqueTrail = tempInt
            checkAndSetParameterColors()
        }

        findViewById<EditText>(R.id.editTextMaxTorqueBoost).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxTorqueBoost).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxTorqueValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(minMaxTorqueValue.toString())
                tempInt = minMaxTorqueValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(maxMaxTorqueValueDUE80x0.toString())
                        tempInt = maxMaxTorqueValueDUE80x0.toUInt()
                    }
                } else {
                    if (tempInt.compareTo(maxMaxTorqueValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(maxMaxTorqueValueDUE80x0Reduced.toString())
                        tempInt = maxMaxTorqueValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxTorqueValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(maxMaxTorqueValueDUE7000.toString())
                    tempInt = maxMaxTorqueValueDUE7000.toUInt()
                }
            }
            currentShownMaxTorqueBoost = tempInt
            checkAndSetParameterColors()
        }

        // Peak power has the same structure as torque: 550 when bIs80X0motorSeries is set, the
        // firmware value is below 470 and bOvertemperature is set; otherwise 500 on that series,
        // and 500 on other series. Example: 540 becomes 500 unless that first condition holds.
        findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxPeakPowerEco).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxPeakPowerValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(minMaxPeakPowerValue.toString())
                tempInt = minMaxPeakPowerValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(maxMaxPeakPowerValueDUE80x0.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0.toUInt()
                    }
                } else {
                    if  (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(maxMaxPeakPowerValueDUE80x0Reduced.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxPeakPowerValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(maxMaxPeakPowerValueDUE7000.toString())
                    tempInt = maxMaxPeakPowerValueDUE7000.toUInt()
                }
            }
            currentShownMaxPeakPowerEco = tempInt
            checkAndSetParameterColors()
        }

        // Trail and Boost peak power repeat the Eco logic for their own fields.
        findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxPeakPowerValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(minMaxPeakPowerValue.toString())
                tempInt = minMaxPeakPowerValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(maxMaxPeakPowerValueDUE80x0.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0.toUInt()
                    }
                } else {
                    if  (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(maxMaxPeakPowerValueDUE80x0Reduced.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxPeakPowerValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(maxMaxPeakPowerValueDUE7000.toString())
                    tempInt = maxMaxPeakPowerValueDUE7000.toUInt()
                }
            }
            currentShownMaxPeakPowerTrail = tempInt
            checkAndSetParameterColors()
        }

        findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setOnFocusChangeListener { _, _ ->
            Log.d("Arvid", "MotorPerformaneSettings focus changed")
            val tempEdit: Editable =  findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).text
            val tempString: String = tempEdit.toString()
            var tempInt: UInt = 10u
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(10u.toString())
            }
            if (tempInt.compareTo(minMaxPeakPowerValue.toUInt()) < 0) {
                findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(minMaxPeakPowerValue.toString())
                tempInt = minMaxPeakPowerValue.toUInt()
            }
            if (bIs80X0motorSeries) {
                if ((receivedMotorFirmwareVersionValue.compareTo(470u) < 0) && bOvertemperature) {
                    if (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(maxMaxPeakPowerValueDUE80x0.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0.toUInt()
                    }
                } else {
                    if  (tempInt.compareTo(maxMaxPeakPowerValueDUE80x0Reduced.toUInt()) > 0) {
                        findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(maxMaxPeakPowerValueDUE80x0Reduced.toString())
                        tempInt = maxMaxPeakPowerValueDUE80x0Reduced.toUInt()
                    }
                }
            } else {
                if (tempInt.compareTo(maxMaxPeakPowerValueDUE7000.toUInt()) > 0) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(maxMaxPeakPowerValueDUE7000.toString())
                    tempInt = maxMaxPeakPowerValueDUE7000.toUInt()
                }
            }
            currentShownMaxPeakPowerBoost = tempInt
            checkAndSetParameterColors()
        }

        // Only the three peak-power fields get an Enter handler here. Enter on key release clears
        // focus so the focus handler stores the value.
        findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerEco).clearFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }

        findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).clearFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }

        findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).clearFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }

        // The default button writes the text and the shown value for all nine fields together, so
        // the change counts even for fields that never had focus. Example: with bIs80X0motorSeries
        // set, Boost becomes ratio 200, torque 70 and power 500.
        findViewById<Button>(R.id.buttonSelectDefaultParameters).setOnClickListener {
            Log.d("Arvid", "MotorPerformaneSettings Default pressed")
            if (bIs80X0motorSeries) {
                findViewById<EditText>(R.id.editTextAssistRatioEco).setText(defaultAssistRatioEcoDUE80x0.toString())
                findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(defaultAssistRatioTrailDUE80x0.toString())
                findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(defaultAssistRatioBoostDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(defaultMaxTorqueEcoDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(defaultMaxTorqueTrailDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(defaultMaxTorqueBoostDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(defaultMaxPeakPowerEcoDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(defaultMaxPeakPowerTrailDUE80x0.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(defaultMaxPeakPowerBoostDUE80x0.toString())
                currentShownAssistRatioEco = defaultAssistRatioEcoDUE80x0.toUInt()
                currentShownAssistRatioTrail = defaultAssistRatioTrailDUE80x0.toUInt()
                currentShownAssistRatioBoost = defaultAssistRatioBoostDUE80x0.toUInt()
                currentShownMaxTorqueEco = defaultMaxTorqueEcoDUE80x0.toUInt()
                currentShownMaxTorqueTrail = defaultMaxTorqueTrailDUE80x0.toUInt()
                currentShownMaxTorqueBoost = defaultMaxTorqueBoostDUE80x0.toUInt()
                currentShownMaxPeakPowerEco = defaultMaxPeakPowerEcoDUE80x0.toUInt()
                currentShownMaxPeakPowerTrail = defaultMaxPeakPowerTrailDUE80x0.toUInt()
                currentShownMaxPeakPowerBoost = defaultMaxPeakPowerBoostDUE80x0.toUInt()
            } else {
                findViewById<EditText>(R.id.editTextAssistRatioEco).setText(defaultAssistRatioEcoDUE7000.toString())
                findViewById<EditText>(R.id.editTextAssistRatioTrail).setText(defaultAssistRatioTrailDUE7000.toString())
                findViewById<EditText>(R.id.editTextAssistRatioBoost).setText(defaultAssistRatioBoostDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueEco).setText(defaultMaxTorqueEcoDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueTrail).setText(defaultMaxTorqueTrailDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxTorqueBoost).setText(defaultMaxTorqueBoostDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerEco).setText(defaultMaxPeakPowerEcoDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).setText(defaultMaxPeakPowerTrailDUE7000.toString())
                findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).setText(defaultMaxPeakPowerBoostDUE7000.toString())
                currentShownAssistRatioEco = defaultAssistRatioEcoDUE7000.toUInt()
                currentShownAssistRatioTrail = defaultAssistRatioTrailDUE7000.toUInt()
                currentShownAssistRatioBoost = defaultAssistRatioBoostDUE7000.toUInt()
                currentShownMaxTorqueEco = defaultMaxTorqueEcoDUE7000.toUInt()
                currentShownMaxTorqueTrail = defaultMaxTorqueTrailDUE7000.toUInt()
                currentShownMaxTorqueBoost = defaultMaxTorqueBoostDUE7000.toUInt()
                currentShownMaxPeakPowerEco = defaultMaxPeakPowerEcoDUE7000.toUInt()
                currentShownMaxPeakPowerTrail = defaultMaxPeakPowerTrailDUE7000.toUInt()
                currentShownMaxPeakPowerBoost = defaultMaxPeakPowerBoostDUE7000.toUInt()
            }
            // clearFocus runs a focus handler only for the field that had focus. That handler
            // re-reads the default text and stores the same value.
            findViewById<EditText>(R.id.editTextAssistRatioEco).clearFocus()
            findViewById<EditText>(R.id.editTextAssistRatioTrail).clearFocus()
            findViewById<EditText>(R.id.editTextAssistRatioBoost).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueBoost).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerEco).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).clearFocus()
            checkAndSetParameterColors()
        }

        // Program sends every changed mode and then waits for acknowledgements; there is no
        // confirmation dialog on this screen.
        findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).setOnClickListener {
            Log.d("Arvid", "MotorPerformaneSettings Program pressed")
            // Clearing focus on all nine fields first lets the focus handlers store any entry
            // still being edited before the comparison below.
            findViewById<EditText>(R.id.editTextAssistRatioEco).clearFocus()
            findViewById<EditText>(R.id.editTextAssistRatioTrail).clearFocus()
            findViewById<EditText>(R.id.editTextAssistRatioBoost).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueEco).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueTrail).clearFocus()
            findViewById<EditText>(R.id.editTextMaxTorqueBoost).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerEco).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerTrail).clearFocus()
            findViewById<EditText>(R.id.editTextMaxPeakPowerBoost).clearFocus()
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility = ImageView.GONE

            // The buttons stay disabled until either the no-change branch below or
            // checkSuccessfulProgramming re-enables them.
            findViewById<Button>(R.id.buttonSelectDefaultParameters).isEnabled = false
            findViewById<Button>(R.id.buttonSelectDefaultParameters).isClickable = false
            findViewById<Button>(R.id.buttonSelectDefaultParameters).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isEnabled = false
            findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isClickable = false
            findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).setTextColor(0xFE7F7F80.toInt())
            findViewById<Button>(R.id.buttonBack).isEnabled = false
            findViewById<Button>(R.id.buttonBack).isClickable = false
            findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())

            // The flags are reset before sending, so only this round's acknowledgements are
            // counted.
            bAcknowledgePerformanceEco = false
            bAcknowledgePerformanceTrail = false
            bAcknowledgePerformanceBoost = false
            bWaitForPerformanceProgrammingEco = false
            bWaitForPerformanceProgrammingTrail = false
            bWaitForPerformanceProgrammingBoost = false
            // A mode is sent whole when any one of its three values differs, so its unchanged
            // values are resent as well.
            if ((currentProgrammedAssistRatioEco !=  currentShownAssistRatioEco) ||
                (currentProgrammedMaxTorqueEco !=  currentShownMaxTorqueEco) ||
                (currentProgrammedMaxPeakPowerEco !=  currentShownMaxPeakPowerEco)
            ) {
                bWaitForPerformanceProgrammingEco = true
                // Block layout: three fixed bytes, the mode (1 Eco, 2 Trail, 3 Boost), the assist
                // ratio low byte then the next byte, one torque byte, then the peak power low byte
                // then the next byte. Example: Boost values 200, 70 and 500 give 0xC8 0x00, 0x46,
                // 0xF4 0x01. Torque goes as a single byte, and its caps of at most 75 fit.
                val bytesToSend = byteArrayOf(0, 0x16, 0x98.toByte(), 1,
                    (currentShownAssistRatioEco and 0xFFu).toByte(), (currentShownAssistRatioEco shr 8).toByte(),
                    (currentShownMaxTorqueEco and 0xFFu).toByte(),
                    (currentShownMaxPeakPowerEco and 0xFFu).toByte(), (currentShownMaxPeakPowerEco shr 8).toByte()
                )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                // Pauses the UI thread running the click for 250 ms before the next write.
                Thread.sleep(250)
            }
            // Trail uses the same block with 2 as the mode byte; Boost below uses 3.
            if ((currentProgrammedAssistRatioTrail !=  currentShownAssistRatioTrail) ||
                (currentProgrammedMaxTorqueTrail !=  currentShownMaxTorqueTrail) ||
                (currentProgrammedMaxPeakPowerTrail !=  currentShownMaxPeakPowerTrail)
            ) {
                bWaitForPerformanceProgrammingTrail = true
                val bytesToSend = byteArrayOf(0, 0x16, 0x98.toByte(), 2,
                    (currentShownAssistRatioTrail and 0xFFu).toByte(), (currentShownAssistRatioTrail shr 8).toByte(),
                    (currentShownMaxTorqueTrail and 0xFFu).toByte(),
                    (currentShownMaxPeakPowerTrail and 0xFFu).toByte(), (currentShownMaxPeakPowerTrail shr 8).toByte()
                )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(250)
            }
            if ((currentProgrammedAssistRatioBoost !=  currentShownAssistRatioBoost) ||
                (currentProgrammedMaxTorqueBoost !=  currentShownMaxTorqueBoost) ||
                (currentProgrammedMaxPeakPowerBoost !=  currentShownMaxPeakPowerBoost)
            ) {
                bWaitForPerformanceProgrammingBoost = true
                val bytesToSend = byteArrayOf(0, 0x16, 0x98.toByte(), 3,
                    (currentShownAssistRatioBoost and 0xFFu).toByte(), (currentShownAssistRatioBoost shr 8).toByte(),
                    (currentShownMaxTorqueBoost and 0xFFu).toByte(),
                    (currentShownMaxPeakPowerBoost and 0xFFu).toByte(), (currentShownMaxPeakPowerBoost shr 8).toByte()
                )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(250)
            }
            // No mode differed, so the screen recolours and the buttons are re-enabled at once
            // without sending anything.
            if (!bWaitForPerformanceProgrammingEco &&
                !bWaitForPerformanceProgrammingTrail &&
                !bWaitForPerformanceProgrammingBoost
            ) {
                checkAndSetParameterColors()

                findViewById<Button>(R.id.buttonSelectDefaultParameters).isEnabled = true
                findViewById<Button>(R.id.buttonSelectDefaultParameters).isClickable = true
                findViewById<Button>(R.id.buttonSelectDefaultParameters).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isEnabled = true
                findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isClickable = true
                findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonBack).isEnabled = true
                findViewById<Button>(R.id.buttonBack).isClickable = true
                findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
            } else {
                // After the mode blocks, one more 4-byte block is written before the delayed
                // check. It is sent whenever at least one mode block was sent.
                BLEConnectionManager.writeTo2AFE(byteArrayOf(0, 0x16, 0x80.toByte(), 4))

                // Posted to the current thread's looper; the acknowledgement flags are read once
                // after 1000 ms.
                Handler().postDelayed ({
                    checkSuccessfulProgramming()
                }, 1000)
            }
        }
    }

    /**
     * Applies each mode whose block was sent and acknowledged: its three programmed copies and
     * three received globals take the shown values, and the check mark is shown. If any sent mode
     * was not acknowledged, the check mark is hidden again even when others succeeded, and one
     * message covers all failures. The buttons are re-enabled in every case.
     */
    private fun checkSuccessfulProgramming() {
        if (bWaitForPerformanceProgrammingEco && bAcknowledgePerformanceEco) {
            currentProgrammedAssistRatioEco = currentShownAssistRatioEco
            currentProgrammedMaxTorqueEco = currentShownMaxTorqueEco
            currentProgrammedMaxPeakPowerEco = currentShownMaxPeakPowerEco
            // Updating the received globals means a later instance of this activity starts from
            // the acknowledged values.
            receivedRatioEcoValue = currentProgrammedAssistRatioEco
            receivedTorqueEcoValue = currentShownMaxTorqueEco
            receivedPowerEcoValue = currentShownMaxPeakPowerEco
            bModificationsMade = true
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility =
                ImageView.VISIBLE
        }
        if (bWaitForPerformanceProgrammingTrail && bAcknowledgePerformanceTrail) {
            currentProgrammedAssistRatioTrail = currentShownAssistRatioTrail
            currentProgrammedMaxTorqueTrail = currentShownMaxTorqueTrail
            currentProgrammedMaxPeakPowerTrail = currentShownMaxPeakPowerTrail
            receivedRatioTrailValue = currentProgrammedAssistRatioTrail
            receivedTorqueTrailValue = currentShownMaxTorqueTrail
            receivedPowerTrailValue = currentShownMaxPeakPowerTrail
            bModificationsMade = true
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility =
                ImageView.VISIBLE
        }
        if (bWaitForPerformanceProgrammingBoost && bAcknowledgePerformanceBoost) {
            currentProgrammedAssistRatioBoost = currentShownAssistRatioBoost
            currentProgrammedMaxTorqueBoost = currentShownMaxTorqueBoost
            currentProgrammedMaxPeakPowerBoost = currentShownMaxPeakPowerBoost
            receivedRatioBoostValue = currentProgrammedAssistRatioBoost
            receivedTorqueBoostValue = currentShownMaxTorqueBoost
            receivedPowerBoostValue = currentShownMaxPeakPowerBoost
            bModificationsMade = true
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility =
                ImageView.VISIBLE
        }
        // Any unacknowledged mode hides the check mark set above, so the mark stays only when
        // every sent mode was confirmed. The failed mode's fields stay highlighted because their
        // programmed copies were not updated.
        if ((bWaitForPerformanceProgrammingEco && !bAcknowledgePerformanceEco) ||
            (bWaitForPerformanceProgrammingTrail && !bAcknowledgePerformanceTrail) ||
            (bWaitForPerformanceProgrammingBoost && !bAcknowledgePerformanceBoost)) {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkMotorPerformanceSettings).visibility =
                ImageView.GONE
            val builder = AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.motorperformancesettingsProgrammingNotSuccessful))

                setPositiveButton(getString(R.string.modifications_ok), { dialog, id ->
                })
            }
            // The dialog is skipped while the activity is finishing.
            if (!isFinishing) builder.show()
        }

        // Recolouring shows which fields still differ after the acknowledged modes have been
        // applied.
        checkAndSetParameterColors()

        // All three buttons come back here whatever the outcome, so a failed mode can be retried
        // at once.
        findViewById<Button>(R.id.buttonSelectDefaultParameters).isEnabled = true
        findViewById<Button>(R.id.buttonSelectDefaultParameters).isClickable = true
        findViewById<Button>(R.id.buttonSelectDefaultParameters).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isEnabled = true
        findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).isClickable = true
        findViewById<Button>(R.id.buttonProgramParametersMotorPerformanceSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).isEnabled = true
        findViewById<Button>(R.id.buttonBack).isClickable = true
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }
}
