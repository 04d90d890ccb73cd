package com.brightcove.ssai.data.source;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;

/**
 * Implementation of fetching {@link VMAP} from a string containing VMAP data
 */
public class VmapXmlDataSource {


    /**
     * Parses synchronously on the calling thread; parse errors propagate to the caller.
     */
    public VMAP getVmapXml(@NonNull String inlineVmapData) throws Exception {
        VMAP vmap = new VMAP(inlineVmapData);
        vmap.parse();
        return vmap;
    }
}
