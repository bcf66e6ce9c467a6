/*
 * Hosts the detection fragment and implements the view interface by forwarding each call to that
 * fragment, while routing the fragment's button callbacks to the presenter. The fragment is
 * created at most once per activity instance, and the toolbar is set up in onCreate. The title
 * setters and the camera accessors rely on both being done.
 */
package com.galvador.lebaraselfident.modules.documentdetection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.documentdetection.presenter.DocumentDetectionPresenterInterface;
import com.renrolia.mca.BaseActivity;
import com.renrolia.mobbscan.ux.DetectorView;

import java.util.Objects;

public class DocumentDetectionActivity extends BaseActivity<DocumentDetectionPresenterInterface> implements DocumentDetectionViewInterface, DocumentDetectionFragment.Listener {

   /**
    * Static reference to the instance, reassigned on every onCreate.
    */
   public static Context context;
   private DocumentDetectionFragment mDocumentDetectionFragment;
   private ActionBar actionBar;

   @Override
   public int getBaseLayout() {
      return R.layout.activity_document_detection;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A recreated activity keeps the fragment restored with it instead of adding a second one.
      mDocumentDetectionFragment = (DocumentDetectionFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
      if (mDocumentDetectionFragment == null) {
         mDocumentDetectionFragment = new DocumentDetectionFragment();
         getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mDocumentDetectionFragment).commit();
      }
      context = this;
      setupActionBar();
   }

   private void setupActionBar(){
      Toolbar mToolbar = findViewById(R.id.myToolbar);
      setSupportActionBar(mToolbar);
      actionBar = getSupportActionBar();
      // requireNonNull throws if no support action bar was set; the field is kept for the title
      // setters, which must not run before this.
      Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
   }

   @Override
   public boolean onSupportNavigateUp() {
      // The toolbar's up arrow acts like the back button; returning true marks the event as
      // handled.
      onBackPressed();
      return true;
   }

   @Override
   public ViewGroup getCameraView() {
      // Reads the fragment's bound field directly; it stays null until the fragment's views are
      // bound, since the transaction in onCreate is only committed and not executed at once.
      return mDocumentDetectionFragment.cameraViewContainer;
   }

   @Override
   public DetectorView getDetectorView() {
      return mDocumentDetectionFragment.detectorView;
   }

   @Override
   public void paintFeedbackMessage(String color, int feedbackMessageResId) {
      mDocumentDetectionFragment.paintFeedbackMessage(color, feedbackMessageResId);
   }

   @Override
   public void paintNoDetectingDocumentFeedback(String color) {
      mDocumentDetectionFragment.paintNoDetectingDocumentFeedback(color);
   }

   @Override
   public void paintDetectingDocumentFeedback(String color) {
      mDocumentDetectionFragment.paintDetectingDocumentFeedback(color);
   }

   @Override
   public void showIsDocumentReadableView() {
      mDocumentDetectionFragment.showIsDocumentReadableView();
   }

   @Override
   public void paintDetectedDocumentImage(Bitmap image) {
      mDocumentDetectionFragment.paintDetectedDocumentImage(image);
   }

   @Override
   public void onYesContinueClicked() {
      // Fragment button callbacks pass straight through to the presenter, and nextStepClicked
      // below does the same.
      getPresenter().yesButtonClicked();
   }
    @Override
   public void onNoContinueClicked() {
       getPresenter().noButtonClicked();
   }

   @Override
   public void nextStepClicked() {
      getPresenter().nextStepClicked();
   }

   @Override
   public void hideIsDocumentReadable() {
      mDocumentDetectionFragment.hideIsDocumentReadable();
   }

   @Override
   public void showRemaining() {
      mDocumentDetectionFragment.showRemaining();
   }

   @Override
   public void showDetectedDocumentView() {
      mDocumentDetectionFragment.showDetectedDocumentView();
   }

   @Override
   public void setFrontSideRemaining(Bitmap image) {
      mDocumentDetectionFragment.setFrontSideRemaining(image);
   }

   @Override
   public void setBackSideRemaining(Bitmap image) {
      mDocumentDetectionFragment.setBackSideRemaining(image);
   }

   @Override
   public void setOneSideRemaining(Bitmap sideImage) {
      mDocumentDetectionFragment.setOneSideRemaining(sideImage);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      // Adds the flash menu; the fragment, which registered for options menus, toggles the flash
      // when an item with id R.id.menuItem is selected.
      inflater.inflate(R.menu.flash_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void setPassportToolbarTitle() {
      // Uses the action bar kept by setupActionBar; the presenter calls this from viewIsCreated.
      actionBar.setTitle(R.string.passport_detection_title);
   }

   @Override
   public void setDocumentToolbarTitle() {
      actionBar.setTitle(R.string.document_detection_title);
   }
}
