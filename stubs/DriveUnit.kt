/*
 * Stand-in, not product code: a simulated e-bike drive unit, for the tests and the start runner.
 * The drive unit is a device, so it is not rebuilt; this plays its part at Robolectric's Bluetooth
 * boundary. It advertises its name and service (the scanner's results), accepts the GATT link,
 * offers the three services, answers the identity reads, and keeps its settings in registers:
 * a write `00 GG RR sel… val…` to 2AFE is applied and echoed on 2AFD, and a read `01 GG RR sel…`
 * is answered on 2AFD with `01 GG RR sel…` and the register's value bytes. Its identity and
 * starting values are settings.
 */
package stubs

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.talveren.emaxmobileapp.blemodule.BLEConstants
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.UUID

object DriveUnit {

    /** Identity settings. */
    var name = "EMAX P800"
    var address = "00:11:22:33:44:55"
    var motorType = "DU-EP800"
    var firmware = "4.1.1"

    /**
     * Number of selector bytes after `GG RR` in each register's frames; the rest are value bytes.
     */
    private val selectorCount = mapOf(
        "16 A8" to 1, "35 00" to 0, "16 B0" to 0, "16 90" to 2, "16 98" to 1, "16 80" to 0,
        "17 10" to 1, "17 18" to 0, "16 F8" to 2, "0B 80" to 0, "0A 48" to 1, "0B 48" to 0,
        "0B B0" to 0, "16 A0" to 0, "10 18" to 0, "10 10" to 0, "16 58" to 0, "16 D0" to 0
    )

    /** Registers: `GG RR sel…` to value bytes, as hex text. */
    val registers = mutableMapOf<String, String>()

    /** Frames written to 2AFE, in order. */
    val written = mutableListOf<String>()

    /** When false, writes are applied but not echoed, as when the link drops. */
    var acknowledges = true

    private val subscribed = mutableSetOf<UUID>()
    private var gatt: BluetoothGatt? = null

    /** Back to the starting identity and values. */
    fun reset() {
        name = "EMAX P800"; motorType = "DU-EP800"; firmware = "4.1.1"
        acknowledges = true
        written.clear(); subscribed.clear(); gatt = null
        registers.clear()
        registers.putAll(startingRegisters)
    }

    /** Starting values: EU, no OEM destination, 2200 mm, 25 km/h, and mid-range settings. */
    val startingRegisters = mapOf(
        "16 A8 00" to "00", "16 A8 01" to "FF", "35 00" to "98 08", "16 B0" to "C4 09 FF FF",
        "16 90 01 00" to "41 0A 00 00 00", "16 90 01 01" to "D0 07 64 00 00",
        "16 90 01 02" to "D0 07 64 00 00", "16 90 01 03" to "C4 09 46 00 00",
        "16 90 02 00" to "41 0A 00 00 00", "16 90 02 01" to "D0 07 64 00 00",
        "16 90 02 02" to "D0 07 64 00 00", "16 90 02 03" to "C4 09 46 00 00",
        "16 90 03 00" to "41 0A 00 00 00", "16 90 03 01" to "D0 07 64 00 00",
        "16 90 03 02" to "D0 07 64 00 00", "16 90 03 03" to "C4 09 10 00 00",
        "16 98 01" to "3C 00 1E F4 01", "16 98 02" to "5A 00 46 F4 01", "16 98 03" to "C8 00 46 F4 01",
        "16 80" to "05 00 00 00", "17 10 01" to "F4 01", "17 10 02" to "F4 01", "17 10 03" to "F4 01",
        "17 10 10" to "F4 01", "17 18" to "14 55",
        "16 F8 02 01" to "22 02 04 00 00", "16 F8 02 02" to "3C 05 03 00 00", "16 F8 02 03" to "55 09 04 00 00",
        "16 F8 03 01" to "1B 06 04 00 00", "16 F8 03 02" to "37 07 03 00 00", "16 F8 03 03" to "50 09 02 00 00",
        "0B 80" to "02 0B", "0A 48 01" to "22", "0B 48" to "0B 0B", "0B B0" to "0B 00",
        "16 A0" to "28 00 FF FF", "10 18" to "58 02 FF FF", "10 10" to "01 FF FF",
        "16 58" to "0A 00 FF FF", "16 D0" to "00"
    )

    init { reset() }

    /**
     * The unit advertising, so that a scan finds it.
     */
    fun putInRange(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { newGatt -> post { accept(newGatt) } }
        val record = ScanRecord.parseFromBytes(advertisement())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))
    }

    /** Flags, the complete 128-bit service list and the complete local name. */
    private fun advertisement(): ByteArray {
        val uuid = UUID.fromString(BLEConstants.SCE8000_SERVICE_UUID1)
        val uuidBytes = ByteArray(16)
        for (i in 0 until 8) {
            uuidBytes[i] = (uuid.leastSignificantBits shr (8 * i)).toByte()
            uuidBytes[i + 8] = (uuid.mostSignificantBits shr (8 * i)).toByte()
        }
        val nameBytes = name.toByteArray()
        return byteArrayOf(2, 1, 6, 17, 7) + uuidBytes + byteArrayOf((nameBytes.size + 1).toByte(), 9) + nameBytes
    }

    private fun accept(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow = Shadow.extract<ShadowBluetoothGatt>(newGatt)
        services().forEach { shadow.addDiscoverableService(it) }
        shadow.notifyConnection(address)
    }

    /** The link drops: the app's callback hears of it. */
    fun dropLink() {
        val current = gatt ?: return
        gatt = null
        Shadow.extract<ShadowBluetoothGatt>(current).gattCallback
            .onConnectionStateChange(current, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    private fun services(): List<BluetoothGattService> {
        fun service(uuid: String, vararg characteristics: Pair<String, Int>) =
            BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { (id, properties) ->
                    val c = BluetoothGattCharacteristic(UUID.fromString(id), properties, 0)
                    if (properties and (PROPERTY_NOTIFY or PROPERTY_INDICATE) != 0) {
                        c.addDescriptor(BluetoothGattDescriptor(
                            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
                    }
                    addCharacteristic(c)
                }
            }
        return listOf(
            service(BLEConstants.SCE8000_GENERAL_UUID,
                BLEConstants.CHARACTERISTIC_STORE_2A26 to PROPERTY_READ,
                BLEConstants.CHARACTERISTIC_STORE_2A29 to PROPERTY_READ),
            service(BLEConstants.SCE8000_SERVICE_UUID1,
                BLEConstants.CHARACTERISTIC_NOTIFY_2AF9 to PROPERTY_NOTIFY,
                BLEConstants.CHARACTERISTIC_NOTIFY_2AFB to PROPERTY_NOTIFY,
                BLEConstants.CHARACTERISTIC_NOTIFY_2AFD to PROPERTY_NOTIFY,
                BLEConstants.CHARACTERISTIC_STORE_2AF3 to (PROPERTY_INDICATE or PROPERTY_WRITE),
                BLEConstants.CHARACTERISTIC_STORE_2AF4 to PROPERTY_READ,
                BLEConstants.CHARACTERISTIC_STORE_2AF5 to PROPERTY_WRITE,
                BLEConstants.CHARACTERISTIC_STORE_2AF6 to PROPERTY_READ,
                BLEConstants.CHARACTERISTIC_STORE_2AF7 to PROPERTY_READ,
                BLEConstants.CHARACTERISTIC_STORE_2AF8 to PROPERTY_READ,
                BLEConstants.CHARACTERISTIC_STORE_2AFA to PROPERTY_WRITE,
                BLEConstants.CHARACTERISTIC_STORE_2AFE to PROPERTY_WRITE,
                BLEConstants.CHARACTERISTIC_STORE_2AFF to PROPERTY_WRITE),
            service(BLEConstants.SCE8000_SERVICE_UUID2,
                BLEConstants.CHARACTERISTIC_STORE_2AE2 to PROPERTY_READ)
        )
    }

    fun subscribe(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean {
        if (enable) subscribed.add(characteristic.uuid) else subscribed.remove(characteristic.uuid)
        return true
    }

    fun read(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
        val value = when (characteristic.uuid.toString().uppercase()) {
            BLEConstants.CHARACTERISTIC_STORE_2A26 -> firmware.toByteArray()
            BLEConstants.CHARACTERISTIC_STORE_2AF4 -> motorType.toByteArray()
            else -> ByteArray(0)
        }
        post { callbackOf(gatt).onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS) }
        return true
    }

    fun write(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray): Boolean {
        post { callbackOf(gatt).onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS) }
        if (!characteristic.uuid.toString().equals(BLEConstants.CHARACTERISTIC_STORE_2AFE, ignoreCase = true)
            || value.size < 3) return true
        val frame = hex(value)
        val parts = frame.split(" ")
        val valueStart = 3 + (selectorCount["${parts[1]} ${parts[2]}"] ?: 0)
        val key = parts.subList(1, minOf(valueStart, parts.size)).joinToString(" ")
        when (parts[0]) {
            "00" -> {
                written.add(frame)
                // `00 16 80 04` commits the performance values; it holds no value of its own.
                if (parts.size > valueStart && frame != "00 16 80 04") {
                    registers[key] = parts.drop(valueStart).joinToString(" ")
                }
                if (acknowledges) notify(gatt, frame)
            }
            "01" -> registers[key]?.let { notify(gatt, "$frame $it") }
        }
        return true
    }

    private fun notify(gatt: BluetoothGatt, frame: String) {
        val uuid = UUID.fromString(BLEConstants.CHARACTERISTIC_NOTIFY_2AFD)
        if (uuid !in subscribed) return
        val characteristic = gatt.services.flatMap { it.characteristics }.first { it.uuid == uuid }
        val bytes = frame.split(" ").map { it.toInt(16).toByte() }.toByteArray()
        post { callbackOf(gatt).onCharacteristicChanged(gatt, characteristic, bytes) }
    }

    private fun callbackOf(gatt: BluetoothGatt) = Shadow.extract<ShadowBluetoothGatt>(gatt).gattCallback

    fun hex(bytes: ByteArray) = bytes.joinToString(" ") { "%02X".format(it) }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
