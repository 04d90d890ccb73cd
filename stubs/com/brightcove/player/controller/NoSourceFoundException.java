// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.controller;

public class NoSourceFoundException extends Exception {
    public NoSourceFoundException() {
    }

    public NoSourceFoundException(String message) {
        super(message);
    }
}
