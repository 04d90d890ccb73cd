/*
 * Immutable Click value holding a type, an identifier and an optional click-through URI.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;

class ClickBase implements Click {

    private Type mClickType;
    private String mId;
    private URI mClickThroughUri;

    ClickBase(@NonNull Type clickType, @Nullable String id, @Nullable URI clickThroughUri) {
        mClickType = clickType;
        // A null or empty id is stored as "", so getId never returns null; the URI can still be
        // null.
        mId = TextUtils.isEmpty(id) ? "" : id;
        mClickThroughUri = clickThroughUri;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    @Nullable
    @Override
    public URI getURI() {
        return mClickThroughUri;
    }

    @NonNull
    @Override
    public Type getType() {
        return mClickType;
    }
}
