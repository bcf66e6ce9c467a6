package com.renrolia.mobbscan.api.listener;

/** Told when an SDK screen is shown. */
public interface ViewPresentedListener {

    void onViewPresented();
}
