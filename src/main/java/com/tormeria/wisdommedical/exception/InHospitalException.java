/*
 * Checked exception carrying only a message, for inpatient failures.
 */
package com.tormeria.wisdommedical.exception;

/**
 * 住院业务异常
 */
public class InHospitalException extends Exception {

    public InHospitalException(String message) {
        super(message);
    }
}
