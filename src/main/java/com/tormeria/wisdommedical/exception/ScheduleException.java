/*
 * Checked exception carrying only a message, for schedule queries.
 */
package com.tormeria.wisdommedical.exception;

/**
 * 排班查询异常
 */
public class ScheduleException extends Exception {

    public ScheduleException(String message) {
        super(message);
    }
}
