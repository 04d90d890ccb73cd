/*
 * Exposes a click's id, URI and kind: through, tracking or custom.
 */
package com.brightcove.ssai.ad;

import java.net.URI;

public interface Click {

    String getId();

    URI getURI();

    Type getType();

    enum Type {
        CLICK_THROUGH,
        CLICK_TRACKING,
        CUSTOM_CLICK
    }

}
