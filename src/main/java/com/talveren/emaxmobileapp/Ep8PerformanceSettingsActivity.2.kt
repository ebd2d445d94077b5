package com.talveren.emaxmobileapp

// Commonly used parameter values
const val minEp8ActiveProfileValue: Int = 1
/**
 * With the minimum of 1, this range spans two profile numbers.
 */
const val maxEp8ActiveProfileValue: Int = 2

const val defaultEp8TorqueRangeMin: Int = 20
const val defaultEp8TorqueRangeMax: Int = 85
/**
 * The Rs torque range keeps the floor of 20 but caps at 60 instead of 85.
 */
const val defaultEp8RsTorqueRangeMin: Int = 20
const val defaultEp8RsTorqueRangeMax: Int = 60

const val defaultEp8MaxPowerBoost: Int = 500
const val defaultEp8RsMaxPowerBoost: Int = 350
const val minEp8MaxPowerBoostValue: Int = 100
const val maxEp8MaxPowerBoostValue: Int = 500
const val defaultEp600MaxPowerBoost: Int = 500
const val defaultEp600RsMaxPowerBoost: Int = 350
/**
 * Ep801 defaults of 600 exceed maxEp8MaxPowerBoostValue (500); only the Ep801 maximum of 600
 * admits them.
 */
const val defaultEp801MaxPowerBoost: Int = 600
const val defaultEp801RsMaxPowerBoost: Int = 350
const val maxEp801MaxPowerBoostValue: Int = 600
const val maxEp600MaxPowerBoostValue: Int = 500

const val defaultEp8MaxPowerTrail: Int = 500
/**
 * Rs defaults step down by mode: Boost 350, Trail 250, Eco 150.
 */
const val defaultEp8RsMaxPowerTrail: Int = 250
const val minEp8MaxPowerTrailValue: Int = 100
const val maxEp8MaxPowerTrailValue: Int = 500
const val defaultEp600MaxPowerTrail: Int = 500
const val defaultEp600RsMaxPowerTrail: Int = 250
const val defaultEp801MaxPowerTrail: Int = 600
const val defaultEp801RsMaxPowerTrail: Int = 250
const val maxEp801MaxPowerTrailValue: Int = 600
const val maxEp600MaxPowerTrailValue: Int = 500

const val defaultEp8MaxPowerEco: Int = 500
const val defaultEp8RsMaxPowerEco: Int = 150
const val minEp8MaxPowerEcoValue: Int = 100
const val maxEp8MaxPowerEcoValue: Int = 500
const val defaultEp600MaxPowerEco: Int = 500
const val defaultEp600RsMaxPowerEco: Int = 150
const val defaultEp801MaxPowerEco: Int = 600
const val defaultEp801RsMaxPowerEco: Int = 150
const val maxEp801MaxPowerEcoValue: Int = 600
const val maxEp600MaxPowerEcoValue: Int = 500

const val defaultEp600MaxPowerFineTune: Int = 500
const val defaultEp600RsMaxPowerFineTune: Int = 350
const val defaultEp801MaxPowerFineTune: Int = 600
const val defaultEp801RsMaxPowerFineTune: Int = 350
const val minEp801Ep6MaxPowerFineTuneValue: Int = 100
const val maxEp801MaxPowerFineTuneValue: Int = 600
const val maxEp600MaxPowerFineTuneValue: Int = 500
