package com.valrebex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.model.Model;
import com.valrebex.api.service.VimeoService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import standin.VimeoApiStandIn;

/**
 * Starts the API stand-in for each test and points VimeoService at it; the app's singletons start fresh.
 */
public abstract class ServiceTestCase {

    protected VimeoApiStandIn service;

    /** An activity of a caller of the shared library. */
    public static class Host extends BaseActivity {
    }

    @Before
    public void startService() throws Exception {
        service = VimeoApiStandIn.start(0);
        // VimeoService reads this property on each request, so setting it here covers the whole
        // test.
        System.setProperty("vimeo.api.url", service.url);
        newProcess();
    }

    /** Forgets what the app's process holds, as a new start of the app would: the model and the service's token. */
    protected static void newProcess() throws ReflectiveOperationException {
        // The token is static in VimeoService, so it outlives a test unless cleared.
        VimeoService.Auth.logout();
        Constructor<Model> model = Model.class.getDeclaredConstructor();
        model.setAccessible(true);
        Field instance = Model.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Reflection reaches Model's private constructor and static field to replace the
        // singleton.
        instance.set(null, model.newInstance());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds (background work finishes on its own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 10 ms of its clock, then sleeps briefly in real time so
            // background threads can progress. The wait fails after 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
