package cl.valrovo.tecnomovies.app.util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AsyncTask extends TimerTask {

    /**
     * Runs this task once, immediately, on a new timer thread.
     */
    public void start() {
        Timer timer = new Timer();
        timer.schedule(this, 0);
    }

}
