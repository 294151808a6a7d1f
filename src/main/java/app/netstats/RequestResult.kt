/*
 * Represents a request outcome: not modified, no connection, success with response bytes (empty by
 * default), or an unknown error holding its throwable.
 */
package app.netstats

sealed class RequestResult {
    object NotModified : RequestResult()
    object NoConnection : RequestResult()
    data class Success(val data: ByteArray = byteArrayOf()) : RequestResult() {
        // Compares array contents rather than array references
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Success
            if (!data.contentEquals(other.data)) return false
            return true
        }

        /**
         * Matches equals by hashing contents, so equal payloads hash alike.
         */
        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }
    data class UnknownError(val throwable: Throwable) : RequestResult()
}
