/*
 * Wraps one WebView. onCreateView inflates it through name lookups in ResourceUtil, keeps link
 * navigation inside the view and puts back any saved history. onSaveInstanceState stores that
 * history, and the host then drives the view through loadUrl and back.
 */
package com.veltenia.ed.verticals.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Shows a web page (a listing's site, coupon or banner) inside the app; Back steps back through
 * the pages visited and then closes the screen.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "webview_fragment"), container, false);
        webView = (WebView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "webview"));
        // Links open in this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        // savedInstanceState is null on first creation; on recreation the history stored by
        // onSaveInstanceState is put back.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Valid only after onCreateView has run, since webView is null before then.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page left to go back to, the whole host activity finishes, not only this
            // fragment.
            getActivity().finish();
        }
    }
}
