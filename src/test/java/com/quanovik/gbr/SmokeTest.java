package com.quanovik.gbr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.quanovik.gbr.activity.First;
import com.quanovik.gbr.activity.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(First.class.getName(), next.getComponent().getClassName());
        First f = Robolectric.buildActivity(First.class, next).setup().get();
        assertNotNull(f.findViewById(R.id.fragment_welcome_button_option_go));
    }
}
