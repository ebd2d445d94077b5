package com.talveren.emaxmobileapp

/**
 * Speed adjustment bounds are Double, so fractional values fit between them.
 */
const val minMountingAngleValue = 0
const val maxMountingAngleValue = 45
const val minSpeedAdjustmentValue = -5.0
const val maxSpeedAdjustmentValue = 5.0
