package app.device

/**
 * Lowercase output, for example 10u gives "0a" and 255u gives "ff".
 */
object ByteToHex : (UByte) -> String by { byte ->
    // Need to ensure that the hex string is always 2 chars even for 0-15
    val string = byte.toInt().and(0xFF).toString(radix = 16)
    string.padStart(length = 2, padChar = '0')
}
