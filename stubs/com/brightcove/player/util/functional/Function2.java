// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util.functional;

public interface Function2<T1, T2, R> {
    R apply(T1 a, T2 b) throws Exception;
}
