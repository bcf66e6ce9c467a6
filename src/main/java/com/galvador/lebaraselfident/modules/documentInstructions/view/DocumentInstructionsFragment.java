/*
 * Shows the instructions layout and forwards the continue button's click to the host's Listener.
 * It also gives the host a blocking progress dialog, an error alert, and control over whether
 * continue is enabled. The dialogs are built on the static DocumentInstructionsActivity.context
 * rather than the fragment's own context, so that field must already be set when initViews or
 * showStartError runs. showLoading and dimissDialog share the one ProgressDialog created in
 * initViews.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.view;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvador.lebaraselfident.R;
import com.renrolia.mca.BaseFragment;

public class DocumentInstructionsFragment extends BaseFragment<DocumentInstructionsFragment.Listener> {
    /**
     * Assigned by DocumentInstructionsFragment_ViewBinding, which also routes the button's clicks
     * to onButtonContinueClicked.
     */
    @BindView(R.id.goToDetection)
    Button mNextButton;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_document_instructions;
    }

    @Override
    protected void initViews(View view) {
        // Created once per view setup; calling showLoading or dimissDialog before this runs would
        // hit a null dialog.
        mProgressDialog = new ProgressDialog(DocumentInstructionsActivity.context);
    }

    @OnClick(R.id.goToDetection)
    public void onButtonContinueClicked() {
        listener.onButtonContinueClicked();
    }

    public void showLoading() {
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(DocumentInstructionsActivity.context.getResources().getString(R.string.please_wait));
        // Not cancelable, so the back key cannot close it; only dimissDialog does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dimissDialog() {
        mProgressDialog.dismiss();
    }

    void showStartError() {
        // A new alert is built on each call, so repeated errors stack separate dialogs.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DocumentInstructionsActivity.context);
        alertDialog.setMessage(R.string.start_error);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void disableContinueButton() {
        mNextButton.setEnabled(false);
    }

    public void enableContinueButton() {
        mNextButton.setEnabled(true);
    }

    public interface Listener {
        void onButtonContinueClicked();
    }
}
