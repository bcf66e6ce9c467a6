/*
 * Connects LivenessInstructionsFragment to its layout. The constructor finds the video view and
 * the continue button in the source view, stores the video view in the fragment, and routes button
 * taps to onButtonContinueClicked. unbind undoes this once.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.view;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvador.lebaraselfident.R;

public class LivenessInstructionsFragment_ViewBinding implements Unbinder {
  private LivenessInstructionsFragment target;

  private View goToFaceDetectionView;

  public LivenessInstructionsFragment_ViewBinding(final LivenessInstructionsFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type, and the message names the field.
    target.mHandVideoFace = Utils.findRequiredViewAsType(source, R.id.handVideoFace, "field 'mHandVideoFace'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.goToFaceDetection, "method 'onButtonContinueClicked'");
    goToFaceDetectionView = view;
    // The debouncing listener drops a second click posted before the first is handled, so a double
    // tap navigates once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonContinueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LivenessInstructionsFragment target = this.target;
    // target is cleared on the first unbind, so a second call fails here instead of touching null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHandVideoFace = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // view.
    goToFaceDetectionView.setOnClickListener(null);
    goToFaceDetectionView = null;
  }
}
