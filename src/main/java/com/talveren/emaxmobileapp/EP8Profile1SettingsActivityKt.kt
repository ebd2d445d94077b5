package com.talveren.emaxmobileapp

/**
 * Profile "1" assist level minimum.
 */
public const val minEp8Profile1AssistLevelBoostValue: Int = 1

/**
 * Profile "1" assist level minimum.
 */
public const val minEp8Profile1AssistLevelEcoValue: Int = 1

/**
 * Profile "1" assist level minimum.
 */
public const val minEp8Profile1AssistLevelTrailValue: Int = 1

/**
 * Profile "1" start level minimum.
 */
public const val minEp8Profile1StartLevelBoostValue: Int = 1

/**
 * Profile "1" start level minimum.
 */
public const val minEp8Profile1StartLevelEcoValue: Int = 1

/**
 * Profile "1" start level minimum.
 */
public const val minEp8Profile1StartLevelTrailValue: Int = 1

/**
 * Profile "1" max torque minimum.
 */
public const val minEp8Profile1MaxTorqueBoostValue: Int = 20

/**
 * Profile "1" max torque minimum.
 */
public const val minEp8Profile1MaxTorqueEcoValue: Int = 20

/**
 * Profile "1" max torque minimum.
 */
public const val minEp8Profile1MaxTorqueTrailValue: Int = 20

/**
 * Profile "1" assist level maximum.
 */
public const val maxEp8Profile1AssistLevelBoostValue: Int = 10

/**
 * Profile "1" assist level maximum.
 */
public const val maxEp8Profile1AssistLevelEcoValue: Int = 10

/**
 * Profile "1" assist level maximum.
 */
public const val maxEp8Profile1AssistLevelTrailValue: Int = 10

/**
 * Profile "1" start level maximum.
 */
public const val maxEp8Profile1StartLevelBoostValue: Int = 5

/**
 * Profile "1" start level maximum.
 */
public const val maxEp8Profile1StartLevelEcoValue: Int = 5

/**
 * Profile "1" start level maximum.
 */
public const val maxEp8Profile1StartLevelTrailValue: Int = 5

/**
 * Profile "1" max torque maximum.
 */
public const val maxEp8Profile1MaxTorqueBoostValue: Int = 85

/**
 * Profile "1" max torque maximum.
 */
public const val maxEp8Profile1MaxTorqueEcoValue: Int = 85

/**
 * Profile "1" max torque maximum.
 */
public const val maxEp8Profile1MaxTorqueTrailValue: Int = 85

/**
 * Every default here lies within its bounds above. Eco torque 34 sits between 20 and 85, while
 * trail and boost sit at the 85 maximum.
 */
public const val defaultEp8Profile1MaxTorqueEco: Int = 34

public const val defaultEp8Profile1MaxTorqueTrail: Int = 85

public const val defaultEp8Profile1MaxTorqueBoost: Int = 85

/**
 * All three start levels default to 5, the top of the 1 to 5 range, so none can be raised further.
 */
public const val defaultEp8Profile1StartLevelEco: Int = 5

public const val defaultEp8Profile1StartLevelTrail: Int = 5

public const val defaultEp8Profile1StartLevelBoost: Int = 5

/**
 * Assist defaults rise 3, 5, 10 from eco to boost, and boost already sits at the maximum of 10.
 */
public const val defaultEp8Profile1AssistLevelEco: Int = 3

public const val defaultEp8Profile1AssistLevelTrail: Int = 5

public const val defaultEp8Profile1AssistLevelBoost: Int = 10

/**
 * The Rs set is a separate, lower group: assist 1, 2, 5 against 3, 5, 10 above.
 */
public const val defaultEp8RsProfile1AssistLevelEco: Int = 1

public const val defaultEp8RsProfile1AssistLevelTrail: Int = 2

public const val defaultEp8RsProfile1AssistLevelBoost: Int = 5

/**
 * Rs eco torque 20 equals the minimum, so it cannot be lowered. Trail 29 and boost 47 leave room
 * both ways.
 */
public const val defaultEp8RsProfile1MaxTorqueEco: Int = 20

public const val defaultEp8RsProfile1MaxTorqueTrail: Int = 29

public const val defaultEp8RsProfile1MaxTorqueBoost: Int = 47

/**
 * Rs start levels match the non-Rs set at 5.
 */
public const val defaultEp8RsProfile1StartLevelEco: Int = 5

public const val defaultEp8RsProfile1StartLevelTrail: Int = 5

public const val defaultEp8RsProfile1StartLevelBoost: Int = 5
