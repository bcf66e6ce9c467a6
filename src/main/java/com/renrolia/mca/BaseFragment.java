package com.renrolia.mca;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base fragment of a module's screen. It inflates its layout, binds the views with ButterKnife and
 * then lets the subclass set them up. Its listener is the host activity.
 */
public abstract class BaseFragment<L> extends Fragment {

    /**
     * The host activity, which implements the fragment's listener.
     */
    protected L listener;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (L) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        return view;
    }

    /**
     * @return the layout of the screen
     */
    protected abstract int getLayoutResourceId();

    /**
     * Sets up the views once they are bound.
     */
    protected abstract void initViews(View view);
}
