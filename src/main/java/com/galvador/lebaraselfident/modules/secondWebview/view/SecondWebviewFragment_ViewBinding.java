/*
 * Binds the fragment's three view fields to views found by id in the inflated layout, and clears
 * them on unbind. A required view missing from the layout makes the constructor throw, and a
 * second unbind throws IllegalStateException.
 */
package com.galvador.lebaraselfident.modules.secondWebview.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvador.lebaraselfident.R;

public class SecondWebviewFragment_ViewBinding implements Unbinder {
  private SecondWebviewFragment target;

  public SecondWebviewFragment_ViewBinding(SecondWebviewFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the type, here WebView and TextView, whereas
    // mProgressView only needs to be some View.
    target.webView = Utils.findRequiredViewAsType(source, R.id.secondWebView, "field 'webView'", WebView.class);
    target.tvWaitMessage = Utils.findRequiredViewAsType(source, R.id.tvWaitMessage, "field 'tvWaitMessage'", TextView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.spinnerLayout, "field 'mProgressView'");
  }

  @Override
  public void unbind() {
    SecondWebviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind hit the check above.
    this.target = null;

    target.webView = null;
    target.tvWaitMessage = null;
    target.mProgressView = null;
  }
}
