/*
 * Base activity that gives its subclasses shared helpers for a food-ordering app: key-value
 * settings, saved model objects, a screen history stack, fragment swaps, layout sizing, map
 * request URLs, dialogs and store rating. Most state lives in the private "BNSPOS" preferences
 * file. Plain strings are stored directly, and Outlet, CategoryData, AdditionalInfo, User, Address
 * and CartProduct objects are Java-serialized, Base64-encoded and stored under one key each.
 * Delivery pricing is copied from a saved JSON configuration into public fields by setDefaultVal,
 * and checkOpenOutlet reads a saved outlet list to decide whether ordering is possible. Screen
 * navigation pairs fragment replacement with a Stack of Screen records that getTopScreen unwinds.
 */
package com.welsafen.bnsquickbuy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.squareup.picasso.Picasso;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.CategoryData;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.model.Storeopen;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.Api;
import com.welsafen.bnsquickbuy.util.Constants;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.PaymentDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit every helper, so they all share the same preference file, keys and delivery
 * fields.
 */
public class CommonActivity extends AppCompatActivity {
    /*======================================START-DEFAULT-VALUE===========================================*/
    public final String OTPSENT ="OTP_sent";
    public final String URLSCANQRCODE ="UrlScanQrCode";
    /**
     * The two request codes are different ints, so a result handler can tell the two requests
     * apart.
     */
    public final int AUTOCOMPLETE_REQUEST_CODE =909,UPDATEADDRESSLIST=910;

    public final Api api = new Api();
    /**
     * retryWhenOnline reads its dialog message, no_connection, from this instance.
     */
    public final Constants constants = new Constants();

    public final String EXTMENU[]= new String[]{"Scanner"};
    public final String MENU[]= {"New Order","My Order","Accounts",
            "Manage Address","Rate Us","Logout"};

    public final String SCREENTITLE[] = {"Outlets","Schedule","Category","Products"};
    public final String HOMEMENU[] = {"On Table","PickUp","Home Delivery"};
    public final String TITLESTRING[] = {"PickUp","Cart"};
    /*======================================START-MAP-VALUE===========================================*/

    public String LastLAT="0.0",LastLNG="0.0",
            DIRECTIONKEY = "YOUR_DIRECTIONS_API_KEY";
    /**
     * Order mode ids; addHeaderView switches on these values, and setSettingOrderMode stores ids
     * from the same range.
     */
    public final int OTID=2,PUID=3,HDID=4;
    /**
     * Delivery pricing values stay 0.0 until setDefaultVal reads a saved configuration with
     * response true.
     */
    public double MAXDISTANCE=0.0, CHARGES=0.0, DELIVERYGST=0.0, FLATCHARGES=0.0, FLATDISTANCE=0.0;
    /*======================================END-MAP-VALUE===========================================*/
    /*======================================END-DEFAULT-VALUE===========================================*/
    public Screen currentFrag = null;
    /**
     * Screen history; screens are pushed by addFragIntoStack, unwound by getTopScreen and emptied
     * by popBackStack.
     */
    private Stack<Screen> backScreen = new Stack<>();
    /**
     * Set Default Value / Set Default value in SharePrefence
     * BNSKeyDefualtConfigation
     * */
    public final void setDefaultVal() throws JSONException {
        // An unsaved key gives the empty default, and then the method returns with every field
        // unchanged.
        String getJsonVal= getSetting("BNSKeyDefualtConfigation","");
        if(getJsonVal.length() > 0) {
            JSONObject json = new JSONObject(getJsonVal);
            // getBoolean throws JSONException if "response" is missing or not a boolean; a false
            // value leaves the fields untouched.
            if (json.getBoolean("response")) {
                // All five keys are read before any field is assigned. A missing key throws
                // JSONException and leaves every field as it was. getDouble also accepts numeric
                // strings and keeps any fraction, so 2.5 stays 2.5.
                double max_range_KM = json.getDouble("delivery_max_range_KM");
                double charges_per_KM = json.getDouble("delivery_charges_per_KM");
                double charges_tax_percent = json.getDouble("delivery_charges_tax_percent");
                double charges_flat = json.getDouble("delivery_charges_flat");
                double charges_flat_upto_km = json.getDouble("delivery_charges_flat_upto_KM");

                // Assigning only after all five reads have succeeded keeps the fields from ending
                // up half updated.
                MAXDISTANCE=max_range_KM;
                CHARGES=charges_per_KM;
                DELIVERYGST=charges_tax_percent;
                FLATCHARGES=charges_flat;
                FLATDISTANCE=charges_flat_upto_km;
            }
        }
    }
    public final void printDefaultValue(){
        printLogE(" IO MAXDISTANCE: ",MAXDISTANCE+"");
        printLogE(" IO CHARGES: ",CHARGES+"");
        printLogE(" IO DELIVERYGST: ",DELIVERYGST+"");
        printLogE(" IO FLATCHARGES: ",FLATCHARGES+"");
        printLogE(" IO FLATDISTANCE: ",FLATDISTANCE+"");
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       // Returns false when there is no active network at all, and otherwise reports whether that
       // network is connected right now.
       return cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected();
    }
    public final void printLogV(String Tag, String message){}
    public final void printLogD(String Tag, String message){}
    public final void printLogI(String Tag, String message){}
    public final void printLogE(String Tag, String message){}
    public final String getMachineOS() {
        return "Android";
    }
    public final String getMachineId(){
        // Settings.Secure.ANDROID_ID is a per-device value; on newer Android releases it is also
        // scoped to the app's signing key and user.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;
    }
    public final String getIndianRupees(){
        // Unicode escape for the Indian rupee sign, used as a currency prefix.
        return "\u20B9";
    }


    /* Fragment Control*/
    public void showFragment(int containerId,Fragment fragment){
        // Replaces whatever fragment is in containerId and slides the new one in from the right.
        // commitAllowingStateLoss lets this run even after the state is saved, at the cost of
        // losing the change if the activity is recreated. The transaction is not added to the
        // fragment back stack, so the system Back button does not undo it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(containerId, fragment);
        ft.commitAllowingStateLoss();
    }
    public void showPreviousFragment(int containerId,Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The animations mirror showFragment's, so the new fragment enters from the left to look
        // like a step back.
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(containerId, fragment);
        // Unlike showFragment, commit() throws IllegalStateException when called after the
        // activity's state has been saved.
        ft.commit();
    }
    public void removeFragment(){
        // remove the last added fragment
        FragmentManager fm = getSupportFragmentManager();
        // The last fragment is removed only while the manager's state is not saved yet; otherwise
        // nothing happens.
        if(!fm.isStateSaved()) {
            // getFragments lists fragments in the order they were added, so the last element is
            // the most recently added one.
            List<Fragment> frag = fm.getFragments();
            if (frag != null && !frag.isEmpty()) {
                Fragment f = frag.get(frag.size() - 1);
                fm.beginTransaction().remove(f).commitAllowingStateLoss();
            }
        }
    }
    /* Version Name of Application */
    public String getVersionName() {
        // When the package lookup fails, the fallback "2.0" is returned.
        String currentVersion="2.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }
    /* Hide Soft Keybooard*/
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done; hideKeyboard
        // handles that case differently.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /** *****************************************************
    Purpose : This function would be used to validate email
    Parameters : input : String Email
    Returns : true if valid email else false
     **********************************************************/
    public boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern is tried; otherwise the whole
        // string must match Android's built-in email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /************************ Set / Get / SharePrefence ************************/
    public final void setSetting(String key, String value){
        // commit() writes to disk synchronously on the calling thread, so the value is persisted
        // before the method returns.
        SharedPreferences   mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public final String getSetting(String key,String defaultValue){
        SharedPreferences   mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        return mPrefs.getString(key,defaultValue);
    }
    /* Save / Get Order Mode Id*/
    public final void setSettingOrderMode(int orderModeId){
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Uses its own int key beside the string settings in the same file.
        editor.putInt("BNSKeyOrderModeId",orderModeId);
        editor.commit();
    }
    public final int gettingOrderModeId(){
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, and 0 matches none of OTID, PUID or HDID.
        int orderModeId= mPrefs.getInt("BNSKeyOrderModeId",0);
        return orderModeId;
    }
    /**
     * Save Outlet in Memory Method*/
    public void saveOutlet(Outlet outlet) {

        // The outlet is serialized with ObjectOutputStream, and its bytes are Base64-encoded and
        // stored as a string. Outlet and every object it holds must be Serializable. If they are
        // not, an IOException such as NotSerializableException is caught, nothing is written, and
        // any earlier stored outlet remains.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(outlet);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            // Closing the Base64 stream writes the last encoded group and its padding, so bos1 is
            // read only after this call.
            b64.close();
            bos1.close();
            // Base64 output is ASCII only, so turning the bytes into a String with the default
            // charset keeps them intact.
            editor.putString("BNSKeyOutletObject", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Get Outlet from Memory Method*/
    public Outlet getOutlet() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Only a stored empty string gives the early null return.
        byte []json= mPrefs.getString("BNSKeyOutletObject","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            // If the stream header cannot be read, si stays null, and the readObject call below
            // throws a NullPointerException that is caught.
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Outlet outlet =null;
        try {
            // Deserializing builds a new Outlet, so changes to the returned object are not kept
            // unless saveOutlet is called again.
            outlet = (Outlet) si.readObject();
        } catch (ClassNotFoundException | IOException e) {

            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        // Null whenever decoding, reading or the cast fails, because every such exception is
        // caught above.
        return outlet;
    }

    /**
     * Save CategoryData in Memory Method*/
    public void saveCategoryData(CategoryData categoryData) {

        // Same pipeline as saveOutlet, but stored under "BNSKeyTableDataObject". On IOException
        // the earlier stored value remains.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(categoryData);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            b64.close();
            bos1.close();
            editor.putString("BNSKeyTableDataObject", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Get CategoryData from Memory Method*/
    public CategoryData getCategoryData() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Works like getOutlet: an empty stored string or any failure while reading returns null.
        byte []json= mPrefs.getString("BNSKeyTableDataObject","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CategoryData categoryData =null;
        try {
            categoryData = (CategoryData) si.readObject();
        } catch (ClassNotFoundException | IOException e) {

            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        return categoryData;
    }
    /**
     * Save saveAddtionalInfo in Memory Method*/
    public final void saveAddtionalInfo(AdditionalInfo additionalInfo) {

        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(additionalInfo);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            b64.close();
            bos1.close();
            editor.putString("BNSKeyAdditionalObject", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Get AdditionalInfo from Memory Method*/
    public final AdditionalInfo getAdditionalInfo() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Unlike the other readers, this one never returns null after the stream is opened. Any
        // read failure yields a fresh AdditionalInfo instead.
        byte []json= mPrefs.getString("BNSKeyAdditionalObject","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AdditionalInfo additionalInfo =null;
        try {
            additionalInfo = (AdditionalInfo) si.readObject();
        } catch (ClassNotFoundException | IOException e) {

            e.printStackTrace();
            // Each catch puts in a default object, so callers get an empty AdditionalInfo rather
            // than null.
            additionalInfo = new AdditionalInfo();
        }  catch (NullPointerException e) {
            additionalInfo = new AdditionalInfo();
            e.printStackTrace();
        }catch (Exception e) {
            additionalInfo = new AdditionalInfo();
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        return additionalInfo;
    }
    public final void removeSharedPreferences() {
        // Clears the whole "BNSPOS" file: settings, order mode, cart, user, outlet and delivery
        // configuration. apply() writes in the background. The "BNSPOS2" file read by getFCMToken
        // is left alone.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor=mPrefs.edit();
        editor.clear();
        editor.apply();
    }
    /**
     * Save User object in Memmory
     * */
    public final void saveUserObjectInMemory(User _userObj) {

        // Stored under "BNSPOSUsserInfoL" in the same Serializable-plus-Base64 form.
        // getUserObjectFromMemory reads it back.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(_userObj);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            b64.close();
            bos1.close();
            editor.putString("BNSPOSUsserInfoL", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Get User Object From Memory
     * */
    public final User getUserObjectFromMemory() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Returns null for an empty stored string or when decoding or deserializing fails.
        byte []json= mPrefs.getString("BNSPOSUsserInfoL","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        User mUserDetail =null;
        try {
            mUserDetail = (User) si.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        return mUserDetail;
    }

    /**
     * Save Address to update in Memory Method*/
    public void saveUpdateAddress(Address addressData) {

        // The Address is serialized and encoded the same way and replaces any value saved earlier
        // under "BNSKeyAddressObject".
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(addressData);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            b64.close();
            bos1.close();
            editor.putString("BNSKeyAddressObject", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Address getUpdateAddress() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        // Read failures and an empty stored string both give null here.
        byte []json= mPrefs.getString("BNSKeyAddressObject","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Address AddressData =null;
        try {
            AddressData = (Address) si.readObject();
        } catch (ClassNotFoundException | IOException e) {

            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        return AddressData;
    }
    /*=========$=========$=========$=========$=========$=========$=========$=========*/
    public final int getBackStackCount() {
        // Counts only the Screen records in backScreen, not the FragmentManager's own back stack.
        return backScreen.size();
    }

    /**
     * Add Fragment in Stack
     */
    public final void addFragIntoStack(Screen frag) {
        // No duplicate check is made, so pushing the same screen twice keeps two entries.
        backScreen.push(frag);
    }
    /**
     * Get Top Screen to Show in Stack
     * */
    public Screen getTopScreen() {
        // Returns the screen to go back to, and pops entries as a side effect. Example: the stack
        // is [A, B, C] and currentFrag has C's id. C is popped, and because it matches the current
        // screen and entries remain, B is popped, pushed back and returned, leaving [A, B]. If the
        // top does not match currentFrag, it is popped and returned without being pushed back.
        if(getBackStackCount() > 0 && currentFrag != null ) {
            Screen screen = backScreen.pop();
            // Ids are compared, not object references, so a different Screen object with the same
            // id counts as the current one.
            if(screen.getId() == currentFrag.getId() && getBackStackCount() > 0 ){
                screen = backScreen.pop();
                // B stays on the stack so that it can match currentFrag, and be skipped, on the
                // next back step.
                addFragIntoStack(screen);
            }
            // If the popped screen matched currentFrag but was the only entry, it is still
            // returned, and the stack is left empty.
            return screen;
        }else{
            // With an empty stack or a null currentFrag, a new Screen with id 0 is returned and
            // the stack is not changed.
            Screen screen = new Screen();
            screen.setId(0);
            return screen;
        }
    }
    /**
     * remove all Screens from Stack
     * */
    public final void popBackStack(){
        // Empties the screen history only; fragments already shown are not touched.
        backScreen.removeAllElements();
    }

    /**
     *  create Screen
     */
    public final Screen createScreen(int id,String name,Fragment frag){
        return new Screen(id,name,frag);
    }
    /*=========$=========$=========$=========$=========$=========$=========$=========*/
    /**
     * Save Product into Cart
     * */
    public final void saveProductsCart(ArrayList<Product3> products) {
        // A null list is ignored, and the saved cart stays as it was.
        if(products != null){
            CartProduct cartProduct = new CartProduct();
            // The list is wrapped in a new CartProduct, so the whole stored cart is replaced, not
            // merged.
            cartProduct.setProducts(products);
            saveCartProduct(cartProduct);
        }
    }
    /**
     * Save CartProduct in Memory Method*/
    public void saveCartProduct(CartProduct cartProduct) {

        // Stored under "BNSKeyCartProduct" in the same serialized Base64 form as the other models.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            ObjectOutputStream so = new ObjectOutputStream(baos);
            so.writeObject(cartProduct);
            byte[] objectBytes = baos.toByteArray();
            so.close();
            baos.close();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(bos1, Base64.DEFAULT);
            b64.write(objectBytes);
            b64.close();
            bos1.close();
            editor.putString("BNSKeyCartProduct", new String(bos1.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Get CartProduct from Memory Method*/
    public CartProduct getCartProduct() {
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS", MODE_PRIVATE);
        byte []json= mPrefs.getString("BNSKeyCartProduct","{}").getBytes();
        if(json.length==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(json);
        InputStream b64 = new Base64InputStream(bis,Base64.DEFAULT);
        ObjectInputStream si = null;
        try {
            si = new ObjectInputStream(b64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts as an empty cart. If reading fails after the stream is opened, this empty cart is
        // returned instead of null.
        CartProduct cartProduct =new CartProduct();
        try {
            cartProduct = (CartProduct) si.readObject();
        } catch (ClassNotFoundException | IOException e) {

            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            printLogI("Final", "Exception");
            e.printStackTrace();
        }
        return cartProduct;
    }
    /*=========$=========$=========$=========$=========$=========$=========$=========*/
    /**
     * FCM Registraion id
     * */
    public String getFCMToken() {
        // Reads from a separate "BNSPOS2" file. removeSharedPreferences does not clear it, so it
        // outlives a logout. Returns "" if no token is stored.
        SharedPreferences mPrefs = getSharedPreferences("BNSPOS2", MODE_PRIVATE);
        String _fcmId= mPrefs.getString("BNSFIREBASEREGID","");
        return _fcmId;
    }
    /*=========$=========$=========$=========$=========$=========$=========$=========*/

    public final void setImageViewWH(ImageView imageView){
        // Only screens at least 2100 physical pixels tall are changed, and the image gets a 250 px
        // top margin. The margin is in raw pixels, not dp. Any exception is caught and printed,
        // and the view keeps its layout.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            printLogE("DW: ",width+" DH:"+height);
            if(height >= 2100) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,250,0,0);
                // Replaces the view's layout params with LinearLayout params sized WRAP_CONTENT,
                // so the view is expected to sit in a LinearLayout.
                imageView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }public final void setImageViewWH2(ImageView imageView){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            printLogE("DW: ",width+" DH:"+height);
            // Half of the screen width after removing 30 px, with integer division. For example,
            // width 1080 gives (1080 - 30) / 2 = 525.
            int hw=width-30;
            hw=hw/2;
            printLogE("NDW: ",hw+" DH:"+height);
            // Changes the existing layout params in place instead of replacing them, so the
            // params' type and other fields are kept.
            imageView.getLayoutParams().height = hw;
            imageView.getLayoutParams().width = hw;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same calculation as setImageViewWH2, but only the height is set, and the width follows the
     * layout.
     */
    public final void setImageViewH(ImageView imageView){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            printLogE("DW: ",width+" DH:"+height);
            int hw=width-30;
            hw=hw/2;
            printLogE("NDW: ",hw+" DH:"+height);
            imageView.getLayoutParams().height = hw;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMarginTop(LinearLayout layout){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            printLogE("DW: ",width+" DH:"+height);
            // Screens shorter than 2100 px are left alone; taller ones give the layout
            // MATCH_PARENT width and a 25 px top margin.
            if(height >= 2100) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,25,0,0);
                layout.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Get Currnt date in String format
     * @return Current Date*/
    public final String getCurrentDate(){
        // Formats with the default locale and time zone as two-digit day, month and four-digit
        // year, separated by hyphens.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public void addHeaderView(int orderModeId, ListView listView){
        // The header is inflated with listView as parent but not attached to it, so it gets the
        // list's layout params.
        ImageView mImageView=(ImageView)getLayoutInflater().inflate(R.layout.layout_listview_header,listView, false);
        // An order mode other than 2, 3 or 4 keeps whatever image the layout file sets.
        switch (orderModeId){
            case OTID:
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ordermodeid2));
                break;
            case PUID:
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ordermodeid3));
                break;
            case HDID:
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ordermodeid1));
                break;
        }
        // Passing false for isSelectable makes the header ignore clicks and list selection.
        listView.addHeaderView(mImageView, null, false);
    }
    public void addHaderProductView(ListView listView,String catName,String imgUrl){
        // The layout must contain views with the ids txtTitle and imageView; otherwise
        // findViewById returns null and setText throws.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_image3, listView, false);
        TextView txtTitle = (TextView) header.findViewById(R.id.txtTitle);
        ImageView imageView = (ImageView) header.findViewById(R.id.imageView);
        txtTitle.setText(catName);
        // Picasso loads the image asynchronously, so the header is added before the image appears.
        Picasso.with(CommonActivity.this).load(imgUrl).into(imageView);
        listView.addHeaderView(header, null, false);
    }

    /************************ ************************/
    public double getDistanceFromLatLonInKm(double lat1,double lon1,double lat2,double lon2) {
        // Haversine great-circle distance on a sphere of radius 6371 km. For example, (0, 0) to
        // (0, 1): dLat is 0 and dLon is 0.017453 rad, so a = sin²(0.0087265) ≈ 7.615e-5, c ≈
        // 0.017453, and d ≈ 111.19 km. Inputs are in degrees.
        int R = 6371;
        double dLat = deg2rad(lat2-lat1);
        double dLon = deg2rad(lon2-lon1);
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon/2) * Math.sin(dLon/2)
                ;
        // atan2 keeps the result accurate for points close together and for points nearly opposite
        // each other.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c; // Distance in km
        return d;
    }

    private double deg2rad(double deg) {
        // Converts degrees to radians; for example, 180 becomes π.
        return deg * (Math.PI/180);
    }
    public final void showToast(String message){
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because a Toast view is not attached to the activity layout.
        View toastLayout = inflater.inflate(R.layout.custom_toast, null);
        TextView textViewToastMessage = (TextView) toastLayout.findViewById(R.id.txt);
        textViewToastMessage.setText(message);
        Toast toast = new Toast(getApplicationContext());
        // Shown at the bottom of the screen, raised by 40 px.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }
    public final String decodeBase64String(String encodeBase64String) throws Exception {
        // Base64.decode throws IllegalArgumentException on malformed input, and it reaches the
        // caller through the throws clause. The bytes are read as UTF-8.
        byte [] decodedString = Base64.decode(encodeBase64String, Base64.DEFAULT);
        String decodedStringFinal = new String(decodedString, StandardCharsets.UTF_8);
        return decodedStringFinal;
    }
    /**************************/
    public final void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // When nothing has focus, a new unattached View is used; its window token is null.
        if (focusedView == null) {
            // view is the view on which you want to dismiss the keyboard
            focusedView = new View(this);
        }
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
    /*=======================MAP========Start=====================================================*/
    /** Scheme and host of Google's web services; system property "bns.maps" points the app at another server. */
    public final String mapsHost() {
        return System.getProperty("bns.maps", "https://maps.googleapis.com/");
    }
    public final String getRouteUrl(LatLng origin,LatLng destination){
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + destination.latitude + "," + destination.longitude;

        // Sensor enabled
        String sensor = "sensor=false";
        // Each URL carries DIRECTIONKEY as its key parameter. Coordinates are written with Java's
        // default double-to-string form and are not URL-encoded. For example, an origin of 12.5,
        // 77.25 becomes "origin=12.5,77.25".
        String key="key="+DIRECTIONKEY;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor+"&"+key;

        // Building the url to the web service
        String url = mapsHost()+"maps/api/directions/" + "json" + "?" + parameters;
        return url;
    }
    /**
     * Get getRouteUrl
     * @param curLatLng current Location
     * @param sLat store Latitude
     * @param sLng store Longitude
     * @return directions request url
     */
    public final String getRouteUrl(LatLng curLatLng,double sLat,double sLng){
        // Origin of route
        String str_origin = "origin=" + curLatLng.latitude + "," + curLatLng.longitude;

        // Destination of route
        String str_dest = "destination=" + sLat + "," + sLng;

        // Sensor enabled
        String sensor = "sensor=false";
        // This overload builds the same query as the LatLng version, but takes the destination as
        // two raw doubles.
        String key="key="+DIRECTIONKEY;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor+"&"+key;

        // Building the url to the web service
        String url = mapsHost()+"maps/api/directions/" + "json" + "?" + parameters;
        return url;
    }
    /*
     * Get Google Map Url to Get Address By Latitude And Longitude
     * */
    public final String getLatLngAddress(LatLng latLng){
        String addressUrl="";
        // address from latitude & longitude
        String latLong="latlng="+latLng.latitude+","+latLng.longitude;
        String jsonFormat="json";
        String key="key="+DIRECTIONKEY;
        // Builds a reverse-geocoding request, for example host +
        // "maps/api/geocode/json?latlng=12.5,77.25&key=…". It only builds the URL; nothing is
        // sent.
        addressUrl=mapsHost()+"maps/api/geocode/"+jsonFormat+"?"+latLong+"&"+key;
        return addressUrl;
    }
    /*=======================MAP========End=======================================================*/
    /*=======================AlertDialog========Start=======================================================*/
    /**
     * Show Alert Dialog with OK Button
     * @param msg Message Dialog
     */
    public void showAlert(String msg){
        AlertDialog.Builder mBuilder= new AlertDialog.Builder(this);
        // The title is always the app name from resources.
        mBuilder.setTitle(getResources().getString(R.string.app_name));
        mBuilder.setMessage(msg);
        // Not cancelable, so Back and outside taps are ignored, and only Ok closes the dialog.
        mBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mAlert = mBuilder.create();
        mAlert.show();
    }
    /*=======================AlertDialog========End=======================================================*/
    /*=======================checkOpenOutlet========START=======================================================*/

    public Storeopen checkOpenOutlet() throws JSONException {
        // Decides from the saved "BNSKEYoutlets" JSON whether ordering is possible. An empty
        // setting, response false, or no outlet with working status "1" gives available false with
        // a message. Malformed JSON, or a missing "response", "message" or "all_record" key,
        // throws JSONException to the caller.
        String getJsonOutlet= getSetting("BNSKEYoutlets","");
        Storeopen open=new Storeopen();
        if(!getJsonOutlet.isEmpty() ) {
            JSONObject json = new JSONObject(getJsonOutlet);
            boolean response = json.getBoolean("response");
            // Read before response is checked, so "message" must be present even when response is
            // true.
            String message = json.getString("message");
            if(response){// response true
                Parse parse=new Parse(CommonActivity.this);
                // Count outlets that are currently working
                JSONArray outletArray =json.getJSONArray("all_record");
                int openOutletCount=0;
                for (int cnt=0;cnt<outletArray.length();cnt++){
                    // Each array entry is turned into an Outlet by Parse, and only its working
                    // status is used here.
                    Outlet outlet= parse.getOutlet(outletArray.getJSONObject(cnt));
                    // The match ignores case and needs the exact text "1"; for example, 3 outlets
                    // with statuses "1", "0", "1" give a count of 2.
                    if(outlet.getOutlet_working_status().equalsIgnoreCase("1")){
                        openOutletCount++;
                    }
                }
                if(openOutletCount > 0){// at least one outlet open
                    // No message is set when outlets are open, so callers should read the message
                    // only when available is false.
                    open.setAvailable(true);
                }else{// all outlets closed
                    open.setAvailable(false);
                    open.setMessage("Currently all outlet's are closed.");
                }
            }else{// response false
                open.setAvailable(false);
                open.setMessage(message);
            }
        }else{/**Response Get Empty then its close*/
            // A missing or empty outlets setting is treated like all outlets being closed.
            open.setAvailable(false);
            open.setMessage("Currently all outlet's are closed.");
        }
        return open;
    }
    /*=======================checkOpenOutlet========END=======================================================*/
    public final String getCurrentDateVQRCode(){
        // Year-first format with hyphens, in the default locale and time zone, unlike
        // getCurrentDate's day-first format.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public final Typeface getQucikSandRegular(){
        // A new Typeface is created from the asset on every call. Typeface.createFromAsset throws
        // a RuntimeException if the font file is missing.
        return Typeface.createFromAsset(getAssets(), "QuicksandRegular.ttf");
    }
    /**
     * A payment made while offline: its id is kept until the dialog's Retry, which runs send, can
     * pass it on for verification.
     */
    public final void retryWhenOnline(final Runnable send) {
        // The dialog uses constants.no_connection as its text and a single Retry button.
        new PaymentDialog(this)
                .setCommonActivity(this)
                .setTitleTxt(getResources().getString(R.string.app_name))
                .setMessageTxt(constants.no_connection)
                .setSuccessBtn(false)
                .setButtonTxt("Retry")
                .setConfirmListener(new PaymentDialog.OnPaymentListener() {
                    @Override
                    public void onClick(PaymentDialog retryDialog) {
                        // The dialog is dismissed before send runs, so send can show another
                        // dialog, including a new retry dialog, without this one still on screen.
                        retryDialog.dismiss();
                        send.run();
                    }
                })
                .show();
    }

    /**
     * Launch the app's Play Store page
     */
    public void launchMarket() {
        // The https store link is opened as an ACTION_VIEW intent, so the Play Store app or a
        // browser can handle it.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the link, the exception is printed and nothing else happens.
            e.printStackTrace();
        }
    }

    public void RateApp(final Context context) {
        try {
            // context must be an Activity, because it is cast for launchReviewFlow. That cast runs
            // inside an async callback, outside this try block.
            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // When the review request succeeds, the in-app review flow is launched; when it fails,
            // a short "In-App Request Failed" toast is shown. If the request completes without
            // success, this listener does nothing.
            request.addOnCompleteListener((Task<ReviewInfo> task) -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                    // The store page opens both when the review flow fails and when it completes
                    // successfully, so a finished in-app review is followed by the Play Store
                    // page.
                    flow.addOnFailureListener(e -> launchMarket()).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            launchMarket();
                        }
                    });
                }
            }).addOnFailureListener(e -> Toast.makeText(context, "In-App Request Failed", Toast.LENGTH_SHORT).show());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
