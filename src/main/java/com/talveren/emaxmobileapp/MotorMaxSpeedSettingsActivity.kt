package com.talveren.emaxmobileapp

const val defaultMaxMotorSpeedValueBoost: Int = 60
const val minMaxMotorSpeedValueBoost: Int = 25
const val maxMaxMotorSpeedValueBoost: Int = 60
const val defaultMaxMotorSpeedBoost25: Int = 25
const val defaultMaxMotorSpeedBoost32: Int = 32

/**
 * Defaults rise from Eco 35 to Trail 45 to Boost 60, and the Boost default equals its maximum.
 */
const val defaultMaxMotorSpeedValueEco: Int = 35
const val minMaxMotorSpeedValueEco: Int = 25
const val maxMaxMotorSpeedValueEco: Int = 60
const val defaultMaxMotorSpeedTrail25: Int = 25
const val defaultMaxMotorSpeedTrail32: Int = 32

const val defaultMaxMotorSpeedValueTrail: Int = 45
const val minMaxMotorSpeedValueTrail: Int = 25
const val maxMaxMotorSpeedValueTrail: Int = 60
const val defaultMaxMotorSpeedEco25: Int = 25
const val defaultMaxMotorSpeedEco32: Int = 32

/**
 * As a top-level var, one counter is shared across the whole process and outlives each activity
 * instance.
 */
var programSuccessiveMaxMotorSpeedParametersLoopCounter: Int = 0
