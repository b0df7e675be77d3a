/*
 * Plain enum of five lock and password actions, carrying no data or behaviour.
 */
package app.lock;

public enum LockAction {
    UNLOCK,
    CHANGE_PASSWORD,
    CONFIRM_PASSWORD,
    CREATE_PASSWORD,
    UPDATE_TEXT
}
