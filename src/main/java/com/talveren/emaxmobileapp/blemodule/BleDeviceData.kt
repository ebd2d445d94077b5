package com.talveren.emaxmobileapp.blemodule

/**
 * Fields start empty, not null; a scan fills both only for named devices.
 */
class BleDeviceData {
    var mDeviceName : String = ""
    var mDeviceAddress : String = ""
}
