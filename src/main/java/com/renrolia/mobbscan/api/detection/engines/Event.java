package com.renrolia.mobbscan.api.detection.engines;

/**
 * What an engine sees in a frame: a document event or a face event.
 */
public interface Event {
}
