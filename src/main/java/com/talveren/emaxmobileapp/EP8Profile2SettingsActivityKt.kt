package com.talveren.emaxmobileapp

/**
 * Profile "2" assist level minimum.
 */
public const val minEp8Profile2AssistLevelBoostValue: Int = 1

/**
 * Profile "2" assist level minimum.
 */
public const val minEp8Profile2AssistLevelEcoValue: Int = 1

/**
 * Profile "2" assist level minimum.
 */
public const val minEp8Profile2AssistLevelTrailValue: Int = 1

/**
 * Profile "2" start level minimum.
 */
public const val minEp8Profile2StartLevelBoostValue: Int = 1

/**
 * Profile "2" start level minimum.
 */
public const val minEp8Profile2StartLevelEcoValue: Int = 1

/**
 * Profile "2" start level minimum.
 */
public const val minEp8Profile2StartLevelTrailValue: Int = 1

/**
 * Profile "2" max torque minimum.
 */
public const val minEp8Profile2MaxTorqueBoostValue: Int = 20

/**
 * Profile "2" max torque minimum.
 */
public const val minEp8Profile2MaxTorqueEcoValue: Int = 20

/**
 * Profile "2" max torque minimum.
 */
public const val minEp8Profile2MaxTorqueTrailValue: Int = 20

/**
 * Profile "2" assist level maximum.
 */
public const val maxEp8Profile2AssistLevelBoostValue: Int = 10

/**
 * Profile "2" assist level maximum.
 */
public const val maxEp8Profile2AssistLevelEcoValue: Int = 10

/**
 * Profile "2" assist level maximum.
 */
public const val maxEp8Profile2AssistLevelTrailValue: Int = 10

/**
 * Profile "2" start level maximum.
 */
public const val maxEp8Profile2StartLevelBoostValue: Int = 5

/**
 * Profile "2" start level maximum.
 */
public const val maxEp8Profile2StartLevelEcoValue: Int = 5

/**
 * Profile "2" start level maximum.
 */
public const val maxEp8Profile2StartLevelTrailValue: Int = 5

/**
 * Profile "2" max torque maximum.
 */
public const val maxEp8Profile2MaxTorqueBoostValue: Int = 85

/**
 * Profile "2" max torque maximum.
 */
public const val maxEp8Profile2MaxTorqueEcoValue: Int = 85

/**
 * Profile "2" max torque maximum.
 */
public const val maxEp8Profile2MaxTorqueTrailValue: Int = 85

/**
 * These defaults also lie within their bounds. Eco torque 27 is seven above the minimum of 20,
 * while trail and boost sit at the 85 maximum.
 */
public const val defaultEp8Profile2MaxTorqueEco: Int = 27

public const val defaultEp8Profile2MaxTorqueTrail: Int = 85

public const val defaultEp8Profile2MaxTorqueBoost: Int = 85

/**
 * Start levels default to the maximum of 5, as in profile 1.
 */
public const val defaultEp8Profile2StartLevelEco: Int = 5

public const val defaultEp8Profile2StartLevelTrail: Int = 5

public const val defaultEp8Profile2StartLevelBoost: Int = 5

/**
 * Assist defaults 7, 8, 9 are higher and closer together than profile 1's 3, 5, 10, and none
 * reaches the maximum of 10.
 */
public const val defaultEp8Profile2AssistLevelEco: Int = 7

public const val defaultEp8Profile2AssistLevelTrail: Int = 8

public const val defaultEp8Profile2AssistLevelBoost: Int = 9

/**
 * Rs assist 1, 4, 7 sits below the non-Rs set, with eco at the minimum of 1.
 */
public const val defaultEp8RsProfile2AssistLevelEco: Int = 1

public const val defaultEp8RsProfile2AssistLevelTrail: Int = 4

public const val defaultEp8RsProfile2AssistLevelBoost: Int = 7

/**
 * Rs torque rises 24, 38, 60, each above profile 1's Rs values of 20, 29, 47.
 */
public const val defaultEp8RsProfile2MaxTorqueEco: Int = 24

public const val defaultEp8RsProfile2MaxTorqueTrail: Int = 38

public const val defaultEp8RsProfile2MaxTorqueBoost: Int = 60

/**
 * Rs start levels also default to the top value of 5.
 */
public const val defaultEp8RsProfile2StartLevelEco: Int = 5

public const val defaultEp8RsProfile2StartLevelTrail: Int = 5

public const val defaultEp8RsProfile2StartLevelBoost: Int = 5
