package com.talveren.emaxmobileapp

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import com.talveren.emaxmobileapp.blemodule.BLEService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DriveUnit

/**
 * The host's part, as Android would play it: the Bluetooth and location permissions granted, the
 * app's own BLEService created for binding, Bluetooth on, and the stand-in drive unit in range.
 */
fun prepareHost(grantPermissions: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    if (grantPermissions) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE)
    }
    val service = Robolectric.setupService(BLEService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, BLEService::class.java), service.onBind(Intent(app, BLEService::class.java)))
    DriveUnit.reset()
    DriveUnit.putInRange(app)
}
