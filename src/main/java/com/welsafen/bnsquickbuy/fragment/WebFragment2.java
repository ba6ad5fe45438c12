/*
 * Shows a web page by loading the URL from the fragment arguments with a plain GET, with
 * JavaScript and DOM storage turned on. It sends no user or device data, and no WebViewClient is
 * set, so link handling follows the WebView's default behavior.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.CommonActivity;

public class WebFragment2 extends Fragment implements UFControl {

    private CommonActivity act;

    private WebView webView;

    /**
     * Argument key under which the caller passes the URL to load.
     */
    public final String URLSCANQRCODE = "UrlScanQrCode";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View view) {
        act = (CommonActivity) getActivity();
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    public void initControl() {

    }

    private String url = "";
    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // getArguments() must not be null; a missing key leaves url null.
        url = bundle.getString(URLSCANQRCODE);

        postData();
    }

    private void postData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyChromeWebClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);

        try {
            // A plain GET: unlike WebFragment, no form body or cookie setup.
            webView.loadUrl(url);

            act.printLogE("PP Url: ", url);
            act.printLogE("PP Par: ", "");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private class MyChromeWebClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Defers to the default alert handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class myWebViewClient extends WebViewClient {

        private ProgressDialog progress;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
