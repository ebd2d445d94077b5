package com.talveren.emaxmobileapp

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.DriveUnit

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Before
    fun setUp() = prepareHost()

    @Test
    fun connectFindsTheStandInAndItsServices() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<Button>(R.id.buttonConnect).performClick()
        idle()
        assertEquals("Disconnect", activity.findViewById<Button>(R.id.buttonConnect).text.toString())
        assertEquals("Connected to " + DriveUnit.name,
            activity.findViewById<TextView>(R.id.textViewConnectedTo).text.toString())
        assertTrue(bNecessaryService1Found && bNecessaryService13Found)
    }

    @Test
    fun bikeInformationReadsTheStandIn() {
        val main = connectAndReadBikeInformation()
        assertTrue(bInformationIsRead)
        assertEquals("4.1.1", main.findViewById<TextView>(R.id.textViewMotorFirmwareMain).text.toString())
    }
}
