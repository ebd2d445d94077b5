package com.talveren.emaxmobileapp.blemodule

/**
 * UUIDs ending in 0000-1000-8000-00805F9B34FB use the Bluetooth base UUID, so they are 16-bit
 * assigned numbers; the others share one of the two vendor bases below.
 */
class BLEConstants {
    companion object {
        const val SCE8000_GENERAL_UUID = "0000180A-0000-1000-8000-00805F9B34FB"
        const val SCE8000_SERVICE_UUID1 = "000018FF-5348-494D-414E-4F5F424C4500"
        const val SCE8000_SERVICE_UUID2 = "000018FE-1212-EFDE-1523-785FEABCD123"

        /**
         * These share SERVICE_UUID1's base, while 2AE2 shares SERVICE_UUID2's base; keep each
         * suffix matched to its service.
         */
        const val CHARACTERISTIC_NOTIFY_2AF9 = "00002AF9-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_NOTIFY_2AFB = "00002AFB-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_NOTIFY_2AFD = "00002AFD-5348-494D-414E-4F5F424C4500"

        const val CHARACTERISTIC_STORE_2A26    = "00002A26-0000-1000-8000-00805F9B34FB"
        const val CHARACTERISTIC_STORE_2A29    = "00002A29-0000-1000-8000-00805F9B34FB"
        const val CHARACTERISTIC_STORE_2AE2    = "00002AE2-1212-EFDE-1523-785FEABCD123"

        const val CHARACTERISTIC_STORE_2AF3    = "00002AF3-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AF4    = "00002AF4-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AF5    = "00002AF5-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AF6    = "00002AF6-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AF7    = "00002AF7-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AF8    = "00002AF8-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AFA    = "00002AFA-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AFE    = "00002AFE-5348-494D-414E-4F5F424C4500"
        const val CHARACTERISTIC_STORE_2AFF    = "00002AFF-5348-494D-414E-4F5F424C4500"

        //Actions
        const val ACTION_GATT_CONNECTED          = "com.example.emaxmobileapp.ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED       = "com.example.emaxmobileapp.ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED= "com.example.emaxmobileapp.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE          = "com.example.emaxmobileapp.ACTION_DATA_AVAILABLE"
        const val ACTION_DATA_WRITTEN            = "com.example.emaxmobileapp.ACTION_DATA_WRITTEN"
        const val EXTRA_DATA                     = "com.example.emaxmobileapp.EXTRA_DATA"
        const val EXTRA_DATA_HEX                 = "com.example.emaxmobileapp.EXTRA_DATA_HEX"
        const val EXTRA_UUID                     = "com.example.emaxmobileapp.EXTRA_UUID"
    }
}
