package com.talrolix.zzxy;

import static host.Host.*;

import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I5ExploreTest {
    @Test
    public void a() throws Exception {
        System.out.println("CLOCK a " + SystemClock.elapsedRealtime() + " " + SystemClock.uptimeMillis());
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        waitFor(() -> top() instanceof LogActivity, 5000);
        System.out.println("CLOCK a2 " + SystemClock.elapsedRealtime());
    }
    @Test
    public void b() throws Exception {
        System.out.println("CLOCK b " + SystemClock.elapsedRealtime()+ " " + SystemClock.uptimeMillis());
    }
}
