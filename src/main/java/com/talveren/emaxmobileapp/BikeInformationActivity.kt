package com.talveren.emaxmobileapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import com.talveren.emaxmobileapp.blemodule.BLEConstants

/**
 * Reads the bike's information once per connection and shows it. The reads go out one at a time:
 * the firmware (2A26), the motor type (2AF4), then one read frame on 2AFE for every register that
 * a settings screen shows. Each answer, parsed in BLEService, starts the next read.
 */
class BikeInformationActivity : AppCompatActivity() {

    /**
     * `01 GG RR sel…`: the header and selector bytes of each screen's write frame.
     */
    private val readFrames = listOf(
        "01 16 A8 00", "01 16 A8 01",
        "01 35 00", "01 16 B0",
        "01 16 90 01 00", "01 16 90 01 01", "01 16 90 01 02", "01 16 90 01 03",
        "01 16 90 02 00", "01 16 90 02 01", "01 16 90 02 02", "01 16 90 02 03",
        "01 16 90 03 00", "01 16 90 03 01", "01 16 90 03 02", "01 16 90 03 03",
        "01 16 98 01", "01 16 98 02", "01 16 98 03",
        "01 16 80", "01 17 10 01", "01 17 10 02", "01 17 10 03", "01 17 10 10", "01 17 18",
        "01 16 F8 02 01", "01 16 F8 02 02", "01 16 F8 02 03",
        "01 16 F8 03 01", "01 16 F8 03 02", "01 16 F8 03 03",
        "01 0B 80", "01 0A 48 01", "01 0B 48", "01 0B B0",
        "01 16 A0", "01 10 18", "01 10 10",
        "01 16 58", "01 16 D0"
    )

    private var bReceiverRegistered = false

    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_information)
        findViewById<Button>(R.id.buttonBack).setOnClickListener {
            Log.d("Jonas", "BikeInformation Back pressed")
            super.onBackPressed()
        }
        if (bBikeInformationAlreadyAvailable) {
            showBikeInformation()
        } else {
            registerReceiver(mDataReceiver, IntentFilter(BLEConstants.ACTION_DATA_AVAILABLE))
            bReceiverRegistered = true
            bDisplaySpeedAdjustmentAvailable = false
            BLEConnectionManager.setNotifications()
            successiveBikeInformationLoopCounter = 0
            readNext()
        }
    }

    private fun readNext() {
        val step = successiveBikeInformationLoopCounter
        when {
            step == 0 -> BLEConnectionManager.readFrom2A26()
            step == 1 -> BLEConnectionManager.readFrom2AF4()
            step - 2 < readFrames.size -> {
                BLEConnectionManager.writeTo2AFE(hexToBytes(readFrames[step - 2]))
                // A register that this motor does not have (such as the speed adjustment) is not
                // answered: after a second the reading goes on with the next one.
                mHandler.postDelayed({
                    if (successiveBikeInformationLoopCounter == step) {
                        successiveBikeInformationLoopCounter = step + 1
                        readNext()
                    }
                }, 1000)
            }
            else -> {
                bInformationIsRead = true
                bBikeInformationAlreadyAvailable = true
                showBikeInformation()
            }
        }
    }

    /**
     * Counts the answers to this screen's reads: the two identity reads and the read frames that
     * come back on 2AFD. Acknowledges and other notifications do not count.
     */
    private val mDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val uuid = intent.getStringExtra(BLEConstants.EXTRA_UUID) ?: return
            val hex = intent.getStringExtra(BLEConstants.EXTRA_DATA_HEX) ?: ""
            val step = successiveBikeInformationLoopCounter
            val answered = when {
                step == 0 -> uuid.equals(BLEConstants.CHARACTERISTIC_STORE_2A26, ignoreCase = true)
                step == 1 -> uuid.equals(BLEConstants.CHARACTERISTIC_STORE_2AF4, ignoreCase = true)
                step - 2 < readFrames.size -> uuid.equals(BLEConstants.CHARACTERISTIC_NOTIFY_2AFD, ignoreCase = true)
                        && hex.startsWith(readFrames[step - 2])
                else -> false
            }
            if (answered) {
                successiveBikeInformationLoopCounter = step + 1
                readNext()
            }
        }
    }

    private fun showBikeInformation() {
        findViewById<TextView>(R.id.textViewBikeInformationMotorType).text = receivedMotorTypeString
        findViewById<TextView>(R.id.textViewBikeInformationMotorFirmware).text = receivedMotorFirmwareVersionString
        findViewById<TextView>(R.id.textViewBikeInformationFactoryDestination).text = receivedFactoryDestinationString
        findViewById<TextView>(R.id.textViewBikeInformationOemDestination).text = receivedOemDestinationString
        findViewById<TextView>(R.id.textViewBikeInformationGearSetup).text = getString(
            R.string.bikeInformationGearSetup, receivedGearModeMechanicalOrElectricalTypeString,
            receivedNumberOfGearsString, receivedChainringSizeString,
            receivedSmallestRearSprocketSizeString, receivedLargestRearSprocketSizeString)
        findViewById<TextView>(R.id.textViewBikeInformationWheelCircumference).text = receivedWheelCircumferenceString
        findViewById<TextView>(R.id.textViewBikeInformationReducedMaxSpeed).text = receivedReducedMaxSpeedString
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        if (bReceiverRegistered) {
            unregisterReceiver(mDataReceiver)
        }
    }
}
