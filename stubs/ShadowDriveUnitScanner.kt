/*
 * Stand-in, not product code: Robolectric's BluetoothLeScanner, delivering the scan results (the
 * stand-in drive unit's advertisement) after startScan returns, as a radio does, rather than
 * inside it. Registered through the `shadows` setting in robolectric.properties.
 */
package stubs

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothLeScanner

@Implements(BluetoothLeScanner::class)
class ShadowDriveUnitScanner : ShadowBluetoothLeScanner() {

    @Implementation
    override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
        Handler(Looper.getMainLooper()).post { super.startScan(filters, settings, callback) }
    }
}
