import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.quanovik.gbr.Host;
import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the app in its host here, Robolectric, as a new user would, with the
 * server setting on the stand-in at 127.0.0.1:gbr.port, and prints the screen that opens.
 * Not part of the test run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dgbr.port=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.install(Integer.getInteger("gbr.port", 8080));
        Host.open(new Intent(Host.app(), Launcher.class));
        // Until the first screen shows its fragment: the sign-in form, or the error with its reason.
        Activity screen = Host.run(s -> s != null && ((ViewGroup) s.findViewById(R.id.container)).getChildCount() > 0);
        System.out.println("=== " + screen.getClass().getSimpleName() + "\n" + Host.texts(screen));
    }
}
