package com.talveren.emaxmobileapp.blemodule

/**
 * Receives one device, not a list, and only when a scan stops on a named match.
 */
interface OnDeviceScanListener {

    fun onScanCompleted(deviceData: BleDeviceData)
}
