/*
 * Binds the detection fragment's view fields and click handlers to a view hierarchy, and clears
 * them again on unbind. The constructor looks up each required view by id, checks its type and
 * assigns it to the fragment's package-private field. It then attaches debounced click listeners
 * to the three buttons, each calling the fragment's matching handler. The button views are also
 * kept here so unbind can detach those listeners, and an instance can be unbound only once.
 */
package com.galvador.lebaraselfident.modules.documentdetection.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.ui.CustomImageView;
import com.renrolia.mobbscan.ux.DetectorView;

public class DocumentDetectionFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private DocumentDetectionFragment target;

  /**
   * Raw button views, kept so unbind can remove their click listeners.
   */
  private View yesButtonView;
  private View noButtonView;
  private View nextStepView;

  public DocumentDetectionFragment_ViewBinding(final DocumentDetectionFragment target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view has another type; the
    // quoted description names the field in that message.
    target.detectorView = Utils.findRequiredViewAsType(source, R.id.detectorView, "field 'detectorView'", DetectorView.class);
    target.cameraViewContainer = Utils.findRequiredViewAsType(source, R.id.cameraViewContainer, "field 'cameraViewContainer'", ViewGroup.class);
    target.flipTitle = Utils.findRequiredViewAsType(source, R.id.flipTitle, "field 'flipTitle'", ViewGroup.class);
    target.detectedDocumentLayout = Utils.findRequiredViewAsType(source, R.id.detectedDocumentLayout, "field 'detectedDocumentLayout'", ViewGroup.class);
    target.actionDescription = Utils.findRequiredViewAsType(source, R.id.actionDescription, "field 'actionDescription'", TextView.class);
    target.isReadableView = Utils.findRequiredViewAsType(source, R.id.isReadableView, "field 'isReadableView'", ViewGroup.class);
    target.subActionDescription = Utils.findRequiredViewAsType(source, R.id.subActionDescription, "field 'subActionDescription'", TextView.class);
    target.detectedDocumentImage = Utils.findRequiredViewAsType(source, R.id.detectedDocumentImage, "field 'detectedDocumentImage'", CustomImageView.class);
    target.remainingView = Utils.findRequiredViewAsType(source, R.id.remainingView, "field 'remainingView'", ViewGroup.class);
    target.frontPreviewImage = Utils.findRequiredViewAsType(source, R.id.frontPreviewImage, "field 'frontPreviewImage'", CustomImageView.class);
    target.backPreviewImage = Utils.findRequiredViewAsType(source, R.id.backPreviewImage, "field 'backPreviewImage'", CustomImageView.class);
    View view;
    // Buttons are found as plain views first, so the same reference can be cast into the field and
    // also receive the listener.
    view = Utils.findRequiredView(source, R.id.yesButton, "field 'yesButton' and method 'onYesContinueClicked'");
    target.yesButton = Utils.castView(view, R.id.yesButton, "field 'yesButton'", Button.class);
    yesButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous debounced click has
    // been handled on the main thread, so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesContinueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.noButton, "field 'noButton' and method 'onNoContinueClicked'");
    target.noButton = Utils.castView(view, R.id.noButton, "field 'noButton'", Button.class);
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoContinueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStep, "field 'nextStepButton' and method 'onNextStepClicked'");
    target.nextStepButton = Utils.castView(view, R.id.nextStep, "field 'nextStepButton'", Button.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStepClicked();
      }
    });
    target.tvBackPreviewTitle = Utils.findRequiredViewAsType(source, R.id.backPreviewTitle, "field 'tvBackPreviewTitle'", TextView.class);
    target.tvFrontPreviewTitle = Utils.findRequiredViewAsType(source, R.id.frontPreviewTitle, "field 'tvFrontPreviewTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DocumentDetectionFragment target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Released before the fields are cleared; this is what makes a repeated call fail above.
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views of a discarded hierarchy.
    target.detectorView = null;
    target.cameraViewContainer = null;
    target.flipTitle = null;
    target.detectedDocumentLayout = null;
    target.actionDescription = null;
    target.isReadableView = null;
    target.subActionDescription = null;
    target.detectedDocumentImage = null;
    target.remainingView = null;
    target.frontPreviewImage = null;
    target.backPreviewImage = null;
    target.yesButton = null;
    target.noButton = null;
    target.nextStepButton = null;
    target.tvBackPreviewTitle = null;
    target.tvFrontPreviewTitle = null;

    // Listeners are removed so the views no longer reference the fragment through the click
    // callbacks.
    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
