/*
 * Fallback screen shown after the feed fails. It waits briefly and then restarts MainActivity,
 * which requests the feed again. A one-shot timer moves onto the UI thread, where redirect() posts
 * the delayed hand-off.
 */
package in.telririo.dashamastatusvideoapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class NoInternet extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        context = this;
        final Timer timer = new Timer();

        // Delay is 0 and period 10 ms, but the first run cancels the timer. The body therefore
        // fires once on the timer thread and then moves to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // redirect only once
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redirect();
                    }
                });
            }
        }, 0, 10);
    }

    void redirect() {
        // The Handler is created on the UI thread, so the posted runnable runs there after 1000
        // ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                // finish takes this screen off the back stack. The override then slides
                // MainActivity in from the right.
                finish();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                Log.d("Count", "1");

            }
        }, 1000);

    }
}
