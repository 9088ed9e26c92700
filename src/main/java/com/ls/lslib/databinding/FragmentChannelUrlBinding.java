/*
 * Pairs an inflated fragment_channel_url root with its WebView. bind looks the view up by
 * R.id.web_view under that root, and getRoot returns the root as it was given.
 */
package com.ls.lslib.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ls.lslib.R;

/**
 * View binding for the fragment_channel_url layout.
 */
public final class FragmentChannelUrlBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind.
   */
  private FragmentChannelUrlBinding(@NonNull View rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelUrlBinding bind(@NonNull View rootView) {
    return new FragmentChannelUrlBinding(rootView, rootView.findViewById(R.id.web_view));
  }
}
