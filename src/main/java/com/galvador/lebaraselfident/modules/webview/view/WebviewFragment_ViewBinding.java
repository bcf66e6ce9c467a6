/*
 * Looks up the three views a WebviewFragment needs in its inflated layout and assigns them to its
 * fields, failing if any id is missing or holds a view of the wrong type. unbind clears those
 * fields again, and only one unbind is allowed per binding.
 */
package com.galvador.lebaraselfident.modules.webview.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvador.lebaraselfident.R;

public class WebviewFragment_ViewBinding implements Unbinder {
  private WebviewFragment target;

  public WebviewFragment_ViewBinding(WebviewFragment target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredView(source, R.id.spinnerLayout, "field 'mProgressView'");
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.tvWaitMessage = Utils.findRequiredViewAsType(source, R.id.tvWaitMessage, "field 'tvWaitMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    WebviewFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.webView = null;
    target.tvWaitMessage = null;
  }
}
