/*
 * Holds the app's shared state as top-level properties: values read back from the connected drive
 * unit and display, flags for each programming request and its acknowledgement, values staged for
 * writing, and fixed version bounds for each motor series. Each declaration is a top-level var or
 * const val, so any code in the module reads and writes the same single copy. Most read-back
 * settings come as a pair: a ...Value holding the number and a ...String holding its display text,
 * each with its own placeholder default. The JvmName annotation makes Java see these as static
 * members of MainActivityKt; without it, a file named MainActivityKt.kt would compile to
 * MainActivityKtKt.
 */
@file:JvmName("MainActivityKt")
@file:OptIn(ExperimentalUnsignedTypes::class)

package com.talveren.emaxmobileapp

/**
 * The two production serial number flags start false and are separate from bSerialNumberReceived
 * further down.
 */
var bProductionSerialNumber1Received = false
var bProductionSerialNumber2Received = false

/**
 * The version placeholders differ in shape: the bootloader string has four dotted parts, while the
 * motor and display strings have three.
 */
var receivedBootloaderVersionString = "0.0.0.0"
var receivedMotorFirmwareVersionString = "0.0.0"
/**
 * An integer literal with the u suffix that fits in 32 bits is typed UInt, so this and every other
 * field initialized with 0u is a UInt. Comparing one with an Int, such as the version constants
 * below, needs an explicit conversion, because Kotlin does not compare UInt with Int directly.
 */
var receivedMotorFirmwareVersionValue = 0u
var alternativeReceivedMotorFirmwareVersionValue = 0u
var receivedDisplayFirmwareVersionString = "0.0.0"
/**
 * Unlike the other display strings, the battery level starts empty rather than with a dash or
 * digit placeholder.
 */
var receivedBatteryLevelString = ""
var receivedDisplayTypeString = "------"
var receivedMotorTypeString = "------"
/**
 * From here, the gear, wheel, speed and mounting settings each keep a display String and a UInt
 * Value, both starting at zero.
 */
var receivedNumberOfGearsString = "0"
var receivedNumberOfGearsValue = 0u
var receivedChainringSizeString = "0"
var receivedChainringSizeValue = 0u
var receivedLargestRearSprocketSizeString = "0"
var receivedLargestRearSprocketSizeValue = 0u
var receivedSmallestRearSprocketSizeString = "0"
var receivedSmallestRearSprocketSizeValue = 0u
var receivedSwitchingTypeString = "0"
var receivedSwitchingTypeValue = 0u
var receivedWheelCircumferenceString = "0"
var receivedWheelCircumferenceValue = 0u
var receivedSpeedAdjustmentString = "0"
/**
 * Typed Int because its initializer lacks the u suffix, so it is the only received value here that
 * can hold a negative number.
 */
var receivedSpeedAdjustmentValue = 0
var receivedMountingAngleString = "0"
var receivedMountingAngleValue = 0u
var receivedReducedMaxSpeedString = "0"
var receivedReducedMaxSpeedValue = 0u
var receivedLightActivationValue = 0u
var receivedLightPowerValue = 0u
var receivedRemainingLightTimeValue = 0u

/**
 * Ten independent booleans, one per motor series, all false at start.
 */
var bIs50X0motorSeries = false
var bIs6000motorSeries = false
var bIs60XXmotorSeries = false
var bIs60X2motorSeries = false
var bIs61X0motorSeries = false
var bIs7000motorSeries = false
var bIs80X0motorSeries = false
var bIsP600motorSeries = false
var bIsP800motorSeries = false
var bIsP801motorSeries = false

/**
 * The destination settings pair a UInt code with a display string, using the same dash placeholder
 * as the type strings above.
 */
var receivedFactoryDestinationValue = 0u
var receivedFactoryDestinationString = "------"
var receivedOemDestinationValue = 0u
var receivedOemDestinationString = "------"

/**
 * The EP8 block starts with the active profile and a max power value for each mode. Then, for each
 * of two profiles, it holds a max torque, start level and assist level for boost, eco and trail,
 * which gives 9 Value/String pairs per profile.
 */
var receivedEp8ActiveProfileValue = 0u
var receivedEp8ActiveProfileString = "0"
var receivedEp8MaxPowerBoostValue = 0u
var receivedEp8MaxPowerBoostString = "0"
var receivedEp8MaxPowerEcoValue = 0u
var receivedEp8MaxPowerEcoString = "0"
var receivedEp8MaxPowerTrailValue = 0u
var receivedEp8MaxPowerTrailString = "0"
var receivedEp8Profile1MaxTorqueBoostValue = 0u
var receivedEp8Profile1MaxTorqueBoostString = "0"
var receivedEp8Profile1MaxTorqueEcoValue = 0u
var receivedEp8Profile1MaxTorqueEcoString = "0"
var receivedEp8Profile1MaxTorqueTrailValue = 0u
var receivedEp8Profile1MaxTorqueTrailString = "0"
var receivedEp8Profile1StartLevelBoostValue = 0u
var receivedEp8Profile1StartLevelBoostString = "0"
var receivedEp8Profile1StartLevelEcoValue = 0u
var receivedEp8Profile1StartLevelEcoString = "0"
var receivedEp8Profile1StartLevelTrailValue = 0u
var receivedEp8Profile1StartLevelTrailString = "0"
var receivedEp8Profile1AssistLevelBoostValue = 0u
var receivedEp8Profile1AssistLevelBoostString = "0"
var receivedEp8Profile1AssistLevelEcoValue = 0u
var receivedEp8Profile1AssistLevelEcoString = "0"
var receivedEp8Profile1AssistLevelTrailValue = 0u
var receivedEp8Profile1AssistLevelTrailString = "0"


/**
 * The second profile block mirrors the first field for field, so a layout change in one block
 * should be repeated in the other.
 */
var receivedEp8Profile2MaxTorqueBoostValue = 0u
var receivedEp8Profile2MaxTorqueBoostString = "0"
var receivedEp8Profile2MaxTorqueEcoValue = 0u
var receivedEp8Profile2MaxTorqueEcoString = "0"
var receivedEp8Profile2MaxTorqueTrailValue = 0u
var receivedEp8Profile2MaxTorqueTrailString = "0"
var receivedEp8Profile2StartLevelBoostValue = 0u
var receivedEp8Profile2StartLevelBoostString = "0"
var receivedEp8Profile2StartLevelEcoValue = 0u
var receivedEp8Profile2StartLevelEcoString = "0"
var receivedEp8Profile2StartLevelTrailValue = 0u
var receivedEp8Profile2StartLevelTrailString = "0"
var receivedEp8Profile2AssistLevelBoostValue = 0u
var receivedEp8Profile2AssistLevelBoostString = "0"
var receivedEp8Profile2AssistLevelEcoValue = 0u
var receivedEp8Profile2AssistLevelEcoString = "0"
var receivedEp8Profile2AssistLevelTrailValue = 0u
var receivedEp8Profile2AssistLevelTrailString = "0"

/**
 * The received torque range sits alongside the standardEP8TorqueRangeMin and Max references just
 * below, which are 20 and 85.
 */
var receivedEp8TorqueRangeMinValue = 0u
var receivedEp8TorqueRangeMinString = "0"
var receivedEp8TorqueRangeMaxValue = 0u
var receivedEp8TorqueRangeMaxString = "0"
var receivedEp801Ep6MaxPowerFineTuneValue = 0u
var receivedEp801Ep6MaxPowerFineTuneString = "0"

/**
 * These reference values are var rather than const val, so they can be reassigned at run time.
 * EP801 uses 600, while EP8 and EP600 share 500.
 */
var standardEP8MaxPeakPower = 500u
var standardEP8TorqueRangeMin = 20u
var standardEP8TorqueRangeMax = 85u
var standardEP801MaxPeakPower = 600u
var standardEP600MaxPeakPower = 500u

var receivedBatteryTypeString = "------"

/**
 * Each assist mode has four speed/percentage slots numbered 1 to 4. The
 * ToProgram...MaxSpeedParameter flags and the toProgramSpeed fields near the end use the same
 * numbering.
 */
var receivedSpeedBoost1 = 0u
var receivedPercentageBoost1 = 0u
var receivedSpeedEco1 = 0u
var receivedPercentageEco1 = 0u
var receivedSpeedTrail1 = 0u
var receivedPercentageTrail1 = 0u
var receivedSpeedBoost2 = 0u
var receivedPercentageBoost2 = 0u
var receivedSpeedEco2 = 0u
var receivedPercentageEco2 = 0u
var receivedSpeedTrail2 = 0u
var receivedPercentageTrail2 = 0u
var receivedSpeedBoost3 = 0u
var receivedPercentageBoost3 = 0u
var receivedSpeedEco3 = 0u
var receivedPercentageEco3 = 0u
var receivedSpeedTrail3 = 0u
var receivedPercentageTrail3 = 0u
var receivedSpeedBoost4 = 0u
var receivedPercentageBoost4 = 0u
var receivedSpeedEco4 = 0u
var receivedPercentageEco4 = 0u
var receivedSpeedTrail4 = 0u
var receivedPercentageTrail4 = 0u

/**
 * Torque, power and ratio for each of the three assist modes, nine UInts in all.
 */
var receivedTorqueBoostValue = 0u
var receivedPowerBoostValue = 0u
var receivedRatioBoostValue = 0u
var receivedTorqueEcoValue = 0u
var receivedPowerEcoValue = 0u
var receivedRatioEcoValue = 0u
var receivedTorqueTrailValue = 0u
var receivedPowerTrailValue = 0u
var receivedRatioTrailValue = 0u
/**
 * Calling toULong on 0 makes this a 64-bit ULong, which is wider than the six bytes the serial
 * number strings below display.
 */
var receivedElectronicSerialNumberValue = 0.toULong()

/**
 * The array starts empty with size 0, while the matching string already shows six zero bytes.
 * Indexing the array before it is replaced therefore throws IndexOutOfBoundsException rather than
 * returning zero.
 */
var receivedElectronicSerialNumberByteArray = UByteArray(0)
var receivedElectronicSerialNumberString = "00 00 00 00 00 00"

/**
 * The production serial numbers follow the same pattern of an empty array plus a six-byte
 * placeholder string; their received flags are declared at the top of the file.
 */
var receivedElectronicProductionSerialNumber1ByteArray = UByteArray(0)
var receivedElectronicProductionSerialNumber1String = "00 00 00 00 00 00"

var receivedElectronicProductionSerialNumber2ByteArray = UByteArray(0)
var receivedElectronicProductionSerialNumber2String = "00 00 00 00 00 00"

/**
 * The gear mode type keeps a code and a dash placeholder string, like the destination fields.
 */
var receivedGearModeMechanicalOrElectricalTypeValue = 0u
var receivedGearModeMechanicalOrElectricalTypeString = "------"

/**
 * The battery statistics and total distance start at zero; only the distance name states a unit,
 * meters.
 */
var receivedBatteryCycles = 0u
var receivedBatteryRemainingResidual = 0u
var receivedBatteryHealth = 0u

var receivedTotalDistanceInMeters = 0u

var iLicCnt = 0

/**
 * Six Int values that share one hexadecimal start value; they are Int, unlike the UByte fields
 * below.
 */
var test1ValuePaKy = 0x30
var test2ValuePaKy = 0x30
var test3ValuePaKy = 0x30
var test4ValuePaKy = 0x30
var test5ValuePaKy = 0x30
var test6ValuePaKy = 0x30

/**
 * The explicit UByte type is required because 0u alone would infer UInt. This block and the
 * autoNewValue block each hold sixteen single bytes, all zero at start.
 */
var autoValue1: UByte = 0u
var autoValue2: UByte = 0u
var autoValue3: UByte = 0u
var autoValue4: UByte = 0u
var autoValue5: UByte = 0u
var autoValue6: UByte = 0u
var autoValue7: UByte = 0u
var autoValue8: UByte = 0u
var autoValue9: UByte = 0u
var autoValue10: UByte = 0u
var autoValue11: UByte = 0u
var autoValue12: UByte = 0u
var autoValue13: UByte = 0u
var autoValue14: UByte = 0u
var autoValue15: UByte = 0u
var autoValue16: UByte = 0u

/**
 * A second set of sixteen bytes, declared the same way and kept apart from the first set.
 */
var autoNewValue1 : UByte = 0u
var autoNewValue2 : UByte = 0u
var autoNewValue3 : UByte = 0u
var autoNewValue4 : UByte = 0u
var autoNewValue5 : UByte = 0u
var autoNewValue6 : UByte = 0u
var autoNewValue7 : UByte = 0u
var autoNewValue8 : UByte = 0u
var autoNewValue9 : UByte = 0u
var autoNewValue10 : UByte = 0u
var autoNewValue11 : UByte = 0u
var autoNewValue12 : UByte = 0u
var autoNewValue13 : UByte = 0u
var autoNewValue14 : UByte = 0u
var autoNewValue15 : UByte = 0u
var autoNewValue16 : UByte = 0u

/**
 * The authentication progress is tracked as separate booleans rather than one state value, so each
 * stage and each of the positive and negative results has its own flag.
 */
var bAppAuth = false
var bEncDone = false

var bRandVal = false

var bFirstAcknowledgeAuth = false
var bSecondAcknowledgeAuth = false
var bThirdAcknowledgeAuth = false
var bPositiveAcknowledgeAuth = false
var bNegativeAcknowledgeAuth = false

var bDisplaySpeedAdjustmentAvailable = false

/**
 * From here on, each programming step has a WaitFor flag and a matching Acknowledge flag, both
 * starting false and named after the setting they cover.
 */
var bWaitForPerformanceProgrammingBoost = false
var bAcknowledgePerformanceBoost = false

var bWaitForPerformanceProgrammingEco = false
var bAcknowledgePerformanceEco = false

var bWaitForPerformanceProgrammingTrail = false
var bAcknowledgePerformanceTrail = false

var bWaitForProgrammingDestination = false
var bAcknowledgeDestination = false

var bWaitForProgrammingActiveProfile = false
var bAcknowledgeActiveProfile = false

var bWaitForProgrammingProfile1Boost = false
var bAcknowledgeProfile1Boost = false

var bWaitForProgrammingProfile1Eco = false
var bAcknowledgeProfile1Eco = false

var bWaitForProgrammingProfile1Trail = false
var bAcknowledgeProfile1Trail = false

var bWaitForProgrammingProfile2Boost = false
var bAcknowledgeProfile2Boost = false

var bWaitForProgrammingProfile2Eco = false
var bAcknowledgeProfile2Eco = false

var bWaitForProgrammingProfile2Trail = false
var bAcknowledgeProfile2Trail = false

var bWaitForProgrammingEp8MaxPowerBoost = false
var bAcknowledgeEp8MaxPowerBoost = false

var bWaitForProgrammingEp8MaxPowerEco = false
var bAcknowledgeEp8MaxPowerEco = false

var bWaitForProgrammingEp8MaxPowerTrail = false
var bAcknowledgeEp8MaxPowerTrail = false

var bWaitForProgrammingEp8MaxTorqueRange = false
var bAcknowledgeEp8MaxTorqueRange = false

var bWaitForProgrammingEp801Ep6MaxPowerFineTune = false
var bAcknowledgeEp801Ep6MaxPowerFineTune = false

var bWaitForProgrammingEp801Ep6DefaultProfile1Boost = false
var bAcknowledgeEp801Ep6DefaultProfile1Boost = false

var bWaitForProgrammingEp801Ep6DefaultProfile1Eco = false
var bAcknowledgeEp801Ep6DefaultProfile1Eco = false

var bWaitForProgrammingEp801Ep6DefaultProfile1Trail = false
var bAcknowledgeEp801Ep6DefaultProfile1Trail = false

var bWaitForProgrammingEp801Ep6DefaultProfile1FineTune = false
var bAcknowledgeEp801Ep6DefaultProfile1FineTune = false

var bWaitForProgrammingEp801Ep6DefaultProfile2Boost = false
var bAcknowledgeEp801Ep6DefaultProfile2Boost = false

var bWaitForProgrammingEp801Ep6DefaultProfile2Eco = false
var bAcknowledgeEp801Ep6DefaultProfile2Eco = false

var bWaitForProgrammingEp801Ep6DefaultProfile2Trail = false
var bAcknowledgeEp801Ep6DefaultProfile2Trail = false

var bWaitForProgrammingEp801Ep6DefaultProfile2FineTune = false
var bAcknowledgeEp801Ep6DefaultProfile2FineTune = false

var bWaitForGearModeSettingsProgrammingSwitchingTypeAndNumberOfGears = false
var bAcknowledgeGearModeSettingsSwitchingTypeAndNumberOfGears = false

var bWaitForGearModeSettingsProgrammingLargestRearSprocketSize = false
var bAcknowledgeGearModeSettingsLargestRearSprocketSize = false

var bWaitForGearModeSettingsProgrammingSmallestRearSprocketSize = false
var bAcknowledgeGearModeSettingsSmallestRearSprocketSize = false

var bWaitForGearModeSettingsProgrammingChainringSize = false
var bAcknowledgeGearModeSettingsChainringSize = false

/**
 * The mechanical and electronical switching type acknowledgements have no WaitFor partner; the
 * switching type request shares its WaitFor flag with the number of gears.
 */
var bAcknowledgeGearModeSettingsMechanicalSwitchingType = false

var bAcknowledgeGearModeSettingsElectronicalSwitchingType = false

var bWaitForProgrammingWheelCircumference = false
var bAcknowledgeWheelCircumference = false

var bWaitForSpecialSettingsProgrammingSpeedAdjustment = false
var bAcknowledgeSpeedAdjustment = false

var bWaitForSpecialSettingsProgrammingMountingAngle = false
var bAcknowledgeMountingAngle = false

var bWaitForProgrammingReducedMaxSpeed = false
var bAcknowledgeReducedMaxSpeed = false

var bWaitForLightSettingsProgrammingLightActivation = false
var bAcknowledgeLightActivation = false

var bWaitForLightSettingsProgrammingLightPower = false
var bAcknowledgeLightPower = false

var bWaitForLightSettingsProgrammingRemainingLightTime = false
var bAcknowledgeRemainingLightTime = false

/**
 * Two acknowledgement flags for reduced max speed on EP801 and EP6, numbered first and second,
 * each without a WaitFor partner.
 */
var bAcknowledgeReducedMaxSpeedEP801EP6First = false

var bAcknowledgeReducedMaxSpeedEP801EP6Second = false

/**
 * Services 1 and 2 are declared here and services 3 to 13 further down, making thirteen flags in
 * total.
 */
var bNecessaryService1Found = false
var bNecessaryService2Found = false

/**
 * The connection name and address both start as empty strings.
 */
var connectedPeripheralDeviceName = ""

var currentlyConnectedPeripheralAddressString = ""

/**
 * These latest tested versions are dotted strings and compile-time constants, inlined wherever
 * they are used. The 7000 series shares the 61X0 string, and P801 shares the P600 string.
 */
const val current50X0seriesLatestTestedVersionString = "4.4.10"
const val current60XXseriesLatestTestedVersionString = "3.4.7"
const val current60X2seriesLatestTestedVersionString = "3.4.0"
const val current61X0seriesLatestTestedVersionString = "4.7.7"
const val current7000seriesLatestTestedVersionString = "4.7.7"
const val current80X0seriesLatestTestedVersionString = "4.9.5"
const val currentP600seriesLatestTestedVersionString = "4.2.0"
const val currentP800seriesLatestTestedVersionString = "4.1.11"
const val currentP801seriesLatestTestedVersionString = "4.2.0"

/**
 * The oldest tested firmware per series uses the same integer form as the latest values below. For
 * 60XX and 60X2 the oldest and latest are equal, 347 and 340, so each of those series has one
 * tested version.
 */
const val oldestVersionTestedWith50X0Series = 420

const val oldestVersionTestedWith60XXSeries = 347

const val oldestVersionTestedWith60X2Series = 340

const val oldestVersionTestedWith61X0Series = 440

const val oldestVersionTestedWith7000Series = 440

const val oldestVersionTestedWith80X0Series = 427

/**
 * The 80X0 series has two extra bounds: an oldest version for destination, 451, which is above its
 * general oldest of 427, and a latest downgrade version, 432.
 */
const val oldestVersionTestedWithDestination80X0Series = 451

const val latestVersionTestedWithDowngrade80X0Series = 432

const val oldestVersionTestedWithP600Series = 401

const val oldestVersionTestedWithP800Series = 400

const val oldestVersionTestedWithP801Series = 401

/**
 * Each latest constant equals major×100 + minor×10 + patch of the matching string above. For
 * example, 4.1.11 gives 400 + 10 + 11 = 421, and 4.4.10 gives 450.
 */
const val latestVersionTestedWith50X0Series = 450

const val latestVersionTestedWith60XXSeries = 347

const val latestVersionTestedWith61X0Series = 477

const val latestVersionTestedWith7000Series = 477

const val latestVersionTestedWith80X0Series = 495

const val latestVersionTestedWithP600Series = 420

const val latestVersionTestedWithP800Series = 421

const val latestVersionTestedWithP801Series = 420

/**
 * The 60X2 constant is declared last but belongs with the other latest values.
 */
const val latestVersionTestedWith60X2Series	= 340


/**
 * The warning thresholds use the same integer form. For P600 and P801 the threshold of 399 lies
 * below the oldest tested version of 401, while for 80X0 the threshold of 480 lies inside the
 * tested range of 427 to 495.
 */
const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor50X0series = 430

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor60XXseries = 347

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor60X2series = 340

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor61X0series = 450

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor7000series = 450

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionFor80X0series = 480

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionForP600series = 399

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionForP800series = 402

const val showReducedFunctionalityWarningStartingAboveFirmwareVersionForP801series = 399

/**
 * Flags for services 3 to 13, continuing the two declared above.
 */
var bNecessaryService3Found = false
var bNecessaryService4Found = false
var bNecessaryService5Found = false
var bNecessaryService6Found = false
var bNecessaryService7Found = false
var bNecessaryService8Found = false
var bNecessaryService9Found = false
var bNecessaryService10Found = false
var bNecessaryService11Found = false
var bNecessaryService12Found = false
var bNecessaryService13Found = false

/**
 * A pending-write flag for the destination, kept separate from bWaitForProgrammingDestination and
 * bAcknowledgeDestination above.
 */
var bDestinationToProgram = false

/**
 * Twelve flags, one per assist mode and speed slot 1 to 4. Each is matched by an Acknowledge flag
 * in the next block with the same mode and index.
 */
var bToProgramEcoMaxSpeedParameter1 = false
var bToProgramEcoMaxSpeedParameter2 = false
var bToProgramEcoMaxSpeedParameter3 = false
var bToProgramEcoMaxSpeedParameter4 = false
var bToProgramBoostMaxSpeedParameter1 = false
var bToProgramBoostMaxSpeedParameter2 = false
var bToProgramBoostMaxSpeedParameter3 = false
var bToProgramBoostMaxSpeedParameter4 = false
var bToProgramTrailMaxSpeedParameter1 = false
var bToProgramTrailMaxSpeedParameter2 = false
var bToProgramTrailMaxSpeedParameter3 = false
var bToProgramTrailMaxSpeedParameter4 = false

var bAcknowledgeEcoMaxSpeedParameter1 = false
var bAcknowledgeEcoMaxSpeedParameter2 = false
var bAcknowledgeEcoMaxSpeedParameter3 = false
var bAcknowledgeEcoMaxSpeedParameter4 = false
var bAcknowledgeBoostMaxSpeedParameter1 = false
var bAcknowledgeBoostMaxSpeedParameter2 = false
var bAcknowledgeBoostMaxSpeedParameter3 = false
var bAcknowledgeBoostMaxSpeedParameter4 = false
var bAcknowledgeTrailMaxSpeedParameter1 = false
var bAcknowledgeTrailMaxSpeedParameter2 = false
var bAcknowledgeTrailMaxSpeedParameter3 = false
var bAcknowledgeTrailMaxSpeedParameter4 = false

/**
 * Session flags; bShowDisplayVersion and bRefreshBluetooth are the only ones in this group that
 * start true.
 */
var bSpecialAuthTreatment = false
var bSpecialAuthExtTreatment = false
var bSerialNumberReceived = false

var bShowDisplayVersion = true

var bIsNonStandardEP8 = false
var bBikeInformationAlreadyAvailable = false

var bInformationIsRead = false
var bRefreshBluetooth = true
var bConnected = false
var bIsScanning = false
var bOvertemperature = false
var bModificationsMade = false
var bModificationsWithBackupMessageMade = false
var bUnlocked = false
var bUserAuth = false

/**
 * Speeds staged for writing, one per mode and slot 1 to 4, all UInt zero. They line up with the
 * receivedSpeed fields of the same mode and number.
 */
var toProgramSpeedEco1 = 0u
var toProgramSpeedBoost1 = 0u
var toProgramSpeedTrail1 = 0u

var toProgramSpeedEco2 = 0u
var toProgramSpeedBoost2 = 0u
var toProgramSpeedTrail2 = 0u

var toProgramSpeedEco3 = 0u
var toProgramSpeedBoost3 = 0u
var toProgramSpeedTrail3 = 0u

var toProgramSpeedEco4 = 0u
var toProgramSpeedBoost4 = 0u
var toProgramSpeedTrail4 = 0u
