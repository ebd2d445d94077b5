package com.talveren.emaxmobileapp.blemodule

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import android.util.Log
import androidx.annotation.RequiresApi
import com.talveren.emaxmobileapp.currentlyConnectedPeripheralAddressString

object BLEDeviceManager {

    private val TAG = "BLEDeviceManager"
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * The no-argument Handler binds to the Looper of whichever thread first touches this object,
     * which needs a prepared Looper.
     */
    private val mHandler = Handler()

    //Scanner
    private var scanCallback: ScanCallback? = null
    private var mLeScanCallback: BluetoothAdapter.LeScanCallback? = null
    internal var mOnDeviceScanListener: OnDeviceScanListener? = null
    internal var mDeviceObject : BleDeviceData? = null

    /**
     * The callback is built once so stopScan can pass the same instance that startScan registered.
     */
    init {
        createScanCallBackAboveLollipop()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createScanCallBackAboveLollipop() {
        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                // Results are ignored until a listener is set.
                if (mOnDeviceScanListener != null && result != null && result.device != null &&
                    result.device.address != null) {
                    val mDeviceData = BleDeviceData()
                    // Nameless devices are skipped and scanning continues; the first named match
                    // ends the scan.
                    if (result.device.name != null) {
                        mDeviceData.mDeviceName = result.device.name //BLE Device Name
                        mDeviceData.mDeviceAddress = result.device.address //BLE Device Address
                        mDeviceObject = mDeviceData
                        // The listener is notified inside stopScan, before the address is stored
                        // below.
                        stopScan(mDeviceObject)
                        Log.d("Robin", "device name: ${mDeviceData.mDeviceName}")
                        Log.d("Robin", "device address: ${mDeviceData.mDeviceAddress}")
                        currentlyConnectedPeripheralAddressString = mDeviceData.mDeviceAddress
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun init(context: Context): Boolean {
        val mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = mBluetoothManager.adapter
        // True only means BLE hardware exists; the adapter may still be off.
        return if (mBluetoothAdapter == null || !context.packageManager.hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) false else true
    }

    fun isEnabled():Boolean {
        if(mBluetoothAdapter != null) {
            if(mBluetoothAdapter!!.isEnabled) {
                return true
            }
        }
        return false
    }

    fun setListener(onDeviceScanListener: OnDeviceScanListener) {
        mOnDeviceScanListener = onDeviceScanListener
    }

    /**
     * Does nothing when Bluetooth is off, because bluetoothLeScanner is then null. Exceptions,
     * such as missing permissions, are swallowed, and one without a message leaves no log.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun scanBLEDevice() {
        try {
            if (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled) {
                mBluetoothAdapter?.bluetoothLeScanner?.startScan(scanFilters(), scanSettings(), scanCallback)
            }
        }catch (e: Exception) {
            val message = e.message
            if(message != null) {
                Log.e(TAG, message)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun stopScanBLEDevice() {
        // A null device stops the scan without notifying the listener.
        stopScan(null)
    }

    /**
     * A device matches if it advertises either service UUID.
     */
    private fun scanFilters(): List<ScanFilter> {
        val mScanFilter: ScanFilter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(
            BLEConstants.SCE8000_SERVICE_UUID1)).build()
        val mScanFilter2: ScanFilter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(
            BLEConstants.SCE8000_SERVICE_UUID2)).build()

        val filters: MutableList<ScanFilter> = ArrayList()
        filters.add(mScanFilter)
        filters.add(mScanFilter2)
        return filters
    }

    private fun scanSettings(): ScanSettings {
        // Fastest discovery, at the cost of higher power use.
        return ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    internal fun stopScan(mBleDeviceData: BleDeviceData?) {
        // If Bluetooth was turned off meanwhile, the listener is never called, though onScanResult
        // has already saved the device.
        if (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled && scanCallback != null) {
            if (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled) {
                mBluetoothAdapter!!.bluetoothLeScanner.stopScan(scanCallback)
            }
            if (mBleDeviceData != null) {
                if (mOnDeviceScanListener != null)
                    mOnDeviceScanListener!!.onScanCompleted(mBleDeviceData)
            }
        }
    }
}
