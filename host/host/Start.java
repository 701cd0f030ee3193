/*
 * The start: runs the app in its host, Robolectric (`mvn test -Dtest=Start`), as a device would start
 * it: the launcher activity opens, its screen goes to target/start.png and its texts are printed.
 */
package host;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Host.launch();
        Host.screenshot(activity, "target/start.png");
        List<String> texts = new ArrayList<>();
        Host.texts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (target/start.png):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
