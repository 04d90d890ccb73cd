// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util.functional;

public interface Function<T, R> {
    R apply(T t);
}
