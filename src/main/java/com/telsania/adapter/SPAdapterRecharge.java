/*
 * Shows operators in a spinner by name. ArrayAdapter inflates both the closed view and the
 * drop-down rows from the one layout given, so that layout's root must be a TextView.
 */
package com.telsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.BeansLib.OperatorListGeSe;

import java.util.List;

/** The operator spinner: each row and drop-down row shows the operator's name. */
public class SPAdapterRecharge extends ArrayAdapter<OperatorListGeSe> {

    public SPAdapterRecharge(Context context, int layout, List<OperatorListGeSe> list, String kind) {
        super(context, layout, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The toString text set by ArrayAdapter is replaced with ServiceName; the "Select
        // Operator" placeholder takes the same path.
        view.setText(getItem(position).getServiceName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // The same swap applies to each drop-down row.
        view.setText(getItem(position).getServiceName());
        return view;
    }
}
