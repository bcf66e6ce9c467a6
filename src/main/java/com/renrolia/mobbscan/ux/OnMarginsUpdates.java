package com.renrolia.mobbscan.ux;

/**
 * Receives the margins, in pixels, between an overlay's document frame and the edges of the view.
 */
public interface OnMarginsUpdates {

    void onUpdate(float marginLeft, float marginTop, float marginRight, float marginBottom);
}
