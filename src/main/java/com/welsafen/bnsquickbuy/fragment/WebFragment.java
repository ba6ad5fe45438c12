/*
 * Loads a page inside the fragment by POSTing the signed-in user's identity, device id and OS, and
 * FCM token, taking the URL from the arguments. postData first sets up the WebView: JavaScript,
 * DOM storage, databases, geolocation, and a chrome client that asks the user before giving the
 * page location or camera access. It then builds a form-encoded body and posts it with third-party
 * cookies accepted. Links followed later load in the same WebView.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WebFragment extends Fragment implements UFControl {

    private CommonActivity act;

    /**
     * Holds the most recent page permission request; it is overwritten on each new request.
     */
    private PermissionRequest mPermissionRequest;

    private WebView webView;

    /**
     * Argument key under which the caller passes the URL to post to.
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
        // The host activity must be a CommonActivity, which supplies the user data, device data,
        // logging and the dialogs' context.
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
        // getArguments() must not be null; a missing key leaves url null, and postUrl is called
        // with it.
        url = bundle.getString(URLSCANQRCODE);

        postData();
    }

    private void postData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyChromeWebClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Set last among the WebViewClients, so this one handles navigation.
        webView.setWebViewClient(new myWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is stored under the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(act.getFilesDir().getPath());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs cannot read other file URLs or other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the MyChromeWebClient set earlier, so JS alerts fall back to WebChromeClient's
        // default here.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                act.printLogD("geolocation permission", "permission >>>" + origin);
                // The user's choice applies to this one request: the third invoke argument is
                // false, so it is not retained for later visits.
                new AlertDialog.Builder(act).setTitle("Allow " + origin + " to use your location")
                        .setPositiveButton("Allow", (dialog, id) -> callback.invoke(origin, true, false))
                        .setNegativeButton("Deny", (dialog, id) -> callback.invoke(origin, false, false))
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                act.printLogI("TAG", "onPermissionRequest");
                mPermissionRequest = request;
                final String[] requestedResources = request.getResources();
                // Only a request that includes video capture gets a dialog, and only video capture
                // is granted even if more was asked for. A request without it is neither granted
                // nor denied.
                for (String r : requestedResources) {
                    if (r.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setTitle("Allow Permission to camera")
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                                        act.printLogD("TAG", "Granted");
                                    }
                                })
                                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        request.deny();
                                        act.printLogD("TAG", "Denied");
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Stops after the first video entry so only one dialog is shown per
                        // request.
                        break;
                    }
                }
            }
        });


        User user = act.getUserObjectFromMemory();
        try {
            String machineId = act.getMachineId();
            String machineOS = act.getMachineOS();
            String googleToken = act.getFCMToken();

            JSONObject json = new JSONObject();
            json.put("customer_id", user.getId());
            json.put("customer_name", user.getName());
            json.put("customer_mobile", user.getMobile());
            json.put("customer_sha1", user.getCustomer_sha1());
            json.put("customer_email", user.getEmail());
            json.put("googleToken", googleToken);

            String userDetails = json.toString();
            act.printLogE("userDetails: ", userDetails);

            String postParams = "customer_id"+"="+URLEncoder.encode(user.getId()+"", "UTF-8");
            postParams += "&"+"customer_name"+"="+URLEncoder.encode(user.getName(), "UTF-8");
            postParams += "&"+"customer_mobile"+"="+URLEncoder.encode(user.getMobile(), "UTF-8");
            postParams += "&"+"customer_sha1"+"="+URLEncoder.encode(user.getCustomer_sha1(), "UTF-8");
            postParams += "&"+"customer_email"+"="+URLEncoder.encode(user.getEmail(), "UTF-8");
            // force_login repeats the user fields and token as one JSON string.
            postParams += "&"+"force_login"+"="+URLEncoder.encode(userDetails, "UTF-8");
            postParams += "&"+"machineId"+"="+URLEncoder.encode(machineId, "UTF-8");
            postParams += "&"+"machineOS"+"="+URLEncoder.encode(machineOS, "UTF-8");
            postParams += "&"+"googleToken"+"="+URLEncoder.encode(googleToken, "UTF-8");

            String decodedParams = URLDecoder.decode(postParams, "UTF-8");

            // Third-party cookies are enabled before the post, so cookies set by other sites
            // during the session are kept.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.postUrl(url, postParams.getBytes());


            act.printLogE("PP Url: ", url);
            act.printLogE("PP Par: ", postParams);
            act.printLogE("PP Par2: ", decodedParams);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private class MyChromeWebClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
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
