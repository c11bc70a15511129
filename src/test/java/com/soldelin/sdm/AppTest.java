package com.soldelin.sdm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelin.stub.Servers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: starts the stand-in servers once and points the app at them (sdm.server), starts
 * activities as Android does, and runs the main looper while the app's background work finishes.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    protected static Servers servers;
    private static final Map<Field, Object> initialValues = new HashMap<>();

    /** Loads the stand-in servers, and the JSON classes that they answer in, outside the sandboxes: every sandbox shares them. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.soldelin.stub.").doNotAcquirePackage("org.json.simple.").build();
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // A second sandbox (another graphics mode) finds the servers of the first one running.
        if (servers == null) servers = Servers.running;
        if (servers == null && System.getProperty("sdm.server") == null) {
            servers = Servers.running = Servers.startAll(0, 8586);
            System.setProperty("sdm.server", "http://127.0.0.1:" + servers.data.getPort());
        }
    }

    /** Each test runs as in a new process: the app's shared state starts as the class gives it. */
    @Before
    public void freshProcess() throws Exception {
        reset(SDMShared.class);
    }

    /** Gives the class's static fields back the values that they had when the class was loaded. */
    protected static void reset(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
                continue;
            f.setAccessible(true);
            if (initialValues.containsKey(f))
                f.set(null, initialValues.get(f));
            else
                initialValues.put(f, f.get(null));
        }
    }

    /** Starts the activity, then each activity that it starts in turn, and returns the last one shown. */
    protected static Activity launch(Class<? extends Activity> activityClass) {
        return follow(new Intent(RuntimeEnvironment.getApplication(), activityClass), null);
    }

    /** Starts the activities that were asked for since, as Android would; returns the last one shown, or shown. */
    protected static Activity follow(Activity shown) {
        return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), shown);
    }

    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent, Activity shown) {
        while (intent != null) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).create();
                // Android neither starts nor resumes an activity that finished in onCreate.
                if (controller.get().isFinishing()) {
                    controller.destroy();
                } else {
                    controller.start().postCreate(null).resume().visible();
                    shown = controller.get();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, 100 ms of its clock a step, while background work goes on, until the condition holds (20 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                if (condition.call())
                    return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** The text of every text view shown under the view. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
