/*
 * Opens a web page inside the fragment by POSTing the signed-in user's details together with
 * scanned data. initData reads the target URL and scan_data from the arguments and calls postData.
 * postData configures the WebView and builds a form-encoded body from user fields, device id and
 * OS, the FCM token, and a JSON copy of the user. Navigation after that stays inside the same
 * WebView through myWebViewClient.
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
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ScannerFragment extends Fragment implements UFControl {

    private CommonActivity act;

    private WebView webView;

    /**
     * Argument key under which the caller passes the URL to post to.
     */
    public final String URLSCANQRCODE = "UrlScanQrCode";

    /**
     * Raw scanned payload from the arguments; it is sent as the scan_data form field.
     */
    public String scanData = "";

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
        // The host activity must be a CommonActivity; it supplies the user, device id, OS and FCM
        // token.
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
        // getArguments() must not be null; a missing key leaves url or scanData null.
        url = bundle.getString(URLSCANQRCODE);
        scanData = bundle.getString("scan_data");

        postData();
    }

    private void postData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyChromeWebClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Set last, so this client is the one that handles navigation.
        webView.setWebViewClient(new myWebViewClient());


        User user = act.getUserObjectFromMemory();
        try {
            String machineId = act.getMachineId();
            String machineOS = act.getMachineOS();
            String googleToken = act.getFCMToken();

            JSONObject json = new JSONObject();
            // force_login carries these user fields and the token as one JSON string, in addition
            // to the separate form fields.
            json.put("customer_id", user.getId());
            json.put("customer_name", user.getName());
            json.put("customer_mobile", user.getMobile());
            json.put("customer_sha1", user.getCustomer_sha1());
            json.put("customer_email", user.getEmail());
            json.put("googleToken", googleToken);

            String userDetails = json.toString();
            printLogE("userDetails: ", userDetails);

            // Each value is URL-encoded as UTF-8, e.g. a name "Ann Lee" becomes "Ann+Lee". A null
            // value makes encode throw, the catch below swallows it, and no page is loaded.
            String postParams = "customer_id"+"="+URLEncoder.encode(user.getId()+"", "UTF-8");
                    postParams += "&"+"customer_name"+"="+URLEncoder.encode(user.getName(), "UTF-8");
                    postParams += "&"+"customer_mobile"+"="+URLEncoder.encode(user.getMobile(), "UTF-8");
                    postParams += "&"+"customer_sha1"+"="+URLEncoder.encode(user.getCustomer_sha1(), "UTF-8");
                    postParams += "&"+"customer_email"+"="+URLEncoder.encode(user.getEmail(), "UTF-8");
                    postParams += "&"+"force_login"+"="+URLEncoder.encode(userDetails, "UTF-8");
                    postParams += "&"+"machineId"+"="+URLEncoder.encode(machineId, "UTF-8");
                    postParams += "&"+"machineOS"+"="+URLEncoder.encode(machineOS, "UTF-8");
                    postParams += "&"+"scan_data"+"="+URLEncoder.encode(scanData, "UTF-8");
                    postParams += "&"+"googleToken"+"="+URLEncoder.encode(googleToken, "UTF-8");


            // The decoded copy is used only for logging.
            String decodedParams = URLDecoder.decode(postParams, "UTF-8");

            // The body is already percent-encoded ASCII, so getBytes() gives the same bytes under
            // any default charset.
            webView.postUrl(url, postParams.getBytes());


            printLogE("PP Url: ", url);
            printLogE("PP Par: ", postParams);
            printLogE("PP Par2: ", decodedParams);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Logging is disabled in this fragment.
    private final void printLogE(String key, String msg) {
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
            // Loads every link in this WebView and returns true so the WebView does not pass it to
            // another app.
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
