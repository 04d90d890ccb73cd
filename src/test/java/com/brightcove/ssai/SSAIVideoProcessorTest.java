/*
 * Checks the VMAP request URI that SSAIVideoProcessor builds from the targeting values and the
 * nonce. Targeting is appended first and the nonce last.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/** The VMAP request URI: targeting values encoded after the existing query, the nonce last. */
@RunWith(RobolectricTestRunner.class)
public class SSAIVideoProcessorTest {

    /**
     * Targeting is appended first and the nonce afterwards, so givn always ends the query.
     */
    private static URI request(SSAIVideoProcessor processor, URI vmap) {
        return processor.appendNonceToVMAP(processor.appendAudienceSegmentTargetingValuesToVMAP(vmap));
    }

    @Test
    public void targetingEncodedAfterExistingQueryAndNonceLast() {
        SSAIVideoProcessor processor = new SSAIVideoProcessor();
        URI vmap = URI.create("https://vmap.test/v?a=1&k=old");
        // With no targeting and no nonce set, the URI comes back equal to the input.
        assertEquals(vmap, request(processor, vmap));

        Map<String, String> targeting = new LinkedHashMap<>();
        targeting.put("k", "a b&c=d");
        targeting.put("\u00e9/", "\u00fc?#");
        processor.updateAdTargetingValues(targeting);
        processor.setNonce("n+1");
        // The existing k=old is kept and the new k is added after it. A space becomes %20,
        // reserved characters are percent-encoded, non-ASCII uses UTF-8 bytes (é → %C3%A9), and
        // the nonce's "+" becomes %2B.
        assertEquals("https://vmap.test/v?a=1&k=old&k=a%20b%26c%3Dd&%C3%A9%2F=%C3%BC%3F%23&givn=n%2B1",
                request(processor, vmap).toString());
        // Without an existing query, the appended values open the query with "?".
        assertEquals("https://vmap.test/v?k=a%20b%26c%3Dd&%C3%A9%2F=%C3%BC%3F%23&givn=n%2B1",
                request(processor, URI.create("https://vmap.test/v")).toString());

        processor.setNonce(null);
        processor.updateAdTargetingValues(Map.of());
        // A null nonce and an empty map return the URI to its unchanged form.
        assertEquals(vmap, request(processor, vmap));
    }
}
