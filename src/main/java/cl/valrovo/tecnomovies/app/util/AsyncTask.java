package cl.valrovo.tecnomovies.app.util;

import java.util.TimerTask;

public abstract class AsyncTask extends TimerTask {

    /**
     * Runs this task once, immediately, on a new thread that ends with it.
     */
    public void start() {
        new Thread(this).start();
    }

}
