/*
 * Shows geofence records in a list view. The adapter keeps its own copy of the given list, and
 * getView fills a recycled or newly inflated row with the target number, region name and target
 * name of the entry at that position. Callers change the rows through removeItem and addItem,
 * which touch only that copy.
 */
package com.solverex.findme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.findme.R;
import com.solverex.findme.model.GeofenceInstance;

import java.util.ArrayList;

public class GeofenceAdapter extends BaseAdapter
{
    ArrayList<GeofenceInstance> values;
    Context context;
    LayoutInflater inflater;

    public GeofenceAdapter(ArrayList<GeofenceInstance> value, Context c) {
        super();
        // Because the list is copied, later changes to the caller's list do not show up here, and
        // removals here do not reach the caller.
        values = new ArrayList<>(value);
        this.context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View listItem = convertView;
        if(listItem == null) {
            listItem = inflater.inflate(R.layout.list_item_geofence, parent, false);
        }
        TextView number =  listItem.findViewById(R.id.target_msisdn);
        TextView textView =  listItem.findViewById(R.id.region_name);
        TextView name = listItem.findViewById(R.id.target_name);
        number.setText(values.get(position).getTargetMsisdn());
        textView.setText(values.get(position).getName());
        name.setText(values.get(position).getTargetName());
        return listItem;
    }

    /**
     * Like addItem, this changes only the adapter's copy, and the list redraws only after
     * notifyDataSetChanged is called.
     */
    public void removeItem(int position)
    {
        values.remove(position);
    }
    public void addItem(GeofenceInstance geofence)
    {
        values.add(geofence);
    }

}
