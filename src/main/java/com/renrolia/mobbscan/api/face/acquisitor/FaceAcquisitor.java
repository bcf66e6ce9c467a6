package com.renrolia.mobbscan.api.face.acquisitor;

import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;

/** Captures a face from the user. */
public interface FaceAcquisitor {

    /**
     * Starts a capture; its result goes to the listener later.
     */
    void capture(FaceAcquisitorListener listener);
}
