// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey, parameters;
    private final URL url;

    private VerificationScriptResource(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey; this.url = url; this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }

    /**
     * Accepts nulls and empties; the real factory rejects an empty vendorKey or parameters and a
     * null url.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public String getVendorKey() { return vendorKey; }
    public URL getResourceUrl() { return url; }
    public String getVerificationParameters() { return parameters; }
}
