/*
 * Launches the face verification activity and waits for its outcome on the default EventBus.
 * capture stores the listener, registers this object once and starts the activity from the API
 * context. A FaceDetectedEvent with RESULT_CANCELED reports a user-cancelled error. A
 * BitmapFaceCapturedEvent reports either a capture error with its details or the captured bitmap.
 * Both paths unregister when they report, so later events are ignored until capture is called
 * again.
 */
package com.renrolia.mobbscan.api.face.acquisitor;

import android.app.Activity;
import android.content.Intent;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.event.BitmapFaceCapturedEvent;
import com.renrolia.mobbscan.api.event.FaceDetectedEvent;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.ui.MobbScanVerificationFaceActivity;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Default implementation of acquiring a face from the User using the library
 */
public class DefaultFaceAcquisitor implements FaceAcquisitor {

    private static final Logger log = LoggerFactory.getLogger(DefaultFaceAcquisitor.class);

    private final EventBus eventBus;
    /**
     * Replaced on each capture call, so only the most recent caller is notified.
     */
    private FaceAcquisitorListener listener;

    public DefaultFaceAcquisitor() {
        this.eventBus = EventBus.getDefault();
    }

    @Override
    public void capture(FaceAcquisitorListener listener) {
        this.listener = listener;

        // EventBus rejects registering the same subscriber twice, so repeated capture calls check
        // first.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        Intent intent = new Intent(MobbScanAPI.getInstance().getContext(), MobbScanVerificationFaceActivity.class);
        MobbScanAPI.getInstance().getContext().startActivity(intent);
    }

    @Subscribe
    public void onEvent(FaceDetectedEvent event) {
        // Other result codes are ignored here; a successful capture arrives as a
        // BitmapFaceCapturedEvent.
        if (event.getResult() == Activity.RESULT_CANCELED) {
            if (listener != null) {
                MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.USER_CANCELLED_ERROR);
                listener.onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, null, error);
                eventBus.unregister(this);
            }
        }
    }

    @Subscribe
    public void onEvent(BitmapFaceCapturedEvent event) {
        // Unregisters before notifying, so this capture ends after one bitmap event whatever its
        // outcome.
        eventBus.unregister(this);

        if (event.isError()) {
            log.warn("Error on the face capture event. ErrorCode=" + event.getErrorCode().toString());
            MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.CAPTURE_FACE_ERROR);
            // Puts the event's error code under errorDetails, so the listener can tell failure
            // causes apart within the single CAPTURE_FACE_ERROR code.
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("errorDetails", event.getErrorCode().toString());
            error.setExtraInfo(extraInfo);
            listener.onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, null, error);
        } else {

            MobbScanFaceAcquisitorData data = new MobbScanFaceAcquisitorData(
                    event.getFaceBitmap());

            listener.onFaceAcquired(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, data, null);
        }
    }

}
