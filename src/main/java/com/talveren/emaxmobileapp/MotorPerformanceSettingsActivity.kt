package com.talveren.emaxmobileapp

const val minAssistRatioValue: Int = 10
const val maxAssistRatioValueDUE7000: Int = 250
const val maxAssistRatioValueDUE80x0: Int = 500
/**
 * The reduced DUE80x0 caps are 300 instead of 500 for assist, 70 instead of 75 for torque, and 500
 * instead of 550 for power.
 */
const val maxAssistRatioValueDUE80x0Reduced: Int = 300

const val minMaxTorqueValue: Int = 10
const val maxMaxTorqueValueDUE7000: Int = 60
const val maxMaxTorqueValueDUE80x0: Int = 75
const val maxMaxTorqueValueDUE80x0Reduced: Int = 70

const val minMaxPeakPowerValue: Int = 10
const val maxMaxPeakPowerValueDUE7000: Int = 500
const val maxMaxPeakPowerValueDUE80x0: Int = 550
const val maxMaxPeakPowerValueDUE80x0Reduced: Int = 500

const val defaultAssistRatioEcoDUE7000: Int = 57
const val defaultMaxTorqueEcoDUE7000: Int = 30
/**
 * Every mode defaults to a peak power of 500, which is at or below all three peak power caps.
 */
const val defaultMaxPeakPowerEcoDUE7000: Int = 500
 
const val defaultAssistRatioEcoDUE80x0: Int = 60
const val defaultMaxTorqueEcoDUE80x0: Int = 30
const val defaultMaxPeakPowerEcoDUE80x0: Int = 500
 
const val defaultAssistRatioTrailDUE7000: Int = 76
const val defaultMaxTorqueTrailDUE7000: Int = 60
const val defaultMaxPeakPowerTrailDUE7000: Int = 500
 
const val defaultAssistRatioTrailDUE80x0: Int = 90
const val defaultMaxTorqueTrailDUE80x0: Int = 70
const val defaultMaxPeakPowerTrailDUE80x0: Int = 500
 
/**
 * The Boost assist default of 238 sits just under the DUE7000 cap of 250.
 */
const val defaultAssistRatioBoostDUE7000: Int = 238
const val defaultMaxTorqueBoostDUE7000: Int = 60
const val defaultMaxPeakPowerBoostDUE7000: Int = 500
 
const val defaultAssistRatioBoostDUE80x0: Int = 200
const val defaultMaxTorqueBoostDUE80x0: Int = 70
const val defaultMaxPeakPowerBoostDUE80x0: Int = 500
