/*
 * Base class for the app's Robolectric tests. Each subclass runs against TestFrameApplication and
 * its StubBackend and gets helpers to start activities, follow the intents they fire, type into
 * and click views, and pump the main looper until request replies arrive. waitFor is the loop
 * every other wait goes through. login chains type, click and next to reach a home screen the way
 * a user would. Replies come in from outside the test thread, so tests wait on a condition instead
 * of idling the looper once.
 */
package com.soldero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.ActivityStack;
import com.soldero.ui.login.LoginActivity;
import backend.StubBackend;

/**
 * Runs the app under Robolectric against the stub backend (see TestFrameApplication).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestFrameApplication.class)
public abstract class AppTest {

    /**
     * The same instance the application holds, so tests seed and read the data the app's own
     * requests see.
     */
    public static final StubBackend backend = TestFrameApplication.backend;

    /**
     * Each test gets a new Application; ActivityStack and xUtils (which keeps the Application of
     * its first init, and through it the stored token) are static: point them at this test's.
     */
    @Before
    public void clearScreens() {
        // Without this, screens left by the previous test would stay in the static stack.
        ActivityStack.activities.clear();
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
    }

    /** Lets the main looper run the replies of the requests in flight until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time, not looper time, bound the wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only what has already been posted, and replies arrive later, hence the
            // loop with a short sleep between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // On timeout the failure message carries the latest toast, which is where the app
            // shows its error text.
            assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** waitFor, with the clock moving as well, so animations (the refresh layouts' autoRefresh) run. */
    public static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check also advances the looper clock by 50 ms, so delayed posts and animations
            // move on between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The list's refresh is over and back at rest: autoRefresh and autoLoadMore ignore a layout still closing. */
    public static boolean settled(RefreshLayout layout) {
        return layout.getState() == RefreshState.None;
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The start may follow an asynchronous reply, so it is awaited; peek leaves the intent in
        // place for the get below to consume.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // When a different screen was started, the failure message names its class.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
        return start(cls, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion fails if the view has no click listener; idling afterwards runs the work
        // the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen, starts the home screen it opens and, as Android does, destroys the finished login. */
    public static <T extends Activity> T login(String email, Class<T> home) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = controller.get();
        type(login, R.id.et_username, email);
        // Accounts differ only by email; the password is the same for all, as in the API helpers
        // of the tests.
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        T started = next(login, home);
        // The app only finishes the login screen; stepping its controller to destroy completes
        // what the system would do once the home screen is up.
        controller.pause().stop().destroy();
        return started;
    }

    public static AlertDialog latestAlert() {
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
