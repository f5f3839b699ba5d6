/*
 * Shows the splash layout and closes itself after a timer task's second run, about 4.5 seconds
 * after creation.
 */
package com.prironor;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class splash extends Activity
{

    Timer timer;
    MyTimerTask myTimerTask;
    boolean First=true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first run comes after 2500 ms and the next 2000 ms later.
        timer.schedule(myTimerTask, 2500, 2000);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops pending runs once the activity is destroyed.
        timer.cancel();
    }

    // Closes the splash screen on the second run of the task
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!First)
            {
                timer.cancel();
                finish();
            }
            First = false;
        }
    }

}
