/*
 * Lets the user view and edit ten licence key strings kept in SharedPreference under the keys
 * LicenceKey1 to LicenceKey10. On creation each field is filled from its stored value, or set
 * empty when the lookup returns null. Each field saves its whole current text whenever its focus
 * changes, so saving follows focus events rather than keystrokes. The back button clears focus
 * from all ten fields before leaving, which fires those saves, and pressing Enter in the last
 * field clears its focus to save it the same way.
 */
package com.talveren.emaxmobileapp

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AdditionalLicenceKeysActivity : AppCompatActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_licence_keys)
        // Set once at creation, like the about screen, so later changes to the version string are
        // not reflected here.
        findViewById<TextView>(R.id.textViewMotorFirmwareAdditionalLicenceKeys).setText(
            receivedMotorFirmwareVersionString
        )
        // This single instance is captured by every focus listener below, so loading and saving go
        // through the same object for the whole life of the screen.
        val preference: SharedPreference = SharedPreference(this)
        // getValueString is called twice when a value exists: once for the null check and once for
        // the text. A null result means nothing is stored yet, so the field starts empty.
        if (preference.getValueString("LicenceKey1") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey1).setText(
                preference.getValueString("LicenceKey1")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey1).setText("")
        }
        // Keys 2 to 10 repeat the same load pattern, and the digit in each field id must match the
        // digit in its preference key. Changing one without the other would load or save the wrong
        // slot.
        if (preference.getValueString("LicenceKey2") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey2).setText(
                preference.getValueString("LicenceKey2")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey2).setText("")
        }
        if (preference.getValueString("LicenceKey3") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey3).setText(
                preference.getValueString("LicenceKey3")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey3).setText("")
        }
        if (preference.getValueString("LicenceKey4") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey4).setText(
                preference.getValueString("LicenceKey4")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey4).setText("")
        }
        if (preference.getValueString("LicenceKey5") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey5).setText(
                preference.getValueString("LicenceKey5")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey5).setText("")
        }
        if (preference.getValueString("LicenceKey6") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey6).setText(
                preference.getValueString("LicenceKey6")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey6).setText("")
        }
        if (preference.getValueString("LicenceKey7") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey7).setText(
                preference.getValueString("LicenceKey7")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey7).setText("")
        }
        if (preference.getValueString("LicenceKey8") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey8).setText(
                preference.getValueString("LicenceKey8")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey8).setText("")
        }
        if (preference.getValueString("LicenceKey9") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey9).setText(
                preference.getValueString("LicenceKey9")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey9).setText("")
        }
        if (preference.getValueString("LicenceKey10") != null) {
            findViewById<EditText>(R.id.editTextLicenceKey10).setText(
                preference.getValueString("LicenceKey10")
            )
        } else {
            findViewById<EditText>(R.id.editTextLicenceKey10).setText("")
        }
        // The listener ignores hasFocus, so it saves both when the field gains focus and when it
        // loses it. Entering a field therefore rewrites its unchanged text, and an emptied field
        // passes an empty string to save.
        findViewById<EditText>(R.id.editTextLicenceKey1).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey1 focus changed")
            preference.save(
                "LicenceKey1",
                findViewById<EditText>(R.id.editTextLicenceKey1).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey2).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey2 focus changed")
            preference.save(
                "LicenceKey2",
                findViewById<EditText>(R.id.editTextLicenceKey2).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey3).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey3 focus changed")
            preference.save(
                "LicenceKey3",
                findViewById<EditText>(R.id.editTextLicenceKey3).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey4).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey4 focus changed")
            preference.save(
                "LicenceKey4",
                findViewById<EditText>(R.id.editTextLicenceKey4).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey5).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey5 focus changed")
            preference.save(
                "LicenceKey5",
                findViewById<EditText>(R.id.editTextLicenceKey5).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey6).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey6 focus changed")
            preference.save(
                "LicenceKey6",
                findViewById<EditText>(R.id.editTextLicenceKey6).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey7).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey7 focus changed")
            preference.save(
                "LicenceKey7",
                findViewById<EditText>(R.id.editTextLicenceKey7).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey8).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey8 focus changed")
            preference.save(
                "LicenceKey8",
                findViewById<EditText>(R.id.editTextLicenceKey8).getEditableText().toString()
            )
        }
        findViewById<EditText>(R.id.editTextLicenceKey9).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey9 focus changed")
            preference.save(
                "LicenceKey9",
                findViewById<EditText>(R.id.editTextLicenceKey9).getEditableText().toString()
            )
        }
        // This is the last field and the only one with an Enter handler, which ends editing by
        // clearing focus and so triggers this save.
        findViewById<EditText>(R.id.editTextLicenceKey10).setOnFocusChangeListener { view, hasFocus ->
            Log.d("Jonas", "AdditionalLicenceKeys LicenceKey10 focus changed")
            preference.save(
                "LicenceKey10",
                findViewById<EditText>(R.id.editTextLicenceKey10).getEditableText().toString()
            )
        }
        // For the Enter key, only the key release is handled, so one press clears focus once. The
        // key-down event and all other keys return false and go on to the field as usual.
        findViewById<EditText>(R.id.editTextLicenceKey10).setOnKeyListener(object : OnKeyListener {
            override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    // Carriage return
                    findViewById<EditText>(R.id.editTextLicenceKey10).clearFocus()
                    // Returning true consumes the Enter release, so the field does not also act on
                    // it.
                    return true
                } else {
                    return false
                }
            }
        })
        // Whichever field holds focus loses it here and saves its text through its focus listener.
        // The focus is cleared before the back call, so that save runs before the screen starts
        // closing.
        findViewById<Button>(R.id.buttonBack).setOnClickListener(View.OnClickListener {
            Log.d("Jonas", "AdditionalLicenceKeys Back pressed")
            findViewById<EditText>(R.id.editTextLicenceKey1).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey2).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey3).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey4).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey5).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey6).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey7).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey8).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey9).clearFocus()
            findViewById<EditText>(R.id.editTextLicenceKey10).clearFocus()
            // Uses the inherited back handling of the activity to close this screen after the
            // saves above.
            super@AdditionalLicenceKeysActivity.onBackPressed()
        })
    }
}
