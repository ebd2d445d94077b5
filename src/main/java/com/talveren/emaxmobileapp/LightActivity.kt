package com.talveren.emaxmobileapp

const val minLightPowerValue: Int = 135
const val maxLightPowerValue: Int = 2700

const val minRemainingLightTimeValue: Int = 0
const val maxRemainingLightTimeValue: Int = 180

/**
 * The defaults are 40 for DUE80x0 and 120 for DUE7000, both within 0 to 180.
 */
const val defaultRemainingLightTimeDUE80x0: Int = 40
const val defaultRemainingLightTimeDUE7000: Int = 120
