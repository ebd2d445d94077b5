package com.talveren.emaxmobileapp

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import java.time.Duration
import android.content.ComponentName
import android.content.Intent
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import com.talveren.emaxmobileapp.blemodule.BLEService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DriveUnit

/**
 * The host's part, as Android would play it: the Bluetooth and location permissions granted, the
 * app's own BLEService created for binding, Bluetooth LE present and on, and the stand-in drive
 * unit in range.
 */
fun prepareHost(grantPermissions: Boolean = true, bikeInRange: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    // As on Android, unbinding calls no onServiceDisconnected.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    resetAppState()
    if (grantPermissions) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE)
    }
    val service = Robolectric.setupService(BLEService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, BLEService::class.java), service.onBind(Intent(app, BLEService::class.java)))
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
    DriveUnit.reset()
    if (bikeInRange) DriveUnit.putInRange(app)
}

/**
 * Robolectric keeps one class loader for the whole run, so the app's top-level state is set back
 * to its start values before each test, as a fresh process would have it.
 */
fun resetAppState() {
    BLEConnectionManager.disconnect()
    bConnected = false; bIsScanning = false; bInformationIsRead = false
    bBikeInformationAlreadyAvailable = false; bOvertemperature = false
    bModificationsMade = false; bModificationsWithBackupMessageMade = false
    receivedMotorFirmwareVersionString = "0.0.0"; receivedMotorFirmwareVersionValue = 0u
    bIs50X0motorSeries = false; bIs6000motorSeries = false; bIs60XXmotorSeries = false
    bIs60X2motorSeries = false; bIs61X0motorSeries = false; bIs7000motorSeries = false
    bIs80X0motorSeries = false; bIsP600motorSeries = false; bIsP800motorSeries = false
    bIsP801motorSeries = false
}

/**
 * Starts the main screen, connects to the stand-in and reads the bike information, as a user
 * would with Connect and Bike information. Returns the main screen, resumed again.
 */
fun connectAndReadBikeInformation(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    main.get().findViewById<Button>(R.id.buttonConnect).performClick()
    idle()
    main.get().findViewById<Button>(R.id.buttonBikeInformation).performClick()
    val bike = Robolectric.buildActivity(BikeInformationActivity::class.java,
        shadowOf(main.get()).nextStartedActivity).setup()
    idle(2000)
    bike.pause().stop().destroy()
    main.pause().resume()
    return main.get()
}

/** Starts the screen that the given activity asked for last. */
fun <T : Activity> startedFrom(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    check(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Main screen, Special settings, then the screen behind the given button, as a user would go. */
fun <T : Activity> openFromSpecialSettings(button: Int, type: Class<T>): T {
    val main = connectAndReadBikeInformation()
    main.findViewById<Button>(R.id.buttonSpecialSettings).performClick()
    val special = startedFrom(main, SpecialSettingsActivity::class.java)
    special.findViewById<Button>(button).performClick()
    return startedFrom(special, type)
}

/** Types into a field and leaves it, as a user would; the screen's focus listener takes the value. */
fun type(field: EditText, text: String) {
    field.setText(text)
    field.onFocusChangeListener.onFocusChange(field, false)
}

/** Runs what is due on the main thread, or due within the given time. */
fun idle(millis: Long = 0) {
    if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    else shadowOf(Looper.getMainLooper()).idle()
}
