package com.renrolia.mobbscan.utils;

import com.renrolia.mobbscan.api.detection.engines.ApiEngine;

/**
 * Tells engine kinds apart by their class.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * The unattended video engines are the engine classes named UnattendedVideo...; they record
     * for the whole session and are never paused between detections.
     *
     * @return true for an unattended video engine, false for any other engine or null
     */
    public static boolean isUnattendedVideo(ApiEngine engine) {
        return engine != null && engine.getClass().getSimpleName().startsWith("UnattendedVideo");
    }
}
