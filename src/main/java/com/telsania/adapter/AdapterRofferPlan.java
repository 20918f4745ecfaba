/*
 * Binds R-offers to rows of the layout given at construction; that layout must hold txtAmount and
 * txtDescription.
 */
package com.telsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.BeansLib.RofferGeSe;
import com.telsania.R;

import java.util.List;

/** The R-offer list: each row shows the offer's amount and description. */
public class AdapterRofferPlan extends ArrayAdapter<RofferGeSe> {

    /**
     * Kept because getView inflates the row itself rather than leaving it to ArrayAdapter.
     */
    private final int layout;

    public AdapterRofferPlan(Context context, int layout, List<RofferGeSe> list) {
        super(context, layout, list);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise it inflates with parent for layout
        // params but without attaching. An amount of "299" shows as "Rs 299".
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.txtAmount)).setText("Rs " + getItem(position).getAmount());
        ((TextView) view.findViewById(R.id.txtDescription)).setText(getItem(position).getDescription());
        return view;
    }
}
