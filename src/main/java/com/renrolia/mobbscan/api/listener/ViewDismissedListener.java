package com.renrolia.mobbscan.api.listener;

/** Told when an SDK screen closes. */
public interface ViewDismissedListener {

    void onViewDismissed();
}
