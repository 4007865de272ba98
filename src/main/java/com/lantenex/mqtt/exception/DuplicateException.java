/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.lantenex.mqtt.exception;

public class DuplicateException extends RuntimeException {
    private static final long serialVersionUID = 3941484330133208495L;

    public DuplicateException(String msg) {
        super(msg);
    }
}
