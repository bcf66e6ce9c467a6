/*
 * Binds the instructions fragment's continue button in the ButterKnife pattern. The constructor
 * finds the button in the inflated view, stores it in mNextButton and installs a debouncing click
 * listener that calls onButtonContinueClicked. unbind undoes both steps and may run only once.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvador.lebaraselfident.R;

public class DocumentInstructionsFragment_ViewBinding implements Unbinder {
    private DocumentInstructionsFragment target;

    private View goToDetectionView;

    public DocumentInstructionsFragment_ViewBinding(final DocumentInstructionsFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id; the description names the field and method that
        // needed it.
        view = Utils.findRequiredView(source, R.id.goToDetection, "field 'mNextButton' and method 'onButtonContinueClicked'");

        target.mNextButton = Utils.castView(view, R.id.goToDetection, "field 'mNextButton'", Button.class);
        goToDetectionView = view;
        // A debouncing listener ignores taps that come too quickly after one already handled, so a
        // double tap does not start detection twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonContinueClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DocumentInstructionsFragment target = this.target;
        // Clearing target below is what makes a second unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNextButton = null;

        // The listener is detached so the view no longer holds the fragment after unbinding.
        goToDetectionView.setOnClickListener(null);
        goToDetectionView = null;
    }
}
