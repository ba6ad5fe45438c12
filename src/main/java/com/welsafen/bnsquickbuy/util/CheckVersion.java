/*
 * Sends the installed version and device details to the version-control endpoint through AQuery
 * and hands the JSON reply to a listener. An instance is made directly or through Builder, whose
 * check() builds and sends at once; the request is asynchronous, so the listener runs later from
 * the AQuery callback.
 */
package com.welsafen.bnsquickbuy.util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the installed version and device details to the version-control service
 * and passes the service's response to the {@link onUpdateNeededListener}.
 */
public class CheckVersion {

    private onUpdateNeededListener onUpdateNeededListener;
    private CommonActivity act;
    AQuery aQuery ;


    /**
     * Leaves act, aQuery and the listener null; check() on such an instance fails when it reaches
     * act.
     */
    public CheckVersion() {
    }

    public CheckVersion(CommonActivity act, onUpdateNeededListener listener){
        this.act = act;
        aQuery = new AQuery(act);
        this.onUpdateNeededListener = listener;
    }
    public static Builder with(CommonActivity activity) {
        return new Builder(activity);
    }

    /**
     * Sends the machine OS, machine id, fixed project id "BNSQB", FCM token and the version name,
     * the last one under the key "versionCode".
     */
    public void check(){
        String url = act.api.VERSIONCONTROLAPI;
        Map<String, String> params = new HashMap<>();
        params.put("machineOS", act.getMachineOS());
        params.put("machineId", act.getMachineId());
        params.put("projectId", "BNSQB");
        params.put("googleToken", act.getFCMToken());
        params.put("versionCode", act.getVersionName());
        act.printLogI("VersionControl Url", url);
        act.printLogI("VersionControl Param", params.toString());
        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                act.printLogI("VersionControl Json", String.valueOf(json));
                // A null reply means no usable JSON came back; nothing else happens and the
                // listener is not called.
                if (json != null){
                    try{
                        // The result is discarded, but getBoolean and getString throw
                        // JSONException when "Response" or "Message" is missing or of the wrong
                        // type, so the listener is only reached when both keys are present.
                        json.getBoolean("Response");
                        String messageApp = json.getString("Message");

                        // Receives the whole response object; the listener set in the constructor
                        // must be non-null here, so Builder users need onUpdateNeeded before build
                        // or check.
                        onUpdateNeededListener.onUpdateNeeded(json);

                        act.printLogE("Api VC REsponse: ", messageApp);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static class Builder {
        private CommonActivity act;
        private onUpdateNeededListener onUpdateNeededListener;


        public Builder(CommonActivity act) {
            this.act = act;
        }

        /**
         * Returns this so calls can be chained, as in
         * with(activity).onUpdateNeeded(listener).check().
         */
        public Builder onUpdateNeeded(final onUpdateNeededListener listener) {
            this.onUpdateNeededListener = listener;
            return this;
        }

        public CheckVersion build() {
            return new CheckVersion(act, onUpdateNeededListener);
        }

        /**
         * This will build and check the current version
         * @return the CheckVersion instance
         */
        public CheckVersion check() {
            // Builds and sends in one step, returning the instance whose request is still in
            // flight.
            CheckVersion checkVersion = build();
            checkVersion.check();
            return checkVersion;
        }
    }


    /**
     * Implemented by callers to decide from the returned JSON whether an update is needed.
     */
    public interface onUpdateNeededListener {
        void onUpdateNeeded(JSONObject responseObject);
    }








}
