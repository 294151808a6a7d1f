/*
 * Turns a hex string into bytes, two characters per byte with the first as the high nibble. It
 * accepts either letter case and throws IllegalArgumentException on odd length or any other
 * character.
 */
package app.device

object HexDecoder {

    fun decode(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

        val result = ByteArray(hex.length / 2)
        for (i in result.indices) {
            val high = hex[i * 2].hexDigit() shl 4
            val low = hex[i * 2 + 1].hexDigit()
            // For "ff", 240 plus 15 is 255, which toByte wraps to -1.
            result[i] = (high + low).toByte()
        }
        return result
    }

    private fun Char.hexDigit(): Int {
        return when (this) {
            in '0'..'9' -> this - '0'
            in 'a'..'f' -> this - 'a' + 10
            in 'A'..'F' -> this - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $this")
        }
    }
}
