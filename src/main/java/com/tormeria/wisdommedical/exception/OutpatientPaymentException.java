/*
 * Checked exception for outpatient payment failures, with or without a message.
 */
package com.tormeria.wisdommedical.exception;

/**
 * 门诊缴费业务异常
 */
public class OutpatientPaymentException extends Exception {

    public OutpatientPaymentException() {
        super();
    }

    public OutpatientPaymentException(String message) {
        super(message);
    }
}
