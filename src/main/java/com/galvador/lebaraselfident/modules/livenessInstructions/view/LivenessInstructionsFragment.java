/*
 * Instructions fragment that plays a bundled how-to video with playback controls once its views
 * are set up. Its continue button reports to the hosting activity through Listener. mHandVideoFace
 * has to be bound by LivenessInstructionsFragment_ViewBinding before initViews runs, because it is
 * used there directly.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.view;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvador.lebaraselfident.R;
import com.renrolia.mca.BaseFragment;

public class LivenessInstructionsFragment extends BaseFragment<LivenessInstructionsFragment.Listener> {

    @BindView(R.id.handVideoFace)
    VideoView mHandVideoFace;

    @Override
    protected void initViews(View fragmentView) {

        // Instruction video bundled as a raw resource
        String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.hand_video_face;

        // Attached to the VideoView, which anchors it, so the user can pause or seek the clip.
        MediaController mediaController = new MediaController(getActivity());
        mHandVideoFace.setVisibility(View.VISIBLE);
        mHandVideoFace.setVideoURI(Uri.parse(uriPath));
        mHandVideoFace.setMediaController(mediaController);
        // The URI is set before start, so playback has a source when it begins.
        mHandVideoFace.start();
    }

    @OnClick(R.id.goToFaceDetection)
    public void onButtonContinueClicked() {
        // listener is inherited from BaseFragment, and the hosting LivenessInstructionsActivity
        // implements this interface.
        listener.goToFaceDetection();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_liveness_instructions;
    }

    public interface Listener {
        void goToFaceDetection();
    }

}
