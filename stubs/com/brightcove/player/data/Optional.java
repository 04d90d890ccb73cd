// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.data;

import java.util.NoSuchElementException;

/** A value or nothing; new Optional<>(null) is empty. */
public class Optional<T> {
    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
