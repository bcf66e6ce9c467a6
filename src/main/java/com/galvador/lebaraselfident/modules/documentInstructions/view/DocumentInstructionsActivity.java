/*
 * Hosts the instructions fragment and passes each presenter-facing view call, such as loading,
 * error and button state, straight to it. The activity asks for camera permission when it is
 * created. When the fragment reports a continue tap, it checks the permission again and asks the
 * presenter to start document detection only if the permission is granted; otherwise it requests
 * it again. The activity stores itself in a static context field, which the fragment reads for its
 * dialogs and which the permission request casts back to Activity.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.documentInstructions.presenter.DocumentInstructionsPresenter;
import com.renrolia.mca.BaseActivity;

public class DocumentInstructionsActivity extends BaseActivity<DocumentInstructionsPresenter> implements DocumentInstructionsViewInterface, DocumentInstructionsFragment.Listener {
    /**
     * Request code attached to the camera request so onRequestPermissionsResult can tell its
     * answer apart from others.
     */
    private static int CAMERA_PERMISSION_CODE = 100;
    /**
     * Static and holding the activity itself; it is set in onCreate and read by
     * DocumentInstructionsFragment to build dialogs and fetch strings.
     */
    public static Context context;

    private DocumentInstructionsFragment mDocumentInstructionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the fragment restored with it instead of adding a second one.
        mDocumentInstructionsFragment = (DocumentInstructionsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mDocumentInstructionsFragment == null) {
            mDocumentInstructionsFragment = new DocumentInstructionsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_content, mDocumentInstructionsFragment)
                    .commit();
        }
        // Must run before requestForCameraPermissions, which casts this field to Activity.
        context = this;
        requestForCameraPermissions();
    }

    @Override
    public void onButtonContinueClicked() {
        checkCameraPermission();
    }

    @Override
    public void showLoading() {
        // The view calls below all delegate to the fragment, so they depend on onCreate having set
        // mDocumentInstructionsFragment.
        mDocumentInstructionsFragment.showLoading();
    }

    @Override
    public void dimissDialog() {
        mDocumentInstructionsFragment.dimissDialog();
    }

    @Override
    public void showStartError() {
        mDocumentInstructionsFragment.showStartError();
    }

    @Override
    public void disableContinueButton() {
        mDocumentInstructionsFragment.disableContinueButton();
    }

    @Override
    public void enableContinueButton() {
        mDocumentInstructionsFragment.enableContinueButton();
    }

    /**
     * With the permission granted, detection starts at once; without it, only the prompt is shown,
     * so detection starts on a later continue tap after the grant.
     */
    private void checkCameraPermission() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            getPresenter().startDocumentDetection();
        } else {
            requestForCameraPermissions();
        }
    }

    /**
     * Prompts only when the permission is currently denied; a granted permission causes no prompt.
     */
    private void requestForCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    /**
     * Only answers carrying CAMERA_PERMISSION_CODE with a non-empty result array are looked at;
     * starting detection is left to checkCameraPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                int cameraResult = grantResults[0];
            }
        }
    }
}
