/*
 * Sets up a menu screen whose three settings buttons are switched off or left on according to
 * which motor series flag is set and whether the received motor firmware version falls inside that
 * series' tested bounds. The series flags, the received version and its display string, and the
 * version bounds are all read from outside this class. They must already be set before this screen
 * is created, because they are read once in onCreate and the screen does not re-check them. After
 * the buttons are adjusted, each one gets a click handler that opens its own settings activity.
 */
package com.talveren.emaxmobileapp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Holds no state of its own. All decisions come from the externally held series flags and version
 * values, so opening it again later re-evaluates them.
 */
class MotorSpeedModesActivity : AppCompatActivity() {
    /**
     * Runs the series checks as one if/else-if chain, so only the first true flag applies. A motor
     * flagged as both 80X0 and 7000 would be treated as 80X0. If no flag is true, every button
     * stays enabled and the four text views keep the visibility the layout gives them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motor_speed_modes)

        // Disabling buttons depending on motor series and motor firmware version.
        if (bIs80X0motorSeries) {
            // Both bounds are inclusive and compared as unsigned integers. For bounds 10 and 20, a
            // version of 20 hides the notes and keeps the button, while 21 takes the else branch.
            // This range starts from a destination-specific oldest version but shares its upper
            // bound with the plain 80X0 range.
            if (receivedMotorFirmwareVersionValue >= oldestVersionTestedWithDestination80X0Series.toUInt() && receivedMotorFirmwareVersionValue <= latestVersionTestedWith80X0Series.toUInt()) {
                findViewById<TextView>(R.id.textView3).visibility = View.GONE
                findViewById<TextView>(R.id.textView4).visibility = View.GONE
            } else {
                // Disabling sets both isEnabled and isClickable to false, so the click handler
                // attached below never fires. It also applies the same fixed text colour used for
                // every disabled button in this screen.
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                // textView3 and textView4 are paired with the destination button and are shown
                // only when that button is disabled.
                findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE

            }
            // This check is independent of the destination check above. Each of the two buttons
            // can be disabled on its own, and the wheel circumference button is never disabled for
            // this series.
            if (receivedMotorFirmwareVersionValue >= oldestVersionTestedWith80X0Series.toUInt() && receivedMotorFirmwareVersionValue <= latestVersionTestedWithDowngrade80X0Series.toUInt()) {
                findViewById<TextView>(R.id.textView1).visibility = View.GONE
                findViewById<TextView>(R.id.textView2).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                // textView1 and textView2 are paired with the max speed button, in the same way
                // that textView3 and textView4 are paired with destination.
                findViewById<TextView>(R.id.textView1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView2).visibility = View.VISIBLE
            }
        } else if (bIs7000motorSeries) {
            // The check is written as the inverse of an inclusive range. Only versions strictly
            // below the oldest or strictly above the latest bound disable the wheel circumference
            // and destination buttons.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWith7000Series.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWith7000Series.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            // For this series the max speed button is disabled whatever the firmware version,
            // unlike the two buttons above.
            findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            // Outside the 80X0 branch the four note views are always hidden, even when buttons are
            // disabled. A disabled button here therefore shows no explanatory text.
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        } else if (bIsP800motorSeries) {
            // For P800, an out-of-range version disables all three buttons. A version inside the
            // range leaves all three enabled, including max speed, which then routes to the
            // reduced settings screen.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWithP800Series.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWithP800Series.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        } else if (bIsP600motorSeries) {
            // P600 has no version check. Wheel circumference and destination are always disabled,
            // and only the max speed button stays usable.
            findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<Button>(R.id.buttonDestinationSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        } else if (bIsP801motorSeries) {
            // Handled the same way as P600, with no version check and only the max speed button
            // left enabled.
            findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<Button>(R.id.buttonDestinationSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        }else if (bIs61X0motorSeries) {
            // Uses the same pattern as 7000, with its own bounds. An out-of-range version disables
            // two buttons, and max speed is disabled in every case.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWith61X0Series.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWith61X0Series.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        }  else if (bIs60X2motorSeries) {
            // 60X2 is tested before 60XX, so when both flags are true the 60X2 bounds are the ones
            // used.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWith60X2Series.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWith60X2Series.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        }  else if (bIs60XXmotorSeries) {
            // Uses the same pattern as 7000 and 61X0, applied to the 60XX bounds.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWith60XXSeries.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWith60XXSeries.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        } else if (bIs50X0motorSeries) {
            // This is the last series checked. If none of the flags matched, execution falls
            // through with no button changes.
            if (receivedMotorFirmwareVersionValue < oldestVersionTestedWith50X0Series.toUInt() || receivedMotorFirmwareVersionValue > latestVersionTestedWith50X0Series.toUInt()) {
                findViewById<Button>(R.id.buttonWheelCircumferenceSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
                findViewById<Button>(R.id.buttonDestinationSettings).apply {
                    isEnabled = false
                    isClickable = false
                    setTextColor(-25198720)
                }
            }
            findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).apply {
                isEnabled = false
                isClickable = false
                setTextColor(-25198720)
            }
            findViewById<TextView>(R.id.textView1).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<TextView>(R.id.textView3).visibility = View.GONE
            findViewById<TextView>(R.id.textView4).visibility = View.GONE
        }
        // Shows the firmware version text as received. It is set after the button logic, and that
        // logic only reads the numeric version, never this string.
        findViewById<TextView>(R.id.textViewMotorFirmwareMotorSpeedModes).text = receivedMotorFirmwareVersionString

        // Go back
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Alex", "MotorSpeedModes Back pressed")
            // Calls the superclass back handling directly, so tapping this button behaves like the
            // system back action and returns to the previous screen.
            super.onBackPressed()
        }

        // Open destination settings
        findViewById<Button>(R.id.buttonDestinationSettings).setOnClickListener {
            Log.d("Alex", "MotorSpeedModes DestinationSettings pressed")
            // Starts a new activity on top of this one. This screen stays on the back stack and is
            // what the user returns to.
            val destinationSettingsActivity = Intent(this, DestinationSettingsActivity::class.java)
            startActivity(destinationSettingsActivity)
        }

        // Open wheel circumference settings
        findViewById<Button>(R.id.buttonWheelCircumferenceSettings).setOnClickListener {
            // Opens the wheel circumference settings. It is reachable only when the button was not
            // disabled above, which for every series except 80X0 depends on the version range.
            Log.d("Alex", "MotorSpeedModes WheelCircumferenceSettings pressed")
            val wheelCircumferenceActivity =
                Intent(this, WheelCircumferenceSettingsActivity::class.java)
            startActivity(wheelCircumferenceActivity)
        }

        // P800, P801 and P600 motor series use the reduced max speed settings, all others the motor max speed settings.
        findViewById<Button>(R.id.buttonMotorMaxSpeedSettings).setOnClickListener {
            Log.d("Alex", "MotorSpeedModes MotorMaxSpeedSettings pressed")
            // The destination depends on the series flags, not on which branch disabled the
            // button. In practice only P800 within its range, P600 and P801 reach the reduced
            // screen, while 80X0 in range or an unflagged motor reaches the full max speed screen.
            if (bIsP800motorSeries || bIsP801motorSeries || bIsP600motorSeries) {
                val reducedMaxSpeedSettingsActivity =
                    Intent(this, ReducedMaxSpeedSettingsActivity::class.java)
                startActivity(reducedMaxSpeedSettingsActivity)
            } else {
                val maxSpeedSettingsActivity =
                    Intent(this, MotorMaxSpeedSettingsActivity::class.java)
                startActivity(maxSpeedSettingsActivity)
            }
        }
    }
}
