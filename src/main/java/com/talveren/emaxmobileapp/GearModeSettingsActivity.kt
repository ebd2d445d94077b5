package com.talveren.emaxmobileapp

const val gearModeConstDerailleurChainDriven: Int = 0
const val gearModeConstHubChainDriven: Int = 1
/**
 * The codes are not contiguous, and nothing here names 2, 3 or 4.
 */
const val gearModeConstHubBeltDriven: Int = 5

const val minNumberOfGearsValue: Int = 5
const val maxNumberOfGearsValue: Int = 12

const val minSmallestRearSprocketSizeValue: Int = 10
const val maxSmallestRearSprocketSizeValue: Int = 36

const val minLargestRearSprocketSizeValue: Int = 25
const val maxLargestRearSprocketSizeValue: Int = 46

const val minChainringSizeValue: Int = 30
const val maxChainringSizeValue: Int = 60
