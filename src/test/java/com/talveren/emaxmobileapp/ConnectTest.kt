/*
 * Robolectric tests of connecting, losing and aborting the Bluetooth link, and of the startup
 * checks for Bluetooth support, adapter state and permissions. There is no shared setup. Each test
 * calls prepareHost itself, with the bike out of range or permissions not granted where the case
 * needs it, before starting MainActivity. Results are read from the main screen's views, the
 * global connection flags, the dialogs Robolectric recorded and the activities it saw started.
 */
package com.talveren.emaxmobileapp

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.talveren.emaxmobileapp.blemodule.BLEConnectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Returns the message of the most recent AlertDialog, used for the error and permission
     * dialogs.
     */
    private fun latestDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * This is how the screen must look after a disconnect: a Connect label, three spaces where the
     * device name was, bike information locked and bConnected false.
     */
    private fun assertDisconnectedScreen(main: MainActivity) {
        assertEquals("Connect", main.findViewById<Button>(R.id.buttonConnect).text.toString())
        assertEquals("   ", main.findViewById<TextView>(R.id.textViewConnectedTo).text.toString())
        assertFalse(main.findViewById<Button>(R.id.buttonBikeInformation).isEnabled)
        assertFalse(bConnected)
    }

    @Test
    fun connectFindsTheStandInAndDisconnectResetsTheScreen() {
        prepareHost()
        val main = startMain()
        main.findViewById<Button>(R.id.buttonConnect).performClick()
        idle()
        assertEquals("Disconnect", main.findViewById<Button>(R.id.buttonConnect).text.toString())
        assertEquals("Connected to " + DriveUnit.name,
            main.findViewById<TextView>(R.id.textViewConnectedTo).text.toString())
        // All thirteen service flags must be set once the looper is idle. Bike information is
        // refused while they are not, as a later test shows.
        assertTrue(bNecessaryService1Found && bNecessaryService2Found && bNecessaryService3Found &&
            bNecessaryService4Found && bNecessaryService5Found && bNecessaryService6Found &&
            bNecessaryService7Found && bNecessaryService8Found && bNecessaryService9Found &&
            bNecessaryService10Found && bNecessaryService11Found && bNecessaryService12Found &&
            bNecessaryService13Found)

        main.findViewById<Button>(R.id.buttonConnect).performClick()
        idle()
        assertDisconnectedScreen(main)
        // Connecting once more after a disconnect checks that the teardown leaves the app able to
        // connect again.
        main.findViewById<Button>(R.id.buttonConnect).performClick()
        idle()
        assertEquals("Disconnect", main.findViewById<Button>(R.id.buttonConnect).text.toString())
    }

    @Test
    fun theLinkDroppingResetsTheScreen() {
        prepareHost()
        val main = connectAndReadBikeInformation()
        DriveUnit.dropLink()
        idle()
        assertDisconnectedScreen(main)
        // bInformationIsRead is cleared too, so the next connection reads the bike again.
        assertFalse(bInformationIsRead)
        // A second teardown leaves the binding that is gone alone; Android throws on unbinding it.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true)
        BLEConnectionManager.unBindBLEService(main)
    }

    @Test
    fun abortStopsAScanThatFindsNoBike() {
        prepareHost(bikeInRange = false)
        val main = startMain()
        val connect = main.findViewById<Button>(R.id.buttonConnect)
        connect.performClick()
        // The button is disabled right after the click and reads Abort once 5000 ms pass without a
        // bike.
        assertFalse(connect.isEnabled)
        idle(5000)
        assertEquals("Abort", connect.text.toString())
        connect.performClick()
        assertEquals("Connect", connect.text.toString())
        assertTrue(connect.isEnabled && main.findViewById<Button>(R.id.buttonSettings).isEnabled)
        assertFalse(bIsScanning)
        val adapter = (main.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // No scan callback is left registered with the scanner, so the scan itself stopped, not
        // just the bIsScanning flag.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun bikeInformationBeforeTheServicesAreFoundShowsTheBadConnectionDialog() {
        prepareHost()
        val main = startMain()
        main.findViewById<Button>(R.id.buttonConnect).performClick()
        // Running one task at a time stops as soon as bConnected is set, before the service flags
        // are filled, which is the moment this test needs.
        while (!bConnected) shadowOf(Looper.getMainLooper()).runOneTask()
        assertFalse(bNecessaryService1Found)
        main.findViewById<Button>(R.id.buttonBikeInformation).performClick()
        assertEquals(main.getString(R.string.mainviewToastMessageBadConnection), latestDialogMessage())
        // The bad connection dialog is shown instead of a new screen: no activity is started.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun missingOrSwitchedOffBluetooth() {
        prepareHost()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        val noBle = startMain()
        assertEquals(noBle.getString(R.string.bluetooth_not_supported), latestDialogMessage())

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        val off = startMain()
        // With BLE present but the adapter off, the screen asks Android to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivity.action)
        // Without BLUETOOTH_CONNECT, Android 12 refuses the enable request, so it is not made.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app).clearNextStartedActivities()
        val noConnect = shadowOf(startMain())
        // generateSequence stops at the first null, so this drains every started activity and
        // checks that none is an enable request.
        assertFalse(generateSequence { noConnect.nextStartedActivity }.any { it.action == BluetoothAdapter.ACTION_REQUEST_ENABLE })
    }

    @Test
    fun firstLaunchAsksForLocationAndBluetoothInOneRequest() {
        prepareHost(grantPermissions = false)
        val main = startMain()
        // One request carries the three Bluetooth permissions and fine location, in this order.
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun missingPermissionsShowTheRationaleAndCancelShowsTheNotice() {
        prepareHost(grantPermissions = false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE)
        // With every permission denied and a rationale due for location and Bluetooth connect, the
        // connect rationale is the latest dialog. Its negative button leads to the not allowed
        // notice, and the location rationale is among the dialogs shown.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true)
        val main = startMain()
        assertEquals(main.getString(R.string.bluetooth_connect_permission_disabled), latestDialogMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(main.getString(R.string.bluetooth_connect_permission_not_allowed), latestDialogMessage())
        val dialogs = ShadowAlertDialog.getShownDialogs().map { shadowOf(it as AlertDialog).message.toString() }
        assertTrue(main.getString(R.string.location_permission_disabled) in dialogs)
    }
}
