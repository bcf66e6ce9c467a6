/*
 * Holds the views of the detection screen and switches between two layouts. Camera mode shows the
 * detector overlay and camera container; review mode shows the captured image, yes/no buttons,
 * readable prompt and remaining-sides panel. Button taps adjust the layout locally and then notify
 * the listener. An options-menu item toggles the camera flash and its icon. View fields are
 * package-private so the binding class and the activity can reach them.
 */
package com.galvador.lebaraselfident.modules.documentdetection.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.ui.CustomImageView;
import com.renrolia.android.cameraview.CameraView;
import com.renrolia.mca.BaseFragment;
import com.renrolia.mobbscan.ux.DetectorView;

public class DocumentDetectionFragment extends BaseFragment<DocumentDetectionFragment.Listener> {

   @BindView(R.id.detectorView)
   DetectorView detectorView;

   @BindView(R.id.cameraViewContainer)
   ViewGroup cameraViewContainer;

   @BindView(R.id.flipTitle)
   ViewGroup flipTitle;

   @BindView(R.id.detectedDocumentLayout)
   ViewGroup detectedDocumentLayout;

   @BindView(R.id.actionDescription)
   TextView actionDescription;

   @BindView(R.id.isReadableView)
   ViewGroup isReadableView;

   @BindView(R.id.subActionDescription)
   TextView subActionDescription;

   @BindView(R.id.detectedDocumentImage)
   CustomImageView detectedDocumentImage;

   @BindView(R.id.remainingView)
   ViewGroup remainingView;

   @BindView(R.id.frontPreviewImage)
   CustomImageView frontPreviewImage;

   @BindView(R.id.backPreviewImage)
   CustomImageView backPreviewImage;

   @BindView(R.id.yesButton)
   Button yesButton;

   @BindView(R.id.noButton)
   Button noButton;

   @BindView(R.id.nextStep)
   Button nextStepButton;

   @BindView(R.id.backPreviewTitle)
   TextView tvBackPreviewTitle;

   @BindView(R.id.frontPreviewTitle)
   TextView tvFrontPreviewTitle;

   private Float marginTop = 0f;
   private Float marginRight = 0f;
   private Float marginBottom = 0f;
   private Float marginLeft = 0f;

   /**
    * Looked up on the first flash toggle and kept afterwards.
    */
   private CameraView cameraView;
   /**
    * Starts false and is flipped before each flash and icon update.
    */
   private boolean isFlashOn;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needed for this fragment's onOptionsItemSelected to receive the flash menu item.
      setHasOptionsMenu(true);
   }

   @Override
   protected int getLayoutResourceId() {
      return R.layout.fragment_document_detection;
   }

   @Override
   protected void initViews(View inflatedView) {

   }

   public void paintFeedbackMessage(String color, int feedbackMessageResId) {
      // Color.parseColor accepts strings such as "#57A7FF" and throws IllegalArgumentException for
      // an unknown format.
      detectorView.setColorRectangleBorder(Color.parseColor(color));
      detectorView.setText(getString(feedbackMessageResId));
   }

   public void paintNoDetectingDocumentFeedback(String color) {
      // Forces a redraw and resets the border colour, but leaves the previous message text in
      // place.
      detectorView.invalidate();
      detectorView.setColorRectangleBorder(Color.parseColor(color));
   }

   public void paintDetectingDocumentFeedback(String color) {
      detectorView.invalidate();
      detectorView.setColorRectangleBorder(Color.parseColor(color));
      detectorView.setText(getString(R.string.document_detected_hold));
   }

   public void paintDetectedDocumentImage(Bitmap image) {
      detectedDocumentImage.setImageBitmap(image);
   }

   @OnClick(R.id.yesButton)
   public void onYesContinueClicked() {
      listener.onYesContinueClicked();
   }

   @OnClick(R.id.noButton)
   public void onNoContinueClicked() {
      // Returns to camera mode before telling the listener, so the layout has already switched
      // back when the discard reaches the presenter.
      setupViewsForDetection();
      listener.onNoContinueClicked();
   }

   @OnClick(R.id.nextStep)
   public void onNextStepClicked() {
      // The click handler delegates to the public nextStepClicked, which resets the layout and
      // then notifies the listener.
      nextStepClicked();
   }

   public void nextStepClicked() {
      setupViewsForDetection();
      listener.nextStepClicked();
   }

   private void setupViewsForDetection() {
      // Hides every review panel and shows the camera views, leaving the readable prompt, the
      // yes/no buttons and the next-step button as they were.
      remainingView.setVisibility(View.GONE);
      flipTitle.setVisibility(View.GONE);
      detectedDocumentLayout.setVisibility(View.GONE);
      detectorView.setVisibility(View.VISIBLE);
      cameraViewContainer.setVisibility(View.VISIBLE);
   }

   public void showDetectedDocumentView() {
      // Inverse of setupViewsForDetection: the camera container and detector are hidden while the
      // captured-image layout and its yes/no buttons are shown.
      flipTitle.setVisibility(View.GONE);
      actionDescription.setVisibility(View.GONE);
      yesButton.setVisibility(View.VISIBLE);
      noButton.setVisibility(View.VISIBLE);

      detectedDocumentLayout.setVisibility(View.VISIBLE);
      detectorView.setVisibility(View.GONE);
      cameraViewContainer.setVisibility(View.GONE);
   }

   public void showIsDocumentReadableView() {
      isReadableView.setVisibility(View.VISIBLE);
   }

   public void hideIsDocumentReadable() {
      isReadableView.setVisibility(View.GONE);
   }

   public void showRemaining() {
      // The remaining panel replaces the yes/no choice, so both buttons are hidden here.
      yesButton.setVisibility(View.GONE);
      noButton.setVisibility(View.GONE);
      remainingView.setVisibility(View.VISIBLE);
   }

   public void setFrontSideRemaining(Bitmap image) {
      // Only the front-side call shows the flip title; setupViewsForDetection hides it again.
      flipTitle.setVisibility(View.VISIBLE);
      frontPreviewImage.setImageBitmap(image);
   }

   public void setBackSideRemaining(Bitmap image) {
      backPreviewImage.setImageBitmap(image);
   }

   public void setOneSideRemaining(Bitmap sideImage) {
      // Collapses the panel to the single next-step button by hiding both previews, their titles
      // and the yes/no buttons.
      yesButton.setVisibility(View.GONE);
      noButton.setVisibility(View.GONE);
      frontPreviewImage.setVisibility(View.GONE);
      backPreviewImage.setVisibility(View.GONE);
      nextStepButton.setVisibility(View.VISIBLE);
      tvFrontPreviewTitle.setVisibility(View.GONE);
      tvBackPreviewTitle.setVisibility(View.GONE);
   }

   public interface Listener {
      void onYesContinueClicked();

      void onNoContinueClicked();

      void nextStepClicked();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menuItem) {
         // The flag is flipped first, and the icon and flash calls below read its new value;
         // returning true consumes the selection.
         isFlashOn = !isFlashOn;
         toggleFlashIcon(item);
         toggleFlash();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   private void toggleFlash(){
      if (cameraView == null){
         // Assumes the container's first child is a CameraView: any other type throws
         // ClassCastException, and an empty container leaves null, which then fails on setFlash.
         cameraView = (CameraView)cameraViewContainer.getChildAt(0);
      }
      // CameraView flash modes: 2 while the flash is switched on, 0 otherwise
      cameraView.setFlash(isFlashOn ? 2 : 0);
   }

   private void toggleFlashIcon(MenuItem item) {
      // Without an attached context the icon is left unchanged, while the flash is still toggled
      // afterwards.
      if (getContext() == null) return;
      if (isFlashOn) {
         item.setIcon(AppCompatResources.getDrawable(getContext(), R.drawable.ic_baseline_flash_off_24));
      } else {
         item.setIcon(AppCompatResources.getDrawable(getContext(), R.drawable.ic_baseline_flash_on_24));
      }
   }
}
