/*
 * Keeps package-level mutable state shared by the rest of the app: two counters, 16-byte buffers,
 * unsigned generator words, step and flag values, key arrays and per-series version constants. It
 * also has hex helpers, where hexToBytes reverses bytesToHex's space-separated upper-case pairs.
 * hexToBytes throws NumberFormatException on an empty string or doubled spaces.
 */
package com.talveren.emaxmobileapp

/**
 * This counter and the next both start at -20, not zero.
 */
public var cCommandCounterOffset: Int = -20

public var successiveBikeInformationLoopCounter: Int = -20

/**
 * These five buffers each start as 16 zero bytes, and as vars the whole array can be replaced.
 */
public var testOutputData: ByteArray = ByteArray(16)

public var testNew1OutputData: ByteArray = ByteArray(16)

public var testNew2OutputData: ByteArray = ByteArray(16)

public var testNewExtOutputData: ByteArray = ByteArray(16)

public var randVal2OutputData: ByteArray = ByteArray(16)

/**
 * Four 32-bit unsigned words and, below, two unsigned bytes, all starting at zero.
 */
public var DuAuthenticationExtAuthKeyGeneratorx: UInt = 0u

public var DuAuthenticationExtAuthKeyGeneratory: UInt = 0u

public var DuAuthenticationExtAuthKeyGeneratorz: UInt = 0u

public var DuAuthenticationExtAuthKeyGeneratorw: UInt = 0u

public var DuAuthenticationExtAuthKeyGeneratorw1: UByte = 0u

public var DuAuthenticationExtAuthKeyGeneratorw2: UByte = 0u

/**
 * Starts at 0, and the three flags after it start false.
 */
public var iProcessAuthKeyAuthStep1to3: Int = 0

public var bUnlockAuthKeyAuthExt: Boolean = false

public var bAcknowledgeProcessAuthKeyAuthUnlockExt: Boolean = false

public var bFirstTryToTest: Boolean = false

/**
 * Both key arrays start empty, so indexing them before assignment throws.
 */
public var commonKeyExtArray: UByteArray = UByteArray(0)

public var encryptKeyExtArray: UByteArray = UByteArray(0)

/**
 * These are compile-time version numbers, one per series: 61X0 and 7000 share 440, and the three
 * P-series share 400.
 */
public const val needSpecialProcessStartingWith50X0seriesVersion: Int = 420

public const val needSpecialProcessStartingWith60X2seriesVersion: Int = 340

public const val needSpecialProcessStartingWith60XXseriesVersion: Int = 347

public const val needSpecialProcessStartingWith61X0seriesVersion: Int = 440

public const val needSpecialProcessStartingWith7000seriesVersion: Int = 440

public const val needSpecialProcessStartingWith80X0seriesVersion: Int = 470

public const val needSpecialProcessStartingWithP600seriesVersion: Int = 400

public const val needSpecialProcessStartingWithP800seriesVersion: Int = 400

public const val needSpecialProcessStartingWithP801seriesVersion: Int = 400

/**
 * Hex digits, indexed by nibble value.
 */
private val hexArray: CharArray = "0123456789ABCDEF".toCharArray()

/**
 * The bytes as upper-case hex pairs separated by spaces, as broadcast in EXTRA_DATA_HEX.
 */
fun bytesToHex(bytes: ByteArray): String =
    bytes.joinToString(" ") { "${hexArray[(it.toInt() shr 4) and 0x0F]}${hexArray[it.toInt() and 0x0F]}" }

/**
 * The bytes of a text of hex pairs separated by spaces, such as "01 16 A8 00".
 */
fun hexToBytes(hex: String): ByteArray =
    hex.split(" ").map { it.toInt(16).toByte() }.toByteArray()
