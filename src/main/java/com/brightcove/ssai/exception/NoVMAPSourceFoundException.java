/*
 * A subtype of the player's NoSourceFoundException, so handlers written for that type also catch
 * the missing-VMAP case.
 */
package com.brightcove.ssai.exception;

import com.brightcove.player.controller.NoSourceFoundException;

/**
 * Thrown when the selected source does not carry a VMAP URL.
 */
public class NoVMAPSourceFoundException extends NoSourceFoundException {

    public NoVMAPSourceFoundException(String message) {
        super(message);
    }
}
