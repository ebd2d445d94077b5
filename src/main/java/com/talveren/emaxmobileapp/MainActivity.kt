/*
 * Runs the start screen that links to a motor unit over Bluetooth Low Energy. It asks for fine
 * location and, from Android 12, the Bluetooth permissions, starts a device scan on Connect and
 * connects to the address the scan reports. Button states are rebuilt in onCreate and onResume
 * from flags kept outside the class, such as whether motor information was read, the received
 * firmware value and which motor series was found, so the screen shows current state each time it
 * returns. A broadcast receiver, registered in initBLEModule and removed on disconnect or destroy,
 * reacts to GATT events. Service discovery starts the service lookup, and a lost link tears the
 * connection and the screen down.
 */
package com.talveren.emaxmobileapp

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import com.talveren.emaxmobileapp.blemodule.BLEConstants
import com.talveren.emaxmobileapp.blemodule.BLEDeviceManager
import com.talveren.emaxmobileapp.blemodule.BleDeviceData
import com.talveren.emaxmobileapp.blemodule.OnDeviceScanListener

/**
 * Implements OnDeviceScanListener so BLEDeviceManager can hand the scan result to onScanCompleted
 * once initBLEModule has called setListener(this).
 */
class MainActivity : AppCompatActivity(), OnDeviceScanListener {
    /**
     * Address of the device picked by the last scan. It is empty whenever no link is held, and
     * each disconnect path clears it again.
     */
    private var mDeviceAddress = ""
    /**
     * Request code for the system enable-Bluetooth dialog started from initBLEModule.
     */
    private val REQUEST_ENABLE_BT = 1000
    /**
     * Request code for a request that asks for fine location alone. It differs from the Bluetooth
     * code so the two permission results can be told apart.
     */
    private val REQUEST_LOCATION_PERMISSION = 2019
    /**
     * Request code shared by the combined Bluetooth request, which may also carry fine location.
     */
    private val REQUEST_BLUETOOTH_CONNECT_PERMISSION = 2020
    /**
     * Tag for the info and error logs of this class; the debug logs use a fixed tag of their own.
     */
    private val TAG = "MainActivity"
    /**
     * Builds the screen from shared state, wires every button, then checks permissions and starts
     * the BLE service binding. setContentView must come before any findViewById call. The
     * listeners are attached on every creation because a recreated activity gets fresh views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Jonas", "main onCreate => $this")
        setContentView(R.layout.activity_main)
        // Reads the refresh preference. A missing value counts as on, the string "on" sets
        // bRefreshBluetooth to true, and any other stored string, such as "off", sets it to false.
        val UserSettings = SharedPreference(this)
        if(UserSettings.getValueString("BluetoothRefreshSwitch") != null)
        {
            if(UserSettings.getValueString("BluetoothRefreshSwitch")=="on")
            {
                bRefreshBluetooth=true
            }
            else
            {
                bRefreshBluetooth=false
            }
        }
        else
        {
            bRefreshBluetooth=true
        }
        // Until motor information has been read there is no firmware to show. The text reads 0.0.0
        // and all four motor buttons are disabled and given the -0x1808080 text colour, which this
        // class pairs with every disabled button.
        if(!bInformationIsRead) {
            findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
            findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
            findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
            findViewById<Button>(R.id.buttonBikeInformation)
                    .setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
            findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
            findViewById<Button>(R.id.buttonMotorSpeedModes)
                    .setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings)
                    .setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
            findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
            findViewById<Button>(R.id.buttonSpecialSettings)
                    .setTextColor(-0x1808080)
        }
        else
        {
            // The firmware counts as supported only when it lies inside the inclusive tested range
            // of the series whose flag is set: compareTo must be >= 0 against the oldest bound and
            // <= 0 against the latest. With bounds of 100 and 200, for example, both 100 and 200
            // pass while 201 fails. The bounds are turned into UInt to match the received unsigned
            // value. If no series flag is set, the whole test is false and the else branch runs.
            if( ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith80X0Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith80X0Series.toUInt()) <= 0) && bIs80X0motorSeries)

                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP800Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP800Series.toUInt()) <= 0) && bIsP800motorSeries)
                ||


                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP600Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP600Series.toUInt()) <= 0) && bIsP600motorSeries)
                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP801Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP801Series.toUInt()) <= 0) && bIsP801motorSeries)
                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith7000Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith7000Series.toUInt()) <= 0) && bIs7000motorSeries)
                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith61X0Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith61X0Series.toUInt()) <= 0) && bIs61X0motorSeries)
                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith60X2Series.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith60X2Series.toUInt()) <= 0) && bIs60X2motorSeries)
                ||

                ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith60XXSeries.toUInt()) >= 0) &&
                (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith60XXSeries.toUInt()) <= 0) && bIs60XXmotorSeries)

                    ||

                    ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith50X0Series.toUInt()) >= 0) &&
                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith50X0Series.toUInt()) <= 0) && bIs50X0motorSeries)
            )
            {
                // Supported firmware with bOvertemperature set: bike information and special
                // settings are enabled and speed modes are always enabled. Performance settings
                // are enabled only for the P800, 80X0, 7000, P600 and P801 series.
                if(bOvertemperature)
                {
                    findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)
                    findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setClickable(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(Color.WHITE)

                    if (bIsP800motorSeries || bIs80X0motorSeries || bIs7000motorSeries || bIsP600motorSeries
                            || bIsP801motorSeries) {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(Color.WHITE)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(Color.WHITE)
                    }
                    else {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(Color.WHITE)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                    }
                }
                else
                {
                    // Supported firmware without bOvertemperature: speed modes stay disabled in
                    // both inner branches. Performance settings are enabled for the same five
                    // series only, so for 61X0, 60X2, 60XX and 50X0 both motor buttons stay
                    // disabled.
                    findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)
                    findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setClickable(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(Color.WHITE)

                    if (!bIsP800motorSeries && !bIs80X0motorSeries && !bIs7000motorSeries && !bIsP600motorSeries
                            && !bIsP801motorSeries) {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                    }
                    else {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(Color.WHITE)
                    }
                }
            }
            else
            {
                // Firmware outside every tested range still has its version text shown, and bike
                // information stays reachable. Speed modes, performance settings and special
                // settings are all disabled.
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)
            }
        }
        // The Connect label follows bConnected, which lives outside the activity, so a recreated
        // screen shows Disconnect while a link is held.
        if(bConnected)
        {
            findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonDisconnect))
        }
        else
        {
            findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
        }
        // Settings, program information, special settings and speed modes just open their
        // activities; bike information, Connect and performance settings add checks of their own.
        findViewById<Button>(R.id.buttonSettings).setOnClickListener { view ->
            Log.d("Jonas", "Main Settings pressed")
            val i = Intent(this, ProgramSettingsActivity::class.java)
            startActivity(i)
        }
        // Opens bike information only when every service flag named in the condition is true. Each
        // Connect press clears the flags, so a fresh link must set them again. Otherwise a dialog
        // reports a bad connection and nothing opens. iLicCnt is reset to 0 on every press, before
        // the check.
        findViewById<Button>(R.id.buttonBikeInformation).setOnClickListener { view ->
            Log.d("Jonas", "Main BikeInformation pressed")
            iLicCnt=0
            if(bNecessaryService1Found &&
                    bNecessaryService2Found &&
                    bNecessaryService3Found &&
                    bNecessaryService5Found &&
                    bNecessaryService6Found &&
                    bNecessaryService7Found &&
                    bNecessaryService8Found &&
                    bNecessaryService9Found &&
                    bNecessaryService10Found &&
                    bNecessaryService11Found &&
                    bNecessaryService12Found &&
                    bNecessaryService13Found  )
            {
                val i = Intent(this, BikeInformationActivity::class.java)
                startActivity(i)
            }
            else
            {
                AlertDialog.Builder(this)
                        .setMessage(getString(R.string.mainviewToastMessageBadConnection))
                        .setPositiveButton(getString(R.string.global_continue_string)) { dialog, which -> }
                        .show()
            }
        }
        // Connect acts as a three-way toggle. While linked it disconnects; while idle it starts a
        // scan; while a scan runs, after the label turns to Abort following 5 s, it stops the
        // scan.
        findViewById<Button>(R.id.buttonConnect).setOnClickListener {
            Log.d("Jonas", "Main Connect pressed")
            // Every service flag is cleared first, whichever branch runs, so results from a
            // previous link never carry over into the bike-information check.
            bNecessaryService1Found=false
            bNecessaryService2Found=false
            bNecessaryService3Found=false
            bNecessaryService4Found=false
            bNecessaryService5Found=false
            bNecessaryService6Found=false
            bNecessaryService7Found=false
            bNecessaryService8Found=false
            bNecessaryService9Found=false
            bNecessaryService10Found=false
            bNecessaryService11Found=false
            bNecessaryService12Found=false
            bNecessaryService13Found=false
            // The branch is picked from bConnected, not from the button label, so every path that
            // changes one of them must change the other as well.
            if(bConnected)
            {
                // Teardown unbinds the service and drops the link before the receiver is removed.
                // It then resets the address, the device name, the labels and the four motor
                // buttons to the unconnected look.
                BLEConnectionManager.unBindBLEService(this)
                BLEConnectionManager.disconnect()
                unRegisterServiceReceiver()
                mDeviceAddress = ""
                connectedPeripheralDeviceName= ""
                bConnected = false
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
                findViewById<TextView>(R.id.textViewConnectedTo).setText("   ")
                findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
                findViewById<Button>(R.id.buttonBikeInformation).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)
                // When settings were changed during the link, the user is told once on disconnect.
                // Both modification flags are then reset, so the next link starts with no pending
                // message.
                if(bModificationsMade==true) {
                    displayDisconnectMessage()
                    bModificationsMade = false
                    bModificationsWithBackupMessageMade = false
                }
                bBikeInformationAlreadyAvailable=false
            }
            else {
                // Starting a scan disables every button that could start another action, Connect
                // included. The Abort timer or the scan result enables them again.
                if(!bIsScanning) {
                    findViewById<Button>(R.id.buttonConnect).setEnabled(false)
                    findViewById<Button>(R.id.buttonConnect).setClickable(false)
                    findViewById<Button>(R.id.buttonConnect).setTextColor(-0x1808080)
                    findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                    findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                    findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                    findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                    findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                    findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                    findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
                    findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
                    findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)
                    findViewById<Button>(R.id.buttonProgramInformation).setEnabled(false)
                    findViewById<Button>(R.id.buttonProgramInformation).setClickable(false)
                    findViewById<Button>(R.id.buttonProgramInformation).setTextColor(-0x1808080)
                    findViewById<Button>(R.id.buttonSettings).setEnabled(false)
                    findViewById<Button>(R.id.buttonSettings).setClickable(false)
                    // initBLEModule runs again before each scan. It registers the receiver afresh,
                    // since the last disconnect removed it, and sets this activity as the scan
                    // listener again.
                    initBLEModule()
                    BLEDeviceManager.scanBLEDevice()
                    bIsScanning = true
                    connectedPeripheralDeviceName= ""
                    // Handler() with no looper binds to the current thread, here the main thread,
                    // so activateAbortButton runs there 5000 ms later. If the scan has ended by
                    // then, that call leaves the button alone.
                    val handler = Handler()
                    handler.postDelayed({ activateAbortButton() }, 5000)
                }
                else
                {
                    // Abort restores Connect, program information and settings to their enabled
                    // look and stops the scan.
                    findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
                    findViewById<Button>(R.id.buttonConnect).setEnabled(true)
                    findViewById<Button>(R.id.buttonConnect).setClickable(true)
                    findViewById<Button>(R.id.buttonConnect).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonProgramInformation).setEnabled(true)
                    findViewById<Button>(R.id.buttonProgramInformation).setClickable(true)
                    findViewById<Button>(R.id.buttonProgramInformation).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonSettings).setEnabled(true)
                    findViewById<Button>(R.id.buttonSettings).setClickable(true)
                    BLEDeviceManager.stopScanBLEDevice()
                    bIsScanning = false
                    // Both the scanning and the connected flags end false, which is the idle state
                    // from which the next press starts a new scan.
                    bConnected = false
                }
            }
        }
        // P800, P600 and P801 motors get Ep8PerformanceSettingsActivity; every other series gets
        // MotorPerformanceSettingsActivity.
        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setOnClickListener {
            Log.d("Jonas", "Main MotorPerformanceSettings pressed")
            if(bIsP800motorSeries || bIsP600motorSeries || bIsP801motorSeries) {
                val i = Intent(this, Ep8PerformanceSettingsActivity::class.java)
                startActivity(i)
            }
            else
            {
                val i = Intent(this, MotorPerformanceSettingsActivity::class.java)
                startActivity(i)
            }
        }
        findViewById<Button>(R.id.buttonMotorSpeedModes).setOnClickListener { view: View? ->
            Log.d("Jonas", "Main MotorSpeedModes pressed")
            val i = Intent(this, MotorSpeedModesActivity::class.java)
            startActivity(i)
        }
        findViewById<Button>(R.id.buttonProgramInformation).setOnClickListener { view ->
            Log.d("Jonas", "Main ProgramInformation pressed")
            val i = Intent(this, AboutActivity::class.java)
            startActivity(i)
        }
        findViewById<Button>(R.id.buttonSpecialSettings).setOnClickListener { view ->
            Log.d("Jonas", "Main SpecialSettings pressed")
            val i = Intent(this, SpecialSettingsActivity::class.java)
            startActivity(i)
        }
        // May call initBLEModule directly when the needed permissions are already granted.
        // Otherwise BLE setup waits for a later Connect press, which calls initBLEModule itself.
        checkLocationPermission()
        // Called on every creation, whatever the permission check did, so the service binding is
        // always started from onCreate.
        BLEConnectionManager.initBLEService(this@MainActivity)
    }
    /**
     * Runs 5000 ms after a scan starts. It turns Connect into an enabled Abort button only while
     * bIsScanning is still true, so a scan that ended earlier keeps the label onScanCompleted gave
     * it.
     */
    private fun activateAbortButton()
    {
        if(bIsScanning) {
            findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonAbort))
            findViewById<Button>(R.id.buttonConnect).setEnabled(true)
            findViewById<Button>(R.id.buttonConnect).setClickable(true)
            findViewById<Button>(R.id.buttonConnect).setTextColor(Color.WHITE)
        }
    }
    /**
     * Shows the backup message only when a modification came with a backup and bRandVal is false;
     * any other combination gets the plain modifications message. Both dialogs simply close on OK.
     */
    private fun displayDisconnectMessage()
    {
        if(bModificationsWithBackupMessageMade && !bRandVal) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.modifications_made_with_backup))
                    .setPositiveButton(getString(R.string.modifications_ok)) { dialog, which -> }
                    .show()
        }
        else
        {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.modifications_made))
                    .setPositiveButton(getString(R.string.modifications_ok)) { dialog, which -> }
                    .show()
        }
    }
    /**
     * Logs the platform level and each granted permission, then picks a path by Android version.
     * From 6 to 11 only fine location is needed; from 12 on, location is checked together with
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN. A granted set leads to initBLEModule. A missing one
     * leads to a rationale dialog when the system asks for one, or else to a direct request.
     */
    private fun checkLocationPermission() {
        Log.d("Jonas", "==> check permissions")
        // These checks only log and do not change the flow below.
        if (isAboveOrEqualMarshmallow) {
            Log.d("Jonas", "==> OS is above or equal Marshmellow (Android 6)")
        }
        if (isAboveOrEqualSnowCone) {
            Log.d("Jonas", "==> OS is above or equal SnowCone  (Android 12)")
        }
        if (isBluetoothScanPermissionEnabled) {
            Log.d("Jonas", "==> BLUETOOTH_SCAN permission enabled")
        }
        if (isBluetoothConnectPermissionEnabled) {
            Log.d("Jonas", "==> BLUETOOTH_CONNECT permission enabled")
        }
        if (isBluetoothAdvertisePermissionEnabled) {
            Log.d("Jonas", "==> BLUETOOTH_ADVERTISE permission enabled")
        }
        if (isLocationPermissionEnabled) {
            Log.d("Jonas", "==> ACCESS_FINE_LOCATION permission enabled")
        }
        // isAboveOrEqualMarshmallow returns true, so the choice between the first two branches
        // rests on isAboveOrEqualSnowCone alone.
        if (isAboveOrEqualMarshmallow && !isAboveOrEqualSnowCone) {
            Log.d("Jonas", "==> Android version >= 6 && < 12")
            if (isLocationPermissionEnabled) {
                initBLEModule()
            } else {
                // shouldShowRequestPermissionRationale is true after an earlier denial that did
                // not block further asking. In that case the explanation dialog comes first, and
                // its OK button makes the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    displayLocationRationale()
                } else {
                    requestLocationPermission()
                }
            }
        } else if (isAboveOrEqualMarshmallow && isAboveOrEqualSnowCone) {
            Log.d("Jonas", "==> Android version >= 12")
            if (isLocationPermissionEnabled) {
                initBLEModule()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    displayLocationRationale()
                } else if (isBluetoothConnectPermissionEnabled && isBluetoothScanPermissionEnabled ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                    // Asked for alone only when the Bluetooth request below is not made right
                    // away; otherwise location goes with it, as only one permission request can
                    // be pending at a time.
                    requestLocationPermission()
                }
            }
            // Only CONNECT and SCAN are tested to go on. ADVERTISE is asked for together with them
            // but is not required before initBLEModule runs.
            if (isBluetoothConnectPermissionEnabled && isBluetoothScanPermissionEnabled) {
                initBLEModule()
            } else {
                // As with location, a rationale for BLUETOOTH_CONNECT puts the explanation dialog
                // first; otherwise the combined request is made at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                    displayBluetoothConnectRationale()
                } else {
                    requestBluetoothConnectPermission()
                }
            }
        } else {
            Log.d("Jonas", "==> Android version < 6")
            initBLEModule()
        }
    }
    /**
     * Asks for fine location alone under REQUEST_LOCATION_PERMISSION. It is used by both version
     * paths and by the location rationale's OK button.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
    }
    private fun requestBluetoothConnectPermission() {
        // Connect, scan and advertise are requested together under one request code,
        // REQUEST_BLUETOOTH_CONNECT_PERMISSION, and fine location with them while it is missing
        // and has no rationale of its own to show.
        val location = if (isLocationPermissionEnabled || ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) arrayOf<String>() else arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // For example, with location missing and no location rationale, the array holds four
        // permissions. With location already granted, it holds only the three Bluetooth ones.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE) + location, REQUEST_BLUETOOTH_CONNECT_PERMISSION)
    }
    /**
     * Shown when the location rationale is declined. It only informs the user and does not ask
     * again.
     */
    private fun showLocationNoPermissionMessage() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.location_permission_not_allowed))
            .setPositiveButton(getString(R.string.global_continue_string)) { dialog, which -> }
            .show()
    }
    /**
     * Shown when the Bluetooth rationale is declined. Like the location message, it only informs
     * and makes no request.
     */
    private fun showBluetoothConnectNoPermissionMessage() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.bluetooth_connect_permission_not_allowed))
            .setPositiveButton(getString(R.string.global_continue_string)) { dialog, which -> }
            .show()
    }
    /**
     * Explains why location is needed. OK repeats the location request; Cancel shows the
     * not-allowed message instead.
     */
    private fun displayLocationRationale() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.location_permission_disabled))
            .setPositiveButton(getString(R.string.location_permission_ok)) { dialog, which -> requestLocationPermission() }
            .setNegativeButton(getString(R.string.location_permission_cancel)) { dialog, which -> showLocationNoPermissionMessage() }
            .show()
    }
    /**
     * Explains why the Bluetooth permissions are needed. OK makes the combined request again;
     * Cancel shows the not-allowed message.
     */
    private fun displayBluetoothConnectRationale() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.bluetooth_connect_permission_disabled))
            .setPositiveButton(getString(R.string.bluetooth_connect_permission_ok)) { dialog, which -> requestBluetoothConnectPermission() }
            .setNegativeButton(getString(R.string.bluetooth_connect_permission_cancel)) { dialog, which -> showBluetoothConnectNoPermissionMessage() }
            .show()
    }
    /**
     * Each permission getter asks the system on every read, so the value reflects grants made
     * since the previous check.
     */
    private val isLocationPermissionEnabled: Boolean
        get() = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    private val isBluetoothScanPermissionEnabled: Boolean
        get() = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
    private val isBluetoothConnectPermissionEnabled: Boolean
        get() = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    private val isBluetoothAdvertisePermissionEnabled: Boolean
        get() = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
    /**
     * Returns true unconditionally, so callers treat every device as running Android 6 or newer.
     */
    private val isAboveOrEqualMarshmallow: Boolean
        get() = true
    /**
     * True from API level 31, VERSION_CODES.S or Android 12, on. From that level BLUETOOTH_SCAN
     * and BLUETOOTH_CONNECT are runtime permissions.
     */
    private val isAboveOrEqualSnowCone: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    /**
     * Sets up the device manager, the receiver, the scan listener and the service binding, in that
     * order. If BLEDeviceManager.init reports false, a not-supported dialog is shown and the
     * method returns before registering anything.
     */
    private fun initBLEModule() {
        Log.d("Jonas", "==> BLE initialization <==")
        if (!BLEDeviceManager.init(this@MainActivity)) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.bluetooth_not_supported))
                    .setPositiveButton(
                            getString(R.string.global_continue_string)
                    ) { dialog, which -> }
                    .show()
            return
        }
        registerServiceReceiver()
        BLEDeviceManager.setListener(this)
        // Bluetooth is present but switched off: the system dialog to enable it is started under
        // REQUEST_ENABLE_BT. From Android 12 on it needs BLUETOOTH_CONNECT; without it the dialog
        // waits for a later call, such as the next Connect press.
        if (!BLEDeviceManager.isEnabled()) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            if (!isAboveOrEqualSnowCone || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_ENABLE_BT)
            }
        }
        // Runs even when Bluetooth is off and the enable dialog is still open or was skipped for
        // lack of BLUETOOTH_CONNECT.
        BLEConnectionManager.initBLEService(this@MainActivity)
    }
    /**
     * Scan callback: takes the found address, ends the scanning state and tries to connect. An
     * empty address, or connect returning false, resets the screen to the unconnected look with
     * Connect enabled. A true return marks the link, shows the device name and the default
     * firmware text, and enables bike information.
     */
    override fun onScanCompleted(deviceData: BleDeviceData) {
        mDeviceAddress = deviceData.mDeviceAddress
        bIsScanning = false
        if (mDeviceAddress.isNullOrEmpty()) {
            connectedPeripheralDeviceName= ""
            bConnected = false
            findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
            findViewById<TextView>(R.id.textViewConnectedTo).setText("   ")
            findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
            findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
            findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
            findViewById<Button>(R.id.buttonBikeInformation).setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
            findViewById<Button>(R.id.buttonConnect).setEnabled(true)
            findViewById<Button>(R.id.buttonConnect).setClickable(true)
            findViewById<Button>(R.id.buttonConnect).setTextColor(Color.WHITE)
        } else {
            // bConnected is set from connect's return value; a later GATT_DISCONNECTED broadcast
            // clears it again in showDisconnectOnGui.
            if (BLEConnectionManager.connect(mDeviceAddress)) {
                connectedPeripheralDeviceName= deviceData.mDeviceName
                bConnected = true
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonDisconnect))
                findViewById<TextView>(R.id.textViewConnectedTo).setText(resources.getString(R.string.mainTextConnectedTo) + " " + deviceData.mDeviceName)
                findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(resources.getString(R.string.motorFirmwareDefaultVersion))
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonDisconnect))
                findViewById<Button>(R.id.buttonConnect).setEnabled(true)
                findViewById<Button>(R.id.buttonConnect).setClickable(true)
                findViewById<Button>(R.id.buttonConnect).setTextColor(Color.WHITE)
            } else {
                connectedPeripheralDeviceName= ""
                bConnected = false
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
                findViewById<TextView>(R.id.textViewConnectedTo).setText("   ")
                findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
                findViewById<Button>(R.id.buttonBikeInformation).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
                findViewById<Button>(R.id.buttonConnect).setEnabled(true)
                findViewById<Button>(R.id.buttonConnect).setClickable(true)
                findViewById<Button>(R.id.buttonConnect).setTextColor(Color.WHITE)
            }
        }
        // Reached on every outcome. It enables the program information and settings buttons again,
        // which were disabled when the scan began.
        findViewById<Button>(R.id.buttonProgramInformation).setEnabled(true)
        findViewById<Button>(R.id.buttonProgramInformation).setClickable(true)
        findViewById<Button>(R.id.buttonProgramInformation).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.buttonSettings).setEnabled(true)
        findViewById<Button>(R.id.buttonSettings).setClickable(true)
    }

    private fun registerServiceReceiver() {
        // A registration left from an earlier call is dropped first, so each broadcast arrives once.
        unRegisterServiceReceiver()
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter())
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // ACTION_DATA_WRITTEN: data was written to the device.
    private val mGattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A receiver registered with registerReceiver and no handler runs on the main thread, so
        // the GUI work in showDisconnectOnGui runs on the thread that owns the views.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // GATT_CONNECTED is only logged; the screen already switched to the connected look in
            // onScanCompleted.
            if (BLEConstants.ACTION_GATT_CONNECTED == action) {
                Log.i(TAG, "ACTION_GATT_CONNECTED ")
                Log.d("Jonas", "ACTION_GATT_CONNECTED ")
            } else if (BLEConstants.ACTION_GATT_DISCONNECTED == action) {
                Log.i(TAG, "ACTION_GATT_DISCONNECTED ")
                Log.d("Jonas", "ACTION_GATT_DISCONNECTED ")
                showDisconnectOnGui()
            } else if (BLEConstants.ACTION_GATT_SERVICES_DISCOVERED == action) {
                Log.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED ")
                Log.d("Jonas", "ACTION_GATT_SERVICES_DISCOVERED ")
                try {
                    // The 500 ms pause runs on the main thread before the service lookup. An
                    // InterruptedException is printed, and the lookup goes ahead anyway.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                BLEConnectionManager.findBLEGattService(this@MainActivity)
            } else if (BLEConstants.ACTION_DATA_AVAILABLE == action) {
                // Data comes as a hex string plus the UUID in extras. getStringExtra gives null
                // for a missing extra, and this screen only logs both values.
                val hexData = intent.getStringExtra(BLEConstants.EXTRA_DATA_HEX)
                val uuid = intent.getStringExtra(BLEConstants.EXTRA_UUID)
                Log.d("Jonas", "ACTION_DATA_AVAILABLE " + hexData + " from " + uuid)
            } else if (BLEConstants.ACTION_DATA_WRITTEN == action) {
                Log.i(TAG, "ACTION_DATA_WRITTEN ")
            }
        }
    }

    /**
     * Handles a link lost on the device side. It runs the same unbind, disconnect and unregister
     * steps as a Disconnect press and disables the same buttons. It also clears bIsScanning,
     * bInformationIsRead and bOvertemperature, so onCreate and onResume show the unread state.
     */
    private fun showDisconnectOnGui() {
        BLEConnectionManager.unBindBLEService(this@MainActivity)
        BLEConnectionManager.disconnect()
        // The receiver is removed while it is inside its own onReceive call; initBLEModule
        // registers it again before the next scan.
        unRegisterServiceReceiver()
        mDeviceAddress = ""
        connectedPeripheralDeviceName= ""
        findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
        findViewById<TextView>(R.id.textViewConnectedTo).setText("   ")
        findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
        findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
        findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
        findViewById<Button>(R.id.buttonBikeInformation)
                .setTextColor(-0x1808080)

        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
        findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
        findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
        findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)

        // The flags are reset after the GUI work. A screen rebuilt afterwards in onCreate or
        // onResume then takes the unconnected, unread branch.
        bConnected = false
        bIsScanning = false
        bInformationIsRead = false
        bOvertemperature = false
    }

    /**
     * Lists the five actions that mGattUpdateReceiver tells apart; an action left out of this
     * filter never reaches the receiver.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BLEConstants.ACTION_GATT_CONNECTED)
        intentFilter.addAction(BLEConstants.ACTION_GATT_DISCONNECTED)
        intentFilter.addAction(BLEConstants.ACTION_GATT_SERVICES_DISCOVERED)
        intentFilter.addAction(BLEConstants.ACTION_DATA_AVAILABLE)
        intentFilter.addAction(BLEConstants.ACTION_DATA_WRITTEN)
        return intentFilter
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered. The
     * catch only logs the message, or nothing when it is null, so this may be called whatever the
     * registration state.
     */
    private fun unRegisterServiceReceiver() {
        try {
            unregisterReceiver(mGattUpdateReceiver)
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("Jonas", "main onPause => $this")
    }
    /**
     * Rebuilds the button states every time the screen comes back to the front, reading the shared
     * connection, firmware and series flags afresh.
     */
    override fun onResume() {
        super.onResume()
        Log.d("Jonas", "main onResume => $this")
        // Information not read: the firmware text shows 0.0.0 and bike information depends only on
        // bConnected. Speed modes, performance settings and special settings are disabled either
        // way. Without a link, the connected-to text and the Connect label are reset too.
        if(!bInformationIsRead) {
            findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText("0.0.0")
            if(bConnected == true) {
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                findViewById<Button>(R.id.buttonBikeInformation)
                        .setTextColor(Color.WHITE)
            }
            else
            {
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(false)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(false)
                findViewById<Button>(R.id.buttonBikeInformation)
                        .setTextColor(-0x1808080)
                findViewById<TextView>(R.id.textViewConnectedTo).setText("   ")
                findViewById<Button>(R.id.buttonConnect).setText(resources.getString(R.string.mainbuttonConnect))
            }
            findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
            findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
            findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
            findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
            findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
            findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
            findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)
        }
        else
        {
            // Same tested-range test and button layout as in onCreate. A change to the ranges or
            // to the series lists must be made in both places to keep the two screens alike.
            if( ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith80X0Series.toUInt()) >= 0) &&
                            (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith80X0Series.toUInt()) <= 0) && bIs80X0motorSeries)

                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP800Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP800Series.toUInt()) <= 0) && bIsP800motorSeries)
                            ||


                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP600Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP600Series.toUInt()) <= 0) && bIsP600motorSeries)
                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWithP801Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWithP801Series.toUInt()) <= 0) && bIsP801motorSeries)
                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith7000Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith7000Series.toUInt()) <= 0) && bIs7000motorSeries)
                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith61X0Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith61X0Series.toUInt()) <= 0) && bIs61X0motorSeries)
                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith60X2Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith60X2Series.toUInt()) <= 0) && bIs60X2motorSeries)
                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith60XXSeries.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith60XXSeries.toUInt()) <= 0) && bIs60XXmotorSeries)

                            ||

                            ((receivedMotorFirmwareVersionValue.compareTo(oldestVersionTestedWith50X0Series.toUInt()) >= 0) &&
                                    (receivedMotorFirmwareVersionValue.compareTo(latestVersionTestedWith50X0Series.toUInt()) <= 0) && bIs50X0motorSeries)
            )
            {
                // Inside the tested range with bOvertemperature: speed modes are enabled, and
                // performance settings only for the five listed series.
                if(bOvertemperature)
                {
                    findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)

                    findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setClickable(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(Color.WHITE)

                    if (bIsP800motorSeries || bIs80X0motorSeries || bIs7000motorSeries || bIsP600motorSeries
                            || bIsP801motorSeries) {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(Color.WHITE)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(Color.WHITE)
                    }
                    else {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(Color.WHITE)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                    }
                }
                else
                {
                    // Inside the tested range without bOvertemperature: speed modes are disabled,
                    // and performance settings are enabled only for the five listed series.
                    findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)
                    findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                    findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                    findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setClickable(true)
                    findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(Color.WHITE)

                    if (!bIsP800motorSeries && !bIs80X0motorSeries && !bIs7000motorSeries && !bIsP600motorSeries
                            && !bIsP801motorSeries) {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                    }
                    else {
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                        findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(true)
                        findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(Color.WHITE)
                    }
                }
            }
            else
            {
                // Outside every tested range only bike information stays usable, and the received
                // version text is still shown.
                findViewById<Button>(R.id.buttonBikeInformation).setEnabled(true)
                findViewById<Button>(R.id.buttonBikeInformation).setClickable(true)
                findViewById<Button>(R.id.buttonBikeInformation).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.textViewMotorFirmwareMain).setText(receivedMotorFirmwareVersionString)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setClickable(false)
                findViewById<Button>(R.id.buttonMotorSpeedModes).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setClickable(false)
                findViewById<Button>(R.id.buttonMotorPerformanceSettings).setTextColor(-0x1808080)
                findViewById<Button>(R.id.buttonSpecialSettings).setEnabled(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setClickable(false)
                findViewById<Button>(R.id.buttonSpecialSettings).setTextColor(-0x1808080)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("Jonas", "main onStop => $this")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d("Jonas", "main onRestoreInstanceState => $this")
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        Log.d("Jonas", "main onSaveInstanceState => $this")
    }

    /**
     * Drops the link and removes the receiver when the activity is destroyed.
     * unRegisterServiceReceiver also copes when the receiver was already removed by a disconnect.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("Jonas", "main onDestroy => $this")
        BLEConnectionManager.disconnect()
        unRegisterServiceReceiver()
    }
}
