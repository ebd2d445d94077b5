/*
 * Lets the user pick one of six destination switches (EU, US, JP, TW, KR, FC) and writes the
 * choice to the connected device over BLE. onCreate seeds the switches from the shared destination
 * strings and gives each switch handlers that keep at most one switch on and then call
 * checkAndSetParameterColors. That method highlights a selection that differs from the current
 * destination and sets bDestinationToProgram. The Program button locks the screen and, when that
 * flag is set, sends a five-byte command through BLEConnectionManager.writeTo2AFE. 2000 ms later
 * checkSuccessfulProgramming reads bAcknowledgeDestination, records the new destination or shows a
 * dialog, and unlocks the screen.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager

/**
 * Declares no properties of its own. All the state it reads or writes sits in the six switches'
 * checked states and in receivedMotorFirmwareVersionString, receivedOemDestinationString,
 * receivedFactoryDestinationString, bDestinationToProgram, bWaitForProgrammingDestination,
 * bAcknowledgeDestination and bModificationsMade. Views are fetched with findViewById at each use
 * rather than cached, so every handler reads the live switch state at the moment it runs.
 */
class DestinationSettingsActivity : AppCompatActivity() {

    /**
     * Builds the screen in three steps: fill the firmware label and hide the check mark, seed the
     * switch states from the destination strings, then attach the handlers. The order matters
     * because seeding calls setChecked before any OnCheckedChangeListener exists, so seeding
     * starts no cascade and no colour pass. No colour pass runs at the end either, so text colours
     * and bDestinationToProgram are only worked out once a handler first fires or Program is
     * pressed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come first, because every findViewById below searches this inflated
        // layout; before it, the lookups would return null.
        setContentView(R.layout.activity_destination_settings)

        // Shows the firmware version string as received, without parsing or checking it. The label
        // is set only once here, so a later change to the string does not update it while this
        // screen stays open.
        findViewById<TextView>(R.id.textViewMotorFirmwareDestinationSettings).setText(
            receivedMotorFirmwareVersionString
        )
        // Starts hidden, so the check mark appears only after checkSuccessfulProgramming sees an
        // acknowledged write during this visit.
        findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkDestinationSettings).setVisibility(View.GONE)

        // Seeds the switches from the current OEM destination. The comparison is exact and case
        // sensitive: lowercase two-letter codes select the matching switch, "FF" defers to the
        // factory string, and anything else, including "EU" in capitals, falls to the last branch.
        // Each branch writes all six switches, so exactly one or none ends up on, whatever the
        // layout's defaults were.
        if (receivedOemDestinationString == "eu") {
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(true)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        } else if (receivedOemDestinationString == "us") {
            // Only "us" matches here. "U3" and "u3", which checkAndSetParameterColors treats like
            // "us", are not listed, so they fall to the final branch and leave every switch off;
            // the first colour pass then turns EU on and highlights it as a change from US.
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(true)
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        } else if (receivedOemDestinationString == "jp") {
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
            // Example: receivedOemDestinationString "jp" turns JP on and the rest off. Once a
            // colour pass runs, JP is the switch shown in black without setting
            // bDestinationToProgram, so pressing Program right away sends nothing.
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(true)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        } else if (receivedOemDestinationString == "tw") {
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(true)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        } else if (receivedOemDestinationString == "kr") {
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(true)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        } else if (receivedOemDestinationString == "FF") {
            // With OEM value "FF" the switch is chosen from receivedFactoryDestinationString
            // instead, which is compared against uppercase codes, unlike the lowercase OEM codes
            // above. FC is never turned on by this path; each sub-branch leaves it off.
            if (receivedFactoryDestinationString == "EU") {
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            } else if (receivedFactoryDestinationString == "US") {
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            } else if (receivedFactoryDestinationString == "JP") {
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            } else if (receivedFactoryDestinationString == "TW") {
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            } else if (receivedFactoryDestinationString == "KR") {
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            } else {
                // A factory string outside the five codes still turns EU on, so the screen opens
                // with one valid selection even when the factory value is not recognised.
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(true)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
        } else {
            // Any other OEM value leaves all six switches off. Nothing here turns one on; the
            // first run of checkAndSetParameterColors does that by checking EU. If the colour
            // pass's branches do not recognise the value either, its final branch colours
            // everything black and sets no flag, so Program never sends a write for it.
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
        }

        // Delegates to the activity's default back handling, which normally finishes this
        // activity. The Program handler disables this button until the delayed programming check
        // has run, so it cannot be used while a write is pending.
        findViewById<Button>(R.id.buttonBack).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings Back pressed")
            // The labelled super call reaches AppCompatActivity's onBackPressed from inside the
            // lambda, where a bare super would not refer to the activity.
            super@DestinationSettingsActivity.onBackPressed()
        }

        // Each switch gets the same logic three times: for focus changes, checked changes and
        // clicks. If this switch is on, the handler turns the other five off, then runs the colour
        // pass. The focus handler runs on both gaining and losing focus and ignores hasFocus; it
        // just re-applies the rule to the current state.
        findViewById<Switch>(R.id.switchDestinationEU).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings EU focus changed")
            // The focus callback's view is this same switch, but the code looks it up again by id.
            // What counts is the checked state at the moment focus moves, since a focus change by
            // itself does not toggle the switch.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                Log.d("Alex", "DestinationSettings EU focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            // The colour pass runs even when this switch is off. Turning a switch off can leave
            // none selected, which the colour pass repairs by checking EU, and the highlight and
            // bDestinationToProgram must be recomputed for every new state.
            checkAndSetParameterColors()
        }
        // Fires for user toggles and also for programmatic setChecked calls that change the state,
        // including those made by the other switches' handlers. Example: with US on, the user
        // turns EU on. This handler turns US off, which fires US's handler; US is now off, so that
        // handler only runs the colour pass. Then this handler runs its own pass. The
        // setChecked(false) calls on switches that are already off change nothing and fire
        // nothing.
        findViewById<Switch>(R.id.switchDestinationEU).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings EU checked changed")
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                Log.d("Alex", "DestinationSettings EU checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            // Runs after the other switches are off, so this last pass decides the colours and
            // flag left on screen. Any pass fired in between by another switch's handler is
            // overwritten by this one.
            checkAndSetParameterColors()
        }
        // A tap toggles the switch first, which fires the checked-change handler above, and only
        // then calls this click handler. A tap therefore runs the uncheck-and-recolour work twice;
        // the second run finds the others already off and only repeats the colour pass.
        findViewById<Switch>(R.id.switchDestinationEU).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings EU clicked")
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                Log.d("Alex", "DestinationSettings EU clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }

        // US uses the same three-handler pattern as EU; the only difference is which switch is
        // kept and which five are turned off. A change to the one-switch rule has to be made in
        // all eighteen handlers.
        findViewById<Switch>(R.id.switchDestinationUS).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings US focus changed")
            if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                Log.d("Alex", "DestinationSettings US focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        // Example: with OEM destination "jp", turning US on makes the final colour pass paint US
        // in the highlight colour -0x1ffff and set bDestinationToProgram, so Program will send the
        // US command.
        findViewById<Switch>(R.id.switchDestinationUS).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings US checked changed")
            if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                Log.d("Alex", "DestinationSettings US checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        // Turning US on by tap while another switch was on runs three colour passes: one from US's
        // checked-change handler, one nested from the previously selected switch being turned off,
        // and one here.
        findViewById<Switch>(R.id.switchDestinationUS).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings US clicked")
            if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                Log.d("Alex", "DestinationSettings US clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }

        findViewById<Switch>(R.id.switchDestinationJP).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings JP focus changed")
            if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                Log.d("Alex", "DestinationSettings JP focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        // Example of turning the only selection off: with only JP on, the user turns JP off. Its
        // handler skips the uncheck block and runs the colour pass, which finds no switch on and
        // checks EU, so the screen settles on EU instead of on nothing.
        findViewById<Switch>(R.id.switchDestinationJP).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings JP checked changed")
            if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                Log.d("Alex", "DestinationSettings JP checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchDestinationJP).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings JP clicked")
            if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                Log.d("Alex", "DestinationSettings JP clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }

        // TW's handlers follow the same pattern. When receivedOemDestinationString is "tw", or
        // "FF" with factory "TW", turning TW back on after another choice returns every colour to
        // black and clears bDestinationToProgram, so Program then sends nothing.
        findViewById<Switch>(R.id.switchDestinationTW).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings TW focus changed")
            if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                Log.d("Alex", "DestinationSettings TW focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchDestinationTW).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings TW checked changed")
            if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                Log.d("Alex", "DestinationSettings TW checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchDestinationTW).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings TW clicked")
            if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                Log.d("Alex", "DestinationSettings TW clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()

        }

        // KR's handlers keep the same rule. When the colour pass has flagged KR as a change,
        // Program sends the command whose last byte is 0x04.
        findViewById<Switch>(R.id.switchDestinationKR).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings KR focus changed")
            if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                Log.d("Alex", "DestinationSettings KR focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchDestinationKR).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings KR checked changed")
            if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                Log.d("Alex", "DestinationSettings KR checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        // Click handlers fire for user taps, not for setChecked. Programmatic changes made
        // elsewhere in this class therefore reach only the checked-change handlers, which is why
        // those handlers carry the same logic as the click handlers.
        findViewById<Switch>(R.id.switchDestinationKR).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings KR clicked")
            if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                Log.d("Alex", "DestinationSettings KR clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
            }
            checkAndSetParameterColors()
        }

        // FC is never the current destination in the colour pass. In every branch that recognises
        // the OEM value, FC on means a highlight and bDestinationToProgram set. So with a
        // recognised OEM value, FC always counts as a change and Program sends its command.
        findViewById<Switch>(R.id.switchDestinationFC).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Alex", "DestinationSettings FC focus changed")
            if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                Log.d("Alex", "DestinationSettings FC focus changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        // After an acknowledged FC write, checkSuccessfulProgramming moves the selection from FC
        // to the switch named by the factory string. That setChecked call fires the handler of the
        // target switch, which turns FC off and so fires this handler too.
        findViewById<Switch>(R.id.switchDestinationFC).setOnCheckedChangeListener { compoundButton, b ->
            Log.d("Alex", "DestinationSettings FC checked changed")
            if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                Log.d("Alex", "DestinationSettings FC checked changed - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            }
            checkAndSetParameterColors()
        }
        findViewById<Switch>(R.id.switchDestinationFC).setOnClickListener { view ->
            Log.d("Alex", "DestinationSettings FC clicked")
            if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                Log.d("Alex", "DestinationSettings FC clicked - is checked")
                findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
            }
            checkAndSetParameterColors()
        }

        // Program proceeds in order: lock the controls, clear the three flags, and let the colour
        // pass decide whether the selection differs from the current destination. It then sends
        // one write if it does, and either waits 2000 ms for the acknowledgment check or unlocks
        // at once. Each press starts from cleared flags, so nothing from an earlier press feeds
        // into this one's decision.
        findViewById<Button>(R.id.buttonProgramParameterDestinationSettings)
            .setOnClickListener { view ->
                Log.d("Alex", "DestinationSettings Program pressed")

                // Hides the check mark from any earlier success, so that only this press's outcome
                // can show it again.
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkDestinationSettings).setVisibility(View.GONE)

                // The switches stay locked while the write is pending because
                // checkSuccessfulProgramming reads them again after 2000 ms to learn which
                // destination was written. A change in between would record a different value in
                // receivedOemDestinationString. Both setEnabled and setClickable are cleared here,
                // and both unlock paths restore them together.
                findViewById<Switch>(R.id.switchDestinationEU).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationEU).setClickable(false)
                findViewById<Switch>(R.id.switchDestinationUS).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationUS).setClickable(false)
                findViewById<Switch>(R.id.switchDestinationJP).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationJP).setClickable(false)
                findViewById<Switch>(R.id.switchDestinationTW).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationTW).setClickable(false)
                findViewById<Switch>(R.id.switchDestinationKR).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationKR).setClickable(false)
                findViewById<Switch>(R.id.switchDestinationFC).setEnabled(false)
                findViewById<Switch>(R.id.switchDestinationFC).setClickable(false)
                // Disabling Program stops a second press from sending another write and scheduling
                // a second delayed check while the first is outstanding.
                findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).setEnabled(
                    false
                )
                findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).setClickable(
                    false
                )
                // Dims the button text while locked. The unlock paths set it back to Color.WHITE, the
                // same value used after programming.
                findViewById<Button>(R.id.buttonProgramParameterDestinationSettings)
                    .setTextColor(-0x1808080)
                // Back is locked and dimmed the same way, with the same colour value as the
                // Program text.
                findViewById<Button>(R.id.buttonBack).setEnabled(false)
                findViewById<Button>(R.id.buttonBack).setClickable(false)
                findViewById<Button>(R.id.buttonBack).setTextColor(-0x1808080)

                // All three flags are cleared before the colour pass. Clearing
                // bAcknowledgeDestination means only an acknowledgment arriving after this point
                // counts. Clearing bWaitForProgrammingDestination means the delayed check is armed
                // only if a write is actually sent below.
                bAcknowledgeDestination = false
                bWaitForProgrammingDestination = false
                bDestinationToProgram = false

                // The colour pass recomputes bDestinationToProgram from the current selection and
                // receivedOemDestinationString; the decision to write rests entirely on this call.
                checkAndSetParameterColors()

                // Example: with OEM destination "eu" and KR selected, bDestinationToProgram is
                // true and the command below ends in 0x04. With EU selected the flag stays false
                // and nothing is sent.
                if (bDestinationToProgram) {
                    // Set before the write so that the delayed check below gets scheduled. This
                    // class clears it again only at the next Program press.
                    bWaitForProgrammingDestination = true
                    // last byte selects the destination to write
                    val destinationCommand: ByteArray
                    // The first switch found on, in the order EU, US, JP, TW, KR, FC, picks the
                    // command. All the commands share their first four bytes; the final byte is
                    // 0x00 for EU, 0x01 for US, 0x02 for JP, 0x03 for TW, 0x04 for KR and 0xff for
                    // FC.
                    if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x00.toByte()
                        )
                    } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x01.toByte()
                        )
                    } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x02.toByte()
                        )
                    } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x03.toByte()
                        )
                    } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x04.toByte()
                        )
                    } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                        // FC's command is the only one whose final byte lies outside the range
                        // 0x00 to 0x04.
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0xff.toByte()
                        )
                    } else {
                        destinationCommand = byteArrayOf(
                            0x00.toByte(),
                            0x16.toByte(),
                            0xa8.toByte(),
                            0x01.toByte(),
                            0x00.toByte()
                        )
                    }
                    // One write is sent per press, and only on this path. Its return is not
                    // inspected here; success is judged later by checkSuccessfulProgramming from
                    // bAcknowledgeDestination.
                    BLEConnectionManager.writeTo2AFE(destinationCommand)
                }

                // With a write sent, the outcome is checked once, 2000 ms later, with no retry and
                // no second check. Without a write, the else branch unlocks immediately.
                if (bWaitForProgrammingDestination) {
                    // Handler() binds to the calling thread's Looper, which is the main thread for
                    // a click handler, so checkSuccessfulProgramming runs on the UI thread and may
                    // touch the views.
                    Handler().postDelayed({ checkSuccessfulProgramming() }, 2000)
                } else {
                    // No write was needed: either the selection already matches the current
                    // destination, or the OEM value is one the colour pass does not recognise. The
                    // colours are refreshed and the controls go back to the same state the unlock
                    // at the end of checkSuccessfulProgramming gives, with white button text.
                    checkAndSetParameterColors()
                    // Enabled and clickable are restored together for each switch; leaving either
                    // one off would keep that switch from responding to taps.
                    findViewById<Switch>(R.id.switchDestinationEU).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationEU).setClickable(true)
                    findViewById<Switch>(R.id.switchDestinationUS).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationUS).setClickable(true)
                    findViewById<Switch>(R.id.switchDestinationJP).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationJP).setClickable(true)
                    findViewById<Switch>(R.id.switchDestinationTW).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationTW).setClickable(true)
                    findViewById<Switch>(R.id.switchDestinationKR).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationKR).setClickable(true)
                    findViewById<Switch>(R.id.switchDestinationFC).setEnabled(true)
                    findViewById<Switch>(R.id.switchDestinationFC).setClickable(true)
                    findViewById<Button>(R.id.buttonProgramParameterDestinationSettings)
                        .setEnabled(true)
                    findViewById<Button>(R.id.buttonProgramParameterDestinationSettings)
                        .setClickable(true)
                    findViewById<Button>(R.id.buttonProgramParameterDestinationSettings)
                        .setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonBack).setEnabled(true)
                    findViewById<Button>(R.id.buttonBack).setClickable(true)
                    findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
                }
            }
    }

    // Highlights a selected destination that differs from the current one and flags it for programming.
    fun checkAndSetParameterColors() {
        // Cleared first, so that only the branch matching the current selection can set it. A pass
        // that ends on the current destination, or on an unrecognised OEM value, leaves it false.
        bDestinationToProgram = false
        // Makes sure at least one switch is on before colouring: when none is, EU is turned on.
        // This is how turning off the only selected switch ends up selecting EU, and how an
        // all-off start state gets a selection.
        if (!(findViewById<Switch>(R.id.switchDestinationEU).isChecked() ||
                    findViewById<Switch>(R.id.switchDestinationUS).isChecked() ||
                    findViewById<Switch>(R.id.switchDestinationJP).isChecked() ||
                    findViewById<Switch>(R.id.switchDestinationTW).isChecked() ||
                    findViewById<Switch>(R.id.switchDestinationKR).isChecked() ||
                    findViewById<Switch>(R.id.switchDestinationFC).isChecked())
        ) {
            // This setChecked can fire EU's checked-change handler, which runs this method again
            // before this call continues. The nested run finishes with EU on, and this call then
            // goes on to colour that same state.
            findViewById<Switch>(R.id.switchDestinationEU).setChecked(true)
        }
        // The outer chain picks the current destination from receivedOemDestinationString. The
        // inner chain tests the switches in the order EU, US, JP, TW, KR, FC and acts on the first
        // one found on. In each recognised branch, the switch equal to the current destination is
        // painted black without a flag, any other selected switch is painted -0x1ffff with
        // bDestinationToProgram set, and the unselected switches are black.
        if (receivedOemDestinationString == "eu") {
            // With "eu" current and EU selected nothing differs, so all six are black and
            // bDestinationToProgram stays false from the reset above.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                // Example: with "eu" current and US selected, US gets -0x1ffff, the rest black,
                // and the flag is set, so Program will send the command ending in 0x01.
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                bDestinationToProgram = true
            }
        } else if (receivedOemDestinationString == "us" || receivedOemDestinationString == "U3" || receivedOemDestinationString == "u3") {
            // "U3" and "u3" share this branch with "us", so US is the current destination for all
            // three and the only selection that leaves the flag false.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                bDestinationToProgram = true
            }
        } else if (receivedOemDestinationString == "jp") {
            // For "jp" the no-change case is JP; EU, US, TW, KR and FC all count as changes.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                bDestinationToProgram = true
            }
        } else if (receivedOemDestinationString == "tw") {
            // For "tw", TW is the current destination. Example: with TW on, the pass paints all
            // black; switching to KR paints KR -0x1ffff and sets the flag; switching back clears
            // it again, because the flag is recomputed from scratch on every pass.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                bDestinationToProgram = true
            }
        } else if (receivedOemDestinationString == "kr") {
            // "kr" follows the same layout, with KR as the no-change case.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                bDestinationToProgram = true
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                bDestinationToProgram = true
            }
        } else if (receivedOemDestinationString == "FF") {
            // With "FF", the current destination comes from receivedFactoryDestinationString in
            // uppercase, by the same rules onCreate uses to seed the switches, so the switch
            // seeded at start is the one shown black.
            if (receivedFactoryDestinationString == "EU") {
                // Factory "EU": EU is current. Example: OEM "FF", factory "EU", user selects FC:
                // FC is highlighted and flagged, and Program sends the command ending in 0xff.
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            } else if (receivedFactoryDestinationString == "US") {
                // Factory "US": US is current, so selecting EU here counts as a change, unlike
                // under factory "EU".
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            } else if (receivedFactoryDestinationString == "JP") {
                // Factory "JP", "TW" and "KR" repeat the same pattern, with JP, TW and KR in turn
                // as the switch that shows black and sets no flag.
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            } else if (receivedFactoryDestinationString == "TW") {
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            } else if (receivedFactoryDestinationString == "KR") {
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            } else {
                // A factory string that is none of the five codes makes EU the current
                // destination. onCreate turns EU on for the same case, so the screen starts with
                // no pending change.
                if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(-0x1ffff)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
                    bDestinationToProgram = true
                } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                    findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
                    findViewById<Switch>(R.id.switchDestinationFC).setTextColor(-0x1ffff)
                    bDestinationToProgram = true
                }
            }
        } else {
            // OEM values that none of the branches above recognise paint every switch black and
            // leave the flag false whatever is selected. The Program handler then takes its
            // no-write branch and nothing is sent.
            findViewById<Switch>(R.id.switchDestinationEU).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchDestinationUS).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchDestinationJP).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchDestinationTW).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchDestinationKR).setTextColor(Color.BLACK)
            findViewById<Switch>(R.id.switchDestinationFC).setTextColor(Color.BLACK)
        }
    }


    /**
     * Runs once, 2000 ms after a write, on the UI thread. It works in three stages: on
     * acknowledgment, record the written destination; without one, show the failure dialog; in
     * every case, recolour and unlock. It relies on the switches still showing what was written,
     * which the lock in the Program handler keeps in place.
     */
    private fun checkSuccessfulProgramming() {
        // Both flags are needed. bWaitForProgrammingDestination shows that this press sent a
        // write, and bAcknowledgeDestination, cleared just before the write, must have become true
        // in the 2000 ms since. This class itself only ever sets bAcknowledgeDestination to false.
        if (bWaitForProgrammingDestination && bAcknowledgeDestination) {
            val imageViewProgrammedCheckMark =
                findViewById<ImageView>(R.id.imageViewProgrammedCheckMarkDestinationSettings)
            // The check mark becomes visible here and stays until the next Program press hides it.
            imageViewProgrammedCheckMark.setVisibility(View.VISIBLE)

            // Stores the written destination as the new current one, in the same lowercase codes
            // the colour pass compares against. The next pass then paints the selection black and
            // clears bDestinationToProgram. Example: after writing JP the string becomes "jp", and
            // JP shows as unchanged.
            if (findViewById<Switch>(R.id.switchDestinationEU).isChecked()) {
                receivedOemDestinationString = "eu"
            } else if (findViewById<Switch>(R.id.switchDestinationUS).isChecked()) {
                receivedOemDestinationString = "us"
            } else if (findViewById<Switch>(R.id.switchDestinationJP).isChecked()) {
                receivedOemDestinationString = "jp"
            } else if (findViewById<Switch>(R.id.switchDestinationTW).isChecked()) {
                receivedOemDestinationString = "tw"
            } else if (findViewById<Switch>(R.id.switchDestinationKR).isChecked()) {
                receivedOemDestinationString = "kr"
            } else if (findViewById<Switch>(R.id.switchDestinationFC).isChecked()) {
                // The FC command was sent, but the stored destination becomes the factory one. The
                // selection moves from FC to the switch named by receivedFactoryDestinationString,
                // and the OEM string takes that switch's lowercase code; for example, factory "TW"
                // leaves TW on and the string "tw". If the factory string matches none of the five
                // codes, no branch runs: FC stays on and the OEM string keeps its old value, so
                // the final colour pass still highlights FC as a pending change while the check
                // mark shows.
                if (receivedFactoryDestinationString == "EU") {
                    // These setChecked calls fire the checked-change handlers of each switch whose
                    // state changes. Each handler runs a colour pass against the old OEM string,
                    // and its colours are replaced by the pass at the end of this method, which
                    // sees the new value.
                    findViewById<Switch>(R.id.switchDestinationEU).setChecked(true)
                    findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
                    receivedOemDestinationString = "eu"
                } else if (receivedFactoryDestinationString == "US") {
                    findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationUS).setChecked(true)
                    findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
                    receivedOemDestinationString = "us"
                } else if (receivedFactoryDestinationString == "JP") {
                    findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationJP).setChecked(true)
                    findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
                    receivedOemDestinationString = "jp"
                } else if (receivedFactoryDestinationString == "TW") {
                    findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationTW).setChecked(true)
                    findViewById<Switch>(R.id.switchDestinationKR).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
                    receivedOemDestinationString = "tw"
                } else if (receivedFactoryDestinationString == "KR") {
                    findViewById<Switch>(R.id.switchDestinationEU).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationUS).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationJP).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationTW).setChecked(false)
                    findViewById<Switch>(R.id.switchDestinationKR).setChecked(true)
                    findViewById<Switch>(R.id.switchDestinationFC).setChecked(false)
                    receivedOemDestinationString = "kr"
                }
            }
            // Set only after an acknowledged write; this class never clears or reads it.
            bModificationsMade = true
        }
        // A write that was sent but not acknowledged within the 2000 ms shows this dialog, unless
        // the screen has been left meanwhile. The selection stays as it is and is still
        // highlighted as a pending change.
        if (bWaitForProgrammingDestination && !bAcknowledgeDestination) {
            // isFinishing is checked because showing a dialog on an activity that is closing can
            // throw. The empty button handler relies on the builder's default behaviour of
            // dismissing the dialog when the button is pressed.
            if (!isFinishing) AlertDialog.Builder(this)
                .setMessage(getString(R.string.destinationsettingsProgrammingNotSuccessful))
                .setPositiveButton(
                    getString(R.string.modifications_ok)
                ) { dialog, which -> }
                .show()
        }
        // Runs on every outcome. After success the OEM string matches the selection, so every
        // switch turns black and bDestinationToProgram ends false. After a failure the old string
        // is unchanged, so the unacknowledged selection keeps its highlight.
        checkAndSetParameterColors()
        // Restores every control the Program handler locked, matching the unlock in its no-write
        // branch. This runs whether or not the write was acknowledged, so the user can try again
        // at once.
        findViewById<Switch>(R.id.switchDestinationEU).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationEU).setClickable(true)
        findViewById<Switch>(R.id.switchDestinationUS).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationUS).setClickable(true)
        findViewById<Switch>(R.id.switchDestinationJP).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationJP).setClickable(true)
        findViewById<Switch>(R.id.switchDestinationTW).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationTW).setClickable(true)
        findViewById<Switch>(R.id.switchDestinationKR).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationKR).setClickable(true)
        findViewById<Switch>(R.id.switchDestinationFC).setEnabled(true)
        findViewById<Switch>(R.id.switchDestinationFC).setClickable(true)
        findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).setEnabled(true)
        findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).setClickable(true)
        findViewById<Button>(R.id.buttonProgramParameterDestinationSettings).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonBack).setEnabled(true)
        findViewById<Button>(R.id.buttonBack).setClickable(true)
        findViewById<Button>(R.id.buttonBack).setTextColor(Color.WHITE)
    }


}
