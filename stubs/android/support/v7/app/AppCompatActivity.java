/*
 * Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
 * hands on to the framework's Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
