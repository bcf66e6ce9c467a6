/*
 * Base fragment that asks the user to confirm cancelling a process and runs a cancel hook when
 * they confirm. configureAlert turns a Back key release into a call to showCancelDialog.
 * createDialog builds the yes/no dialog whose yes button calls onCancelProcess. Both hooks are
 * empty here, so subclasses override them to connect the key to the dialog and the dialog to the
 * cancel action.
 */
package com.galvador.lebaraselfident.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galvador.lebaraselfident.R;
import com.renrolia.mca.BaseFragment;

public abstract class CancelProcessHandler<L> extends BaseFragment<L> {

    /**
     * Builds a new dialog on each call and shows it at once; the caller gets no handle to it.
     */
    public void createDialog(Context contex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contex);
        builder.setMessage(R.string.cancel_process_message)
                .setPositiveButton(R.string.yes_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onCancelProcess();
                    }
                })
                .setNegativeButton(R.string.no_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    public void showCancelDialog() {

    }

    ;

    public void onCancelProcess() {

    }

    ;

    public void configureAlert(View view) {
        // Back is consumed by returning true, so it does not also leave the screen, and asks on
        // its release only. Every other key returns false and is handled as usual.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The matching ACTION_DOWN is consumed as well but shows nothing, so one press
                    // of Back opens one dialog rather than two.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        showCancelDialog();
                    }
                    keyHandled = true;
                }

                return keyHandled;
            }
        });
    }


}
