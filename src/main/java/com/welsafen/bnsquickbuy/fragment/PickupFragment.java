/*
 * Lets the customer choose a pick-up date and schedule for an outlet before browsing products.
 * initData sets the date to today, reads the mode and outlet ids from the arguments, requests the
 * schedule list through PostController and binds the still-empty list to the spinner.
 * handleResponse rebuilds schedules with a placeholder at index 0 and rebinds the spinner. Each
 * change to the date text requests schedules again. Submit asks for confirmation when the date is
 * not today; proceed then stores the date and chosen schedule as AdditionalInfo and opens
 * CategoryFragmentEx.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.ScheduleAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.SelectDateFragment;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupFragment extends Fragment implements UFControl, View.OnClickListener{

    private MainActivity mAct;
    public int orderModeId = 0;
    public String outletId = "";
    private CardView cardViewDate;
    private CardView cardViewTime, cardViewSubmit;
    public TextView txtDateTxt;
    private Spinner spinner;
    private TextView proceedTxt;
    private TextView txtInstruction;

    /**
     * Holds the last schedule response's "message". It is the toast text when Submit is pressed
     * with no schedules loaded, and it stays empty until a response arrives.
     */
    public String message = "";//getting response message from getting schedule
    /**
     * Once a response is handled, index 0 is a placeholder ("Select Schedule" on success or "No
     * Delivery Schedule found" on failure), and real schedules start at index 1.
     */
    private ArrayList<Schedule> schedules = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_pickup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {
        cardViewDate = v.findViewById(R.id.cardViewDate);
        cardViewTime = v.findViewById(R.id.cardVeiwTime);
        cardViewSubmit = v.findViewById(R.id.cardViewSubmit);
        txtDateTxt = v.findViewById(R.id.txtDateTxt);
        spinner = v.findViewById(R.id.spinner);
        proceedTxt = v.findViewById(R.id.proceedTxt);
        txtInstruction = v.findViewById(R.id.txtInstruction);
    }

    @Override
    public void initControl() {
        cardViewDate.setOnClickListener(this);
        cardViewTime.setOnClickListener(this);
        cardViewSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAct = (MainActivity) getActivity();
        if (mAct != null) {
            // The watcher is attached after today's date is set, so this initial setText does not
            // trigger a request; displaySchedule below makes the first request explicitly.
            txtDateTxt.setText(mAct.getCurrentDate());
            txtDateTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String date = charSequence.toString();
                    mAct.printLogE("date: ", date);
                    // Every later change to the date text fetches the schedules again.
                    displaySchedule();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        Bundle bundle = getArguments();
        orderModeId = bundle.getInt("order_mode_id");
        outletId = bundle.getString("outlet_id");
        displaySchedule();
        // Binds the spinner to the current, still empty, schedule list until handleResponse fills
        // it and rebinds.
        setData();
    }

    @Override
    public void onClick(View view) {
        if (view == cardViewDate) {
            // The dialog is given txtDateTxt; any text it writes there fires the watcher set up in
            // initData.
            DialogFragment datePicker = new SelectDateFragment(txtDateTxt);
            datePicker.show(getFragmentManager(), "PickUpDateDialog");
        }else if (view == cardViewTime) {

        } else if (view == cardViewSubmit) {
            // An empty list means no schedule response has been handled yet, since handleResponse
            // always adds at least the placeholder.
            if (schedules.size() > 0) {
                checkProceed();
            } else {
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAct.bottomView != null) {
            mAct.bottomView.setVisibility(View.GONE);
        }
    }

    private final void checkProceed() {
        String date = txtDateTxt.getText().toString();
        // Dates are compared as text with getCurrentDate, so a match needs both to use the same
        // format; any other date asks for confirmation first.
        if (date.equalsIgnoreCase(mAct.getCurrentDate())) {
            proceed();
        } else {
            String msg = "The order is being placed for future date ("+date+"), are you sure?";
            showAlert(msg);
        }
    }

    /**
     * Show Alert
     * @param msg message
     */
    public void showAlert(String msg) {
        // With cancelable set to false the user must pick Ok, which proceeds, or Cancel, which
        // only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mAct);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        proceed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private final void proceed() {
        if (spinner != null) {
            // Position 0 is the placeholder, so its own name is shown as the alert: "Select
            // Schedule" when schedules exist, or "No Delivery Schedule found" when the response
            // failed.
            if (spinner.getSelectedItemPosition() == 0) {
                mAct.showAlert(schedules.get(spinner.getSelectedItemPosition()).getSchedule_name());
            } else {
                AdditionalInfo additionalInfo = new AdditionalInfo();
                additionalInfo.setDelivery_date(txtDateTxt.getText().toString());
                // The schedule's name, not its id, is saved as the delivery time.
                additionalInfo.setDelivery_time(schedules.get(spinner.getSelectedItemPosition()).getSchedule_name());
                mAct.saveAddtionalInfo(additionalInfo);

                if (mAct != null) {
                    Fragment fragment = new CategoryFragmentEx();
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_mode_id", orderModeId);
                    bundle.putString("outlet_id", outletId);
                    fragment.setArguments(bundle);

                    // The current screen is pushed before currentFrag changes, so back navigation
                    // returns to this pickup screen.
                    mAct.addFragIntoStack(mAct.currentFrag);
                    Screen screen = mAct.createScreen(4, mAct.SCREENTITLE[1], fragment);
                    mAct.currentFrag = screen;
                    mAct.setTitle(mAct.SCREENTITLE[2]);
                    mAct.setFrag(fragment);
                }
            }
        } else {
            Toast.makeText(mAct, "No Schedule found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a schedule response; "message" is kept for the Submit toast, and an "instruction"
     * value, when present, is shown in txtInstruction.
     */
    public final void handleResponse(final String response) throws JSONException {
        mAct.printLogE("sch Res: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res_status = jsonObject.getBoolean("response");
        message = jsonObject.getString("message");
        schedules.clear();
        try {
            // getString throws JSONException when "instruction" is missing; the catch hides the
            // instruction view instead of failing the whole parse.
            String instr = jsonObject.getString("instruction");
            txtInstruction.setText(instr);
            txtInstruction.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            txtInstruction.setVisibility(View.GONE);
            e.printStackTrace();
        }
        if (res_status) {
            //adding select schedule option
            Schedule schedule1 = new Schedule();
            schedule1.setDel_sch_id(0 + "");
            schedule1.setSchedule_name("Select Schedule");
            schedules.add(schedule1);

            JSONArray jsonArray = jsonObject.getJSONArray("delivery_schedule_list");
            Parse parse = new Parse(mAct);
            for (int i = 0; i < jsonArray.length(); i++) {
                Schedule schedule = parse.getSchedule(jsonArray.getJSONObject(i));
                schedules.add(schedule);
            }
        } else {
            Schedule schedule = new Schedule();
            schedule.setDel_sch_id("0");
            schedule.setSchedule_name("No Delivery Schedule found");
            schedules.add(schedule);
        }
        setData();
    }

    private void displaySchedule() {
        new PostController(mAct).getSchedules(this);
    }

    private void setData() {

        ScheduleAdapter adapter = new ScheduleAdapter(mAct, schedules);
        spinner.setAdapter(adapter);

        // Set Selection to next item after header
        if (schedules.size() > 1) {
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(1);
                }
            });
        }
    }
}
