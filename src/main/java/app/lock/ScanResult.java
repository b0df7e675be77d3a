/*
 * Plain enum of seven scan outcomes, carrying no data or behaviour.
 */
package app.lock;

public enum ScanResult {
    SUCCESS,
    EOF_SUCCESS,
    FAILED,
    INTERRUPTED,
    ERROR,
    FALIURE,
    MALICIOUS
}
