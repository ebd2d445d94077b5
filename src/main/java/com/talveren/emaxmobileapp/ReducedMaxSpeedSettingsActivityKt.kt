/*
 * Inclusive bounds that the settings screen clamps reduced max speed input to.
 */
@file:JvmName("ReducedMaxSpeedSettingsActivityKt")

package com.talveren.emaxmobileapp

const val minReducedMaxSpeedValue = 10

const val maxReducedMaxSpeedValue = 90
