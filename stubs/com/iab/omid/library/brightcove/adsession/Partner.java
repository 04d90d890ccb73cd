// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

public final class Partner {
    private final String name, version;

    private Partner(String name, String version) { this.name = name; this.version = version; }

    /**
     * The real factory rejects an empty name or version.
     */
    public static Partner createPartner(String name, String version) { return new Partner(name, version); }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
