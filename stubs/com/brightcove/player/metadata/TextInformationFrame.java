// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.metadata;

/** An ID3 text frame. */
public class TextInformationFrame {
    public final String id;
    public final String value;

    public TextInformationFrame(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
