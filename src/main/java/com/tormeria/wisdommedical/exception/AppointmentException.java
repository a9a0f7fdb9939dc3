/*
 * Checked exception carrying only a message, for registration failures.
 */
package com.tormeria.wisdommedical.exception;

/**
 * 挂号业务异常
 */
public class AppointmentException extends Exception {

    public AppointmentException(String message) {
        super(message);
    }
}
