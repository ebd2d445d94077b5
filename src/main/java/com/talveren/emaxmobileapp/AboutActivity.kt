/*
 * Shows the motor firmware version on an about screen, with a button that returns through the
 * default back handling.
 */
package com.talveren.emaxmobileapp

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Read once at creation, so a version that changes while this screen stays open is not
        // shown.
        findViewById<TextView>(R.id.textViewMotorFirmwareAbout).setText(receivedMotorFirmwareVersionString)
        findViewById<Button>(R.id.buttonBack).setOnClickListener(View.OnClickListener {
            Log.d("Jonas", "About Back pressed")
            super@AboutActivity.onBackPressed()
        })
    }
}
