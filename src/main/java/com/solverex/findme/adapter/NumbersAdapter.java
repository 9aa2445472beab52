/*
 * Lists alert contacts with a delete icon on each row, working on a copy of the given list. Delete
 * taps are reported to the hosting context through OnDeleteClickListener; the host decides what to
 * do and can then call removeItem. addAllItemToSharedPreferences writes the current rows back
 * through AppStateManager as one string.
 */
package com.solverex.findme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.findme.R;
import com.solverex.findme.model.ListMember;
import com.solverex.findme.utilities.AppStateManager;

import java.util.ArrayList;

public class NumbersAdapter extends BaseAdapter
{
    ArrayList<ListMember> values;
    Context context;
    LayoutInflater inflater;
    OnDeleteClickListener mListener;

    public NumbersAdapter(ArrayList<ListMember> value, Context c) {
        super();
       values = new ArrayList<>(value);
        this.context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must implement OnDeleteClickListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        mListener = (OnDeleteClickListener) context;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View listItem = convertView;
        if(listItem == null) {
            listItem = inflater.inflate(R.layout.numbers_list_item, parent, false);
        }
        TextView number =  listItem.findViewById(R.id.number);
        TextView name =  listItem.findViewById(R.id.name);
        ImageView imageView = listItem.findViewById(R.id.delete);
        // The listener is set again on every bind because a recycled row keeps its old one, whose
        // captured position would point to another entry.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteClicked(values.get(position),position);

            }
        });
        number.setText(values.get(position).getMsisdn());
        name.setText(values.get(position).getName());
        return listItem;
    }

    public void removeItem(int position)
    {
        values.remove(position);
    }
    public void addItem(ListMember listMember)
    {
        values.add(listMember);
    }
    public void addAllItemToSharedPreferences()
    {
        AppStateManager prefs = new AppStateManager(context);
        StringBuilder newValue = new StringBuilder();
        for (ListMember member : values) {
            // Each entry becomes name:msisdn followed by a comma, so entries x/123 and y/456 build
            // x:123,y:456, with a trailing comma that is cut below.
            newValue.append(member.getName()+":"+member.getMsisdn()+",");
        }
        String value = newValue.toString();
        // An empty list stores an empty string, since cutting the last character would need an end
        // index of -1.
        if(value.length() == 0)
            prefs.putAlertList(value);
        else
            prefs.putAlertList(value.substring(0, value.length() - 1));
    }
    public interface OnDeleteClickListener
    {
        public void onDeleteClicked(ListMember member, int position);

    }
}
