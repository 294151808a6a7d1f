/*
 * Upload or download direction; the data use aggregates store its name in DIRECTION.
 */
package measurement;

public enum TransferDirection {
    DOWNLOAD,
    UPLOAD;

    TransferDirection() {
    }
}
