/*
 * Outcome categories a notification can report: success, error, warning, or UNRECOGNIZED.
 */
package com.ds.bus.message.data;

public enum NotificationKind {
    SUCCESS, ERROR, WARNING,
    UNRECOGNIZED;
}
