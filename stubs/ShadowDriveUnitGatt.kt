/*
 * Stand-in, not product code: Robolectric's BluetoothGatt, routed to the simulated drive unit
 * (DriveUnit). Registered through the `shadows` setting in robolectric.properties.
 */
package stubs

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt

@Implements(BluetoothGatt::class)
class ShadowDriveUnitGatt : ShadowBluetoothGatt() {

    @RealObject
    private lateinit var gatt: BluetoothGatt

    @Implementation
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        DriveUnit.read(gatt, characteristic)

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        DriveUnit.write(gatt, characteristic, characteristic.value ?: ByteArray(0))

    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean =
        DriveUnit.subscribe(characteristic, enable)

    /**
     * Returns true but writes nothing and never calls onDescriptorWrite, unlike Android, which
     * reports the descriptor write's result through that callback.
     */
    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean = true
}
