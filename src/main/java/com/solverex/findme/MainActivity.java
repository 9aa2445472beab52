/*
 * Routes the launch screen: a device whose AppStateManager does not mark it as a subscriber is
 * sent to NumberEntryActivity and this activity closes. Otherwise the main layout and toolbar are
 * shown, and the alert-list button opens NumbersActivity.
 */
package com.solverex.findme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solverex.findme.utilities.AppStateManager;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a non-subscriber never inflates this layout.
        // The return after finish stops the rest of onCreate from running on an activity that is
        // already closing.
        if (!new AppStateManager(this).isSubscriber()) {
            startActivity(new Intent(this, NumberEntryActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.alert_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NumbersActivity.class));
            }
        });
    }
}
