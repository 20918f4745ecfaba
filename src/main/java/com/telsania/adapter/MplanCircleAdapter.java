/*
 * Shows circles in a list; ArrayAdapter supplies and recycles the rows, and getView only swaps the
 * text.
 */
package com.telsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.BeansLib.CircleListGeSe;

import java.util.List;

/** The circle list: each row shows the circle's name. */
public class MplanCircleAdapter extends ArrayAdapter<CircleListGeSe> {

    public MplanCircleAdapter(Context context, int layout, List<CircleListGeSe> list) {
        super(context, layout, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no field id, ArrayAdapter requires the layout's root to be a TextView; it first
        // fills the row with toString, which setText then replaces.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getCircleName());
        return view;
    }
}
