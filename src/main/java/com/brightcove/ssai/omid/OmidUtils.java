/*
 * Static helpers for open measurement: they collect verification scripts from a VAST ad, register
 * the video view with an ad session and load the bundled OMID JavaScript.
 * createVerificationScripts finds the ad's verifications, either directly on the InLine or in the
 * first extension that carries them. It then turns each JavaScript resource into a script
 * resource, with vendor parameters when both vendor and parameter text are present. Resources that
 * fail to convert are skipped after a stack trace instead of failing the whole list.
 */
package com.brightcove.ssai.omid;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.RawRes;
import androidx.annotation.RestrictTo;

import com.brightcove.iabparser.common.Extension;
import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.AdVerifications;
import com.brightcove.iabparser.vast.InLine;
import com.brightcove.iabparser.vast.JavaScriptResource;
import com.brightcove.iabparser.vast.Verification;
import com.brightcove.iabparser.vast.VerificationParameters;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.iab.omid.library.brightcove.adsession.AdSession;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class OmidUtils {

    /**
     * Raw resource holding the OMID JavaScript that getOmidJs returns as text.
     */
    @RawRes private static final int OMID_JS_RESOURCE = R.raw.omsdk_v1;

    private OmidUtils() {
        // Throwing here also blocks instances made through reflection.
        throw new IllegalStateException("no instances");
    }

    static void registerAdView(BaseVideoView videoView, AdSession session) {
        session.registerAdView(videoView);
    }

    /**
     * Returns an empty list, never null, when the ad has no verifications or none of its resources
     * convert.
     */
    public static List<VerificationScriptResource> createVerificationScripts(Ad ad) {
        List<VerificationScriptResource> scripts = new ArrayList<>();
        AdVerifications adVerifications = getAdVerifications(ad);

        if (adVerifications != null) {
            for (Verification verification : adVerifications.getVerifications()) {
                scripts.addAll(createVerificationScripts(verification));
            }
        }
        return scripts;
    }

    private static List<VerificationScriptResource> createVerificationScripts(Verification verification) {
        // One parameter block is shared by every JavaScript resource of this verification.
        VerificationParameters parameters = verification.getVerificationParameters();
        List<VerificationScriptResource> scripts = new ArrayList<>();

        for (JavaScriptResource resource : verification.getJavaScriptResources()) {
            try {
                URL url = new URL(resource.getText());
                String vendor = verification.getVendor();
                String params = (parameters != null) ? parameters.getText() : null;

                // Parameters are attached only when both vendor and parameter text exist;
                // otherwise only the URL is kept, and any lone vendor or parameter text is
                // dropped.
                if (params != null && vendor != null) {
                    scripts.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, params));
                } else {
                    scripts.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url));
                }
            } catch (IllegalArgumentException | MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return scripts;
    }


    /**
     * Returns null when the ad has no InLine. The InLine's own AdVerifications take precedence,
     * and extensions are searched only when it has none.
     */
    private static AdVerifications getAdVerifications(Ad ad) {
        InLine inLine = ad.getInLine();
        if (inLine != null) {
            if (inLine.getAdVerifications() != null) {
                return inLine.getAdVerifications();
            } else {
                Extensions extensions = inLine.getExtensions();
                if (extensions != null) {
                    List<Extension> extensionList = extensions.getExtensionList();
                    if (extensionList != null) {
                        // The first extension with verifications wins, and later extensions are
                        // ignored.
                        for (Extension extension : extensionList) {
                            AdVerifications adVerifications = extension.getAdVerifications();
                            if (adVerifications != null) {
                                return adVerifications;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the whole script as UTF-8 text, or throws IllegalArgumentException when reading
     * fails.
     */
    public static String getOmidJs(Context context) {
        return OmidUtils.readRawResource(context, OMID_JS_RESOURCE);
    }

    private static String readRawResource(Context context, @RawRes int resource) {
        Resources res = context.getResources();
        // try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream stream = res.openRawResource(resource)) {
            // The whole resource is read up to its end, as one read call may return fewer bytes
            // than available() reports.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, bytesRead);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only IOExceptions raised while reading are wrapped here, with the resource name in
            // the message and the original as the cause.
            String name = res.getResourceName(resource);
            throw new IllegalArgumentException(name + " not found", e);
        }
    }
}
