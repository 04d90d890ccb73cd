// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import java.util.ArrayList;
import java.util.List;

/** A Verification element: attribute vendor, JavaScriptResource and VerificationParameters children. */
public class Verification {

    private final String vendor;
    private final List<JavaScriptResource> javaScriptResources = new ArrayList<>();
    private final VerificationParameters verificationParameters;

    public Verification(XmlNode node) {
        vendor = node.attr("vendor");
        for (XmlNode resource : node.children("JavaScriptResource")) {
            javaScriptResources.add(new JavaScriptResource(resource));
        }
        XmlNode parameters = node.child("VerificationParameters");
        verificationParameters = parameters == null ? null : new VerificationParameters(parameters);
    }

    /** Null when absent. */
    public VerificationParameters getVerificationParameters() {
        return verificationParameters;
    }

    /** Never null. */
    public List<JavaScriptResource> getJavaScriptResources() {
        return javaScriptResources;
    }

    /** Null when absent. */
    public String getVendor() {
        return vendor;
    }
}
