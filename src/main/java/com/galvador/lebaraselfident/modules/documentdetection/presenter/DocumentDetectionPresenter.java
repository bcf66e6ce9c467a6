/*
 * Drives the document-scanning screen by turning view lifecycle events and button taps into
 * interactor calls, and interactor callbacks into view updates. viewIsCreated must run before
 * viewIsPresented, because it reads the document type from the input map, and both the toolbar
 * title and the detection start depend on that type. During capture, the detector view reports its
 * margins to the interactor as a clear zone, and each detection feedback result becomes a coloured
 * border and a message. Once a side is captured, the view shows it for confirmation and then a
 * remaining-sides panel, and goNextStep hands the unchanged input map to the wireframe.
 */
package com.galvador.lebaraselfident.modules.documentdetection.presenter;

import android.graphics.Bitmap;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.documentdetection.interactor.DocumentDetectionInteractorInput;
import com.galvador.lebaraselfident.modules.documentdetection.interactor.DocumentDetectionInteractorOutput;
import com.galvador.lebaraselfident.modules.documentdetection.view.DocumentDetectionViewInterface;
import com.galvador.lebaraselfident.modules.documentdetection.wireframe.DocumentDetectionWireframe;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BasePresenter;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.ux.OnMarginsUpdates;

public class DocumentDetectionPresenter extends BasePresenter<DocumentDetectionViewInterface, DocumentDetectionInteractorInput, DocumentDetectionWireframe> implements DocumentDetectionPresenterInterface, DocumentDetectionInteractorOutput {
   /**
    * Border colour used only for the DOCUMENT_DETECTED_HOLD_ON feedback; every other case,
    * including the two paint callbacks, uses white. Both are hex strings that the fragment parses
    * with Color.parseColor.
    */
   private static final String COLOR_FEEDBACK_BLUE_JEANS = "#57A7FF";
   private static final String COLOR_FEEDBACK_WHITE = "#FFFFFF";

   /**
    * Null until viewIsCreated assigns it.
    */
   private MobbScanDocumentType documentType;

   @Override
   public void viewIsCreated() {
      super.viewIsCreated();
      // The input map value is cast to String, so a value of any other type throws
      // ClassCastException here.
      documentType = MobbScanDocumentType.getMobbScanDocumentType((String) getInputMap().get(MainRouter.INPUT_PARAMETER_DOCUMENT_TYPE));
      setToolbarTitle();
   }

   private void setToolbarTitle() {
      // Only TD3Passport gets the passport title; every other type, including a null one, falls to
      // the generic document title.
      if (documentType == MobbScanDocumentType.TD3Passport) {
         getUserInterface().setPassportToolbarTitle();
      } else {
         getUserInterface().setDocumentToolbarTitle();
      }
   }

   @Override
   public void viewIsPresented() {

      // Passed straight to the interactor, so it is null if the input map has no scan id.
      String scanId = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_SCAN_ID);

      // The margins listener is registered before detection starts, so every margin update the
      // detector view reports afterwards is forwarded as the interactor's clear zone.
      getUserInterface().getDetectorView().setMarginsListener(new OnMarginsUpdates() {
         @Override
         public void onUpdate(float marginLeft, float marginTop, float marginRight, float marginBottom) {
            getInteractor().setClearZone(marginLeft, marginTop, marginRight, marginBottom);
         }
      });
      // Uses documentType from viewIsCreated; the camera container comes from the fragment's bound
      // field.
      getInteractor().startDetection(scanId, getUserInterface().getCameraView(), documentType);
   }

   @Override
   public void yesButtonClicked() {
      getInteractor().detectedDocumentConfirmed();
   }

   @Override
   public void noButtonClicked() {
      getInteractor().detectedDocumentDiscarted();
   }

   @Override
   public void nextStepClicked() {
      // Hides the readable prompt before the interactor moves on; the fragment has already
      // switched its layout back to camera mode before this call arrives.
      getUserInterface().hideIsDocumentReadable();
      getInteractor().goToNextStep();
   }

   @Override
   public void paintNoDetectingDocumentFeedback() {
      getUserInterface().paintNoDetectingDocumentFeedback(COLOR_FEEDBACK_WHITE);
   }

   @Override
   public void paintDetectingDocumentFeedback() {
      // Uses the same white border as the no-detection case; the fragment additionally writes the
      // hold-on message.
      getUserInterface().paintDetectingDocumentFeedback(COLOR_FEEDBACK_WHITE);
   }

   @Override
   public void paintDetectedSide(Bitmap image) {
      // Order: readable prompt shown, then the camera views swapped for the captured-image layout,
      // then the bitmap set into it.
      getUserInterface().showIsDocumentReadableView();
      getUserInterface().showDetectedDocumentView();
      getUserInterface().paintDetectedDocumentImage(image);
   }

   @Override
   public void setFrontSideRemaining(Bitmap image) {
      // Each of the three remaining-side callbacks hides the readable prompt and opens the
      // remaining panel, which also hides the yes/no buttons, before the side-specific update.
      getUserInterface().hideIsDocumentReadable();
      getUserInterface().showRemaining();
      getUserInterface().setFrontSideRemaining(image);
   }

   @Override
   public void setBackSideRemaining(Bitmap image) {
      getUserInterface().hideIsDocumentReadable();
      getUserInterface().showRemaining();
      getUserInterface().setBackSideRemaining(image);
   }

   @Override
   public void setOneSideRemaining(Bitmap sideImage) {
      getUserInterface().hideIsDocumentReadable();
      getUserInterface().showRemaining();
      getUserInterface().setOneSideRemaining(sideImage);
   }

   @Override
   public void goNextStep() {
      // Forwards the same input map, so the next module receives the scan id and document type
      // this one read.
      getWireframe().presentNextModule(getInputMap());
   }

   @Override
   public void processDetectionEvent(MobbScanDetectionFeedbackResult feedbackResult) {
      // A null result throws NullPointerException at the switch; a result without a case leaves
      // the border and message unchanged.
      switch (feedbackResult){
         // Both searching states share the not-detected message.
         case DOCUMENT_NOT_DETECTED:
         case SEARCHING_DOCUMENT:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.document_not_detected);
            break;
         case DOCUMENT_DETECTED_HOLD_ON:
            // The only case painted in the blue accent.
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_BLUE_JEANS, R.string.document_detected_hold);
            break;
         case OVEREXPOSED_FRAME:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.overexposed_frame);
            break;
         case DOCUMENT_TOO_FAR:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.document_too_far);
            break;
         case DOCUMENT_OUT_OF_OVERLAY_BOUNDS:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.document_out_of_overlay_bounds);
            break;
         case DARK_FRAME:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.dark_frame);
            break;
         case BLURRY_FRAME:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.blurry_frame);
            break;
         case BAD_DOCUMENT_TD2:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_bad_td2);
            break;
         case BAD_DOCUMENT_TD1_FRONT:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_bad_front_td1);
            break;
         case BAD_DOCUMENT_TD1_BACK:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_bad_back_td1);
            break;
         case BAD_DOCUMENT_TD3:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_bad_td3);
            break;
         case SPARKLY_FRAME:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.sparkly_frame);
            break;
         // Face-related results are handled here too, each mapped to its own message in white.
         case FACE_NOT_DETECTED:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_default_face_action);
            break;
         case DETECTING_FACE:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_default_face_preparing_capture);
            break;
         case FACE_TOO_FAR:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_default_face_too_far);
            break;
         case FACE_OUT_OF_OVERLAY_BOUNDS:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_default_face_out_of_bounds);
            break;
         case MOUTH_OCCLUSION:
            getUserInterface().paintFeedbackMessage(COLOR_FEEDBACK_WHITE, R.string.mobbscan_default_mouth_oclussion);
            break;
      }
   }
}
