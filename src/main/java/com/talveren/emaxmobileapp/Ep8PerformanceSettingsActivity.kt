/*
 * Lets the user view, edit and write a motor's performance settings over BLE: the active profile,
 * three peak-power values (Eco, Trail, Boost), a fine-tune power value and a torque range. Each
 * setting is held twice, as the value taken to be on the motor and as the value currently shown,
 * and checkAndSetParameterColors highlights every field where the two differ. Focus listeners
 * parse and clamp typed text into the shown values, and the two default buttons overwrite them
 * with fixed sets. The program button sends each differing value through
 * BLEConnectionManager.writeTo2AFE; one second later checkSuccessfulProgramming reads the
 * acknowledgement flags, commits acknowledged values, reports any failure and re-enables the
 * buttons. The motor-series flags and the firmware value decide which controls appear and which
 * writes are allowed.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import java.util.Locale

/**
 * Every programmed/shown pair starts from the same received value, so the screen opens with no
 * highlighted field. The pairs drift apart only through user edits or the default buttons, and
 * checkSuccessfulProgramming brings them back together for each acknowledged write.
 */
class Ep8PerformanceSettingsActivity : AppCompatActivity() {

    /**
     * Programmed fields hold the value taken to be on the motor; shown fields hold what the screen
     * presents and what programming sends. Both are read from the shared received values when the
     * instance is constructed, so those values must be loaded before this activity starts, and
     * each new instance reads them again.
     */
    var currentProgrammedEp8ActiveProfile = receivedEp8ActiveProfileValue
    /**
     * Shown values change only inside focus listeners and default-button handlers, always after
     * the matching text was clamped or set.
     */
    var currentShownEp8ActiveProfile = receivedEp8ActiveProfileValue
    var currentProgrammedEp8MaxPowerEcoValue = receivedEp8MaxPowerEcoValue
    var currentShownEp8MaxPowerEcoValue = receivedEp8MaxPowerEcoValue
    var currentProgrammedEp8MaxPowerTrailValue = receivedEp8MaxPowerTrailValue
    var currentShownEp8MaxPowerTrailValue = receivedEp8MaxPowerTrailValue
    var currentProgrammedEp8MaxPowerBoostValue = receivedEp8MaxPowerBoostValue
    var currentShownEp8MaxPowerBoostValue = receivedEp8MaxPowerBoostValue
    /**
     * The fine-tune pair serves both the P801 and P600 series. On a P800 its field is hidden and
     * neither default button for that series touches it, so the pair keeps the received value
     * there.
     */
    var currentProgrammedEp801Ep6MaxPowerFineTuneValue = receivedEp801Ep6MaxPowerFineTuneValue
    var currentShownEp801Ep6MaxPowerFineTuneValue = receivedEp801Ep6MaxPowerFineTuneValue
    /**
     * The torque pair is kept with minimum at or below maximum by the two torque focus listeners,
     * and both default buttons set ranges that satisfy the same rule.
     */
    var currentProgrammedEp8TorqueRangeMinValue = receivedEp8TorqueRangeMinValue
    var currentShownEp8TorqueRangeMinValue = receivedEp8TorqueRangeMinValue
    var currentProgrammedEp8TorqueRangeMaxValue = receivedEp8TorqueRangeMaxValue
    var currentShownEp8TorqueRangeMaxValue = receivedEp8TorqueRangeMaxValue

    /**
     * Recolors all seven fields, each with the highlight color when shown and programmed differ
     * and black when they match. It can hide the programmed checkmark but never shows it, so a
     * checkmark from a successful write stays until some new difference appears. Called after
     * every edit, every default fill and every programming check.
     */
    fun checkAndSetParameterColors(){
        // The active-profile field is recolored even on series where it is hidden, so its color is
        // correct if it is ever shown.
        if (currentProgrammedEp8ActiveProfile != currentShownEp8ActiveProfile) {
            findViewById<EditText>(R.id.editTextActiveProfile).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextActiveProfile).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8MaxPowerEcoValue != currentShownEp8MaxPowerEcoValue) {
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8MaxPowerTrailValue != currentShownEp8MaxPowerTrailValue) {
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8MaxPowerBoostValue != currentShownEp8MaxPowerBoostValue) {
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp801Ep6MaxPowerFineTuneValue != currentShownEp801Ep6MaxPowerFineTuneValue) {
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8TorqueRangeMinValue != currentShownEp8TorqueRangeMinValue) {
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setTextColor(Color.BLACK)
        }

        if (currentProgrammedEp8TorqueRangeMaxValue != currentShownEp8TorqueRangeMaxValue) {
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setTextColor(0xFFFE0001.toInt())
        }
        else{
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setTextColor(Color.BLACK)
        }

        // Any pending difference hides the checkmark; when all seven pairs match, the mark keeps
        // whatever visibility it already had.
        if(currentProgrammedEp8ActiveProfile != currentShownEp8ActiveProfile ||
            currentProgrammedEp8TorqueRangeMinValue != currentShownEp8TorqueRangeMinValue ||
            currentProgrammedEp8TorqueRangeMaxValue != currentShownEp8TorqueRangeMaxValue ||
            currentProgrammedEp8MaxPowerEcoValue != currentShownEp8MaxPowerEcoValue ||
            currentProgrammedEp8MaxPowerTrailValue != currentShownEp8MaxPowerTrailValue ||
            currentProgrammedEp8MaxPowerBoostValue != currentShownEp8MaxPowerBoostValue ||
            currentProgrammedEp801Ep6MaxPowerFineTuneValue != currentShownEp801Ep6MaxPowerFineTuneValue){
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility = View.GONE
        }
    }



    /**
     * Fills the fields from the received values, sets titles and visibility by motor series and
     * firmware, then attaches every button, focus and key listener. The layout is set first
     * because every later step looks its views up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ep8_performance_settings)

        // The firmware string is shown as received; the separate numeric firmware value decides,
        // further down, which controls appear.
        findViewById<TextView>(R.id.textViewMotorFirmwareEp8PerformanceSettings).setText(receivedMotorFirmwareVersionString)

        // Fields show the received values, which equal both halves of every pair at this point, so
        // no field starts highlighted.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(receivedEp8MaxPowerEcoValue.toString())
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(receivedEp8MaxPowerTrailValue.toString())
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(receivedEp8MaxPowerBoostValue.toString())
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(receivedEp801Ep6MaxPowerFineTuneValue.toString())
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(receivedEp8TorqueRangeMinValue.toString())
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(receivedEp8TorqueRangeMaxValue.toString())
        findViewById<EditText>(R.id.editTextActiveProfile).setText(receivedEp8ActiveProfileValue.toString())

        // Hidden on entry: nothing has been programmed during this visit yet.
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility = android.view.View.GONE

        // Series flags are tested in the order P800, P801, P600 and the first true one picks the
        // title and the two default-button texts; if no flag is set the layout's own texts stay.
        if(bIsP800motorSeries) {
            findViewById<TextView>(R.id.textViewPerformanceSettingsActivityLabel).setText(getString(R.string.ep8PerformanceSettingsActivityText))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp8DefaultParameters))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp8RsDefaultParameters))
        }
        else if(bIsP801motorSeries) {
            findViewById<TextView>(R.id.textViewPerformanceSettingsActivityLabel).setText(getString(R.string.ep801PerformanceSettingsActivityText))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp801DefaultParameters))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp801RsDefaultParameters))
        }
        else if(bIsP600motorSeries) {
            findViewById<TextView>(R.id.textViewPerformanceSettingsActivityLabel).setText(getString(R.string.ep6PerformanceSettingsActivityText))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp6DefaultParameters))
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setText(getString(R.string.ep8performancesettingsbuttonSetEp6RsDefaultParameters))
        }

        // Visibility setup. P800 depends on firmware, P801 and P600 share one layout, and with no
        // series flag set none of these changes run.
        if(bIsP800motorSeries) {
            // P800 with firmware value 402 or lower hides and disables every power and torque
            // control and both default buttons, leaving only the active profile and the two
            // profile buttons. Example: firmware 402 takes this branch, 403 takes the else branch.
            if (receivedMotorFirmwareVersionValue <= 402u) {
                findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.GONE
                findViewById<TextView>(R.id.textViewEp8EcoMotorPerformance).visibility = View.GONE
                findViewById<TextView>(R.id.textViewEp8TrailMotorPerformance).visibility = View.GONE
                findViewById<TextView>(R.id.textViewEp8BoostMotorPerformance).visibility = View.GONE

                findViewById<TextView>(R.id.textViewEp8MaxPeakPowerFineTune).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setEnabled(false)

                findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setEnabled(false)
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setEnabled(false)
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setEnabled(false)

                findViewById<TextView>(R.id.textViewEp8TorqueRange).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setEnabled(false)
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setEnabled(false)

                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).visibility = View.GONE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(false)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(false)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).visibility = View.GONE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(false)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(false)

                findViewById<TextView>(R.id.textViewActiveProfile).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextActiveProfile).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextActiveProfile).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(true)
            }
            else {
                // P800 with firmware above 402 shows Eco, Trail and Boost, the torque range, both
                // default buttons and the profile controls.
                findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewEp8EcoMotorPerformance).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewEp8TrailMotorPerformance).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewEp8BoostMotorPerformance).visibility = View.VISIBLE

                // Fine tune stays hidden for every P800 whatever the firmware; only P801 and P600
                // show it.
                findViewById<TextView>(R.id.textViewEp8MaxPeakPowerFineTune).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).visibility = View.GONE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setEnabled(false)

                findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setEnabled(true)
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setEnabled(true)
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setEnabled(true)

                findViewById<TextView>(R.id.textViewEp8TorqueRange).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setEnabled(true)
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setEnabled(true)

                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(true)

                findViewById<TextView>(R.id.textViewActiveProfile    ).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextActiveProfile).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editTextActiveProfile).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(true)
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(true)
            }
        }
        else if(bIsP801motorSeries || bIsP600motorSeries) {
            // P801 and P600 show every power control including fine tune but hide the
            // active-profile field and the profile buttons. This setup ignores firmware, while the
            // program button still requires a firmware value above 399 before it writes power or
            // torque for these series.
            findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEp8EcoMotorPerformance).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEp8TrailMotorPerformance).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEp8BoostMotorPerformance).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEp8MaxPeakPowerFineTune).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setEnabled(true)
            findViewById<TextView>(R.id.textViewEp8MaxPeakPower).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setEnabled(true)
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setEnabled(true)
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setEnabled(true)
            findViewById<TextView>(R.id.textViewEp8TorqueRange).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setEnabled(true)
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setEnabled(true)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(true)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(true)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(true)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(true)
            // With the active-profile field hidden, its shown value keeps the received value, so
            // no profile write is triggered on these series.
            findViewById<TextView>(R.id.textViewActiveProfile    ).visibility = View.GONE
            findViewById<EditText>(R.id.editTextActiveProfile).visibility = View.GONE
            findViewById<EditText>(R.id.editTextActiveProfile).setEnabled(false)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1         ).visibility = View.GONE
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(false)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(false)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2         ).visibility = View.GONE
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(false)
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(false)
        }


        // Back leaves through the superclass back handling; programParameterEp8PerformanceSettings
        // disables this button until the programming check has finished.
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Jordan", "Ep8PerformanceSettings Back pressed")
            super.onBackPressed()
        }

        // Opens the profile 1 screen; no extras are put in the intent.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setOnClickListener {
            Log.d("Jordan", "Ep8PerformanceSettings Profile 1 pressed")

            val selectEp8Profile1SettingsActivityIntent = Intent(this, EP8Profile1SettingsActivity::class.java)
            startActivity(selectEp8Profile1SettingsActivityIntent)
        }

        // Opens the profile 2 screen, also without intent extras.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setOnClickListener {
            Log.d("Jordan", "Ep8PerformanceSettings Profile 2 pressed")

            val selectEp8Profile2SettingsActivityIntent = Intent(this, EP8Profile2SettingsActivity::class.java)
            startActivity(selectEp8Profile2SettingsActivityIntent)
        }

        // Fills the series' standard power defaults and the 20 to 85 torque range into both the
        // fields and the shown values. Nothing is written to the motor; the user still has to
        // press program, and the changed fields turn highlighted through the recolor at the end.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setOnClickListener {
            Log.d("Jordan", "Ep8 motor performance settings EP8 default pressed")
            // P800 gets 500 for Eco, Trail and Boost and keeps its fine-tune value untouched.
            if(bIsP800motorSeries) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(defaultEp8MaxPowerEco.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(defaultEp8MaxPowerTrail.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(defaultEp8MaxPowerBoost.toUInt().toString())
                currentShownEp8MaxPowerEcoValue = defaultEp8MaxPowerEco.toUInt()
                currentShownEp8MaxPowerTrailValue = defaultEp8MaxPowerTrail.toUInt()
                currentShownEp8MaxPowerBoostValue = defaultEp8MaxPowerBoost.toUInt()
            }
            // P600 gets 500 for all three power levels and 500 for fine tune.
            if(bIsP600motorSeries) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(defaultEp600MaxPowerEco.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(defaultEp600MaxPowerTrail.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(defaultEp600MaxPowerBoost.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(defaultEp600MaxPowerFineTune.toUInt().toString())
                currentShownEp8MaxPowerEcoValue = defaultEp600MaxPowerEco.toUInt()
                currentShownEp8MaxPowerTrailValue = defaultEp600MaxPowerTrail.toUInt()
                currentShownEp8MaxPowerBoostValue = defaultEp600MaxPowerBoost.toUInt()
                currentShownEp801Ep6MaxPowerFineTuneValue = defaultEp600MaxPowerFineTune.toUInt()
            }
            // P801 gets 600 for all three power levels and 600 for fine tune.
            if(bIsP801motorSeries) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(defaultEp801MaxPowerEco.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(defaultEp801MaxPowerTrail.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(defaultEp801MaxPowerBoost.toUInt().toString())
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(defaultEp801MaxPowerFineTune.toUInt().toString())
                currentShownEp8MaxPowerEcoValue = defaultEp801MaxPowerEco.toUInt()
                currentShownEp8MaxPowerTrailValue = defaultEp801MaxPowerTrail.toUInt()
                currentShownEp8MaxPowerBoostValue = defaultEp801MaxPowerBoost.toUInt()
                currentShownEp801Ep6MaxPowerFineTuneValue = defaultEp801MaxPowerFineTune.toUInt()
            }
            // These torque defaults apply to every series: minimum 20, maximum 85. Both values are
            // set before any focus is cleared, so the minimum-versus-maximum check in the torque
            // listeners sees the new pair.
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(defaultEp8TorqueRangeMin.toUInt().toString())
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(defaultEp8TorqueRangeMax.toUInt().toString())
            currentShownEp8TorqueRangeMinValue = defaultEp8TorqueRangeMin.toUInt()
            currentShownEp8TorqueRangeMaxValue = defaultEp8TorqueRangeMax.toUInt()

            // Clearing focus makes the focused field's listener re-parse the text just written;
            // every default here is already inside that field's clamps, so the stored value stays
            // as set.
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).clearFocus()
            // Fine tune is only cleared where its field is visible.
            if(bIsP801motorSeries || bIsP600motorSeries){
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).clearFocus()
            }
            // Recolors so the changed fields show the highlight and the checkmark hides.
            checkAndSetParameterColors()
        }

        // Fills the RS set: 150, 250 and 350 for Eco, Trail and Boost and a 20 to 60 torque range
        // for every series, plus a fine tune of 350 on P801 and P600. On a P800 fine tune is left
        // as it was. Like the other default button, this only edits shown values.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setOnClickListener {
            Log.d("Jordan", "Ep8 RS motor performance settings EP8 default pressed")
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(150.toUInt().toString())
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(250.toUInt().toString())
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(350.toUInt().toString())
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(defaultEp8RsTorqueRangeMin.toUInt().toString())
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(defaultEp8RsTorqueRangeMax.toUInt().toString())
            // The shown power values are set from the same literals the fields just received, so
            // text and value agree.
            currentShownEp8MaxPowerEcoValue = 150u
            currentShownEp8MaxPowerTrailValue = 250u
            currentShownEp8MaxPowerBoostValue = 350u
            currentShownEp8TorqueRangeMinValue = defaultEp8RsTorqueRangeMin.toUInt()
            currentShownEp8TorqueRangeMaxValue = defaultEp8RsTorqueRangeMax.toUInt()

            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).clearFocus()
            // The fine-tune text is set before its focus is cleared, so if the field held focus
            // its listener parses the new value, which lies within both series' fine-tune limits.
            if(bIsP801motorSeries){
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(defaultEp801RsMaxPowerFineTune.toUInt().toString())
                currentShownEp801Ep6MaxPowerFineTuneValue = defaultEp801RsMaxPowerFineTune.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).clearFocus()
            }
            // P600 uses its own RS fine-tune constant, whose value equals the P801 one.
            if(bIsP600motorSeries){
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(defaultEp600RsMaxPowerFineTune.toUInt().toString())
                currentShownEp801Ep6MaxPowerFineTuneValue = defaultEp600RsMaxPowerFineTune.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).clearFocus()
            }
            // Recolors after all shown values are final.
            checkAndSetParameterColors()
        }


        // Runs on every focus change, gaining and losing alike, because hasFocus is not checked.
        // Text that toUInt rejects (empty, a minus sign, non-digits or beyond the UInt range)
        // becomes 100. The result is then raised to the minimum of 100 and lowered to the series
        // maximum, 500 for P800 and P600 and 600 for P801. Example: "50" ends as 100 and "700" on
        // a P801 ends as 600.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 max peak Eco focus changed")

            // The text is read from the field rather than from v, so the result does not depend on
            // the listener's view argument.
            var tempString = findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                // The fallback equals the minimum, so an emptied field ends at the lowest allowed
                // power.
                tempInt = 100u
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(100.toUInt().toString())
            }
            // Each correction also rewrites the field text, so the text and the stored value agree
            // after the listener.
            if (tempInt < minEp8MaxPowerEcoValue.toUInt()) {
                tempInt = minEp8MaxPowerEcoValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(minEp8MaxPowerEcoValue.toUInt().toString())
            }
            // Upper clamps are chosen per series; with no series flag set, only the lower clamp
            // applies.
            if (tempInt > maxEp8MaxPowerEcoValue.toUInt() && bIsP800motorSeries) {
                tempInt = maxEp8MaxPowerEcoValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(maxEp8MaxPowerEcoValue.toUInt().toString())
            }
            if (tempInt > maxEp600MaxPowerEcoValue.toUInt() && bIsP600motorSeries) {
                tempInt = maxEp600MaxPowerEcoValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(maxEp600MaxPowerEcoValue.toUInt().toString())
            }
            if (tempInt > maxEp801MaxPowerEcoValue.toUInt() && bIsP801motorSeries) {
                tempInt = maxEp801MaxPowerEcoValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setText(maxEp801MaxPowerEcoValue.toUInt().toString())
            }

            // The shown value takes the clamped number, never the raw text.
            currentShownEp8MaxPowerEcoValue = tempInt
            // Recoloring at once highlights the field as soon as focus moves if the value now
            // differs from the programmed one.
            checkAndSetParameterColors()
        }

        // Same parse-and-clamp as Eco with the Trail limits: fallback and minimum 100, maximum 500
        // on P800 and P600, 600 on P801. Example: "650" on a P600 ends as 500.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 max peak Trail focus changed")

            var tempString = findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                tempInt = 100u
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(100.toUInt().toString())
            }
            if (tempInt < minEp8MaxPowerTrailValue.toUInt()) {
                tempInt = minEp8MaxPowerTrailValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(minEp8MaxPowerTrailValue.toUInt().toString())
            }
            if (tempInt > maxEp8MaxPowerTrailValue.toUInt() && bIsP800motorSeries) {
                tempInt = maxEp8MaxPowerTrailValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(maxEp8MaxPowerTrailValue.toUInt().toString())
            }
            if (tempInt > maxEp600MaxPowerTrailValue.toUInt() && bIsP600motorSeries) {
                tempInt = maxEp600MaxPowerTrailValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(maxEp600MaxPowerTrailValue.toUInt().toString())
            }
            if (tempInt > maxEp801MaxPowerTrailValue.toUInt() && bIsP801motorSeries) {
                tempInt = maxEp801MaxPowerTrailValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setText(maxEp801MaxPowerTrailValue.toUInt().toString())
            }

            // Storing then recoloring keeps the Trail highlight in step with the value just
            // stored.
            currentShownEp8MaxPowerTrailValue = tempInt
            checkAndSetParameterColors()
        }

        // Same pattern for Boost: fallback and minimum 100, maximum 500 on P800 and P600, 600 on
        // P801. Example: "abc" ends as 100 and "550" on a P801 stays 550.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 max peak Boost focus changed")

            var tempString = findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                tempInt = 100u
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(100.toUInt().toString())
            }
            if (tempInt < minEp8MaxPowerBoostValue.toUInt()) {
                tempInt = minEp8MaxPowerBoostValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(minEp8MaxPowerBoostValue.toUInt().toString())
            }
            if (tempInt > maxEp8MaxPowerBoostValue.toUInt() && bIsP800motorSeries) {
                tempInt = maxEp8MaxPowerBoostValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(maxEp8MaxPowerBoostValue.toUInt().toString())
            }
            if (tempInt > maxEp600MaxPowerBoostValue.toUInt() && bIsP600motorSeries) {
                tempInt = maxEp600MaxPowerBoostValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(maxEp600MaxPowerBoostValue.toUInt().toString())
            }
            if (tempInt > maxEp801MaxPowerBoostValue.toUInt() && bIsP801motorSeries) {
                tempInt = maxEp801MaxPowerBoostValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setText(maxEp801MaxPowerBoostValue.toUInt().toString())
            }

            currentShownEp8MaxPowerBoostValue = tempInt
            checkAndSetParameterColors()
        }

        // Fine tune has no P800 upper limit here, in line with its field being hidden on that
        // series. P600 caps at 500 and P801 at 600, and the floor of 100 applies to both. Example:
        // "0" is raised to 100.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 max peak FineTune focus changed")

            var tempString = findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                tempInt = 100u
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(100.toUInt().toString())
            }
            if (tempInt < minEp801Ep6MaxPowerFineTuneValue.toUInt()) {
                tempInt = minEp801Ep6MaxPowerFineTuneValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(minEp801Ep6MaxPowerFineTuneValue.toUInt().toString())
            }
            if (tempInt > maxEp600MaxPowerFineTuneValue.toUInt() && bIsP600motorSeries) {
                tempInt = maxEp600MaxPowerFineTuneValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(maxEp600MaxPowerFineTuneValue.toUInt().toString())
            }
            if (tempInt > maxEp801MaxPowerFineTuneValue.toUInt() && bIsP801motorSeries) {
                tempInt = maxEp801MaxPowerFineTuneValue.toUInt()
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setText(maxEp801MaxPowerFineTuneValue.toUInt().toString())
            }

            currentShownEp801Ep6MaxPowerFineTuneValue = tempInt
            checkAndSetParameterColors()
        }

        // Uses fixed numbers rather than the torque constants: text that cannot be parsed becomes
        // 20, the value is kept within 20 to 85, and it may then not exceed the current shown
        // maximum. Example: with the maximum at 60, typing 70 passes the 85 cap but ends as 60.
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 torque range minimum focus changed")

            var tempString = findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                // The fallback 20 equals the lower limit.
                tempInt = 20u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(20.toUInt().toString())
            }
            if (tempInt < 20u) {
                tempInt = 20u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(20.toUInt().toString())
            }
            // The fixed cap of 85 runs before the comparison with the maximum, which itself never
            // exceeds 85 after its own listener.
            if (tempInt > 85u) {
                tempInt = 85u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(85.toUInt().toString())
            }
            // The minimum stays at or below the maximum, so the range's span never wraps.
            if (tempInt > currentShownEp8TorqueRangeMaxValue) {
                tempInt = currentShownEp8TorqueRangeMaxValue
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setText(tempInt.toString())
            }

            currentShownEp8TorqueRangeMinValue = tempInt
            checkAndSetParameterColors()
        }

        // Here the fallback is 60, unlike the minimum's 20. The value is kept within 20 to 85 and
        // may then not fall below the shown minimum. Example: with the minimum at 40, typing 30
        // ends as 40 and typing 90 ends as 85.
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "EP8 torque range maximum focus changed")

            var tempString = findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                tempInt = 60u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(60.toUInt().toString())
            }
            if (tempInt < 20u) {
                tempInt = 20u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(20.toUInt().toString())
            }
            if (tempInt > 85u) {
                tempInt = 85u
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(85.toUInt().toString())
            }
            // The maximum stays at or above the minimum.
            if (tempInt < currentShownEp8TorqueRangeMinValue) {
                tempInt = currentShownEp8TorqueRangeMinValue
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setText(tempInt.toString())
            }

            currentShownEp8TorqueRangeMaxValue = tempInt
            checkAndSetParameterColors()
        }

        // Active profile is clamped to the 1 to 2 range of the profile constants, and text that
        // cannot be parsed becomes 1. Example: "3" ends as 2 and "0" ends as 1.
        findViewById<EditText>(R.id.editTextActiveProfile).setOnFocusChangeListener { v, hasFocus ->
            Log.d("Jordan", "active profile focus changed")

            var tempString = findViewById<EditText>(R.id.editTextActiveProfile).getText().toString()
            var tempInt: UInt
            try {
                tempInt = tempString.toUInt()
            } catch (e: NumberFormatException) {
                tempInt = 1u
                findViewById<EditText>(R.id.editTextActiveProfile).setText(1.toUInt().toString())
            }
            if (tempInt < minEp8ActiveProfileValue.toUInt()) {
                tempInt = minEp8ActiveProfileValue.toUInt()
                findViewById<EditText>(R.id.editTextActiveProfile).setText(minEp8ActiveProfileValue.toUInt().toString())
            }
            if (tempInt > maxEp8ActiveProfileValue.toUInt()) {
                tempInt = maxEp8ActiveProfileValue.toUInt()
                findViewById<EditText>(R.id.editTextActiveProfile).setText(maxEp8ActiveProfileValue.toUInt().toString())
            }

            currentShownEp8ActiveProfile = tempInt
            checkAndSetParameterColors()
        }

        // Enter releases focus, which fires the focus listener above and so validates and stores
        // the value. Only the Enter key-up event is consumed; every other event returns false and
        // reaches the field's normal handling.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for Trail, routing the value through its focus listener.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for Boost.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for fine tune.
        findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for the torque minimum.
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for the torque maximum.
        findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).clearFocus()
                true
            } else {
                false
            }
        }

        // Same Enter handling for the active profile.
        findViewById<EditText>(R.id.editTextActiveProfile).setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_UP) {
                findViewById<EditText>(R.id.editTextActiveProfile).clearFocus()
                true
            } else {
                false
            }
        }


        // Decides between a confirmed power-and-torque write, a direct profile write, or nothing.
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setOnClickListener {
            Log.d("Jordan", "Ep8PerformanceSettings program parameters pressed")

            // Clearing focus first runs the focused field's listener, so text still being edited
            // is clamped and stored in the shown values before they are compared below.
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerEco).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerTrail).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerBoost).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxPeakPowerFineTune).clearFocus()

            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMin).clearFocus()
            findViewById<EditText>(R.id.editTextEp8MaxTorqueRangeMax).clearFocus()
            findViewById<EditText>(R.id.editTextActiveProfile).clearFocus()


            // Hidden before any write; checkSuccessfulProgramming shows it again when at least one
            // sent value is acknowledged.
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility = View.GONE
            // Power and torque changes count only with a firmware value above 402 on P800 or above
            // 399 on P801 and P600, and the active profile is not part of this test. When the test
            // holds, the dialog must be accepted before anything, profile included, is written;
            // cancel writes nothing.
            if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u
                || bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u
                || bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u) &&
                (currentProgrammedEp8MaxPowerEcoValue != currentShownEp8MaxPowerEcoValue ||
                currentProgrammedEp8MaxPowerTrailValue != currentShownEp8MaxPowerTrailValue ||
                currentProgrammedEp8MaxPowerBoostValue != currentShownEp8MaxPowerBoostValue ||
                currentProgrammedEp801Ep6MaxPowerFineTuneValue != currentShownEp801Ep6MaxPowerFineTuneValue ||
                currentProgrammedEp8TorqueRangeMinValue != currentShownEp8TorqueRangeMinValue ||
                currentProgrammedEp8TorqueRangeMaxValue != currentShownEp8TorqueRangeMaxValue))
            {
                // P800 gets its own warning text; continue calls the same programming method as
                // the other series.
                if(bIsP800motorSeries) {
                    Log.d("Jordan", "Ep8PerformanceSettings program pressed")

                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ep8performancesettings_take_care))
                        .setPositiveButton(getString(R.string.ep8performancesettings_continue)) { dialog, which ->
                            programParameterEp8PerformanceSettings()
                        }
                        .setNegativeButton(getString(R.string.ep8performancesettings_cancel)) { dialog, which -> }
                        .show()
                }
                else if(bIsP801motorSeries || bIsP600motorSeries) {
                    Log.d("Jordan", "Ep8PerformanceSettings program pressed")

                    // P801 and P600 share one warning text but use the same continue and cancel
                    // actions as P800.
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ep801ep6performancesettings_take_care))
                        .setPositiveButton(getString(R.string.ep8performancesettings_continue)) { dialog, which ->
                            programParameterEp8PerformanceSettings()
                        }
                        .setNegativeButton(getString(R.string.ep8performancesettings_cancel)) { dialog, which -> }
                        .show()
                }
            }
            else if(currentProgrammedEp8ActiveProfile != currentShownEp8ActiveProfile) {
                // With no qualifying power or torque change, a profile change is written at once
                // without a dialog. If nothing differs, the click only hides the checkmark.
                programParameterEp8PerformanceSettings()
            }

        }
    }

    /**
     * Called on the main thread from a click or a dialog button. It disables the navigation and
     * default buttons, clears every wait and acknowledge flag, then sends one packet per changed
     * group, pausing 250 ms after each (200 ms after each default-profile packet). If none of the
     * main groups was sent it restores the buttons at once; otherwise it schedules
     * checkSuccessfulProgramming one second later.
     */
    private fun programParameterEp8PerformanceSettings(){
        // Disabled buttons also get the dimmed text color; the edit fields stay enabled.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(false)
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setEnabled(false)
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setClickable(false)
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setTextColor(0xFE7F7F80.toInt())
        findViewById<Button>(R.id.buttonBack).setEnabled(false)
        findViewById<Button>(R.id.buttonBack).setClickable(false)
        findViewById<Button>(R.id.buttonBack).setTextColor(0xFE7F7F80.toInt())


        // Every acknowledge flag is cleared before sending so an acknowledgement left from an
        // earlier run cannot count for this one, and every wait flag is cleared so only groups
        // sent now are checked.
        bAcknowledgeActiveProfile = false
        bWaitForProgrammingActiveProfile = false
        bAcknowledgeEp8MaxPowerEco = false
        bWaitForProgrammingEp8MaxPowerEco = false
        bAcknowledgeEp8MaxPowerTrail = false
        bWaitForProgrammingEp8MaxPowerTrail = false
        bAcknowledgeEp8MaxPowerBoost = false
        bWaitForProgrammingEp8MaxPowerBoost = false
        bAcknowledgeEp801Ep6MaxPowerFineTune = false
        bWaitForProgrammingEp801Ep6MaxPowerFineTune = false

        bAcknowledgeEp801Ep6DefaultProfile1Eco = false
        bWaitForProgrammingEp801Ep6DefaultProfile1Eco = false
        bAcknowledgeEp801Ep6DefaultProfile1Trail = false
        bWaitForProgrammingEp801Ep6DefaultProfile1Trail = false
        bAcknowledgeEp801Ep6DefaultProfile1Boost = false
        bWaitForProgrammingEp801Ep6DefaultProfile1Boost = false
        bAcknowledgeEp801Ep6DefaultProfile1FineTune = false
        bWaitForProgrammingEp801Ep6DefaultProfile1FineTune = false

        bAcknowledgeEp801Ep6DefaultProfile2Eco = false
        bWaitForProgrammingEp801Ep6DefaultProfile2Eco = false
        bAcknowledgeEp801Ep6DefaultProfile2Trail = false
        bWaitForProgrammingEp801Ep6DefaultProfile2Trail = false
        bAcknowledgeEp801Ep6DefaultProfile2Boost = false
        bWaitForProgrammingEp801Ep6DefaultProfile2Boost = false
        bAcknowledgeEp801Ep6DefaultProfile2FineTune = false
        bWaitForProgrammingEp801Ep6DefaultProfile2FineTune = false

        bAcknowledgeEp8MaxTorqueRange = false
        bWaitForProgrammingEp8MaxTorqueRange = false

        // The profile is written whenever it differs, with no firmware or series test.
        if(currentProgrammedEp8ActiveProfile != currentShownEp8ActiveProfile) {
            bWaitForProgrammingActiveProfile = true
            // Seven bytes, the fourth carrying the shown profile plus 4 as a single byte: profile
            // 1 is sent as 5 and profile 2 as 6.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x16,
                    0x80.toByte(),
                    (currentShownEp8ActiveProfile + 4u).toByte(),
                    0x00,
                    0x00,
                    0x00
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)
        }

        // Each power packet needs the same firmware test as the program button plus a difference
        // in its own field; unchanged fields are not resent.
        if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                    bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                    bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)
            && currentProgrammedEp8MaxPowerEcoValue != currentShownEp8MaxPowerEcoValue) {
            bWaitForProgrammingEp8MaxPowerEco = true
            // The value goes out low byte first, then high byte. Example: 350 is 0x015E and is
            // sent as 0x5E then 0x01; 600 is sent as 0x58 then 0x02.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x17,
                    0x10,
                    0x01,
                    (currentShownEp8MaxPowerEcoValue and 0xffu).toByte(),
                    (currentShownEp8MaxPowerEcoValue shr 8).toByte()
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)
        }
        if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                    bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                    bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)
            && currentProgrammedEp8MaxPowerTrailValue != currentShownEp8MaxPowerTrailValue) {
            bWaitForProgrammingEp8MaxPowerTrail = true
            // The Trail packet differs from the Eco one only in its fourth byte.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x17,
                    0x10,
                    0x02,
                    (currentShownEp8MaxPowerTrailValue and 0xffu).toByte(),
                    (currentShownEp8MaxPowerTrailValue shr 8).toByte()
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)
        }
        if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                    bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                    bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)
            && currentProgrammedEp8MaxPowerBoostValue != currentShownEp8MaxPowerBoostValue) {
            bWaitForProgrammingEp8MaxPowerBoost = true
            // The Boost packet also differs only in its fourth byte and uses the same
            // low-then-high value order.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x17,
                    0x10,
                    0x03,
                    (currentShownEp8MaxPowerBoostValue and 0xffu).toByte(),
                    (currentShownEp8MaxPowerBoostValue shr 8).toByte()
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)
        }
        if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                    bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                    bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)
            && currentProgrammedEp801Ep6MaxPowerFineTuneValue != currentShownEp801Ep6MaxPowerFineTuneValue) {
            bWaitForProgrammingEp801Ep6MaxPowerFineTune = true
            // Fine tune uses the same six-byte layout with its own fourth byte.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x17,
                    0x10,
                    0x10,
                    (currentShownEp801Ep6MaxPowerFineTuneValue and 0xffu).toByte(),
                    (currentShownEp801Ep6MaxPowerFineTuneValue shr 8).toByte()
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)
        }

        // A change in either end of the range sends both ends together in one packet.
        if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                    bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                    bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)
            && (currentProgrammedEp8TorqueRangeMaxValue != currentShownEp8TorqueRangeMaxValue ||
                    currentProgrammedEp8TorqueRangeMinValue != currentShownEp8TorqueRangeMinValue)) {
            bWaitForProgrammingEp8MaxTorqueRange = true
            // Five bytes ending with minimum then maximum, one byte each; the 20 to 85 limits fit
            // a byte without loss.
            val bytesToSend =
                byteArrayOf(
                    0x00,
                    0x17,
                    0x18,
                    (currentShownEp8TorqueRangeMinValue).toByte(),
                    (currentShownEp8TorqueRangeMaxValue).toByte()
                )
            BLEConnectionManager.writeTo2AFE(bytesToSend)
            Thread.sleep(250L)

            // On P801 and P600 a torque change also rewrites default entries of both profiles from
            // the new range. These eight packets set wait flags that count toward failure but
            // update no stored value when acknowledged.
            if(bIsP801motorSeries || bIsP600motorSeries) {

                // torque point between minimum and maximum, rounded to whole units
                var torqueMiddlePointDefaultProfile1Eco =
                    ((currentShownEp8TorqueRangeMaxValue - currentShownEp8TorqueRangeMinValue) * 10u / 9u) + 5u + currentShownEp8TorqueRangeMinValue * 10u
                // Integer math. With minimum 20 and maximum 85: 65 × 10 / 9 = 72, plus 5 plus 200
                // gives 277, and dividing by 10 gives 27. With 20 and 60 the result is 24. When
                // minimum equals maximum, for example 50, the result is 50.
                torqueMiddlePointDefaultProfile1Eco = torqueMiddlePointDefaultProfile1Eco / 10u

                bWaitForProgrammingEp801Ep6DefaultProfile1Eco = true
                // The first profile 1 entry carries the computed point; the Trail and Boost
                // entries that follow carry the maximum.
                var bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x00,
                        0x01,
                        torqueMiddlePointDefaultProfile1Eco.toByte(),
                        0x02,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                // The Trail entry differs from the Eco one in its fifth, sixth and seventh bytes,
                // with the sixth now the torque maximum.
                bWaitForProgrammingEp801Ep6DefaultProfile1Trail = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x00,
                        0x02,
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        0x05,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                // The Boost entry has the same shape as the Trail one with different fifth and
                // seventh bytes.
                bWaitForProgrammingEp801Ep6DefaultProfile1Boost = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x00,
                        0x03,
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        0x0b,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                // This nine-byte packet carries the maximum before the minimum, the reverse of the
                // range packet's order.
                bWaitForProgrammingEp801Ep6DefaultProfile1FineTune = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x10,
                        0x54.toByte(),
                        0x55.toByte(),
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        (currentShownEp8TorqueRangeMinValue).toByte(),
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                // Profile 2 repeats the four profile 1 packets with the same torque values,
                // differing only in the fourth byte.
                bWaitForProgrammingEp801Ep6DefaultProfile2Eco = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x01,
                        0x01,
                        torqueMiddlePointDefaultProfile1Eco.toByte(),
                        0x02,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                bWaitForProgrammingEp801Ep6DefaultProfile2Trail = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x01,
                        0x02,
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        0x05,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                bWaitForProgrammingEp801Ep6DefaultProfile2Boost = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x01,
                        0x03,
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        0x0b,
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)

                // The last profile 2 packet mirrors the profile 1 fine-tune packet with its own
                // fourth byte.
                bWaitForProgrammingEp801Ep6DefaultProfile2FineTune = true
                bytesToSend =
                    byteArrayOf(
                        0x00,
                        0x16,
                        0xF8.toByte(),
                        0x11,
                        0x54.toByte(),
                        0x55.toByte(),
                        (currentShownEp8TorqueRangeMaxValue).toByte(),
                        (currentShownEp8TorqueRangeMinValue).toByte(),
                        0x04
                    )
                BLEConnectionManager.writeTo2AFE(bytesToSend)
                Thread.sleep(200L)
            }

        }
        // True when no main group was sent, for example when nothing differed or firmware
        // disallowed every change; the screen is then restored without waiting.
        if(!bWaitForProgrammingActiveProfile &&
            (!bWaitForProgrammingEp8MaxPowerEco &&
                    !bWaitForProgrammingEp8MaxPowerTrail &&
                    !bWaitForProgrammingEp8MaxPowerBoost &&
                    !bWaitForProgrammingEp801Ep6MaxPowerFineTune &&
                    !bWaitForProgrammingEp8MaxTorqueRange)) {
            checkAndSetParameterColors()
            // The default buttons are re-enabled only where firmware allows power changes, so on a
            // P800 with firmware value 402 or lower they stay disabled.
            if( (bIsP800motorSeries && receivedMotorFirmwareVersionValue > 402u ||
                        bIsP801motorSeries && receivedMotorFirmwareVersionValue > 399u ||
                        bIsP600motorSeries && receivedMotorFirmwareVersionValue > 399u)) {
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(
                    true
                )
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(
                    true
                )
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setTextColor(
                    Color.WHITE
                )
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(
                    true
                )
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(
                    true
                )
                findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setTextColor(
                    Color.WHITE
                )
            }
            // Profile, program and back buttons are re-enabled in every case.
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(
                true
            )
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(
                true
            )
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setTextColor(
                Color.WHITE
            )
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(
                true
            )
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(
                true
            )
            findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setTextColor(
                Color.WHITE
            )
            findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setEnabled(
                true
            )
            findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setClickable(
                true
            )
            findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setTextColor(
                Color.WHITE
            )
            findViewById<Button>(R.id.buttonBack).setEnabled(true)
            findViewById<Button>(R.id.buttonBack).setClickable(true)
            findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
        }
        else {
            // Handler() binds to the calling thread's looper, here the main thread, so the check
            // runs there after 1000 ms; acknowledgements must be flagged within that time to count
            // as success.
            Handler().postDelayed({
                checkSuccessfulProgramming()
            }, 1000)
        }
    }

    /**
     * Runs once per programming attempt. For each group that was sent and acknowledged, it copies
     * shown into programmed, updates the shared received value and string, shows the checkmark and
     * sets both modification flags. If any sent packet lacks its acknowledgement it hides the
     * checkmark and reports failure; unacknowledged groups keep their old programmed value and so
     * stay highlighted after the recolor.
     */
    private fun checkSuccessfulProgramming() {
        // A group is committed only when it was both sent in this run and acknowledged; an
        // acknowledgement alone changes nothing.
        if(bWaitForProgrammingEp8MaxPowerEco){
            if(bAcknowledgeEp8MaxPowerEco){
                // programming of EP8 max peak power Eco now done
                currentProgrammedEp8MaxPowerEcoValue = currentShownEp8MaxPowerEcoValue
                // Updating the shared received value means a later instance of this screen starts
                // from the newly programmed number.
                receivedEp8MaxPowerEcoValue = currentProgrammedEp8MaxPowerEcoValue
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                receivedEp8MaxPowerEcoString = String.format(Locale.ENGLISH, "%d", currentShownEp8MaxPowerEcoValue.toInt())
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                    android.view.View.VISIBLE
                // Both modification flags are only ever set to true here.
                bModificationsMade = true
                bModificationsWithBackupMessageMade = true
            }
        }
        if(bWaitForProgrammingEp8MaxPowerTrail){
            if(bAcknowledgeEp8MaxPowerTrail){
                // programming of EP8 max peak power Trail now done
                currentProgrammedEp8MaxPowerTrailValue = currentShownEp8MaxPowerTrailValue
                receivedEp8MaxPowerTrailValue = currentProgrammedEp8MaxPowerTrailValue
                receivedEp8MaxPowerTrailString = String.format(Locale.ENGLISH, "%d", currentShownEp8MaxPowerTrailValue.toInt())
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                    android.view.View.VISIBLE
                bModificationsMade = true
                bModificationsWithBackupMessageMade = true
            }
        }
        if(bWaitForProgrammingEp8MaxPowerBoost){
            if(bAcknowledgeEp8MaxPowerBoost){
                // programming of EP8 max peak power Boost now done
                currentProgrammedEp8MaxPowerBoostValue = currentShownEp8MaxPowerBoostValue
                receivedEp8MaxPowerBoostValue = currentProgrammedEp8MaxPowerBoostValue
                receivedEp8MaxPowerBoostString = String.format(Locale.ENGLISH, "%d", currentShownEp8MaxPowerBoostValue.toInt())
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                    android.view.View.VISIBLE
                bModificationsMade = true
                bModificationsWithBackupMessageMade = true
            }
        }
        if(bWaitForProgrammingEp801Ep6MaxPowerFineTune){
            if(bAcknowledgeEp801Ep6MaxPowerFineTune){
                // programming of EP8 max peak power Fine Tune now done
                currentProgrammedEp801Ep6MaxPowerFineTuneValue = currentShownEp801Ep6MaxPowerFineTuneValue
                receivedEp801Ep6MaxPowerFineTuneValue = currentProgrammedEp801Ep6MaxPowerFineTuneValue
                receivedEp801Ep6MaxPowerFineTuneString = String.format(Locale.ENGLISH, "%d", currentShownEp801Ep6MaxPowerFineTuneValue.toInt())
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                    android.view.View.VISIBLE
                bModificationsMade = true
                bModificationsWithBackupMessageMade = true
            }
        }
        // Torque commits on its own acknowledgement only, whether or not the default-profile
        // packets sent with it were acknowledged.
        if(bWaitForProgrammingEp8MaxTorqueRange && bAcknowledgeEp8MaxTorqueRange){
            currentProgrammedEp8TorqueRangeMinValue = currentShownEp8TorqueRangeMinValue
            currentProgrammedEp8TorqueRangeMaxValue = currentShownEp8TorqueRangeMaxValue
            receivedEp8TorqueRangeMaxValue = currentProgrammedEp8TorqueRangeMaxValue
            // The minimum is copied from the shown field, which equals the programmed minimum just
            // set two lines above.
            receivedEp8TorqueRangeMinValue = currentShownEp8TorqueRangeMinValue
            receivedEp8TorqueRangeMinString = String.format(Locale.ENGLISH, "%d", currentShownEp8TorqueRangeMinValue.toInt())
            receivedEp8TorqueRangeMaxString = String.format(Locale.ENGLISH, "%d", currentShownEp8TorqueRangeMaxValue.toInt())
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                android.view.View.VISIBLE
            bModificationsMade = true
            bModificationsWithBackupMessageMade = true
        }
        // The profile commit follows the same pattern, also setting the checkmark and modification
        // flags.
        if(bWaitForProgrammingActiveProfile){
            if(bAcknowledgeActiveProfile){
                currentProgrammedEp8ActiveProfile = currentShownEp8ActiveProfile
                receivedEp8ActiveProfileValue = currentProgrammedEp8ActiveProfile
                receivedEp8ActiveProfileString = String.format(Locale.ENGLISH, "%d", currentShownEp8ActiveProfile.toInt())
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                    android.view.View.VISIBLE
                bModificationsMade = true
                bModificationsWithBackupMessageMade = true
            }
        }

        // Failure covers all fourteen wait-and-acknowledge pairs, including the eight
        // default-profile packets. A single missing acknowledgement hides the checkmark even if
        // other groups succeeded and were committed above.
        if((bWaitForProgrammingEp8MaxPowerEco && !bAcknowledgeEp8MaxPowerEco) ||
            (bWaitForProgrammingEp8MaxPowerTrail && !bAcknowledgeEp8MaxPowerTrail) ||
            (bWaitForProgrammingEp8MaxPowerBoost && !bAcknowledgeEp8MaxPowerBoost) ||
            (bWaitForProgrammingEp801Ep6MaxPowerFineTune && !bAcknowledgeEp801Ep6MaxPowerFineTune) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile1Eco && !bAcknowledgeEp801Ep6DefaultProfile1Eco) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile1Trail && !bAcknowledgeEp801Ep6DefaultProfile1Trail) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile1Boost && !bAcknowledgeEp801Ep6DefaultProfile1Boost) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile1FineTune && !bAcknowledgeEp801Ep6DefaultProfile1FineTune) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile2Eco && !bAcknowledgeEp801Ep6DefaultProfile2Eco) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile2Trail && !bAcknowledgeEp801Ep6DefaultProfile2Trail) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile2Boost && !bAcknowledgeEp801Ep6DefaultProfile2Boost) ||
            (bWaitForProgrammingEp801Ep6DefaultProfile2FineTune && !bAcknowledgeEp801Ep6DefaultProfile2FineTune) ||
            (bWaitForProgrammingEp8MaxTorqueRange && !bAcknowledgeEp8MaxTorqueRange) ||
            (bWaitForProgrammingActiveProfile && !bAcknowledgeActiveProfile)) {
            findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkEp8PerformanceSettings).visibility =
                android.view.View.GONE

            // Skipped when the activity is finishing, since this delayed check can run after the
            // user has started leaving the screen.
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.ep8performancesettingsProgrammingNotSuccessful))
                .setPositiveButton(getString(R.string.modifications_ok)) { dialog, which -> }
                .show()
        }

        // Recoloring after the commits turns acknowledged fields black and leaves failed ones
        // highlighted.
        checkAndSetParameterColors()

        // Every button disabled at the start of programming is re-enabled here, whether
        // programming succeeded or not.
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setEnabled(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setClickable(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEP8RsDefaultParameters).setTextColor(
            Color.WHITE
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setEnabled(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setClickable(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsEp8DefaultParameters).setTextColor(
            Color.WHITE
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setEnabled(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setClickable(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile1).setTextColor(
            Color.WHITE
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setEnabled(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setClickable(
            true
        )
        findViewById<Button>(R.id.buttonSelectEp8PerformanceSettingsSelectProfile2).setTextColor(
            Color.WHITE
        )
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setEnabled(
            true
        )
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setClickable(
            true
        )
        findViewById<Button>(R.id.buttonProgramParameterEp8PerformanceSettings).setTextColor(
            Color.WHITE
        )
        findViewById<Button>(R.id.buttonBack).setEnabled(true)
        findViewById<Button>(R.id.buttonBack).setClickable(true)
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }
}

// Commonly used parameter values
const val minEp8ActiveProfileValue: Int = 1
/**
 * Active profile limits used by the profile focus listener: 1 to 2.
 */
const val maxEp8ActiveProfileValue: Int = 2

/**
 * Torque defaults for the standard default button; the torque focus listeners use their own
 * literal limits of 20 and 85.
 */
const val defaultEp8TorqueRangeMin: Int = 20
const val defaultEp8TorqueRangeMax: Int = 85
/**
 * RS torque defaults: 20 to 60, used by the RS button for every series.
 */
const val defaultEp8RsTorqueRangeMin: Int = 20
const val defaultEp8RsTorqueRangeMax: Int = 60

/**
 * P800 Boost default and maximum are both 500; the minimum of 100 applies to every series.
 */
const val defaultEp8MaxPowerBoost: Int = 500
/**
 * The RS power constants equal the literals 150, 250 and 350 that the RS button writes.
 */
const val defaultEp8RsMaxPowerBoost: Int = 350
const val minEp8MaxPowerBoostValue: Int = 100
const val maxEp8MaxPowerBoostValue: Int = 500
/**
 * P600 Boost matches P800 at 500, while P801 allows 600.
 */
const val defaultEp600MaxPowerBoost: Int = 500
const val defaultEp600RsMaxPowerBoost: Int = 350
const val defaultEp801MaxPowerBoost: Int = 600
const val defaultEp801RsMaxPowerBoost: Int = 350
const val maxEp801MaxPowerBoostValue: Int = 600
const val maxEp600MaxPowerBoostValue: Int = 500

/**
 * Trail follows the same numbers as Boost: minimum 100, default and maximum 500 for P800 and P600,
 * 600 for P801.
 */
const val defaultEp8MaxPowerTrail: Int = 500
const val defaultEp8RsMaxPowerTrail: Int = 250
const val minEp8MaxPowerTrailValue: Int = 100
const val maxEp8MaxPowerTrailValue: Int = 500
const val defaultEp600MaxPowerTrail: Int = 500
const val defaultEp600RsMaxPowerTrail: Int = 250
const val defaultEp801MaxPowerTrail: Int = 600
const val defaultEp801RsMaxPowerTrail: Int = 250
const val maxEp801MaxPowerTrailValue: Int = 600
const val maxEp600MaxPowerTrailValue: Int = 500

/**
 * Eco follows the same numbers too: minimum 100, default and maximum 500 for P800 and P600, 600
 * for P801.
 */
const val defaultEp8MaxPowerEco: Int = 500
const val defaultEp8RsMaxPowerEco: Int = 150
const val minEp8MaxPowerEcoValue: Int = 100
const val maxEp8MaxPowerEcoValue: Int = 500
const val defaultEp600MaxPowerEco: Int = 500
const val defaultEp600RsMaxPowerEco: Int = 150
const val defaultEp801MaxPowerEco: Int = 600
const val defaultEp801RsMaxPowerEco: Int = 150
const val maxEp801MaxPowerEcoValue: Int = 600
const val maxEp600MaxPowerEcoValue: Int = 500

/**
 * Fine-tune defaults exist only for P600 and P801; the standard ones equal each series' power
 * maximum and both RS ones are 350.
 */
const val defaultEp600MaxPowerFineTune: Int = 500
const val defaultEp600RsMaxPowerFineTune: Int = 350
const val defaultEp801MaxPowerFineTune: Int = 600
const val defaultEp801RsMaxPowerFineTune: Int = 350
/**
 * The fine-tune floor of 100 applies to both series, with caps of 600 for P801 and 500 for P600.
 */
const val minEp801Ep6MaxPowerFineTuneValue: Int = 100
const val maxEp801MaxPowerFineTuneValue: Int = 600
const val maxEp600MaxPowerFineTuneValue: Int = 500
