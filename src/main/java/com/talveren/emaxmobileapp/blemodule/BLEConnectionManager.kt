/*
 * Keeps one app-wide binding to BLEService and holds the GATT characteristics of a connected
 * device so the rest of the app can read, write and subscribe by short name. initBLEService binds,
 * onServiceConnected stores and initializes the service, and connect goes through it. Once the
 * device's services are available, findBLEGattService walks them, stores the matching
 * characteristics, sets their write types and notification or indication state, and raises the
 * shared bNecessaryService flags. The readFrom, writeTo, set and reset methods then act on those
 * stored references and do nothing while the service or the characteristic is missing. disconnect
 * and unBindBLEService drop the service but leave the stored characteristics in place; they are
 * replaced only by the next full discovery.
 */
package com.talveren.emaxmobileapp.blemodule

import android.bluetooth.BluetoothGattCharacteristic
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.talveren.emaxmobileapp.bNecessaryService1Found
import com.talveren.emaxmobileapp.bNecessaryService2Found
import com.talveren.emaxmobileapp.bNecessaryService3Found
import com.talveren.emaxmobileapp.bNecessaryService4Found
import com.talveren.emaxmobileapp.bNecessaryService5Found
import com.talveren.emaxmobileapp.bNecessaryService6Found
import com.talveren.emaxmobileapp.bNecessaryService7Found
import com.talveren.emaxmobileapp.bNecessaryService8Found
import com.talveren.emaxmobileapp.bNecessaryService9Found
import com.talveren.emaxmobileapp.bNecessaryService10Found
import com.talveren.emaxmobileapp.bNecessaryService11Found
import com.talveren.emaxmobileapp.bNecessaryService12Found
import com.talveren.emaxmobileapp.bNecessaryService13Found

/**
 * A Kotlin object, so there is one instance per process and every caller shares all of its fields.
 */
object BLEConnectionManager {

    private val TAG: String = "BLEConnectionManager"

    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected, unBindBLEService and
     * disconnect; every operation below checks it and does nothing while it is null.
     */
    private var mBLEService: BLEService? = null

    /**
     * Holds the result of bindService so unBindBLEService only unbinds a binding that the system
     * reported as made.
     */
    private var isBind: Boolean = false

    /**
     * These three are stored exactly as found, without setProperties, so their notifications stay
     * off until setNotifications or one of the setNotification methods runs.
     */
    private var mDataStoredNotificationCharactericstics2AF9: BluetoothGattCharacteristic? = null
    private var mDataStoredNotificationCharactericstics2AFB: BluetoothGattCharacteristic? = null
    private var mDataStoredNotificationCharactericstics2AFD: BluetoothGattCharacteristic? = null

    /**
     * Both come from the same discovery pass as the rest and are used here only for reads, through
     * readFrom2A26 and readFrom2A29.
     */
    private var mDataStoredCharactericstics2A26: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2A29: BluetoothGattCharacteristic? = null

    /**
     * Prepared during discovery, so each already has its write type chosen and, where the NOTIFY
     * bit is set, notifications on; 2AF3 is prepared by setIndicationAndWriteProperty instead of
     * setProperties.
     */
    private var mDataStoredCharactericstics2AE2: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF3: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF4: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF5: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF6: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF7: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AF8: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AFA: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AFE: BluetoothGattCharacteristic? = null
    private var mDataStoredCharactericstics2AFF: BluetoothGattCharacteristic? = null

    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {

            // The cast to BLEService.LocalBinder holds only for a binder from a service running in
            // this process; any other binder type throws ClassCastException here.
            mBLEService = (service as BLEService.LocalBinder).service
            // A false result from initialize is only logged, and mBLEService keeps the reference.
            if (!mBLEService?.initialize()!!) {
                Log.e(TAG, "Unable to initialize")
            }
        }


        // Android calls this when the connection to the service is lost, not on unbindService;
        // clearing the reference turns every later call into a no-op.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mBLEService = null
        }
    }

    fun initBLEService(context: Context) {
        try {
            // Binds only when no service reference is held. onServiceConnected arrives
            // asynchronously, so calls made straight after this still see a null service and do
            // nothing. The binding belongs to the application, like this singleton.
            if (mBLEService == null) {
                val gattServiceIntent = Intent(context, BLEService::class.java)
                isBind = context.applicationContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            // Exceptions from bindService, such as a SecurityException, are only logged, and
            // isBind keeps its earlier value.
            e.message?.let { Log.e(TAG, it) }
        }
    }

    fun unBindBLEService(context: Context) {
        // Unbinding only when bindService returned true avoids unbindService's
        // IllegalArgumentException for a connection that was never registered.
        if (mServiceConnection != null && isBind)
            context.applicationContext.unbindService(mServiceConnection)
        // Dropping the reference and the binding lets a later initBLEService bind again.
        isBind = false
        mBLEService = null
    }

    /**
     * Returns false without trying when no service is held, for example right after initBLEService
     * and before onServiceConnected has run; otherwise it returns the service's own result.
     */
    fun connect(deviceAddress: String) = mBLEService?.connect(deviceAddress) ?: false

    fun disconnect() {
        // The service's disconnect runs first, while the reference is still set.
        mBLEService?.disconnect()
        // The binding and the reference end after disconnecting, so every later call is a no-op
        // until initBLEService binds again: a binding left alive would give it no new
        // onServiceConnected.
        mBLEService?.let { unBindBLEService(it) }
        mBLEService = null
    }

    /**
     * Each readFrom method checks its stored characteristic and hands it to readBLECharacteristic;
     * nothing is returned, so the value read is not reported back through this object.
     */
    fun readFrom2A26() {
        mDataStoredCharactericstics2A26?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2A26)
        }
    }

    fun readFrom2A29() {
        mDataStoredCharactericstics2A29?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2A29)
        }
    }

    fun readFrom2AF4() {
        mDataStoredCharactericstics2AF4?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2AF4)
        }
    }

    fun readFrom2AF6() {
        mDataStoredCharactericstics2AF6?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2AF6)
        }
    }

    fun readFrom2AE2() {
        mDataStoredCharactericstics2AE2?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2AE2)
        }
    }

    fun readFrom2AF7() {
        mDataStoredCharactericstics2AF7?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2AF7)
        }
    }

    fun readFrom2AF8() {
        mDataStoredCharactericstics2AF8?.apply {
            readBLECharacteristic(mDataStoredCharactericstics2AF8)
        }
    }

    /**
     * setValue stores the bytes in the characteristic before the write request; whether the peer
     * must acknowledge follows the writeType chosen during discovery.
     */
    fun writeTo2AF3(value: ByteArray) {
        mDataStoredCharactericstics2AF3?.apply {
            setValue(value)
            writeBLECharacteristic(mDataStoredCharactericstics2AF3)
        }
    }

    fun writeTo2AF5(value: ByteArray) {
        mDataStoredCharactericstics2AF5?.apply {
            setValue(value)
            writeBLECharacteristic(mDataStoredCharactericstics2AF5)
        }
    }

    fun writeTo2AFA(value: ByteArray) {
        mDataStoredCharactericstics2AFA?.apply {
            setValue(value)
            writeBLECharacteristic(mDataStoredCharactericstics2AFA)
        }
    }

    fun writeTo2AFE(value: ByteArray) {
        mDataStoredCharactericstics2AFE?.apply {
            setValue(value)
            writeBLECharacteristic(mDataStoredCharactericstics2AFE)
        }
    }

    fun writeTo2AFF(value: ByteArray) {
        mDataStoredCharactericstics2AFF?.apply {
            setValue(value)
            writeBLECharacteristic(mDataStoredCharactericstics2AFF)
        }
    }

    /**
     * Turns on notifications for all three notify characteristics that discovery found and skips
     * any that were not found.
     */
    fun setNotifications() {
        mDataStoredNotificationCharactericstics2AF9?.let {
            setBLECharacteristicNotification(it)
        }
        mDataStoredNotificationCharactericstics2AFB?.let {
            setBLECharacteristicNotification(it)
        }
        mDataStoredNotificationCharactericstics2AFD?.let {
            setBLECharacteristicNotification(it)
        }
    }

    /**
     * Enables indication on 2AF3 again; discovery already does this once when the INDICATE bit is
     * set.
     */
    fun setIndication2AF3() {
        mDataStoredCharactericstics2AF3?.let {
            setBLECharacteristicIndication(it)
        }
    }

    /**
     * Single-characteristic forms of setNotifications, for callers that subscribe one at a time.
     */
    fun setNotification2AF9() {
        mDataStoredNotificationCharactericstics2AF9?.let {
            setBLECharacteristicNotification(it)
        }
    }

    fun setNotification2AFB() {
        mDataStoredNotificationCharactericstics2AFB?.let {
            setBLECharacteristicNotification(it)
        }
    }

    fun setNotification2AFD() {
        mDataStoredNotificationCharactericstics2AFD?.let {
            setBLECharacteristicNotification(it)
        }
    }


    /**
     * Mirror of setNotifications, passing false to the service for each found characteristic.
     */
    fun resetNotifications() {
        mDataStoredNotificationCharactericstics2AF9?.let {
            resetBLECharacteristicNotification(it)
        }
        mDataStoredNotificationCharactericstics2AFB?.let {
            resetBLECharacteristicNotification(it)
        }
        mDataStoredNotificationCharactericstics2AFD?.let {
            resetBLECharacteristicNotification(it)
        }
    }

    /**
     * Pattern shared by the read, write, notify and indication helpers below: the request is
     * dropped when either the characteristic or the service is missing, and the service's result
     * is ignored.
     */
    private fun writeBLECharacteristic(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            if (mBLEService != null) {
                mBLEService?.let {
                    it.writeCharacteristic(characteristic)
                }
            }
        }
    }

    private fun readBLECharacteristic(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            if (mBLEService != null) {
                mBLEService?.let {
                    it.readCharacteristic(characteristic)
                }
            }
        }
    }

    /**
     * Both calls take no arguments, so the priority and MTU values are decided inside BLEService.
     */
    fun setConnectionPriority() {
        if (mBLEService != null) {
            mBLEService?.let {
                it.setConnectionPriority()
            }
        }
    }

    fun setMtu() {
        if (mBLEService != null) {
            mBLEService?.let {
                it.setMtu()
            }
        }
    }
    private fun setBLECharacteristicNotification(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            if (mBLEService != null) {
                mBLEService?.let {
                    it.setCharacteristicNotification(characteristic, true)
                }
            }
        }
    }

    /**
     * Same guards as the enabling helper, passing false to turn the subscription off.
     */
    private fun resetBLECharacteristicNotification(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            if (mBLEService != null) {
                mBLEService?.let {
                    it.setCharacteristicNotification(characteristic, false)
                }
            }
        }
    }

    private fun setBLECharacteristicIndication(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            if (mBLEService != null) {
                mBLEService?.let {
                    it.setCharacteristicIndication(characteristic, true)
                }
            }
        }
    }


    /**
     * When no service is held or supportedGattServices is null, the method returns before any
     * stored characteristic has been cleared.
     */
    fun findBLEGattService(mContext: Context) {
        Log.d("Jorin", "findBLEGattService => step 1")
        if (mBLEService == null)
            return
        Log.d("Jorin", "findBLEGattService => step 2")
        // Loops through available GATT Services and Characteristics
        if (mBLEService!!.supportedGattServices == null)
            return
        Log.d("Jorin", "findBLEGattService => step 3")
        // Clearing comes after both early returns, so those returns keep the references from the
        // last discovery; past this point a characteristic the device lacks stays null and its
        // methods become no-ops.
        mDataStoredNotificationCharactericstics2AF9 = null
        mDataStoredNotificationCharactericstics2AFB = null
        mDataStoredNotificationCharactericstics2AFD = null

        mDataStoredCharactericstics2A26 = null
        mDataStoredCharactericstics2A29 = null

        mDataStoredCharactericstics2AE2 = null
        mDataStoredCharactericstics2AF3 = null
        mDataStoredCharactericstics2AF4 = null
        mDataStoredCharactericstics2AF5 = null
        mDataStoredCharactericstics2AF6 = null
        mDataStoredCharactericstics2AF7 = null
        mDataStoredCharactericstics2AF8 = null
        mDataStoredCharactericstics2AFA = null
        mDataStoredCharactericstics2AFE = null
        mDataStoredCharactericstics2AFF = null

        // Services form the outer loop and characteristics the inner one; only the three service
        // UUIDs listed below are searched, so a matching characteristic under any other service is
        // ignored.
        mBLEService!!.supportedGattServices?.let { gattServices ->
            Log.d("Jorin", "findBLEGattService => step 4")
            gattServices.forEach { services ->
            var uID = ""
            if (services?.uuid != null)
                uID = services.uuid.toString()
            Log.d("Jorin", "service found => $uID")
            // UUID.toString gives lowercase hex while these constants are uppercase, so every
            // comparison must ignore case.
            if (services.uuid.toString().equals("0000180A-0000-1000-8000-00805F9B34FB", ignoreCase = true)
                || services.uuid.toString().equals("000018FF-5348-494D-414E-4F5F424C4500", ignoreCase = true)
                || services.uuid.toString().equals("000018FE-1212-EFDE-1523-785FEABCD123", ignoreCase = true)){
                services.characteristics.forEach { characteristic ->
                    uID = ""
                    if (characteristic?.uuid != null)
                        uID = characteristic.uuid.toString()
                    Log.d("Jorin", "characteristics found => $uID")
                    // Thirteen branches set a shared found flag; 2AF3 and 2AF4 set none. This
                    // method only sets flags to true, so after a second discovery they still
                    // report characteristics found earlier.
                    when {
                        uID.equals("00002AF9-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredNotificationCharactericstics2AF9 = characteristic
                            Log.d("Jorin", "notify on characteristic => $uID")
                            bNecessaryService1Found = true
                        }
                        uID.equals("00002AFB-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredNotificationCharactericstics2AFB = characteristic
                            Log.d("Jorin", "notify on characteristic => $uID")
                            bNecessaryService2Found = true
                        }
                        uID.equals("00002AFD-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredNotificationCharactericstics2AFD = characteristic
                            Log.d("Jorin", "notify on characteristic => $uID")
                            bNecessaryService3Found = true
                        }

                        // setProperties returns the same object after turning on notification when
                        // the NOTIFY bit is set and choosing a write type.
                        uID.equals("00002AE2-1212-EFDE-1523-785FEABCD123", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AE2 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService4Found = true
                        }
                        uID.equals("00002AF5-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF5 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService5Found = true
                        }
                        uID.equals("00002AF6-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF6 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService6Found = true
                        }
                        uID.equals("00002AF7-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF7 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService7Found = true
                        }
                        uID.equals("00002AF8-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF8 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService8Found = true
                        }
                        uID.equals("00002AFA-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AFA = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService9Found = true
                        }
                        uID.equals("00002AFE-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AFE = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService10Found = true
                        }
                        uID.equals("00002AFF-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AFF = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService11Found = true
                        }
                        uID.equals("00002A26-0000-1000-8000-00805F9B34FB", ignoreCase = true) -> {
                            mDataStoredCharactericstics2A26 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService12Found = true
                        }
                        uID.equals("00002A29-0000-1000-8000-00805F9B34FB", ignoreCase = true) -> {
                            mDataStoredCharactericstics2A29 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                            bNecessaryService13Found = true
                        }
                        // 2AF3 gets indication enabled when INDICATE is set and writes with
                        // response when WRITE is set.
                        uID.equals("00002AF3-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF3 =
                                characteristic.setIndicationAndWriteProperty()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                        }
                        uID.equals("00002AF4-5348-494D-414E-4F5F424C4500", ignoreCase = true) -> {
                            mDataStoredCharactericstics2AF4 = characteristic.setProperties()
                            Log.d("Jorin", "store this characteristic for later use => $uID")
                        }
                        else -> {
                            characteristic.setProperties()
                            Log.d("Jorin", "ELSE => $uID")
                        }

                    }
                }
            }
            }
        }
    }

    /**
     * Set the indication value if possible to true, sets the write property if possible
     *
     * @return bluetooth characteristic after changes
     */
    private fun BluetoothGattCharacteristic.setIndicationAndWriteProperty(): BluetoothGattCharacteristic {
        // In Kotlin the infix and binds tighter than >, so each test here checks one bit of the
        // property mask.
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0) {
            mBLEService?.setCharacteristicIndication(this, true)
        }
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0) {
            // Unlike setProperties, WRITE_NO_RESPONSE is not checked, so a characteristic with
            // only that bit keeps whatever writeType it already had.
            this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        }

        return this

    }


    private fun BluetoothGattCharacteristic.setNotifyProperty(): BluetoothGattCharacteristic {
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
            mBLEService?.setCharacteristicNotification(this, true)
        }

        return this
    }

    /**
     * Enables notification when the NOTIFY bit is set, then picks a write type. The checks run in
     * order and the last matching one sets writeType; READ keeps a no-response write type.
     */
    private fun BluetoothGattCharacteristic.setProperties(): BluetoothGattCharacteristic {
        // Notification is switched on through the service as soon as the bit is seen during
        // discovery, before any caller asks for it.
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
            mBLEService?.setCharacteristicNotification(this, true)
        }
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0) {
            this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        }
        // Example: READ|WRITE ends as DEFAULT from the check above; WRITE|WRITE_NO_RESPONSE ends
        // as NO_RESPONSE because this check runs later; READ|WRITE_NO_RESPONSE also ends as
        // NO_RESPONSE, since the READ test below needs the no-response bit clear.
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0) {
            this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        }
        // With only READ set this still assigns DEFAULT, so a read-only characteristic gets the
        // same write type as a writable one.
        if (this.properties and BluetoothGattCharacteristic.PROPERTY_READ > 0 &&
                this.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE == 0) {
            this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        }

        // Returns the receiver so discovery can store the prepared characteristic in one
        // expression.
        return this
    }

}
