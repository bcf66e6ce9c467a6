/*
 * Hosts the webview fragment and relays between it and the presenter: page events (continue,
 * cancel, outside link) go up to the presenter, while URL loads and spinner changes come down to
 * the fragment. On creation it asks at runtime for the camera and internet permissions and asks
 * again while Android still allows a rationale. It also publishes itself in a static field that
 * the interactor and fragment use to start intents and show dialogs.
 */
package com.galvador.lebaraselfident.modules.webview.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.webview.presenter.WebviewPresenter;
import com.renrolia.mca.BaseActivity;

import java.util.Map;

/**
 * View container of this module
 * <p>
 * Manages the config or instantiation of the view and events from it,
 * <p>
 * Inject the view if we like to do unit test
 */
public class WebviewActivity extends BaseActivity<WebviewPresenter> implements WebviewViewInterface, WebviewFragment.Listener {
    /**
     * Set to the most recently created instance at the end of onCreate; null until then.
     */
    public static Context context;
    /**
     * Checked and requested together; INTERNET is a normal permission granted at install, so only
     * CAMERA can be refused at runtime.
     */
    final String[] PERMISSIONS = new String[]{ Manifest.permission.CAMERA, Manifest.permission.INTERNET};
    ActivityResultLauncher<String[]> multiplePermissionLauncher;
    ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
    private WebviewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen in onCreate, since registerForActivityResult is not allowed
        // once the activity is started; the launch itself follows straight away.
        requestForCameraPermissions();
        // A recreated activity keeps the fragment restored with it instead of adding a second one.
        mWebViewFragment = (WebviewFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mWebViewFragment == null) {
            mWebViewFragment = new WebviewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mWebViewFragment).commit();
        }
        context = this;
    }

    @Override
    public void openUrl(String url, Map<String, String> extraHeaders) {
        // Requires onCreate to have run, since the fragment reference is set there.
        mWebViewFragment.openUrl(url, extraHeaders);
    }

    @Override
    public void openTermsUrl(String url) {
        getPresenter().openTermsUrl(url);
    }

    @Override
    public void showProgress() {
        mWebViewFragment.showProgress();
    }

    @Override
    public void hideProgress() {
        mWebViewFragment.hideProgress();
    }

    @Override
    public void onContinueFlow(String payload) {
        getPresenter().continueFlow(payload);
    }

    @Override
    public void onCancelFlow() {
        getPresenter().cancelFlow();
    }

    private void requestForCameraPermissions() {
        // The callback receives a map from each requested permission to whether it was granted.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, grantResults -> {
            Log.d("PERMISSIONS", "Launcher result: " + grantResults.toString());
            // If a refused permission may still be asked for (Android shows its rationale), the
            // request is launched again. One denied for good is answered at once, so it is not.
            boolean askAgain = false;
            for (Map.Entry<String, Boolean> result : grantResults.entrySet()) {
                // Example: CAMERA refused once gives false with rationale true, so askAgain
                // becomes true; a granted INTERNET entry contributes nothing.
                askAgain |= !result.getValue() && ActivityCompat.shouldShowRequestPermissionRationale(this, result.getKey());
            }
            if(askAgain) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });

        askPermissions(multiplePermissionLauncher);
    }

    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (!hasPermissions(PERMISSIONS)) {
            Log.d("PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
        }
    }
    /**
     * Stops at the first permission not granted; a null array gives false and an empty array gives
     * true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }
}
