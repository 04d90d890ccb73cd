/*
 * Decides whether a Video is a live SSAI stream: only a video whose duration is unset (-1 or 0)
 * has its HLS source selected and its URL checked against a pattern, and any failure to find a
 * source yields false.
 */
package com.brightcove.ssai;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.player.controller.HlsSourceSelector;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An SSAI stream could be either live or VOD. This class is used to detect
 * whether a video object is actually a live video.
 */
class SSAILiveDetector {

    /**
     * Matches http or https URLs ending in "_ssai", any single character, then ".m3u8", such as a
     * path ending in stream_ssaiX.m3u8.
     */
    private static final Pattern PATTERN_SLS = Pattern.compile("^http(s?)://.*_ssai.\\.m3u8$");
    /**
     * One selector shared by all calls through this static field.
     */
    private static HlsSourceSelector mHlsSourceSelector = new HlsSourceSelector();

    static boolean isLive(@NonNull Video video) {
        Objects.requireNonNull(video, "Video must not be null");
        boolean isLive = false;

        try {
            boolean isNotDefaultDurationLong = video.getDurationLong() != -1L
                    && video.getDurationLong() != 0L;
            boolean isNotDefaultDuration = video.getDuration() != -1
                    && video.getDuration() != 0;
            // Prefer the long duration when the video carries one
            isNotDefaultDuration = video.getProperties().containsKey("durationLong")
                    ? isNotDefaultDurationLong
                    : isNotDefaultDuration;
            // A video with a real duration is never treated as live; for example, a "durationLong"
            // property of 0 counts as unset even when getDuration is nonzero.
            if (!isNotDefaultDuration) {
                Source source = mHlsSourceSelector.selectSource(video);
                isLive = isSSAISource(source);
            }
        } catch (NoSourceFoundException e) {
            e.printStackTrace();
        }

        return isLive;
    }

    static boolean isSSAISource(@NonNull Source source) {
        Objects.requireNonNull(source, "Source must not be null");
        boolean isSSAISource = false;

        String url = source.getUrl();
        // The query string is dropped and the rest lowercased with the default locale, so a URL
        // ending "_SSAI1.M3U8?token=a" is tested as "_ssai1.m3u8" and matches.
        url = url.split("[?]")[0].toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(url)) {
            isSSAISource = PATTERN_SLS.matcher(url).matches();
        }

        return isSSAISource;
    }
}
