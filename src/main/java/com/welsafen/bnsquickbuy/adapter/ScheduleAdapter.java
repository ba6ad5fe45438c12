/*
 * Feeds a spinner with the schedules' names. The closed spinner and its open list use different
 * platform layouts, but both go through makeRow. makeRow inflates the given layout only when no
 * view is offered for reuse, then writes the schedule's name into text1. Ids are the positions, so
 * an id and a position always name the same schedule.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

/**
 * Spinner adapter showing each schedule's name. Positions equal list indexes, so callers can read
 * the selected schedule with schedules.get(spinner.getSelectedItemPosition()).
 */
public class ScheduleAdapter extends BaseAdapter {

    /**
     * Context for the inflater service.
     */
    private MainActivity mAct;
    /**
     * The caller's list itself, read on every call, so its size and getCount always agree.
     */
    private ArrayList<Schedule> schedules;

    public ScheduleAdapter(MainActivity act, ArrayList<Schedule> schedules) {
        this.mAct = act;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For example, the third schedule has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout for the spinner's closed, selected view.
        return makeRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The layout for each row of the open drop-down list.
        return makeRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Both platform rows have a single TextView, android.R.id.text1.
     */
    private View makeRow(int position, View convertView, ViewGroup parent, int layout) {
        LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row's layout parameters apply
            // while the spinner attaches the row itself.
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(schedules.get(position).getSchedule_name());
        return convertView;
    }
}
