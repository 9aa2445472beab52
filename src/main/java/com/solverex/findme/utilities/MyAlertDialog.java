/*
 * Builds a custom two-button alert dialog from an inflated layout and fills in its icon, title and
 * message. Subclasses supply the button behaviour through the two abstract callbacks. Each button
 * press hands the subclass both the clicked view and the dialog. Callers construct it, then call
 * show.
 */
package com.solverex.findme.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.findme.R;

public abstract class MyAlertDialog {

    private Dialog dilog;
    private Context context;

    public MyAlertDialog(Context context, int icon, String title,String Message ) {
        dilog = new Dialog(context);
        // Android requires feature requests before content is set, so this must stay ahead of
        // setContentView.
        dilog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root layout parameters are not applied until
        // the dialog attaches it.
        View dialogView = inflater.inflate(R.layout.alert_dilaog_layout, null);
        Button yes = dialogView.findViewById(R.id.yes);
        Button no = dialogView.findViewById(R.id.no);
        TextView titleOfDialog = dialogView.findViewById(R.id.title);
        TextView message = dialogView.findViewById(R.id.message);
        ImageView iconImage = dialogView.findViewById(R.id.icon);
        // The icon is a drawable resource id and is set as the view's background, not its image
        // source.
        iconImage.setBackgroundResource(icon);
        titleOfDialog.setText(title);
        message.setText(Message);
        dilog.setContentView(dialogView);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not dismiss the dialog itself. The subclass gets the dialog so
                // it can decide whether to dismiss.
                MyAlertDialog.this.onPositiveClick(v,dilog);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlertDialog.this.onNegativeClick(v,dilog);
            }
        });

    }

    public void show()
    {
        // Only displays the dialog. All setup already happened in the constructor.
        dilog.show();
    }

    public abstract void onPositiveClick(View v,Dialog dialog);
    public abstract void onNegativeClick(View v,Dialog dialog);
}
