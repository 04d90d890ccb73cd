// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

/**
 * The real SDK's enum has more constants.
 */
public enum CreativeType { VIDEO, AUDIO }
