// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final String omidJs, contentUrl, customReferenceData;
    private final List<VerificationScriptResource> scripts;

    private AdSessionContext(Partner p, String js, List<VerificationScriptResource> s, String url, String ref) {
        partner = p; omidJs = js; contentUrl = url; customReferenceData = ref;
        // A null list becomes empty here; the real factory rejects a null partner, script or list,
        // and overlong custom reference data.
        scripts = s == null ? new ArrayList<>() : new ArrayList<>(s);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, omidJs, verificationScriptResources, contentUrl, customReferenceData);
    }

    public Partner getPartner() { return partner; }
    public String getOmidJs() { return omidJs; }
    /** Copy of the list passed in, in its order. */
    public List<VerificationScriptResource> getVerificationScriptResources() { return scripts; }
    public String getContentUrl() { return contentUrl; }
    public String getCustomReferenceData() { return customReferenceData; }
}
