/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.brightcove.ssai.exception;

/**
 * Thrown when a VMAP document cannot be used for ad insertion.
 */
public class InvalidVMAPException extends Exception {

    public InvalidVMAPException(String message) {
        super(message);
    }
}
