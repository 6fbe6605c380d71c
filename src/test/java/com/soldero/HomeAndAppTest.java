/*
 * Exercises the three role home screens, expired-token handling and application start-up under
 * Robolectric against the shared stub backend. The helpers switch tabs by clicking a bottom radio
 * button and draining the main looper, check that exactly one of four fragments is shown, and
 * count refresh layouts still busy, so a test can wait for first loads to settle before changing
 * state. The token tests overwrite the stored user_token so the backend rejects later requests.
 * The start-up test raises the backend's version code and restores it in a finally block, since
 * that field is shared with every other test.
 */
package com.soldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.soldero.jpush.PushService;
import com.soldero.ui.admin.HomeAdminActivity;
import com.soldero.ui.driver.HomeDriverActivity;
import com.soldero.ui.driver.QuestionActivity;
import com.soldero.ui.login.LoginActivity;
import com.soldero.ui.normal.HomeNormalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.common.ActivityStack;
import app.common.PhoneUtils;
import app.common.PrefsUtils;

/** Home tabs and log-in-again, application start and push service. */
public class HomeAndAppTest extends AppTest {

    /**
     * Parallel arrays indexed by tab number 0 to 3: FRAGMENTS[i] is the container of tab i and
     * BUTTONS[i] the radio button that selects it, so both must keep the same order.
     */
    private static final int[] FRAGMENTS = {R.id.fragment0, R.id.fragment1, R.id.fragment2, R.id.fragment3};
    private static final int[] BUTTONS = {R.id.rbtn0_bottom, R.id.rbtn1_bottom, R.id.rbtn2_bottom, R.id.rbtn3_bottom};

    /** Exactly the fragment of tab `shown` is visible. */
    private static void assertTab(FragmentActivity home, int shown) {
        // Every tab is checked, not only the shown one, so a stale fragment left visible also
        // fails; the bound of 4 assumes both arrays hold four entries.
        for (int i = 0; i < 4; i++) {
            Fragment f = home.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]);
            // The message names the activity class and both indices, so a failure inside the loop
            // over three home screens shows which screen and tab broke.
            assertEquals(home.getClass().getSimpleName() + " tab " + shown + " fragment " + i, i != shown, f.isHidden());
            // The hidden flag alone is not enough: the fragment's view must also be GONE when
            // hidden and VISIBLE when shown.
            assertEquals(i == shown ? View.VISIBLE : View.GONE, f.getView().getVisibility());
        }
    }

    private static void tab(Activity home, int tab) {
        ((RadioButton) home.findViewById(BUTTONS[tab])).performClick();
        // The click's fragment transaction runs on the main looper, so idling here lets assertTab
        // see the switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many refresh layouts under the view are still loading. */
    private static int loading(View v) {
        // A layout counts as busy in any state but None, so refreshing or loading more both count;
        // children are then added, so nested layouts count too. For a decor view holding two
        // layouts, one refreshing, the result is 1.
        int n = v instanceof SmartRefreshLayout && ((SmartRefreshLayout) v).getState() != RefreshState.None ? 1 : 0;
        // The instanceof test in the loop condition ends the loop at once for plain views, which
        // have no children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += loading(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void eachHomeScreenSwitchesItsFourTabs() {
        // One login per role; the class passed is the home screen each login is expected to land
        // on.
        FragmentActivity[] homes = {login("normal@example.com", HomeNormalActivity.class),
                login("admin@example.com", HomeAdminActivity.class),
                login("driver@example.com", HomeDriverActivity.class)};
        for (FragmentActivity home : homes) {
            assertTab(home, 0);
            // The order 2, 1, 3, 0 moves both forward and backward and ends on tab 0, so returning
            // to the first tab is checked as well.
            for (int tab : new int[] {2, 1, 3, 0}) {
                tab(home, tab);
                assertTab(home, tab);
            }
        }
    }

    @Test
    public void unknownTokenOnAnyScreenReturnsToLoginAndFinishesTheOthers() {
        HomeDriverActivity home = login("driver@example.com", HomeDriverActivity.class);
        tab(home, 3);
        // Moves the clock two seconds so the tab's delayed loads and animations begin before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until no refresh layout is busy, so no reply sent with the old token arrives after
        // the token is changed below.
        waitFor(() -> loading(home.getWindow().getDecorView()) == 0);
        // the server no longer knows the token the next screen sends
        PrefsUtils.putString(home, "user_token", "forgotten");
        // The question screen's request carries the forgotten token, and its rejection opens the
        // login screen from there.
        click(home, R.id.my_question);
        QuestionActivity question = next(home, QuestionActivity.class);
        LoginActivity login = next(question, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(question.isFinishing());
        assertFalse(login.isFinishing());
        // The app-wide ActivityStack must hold only the login screen: both earlier screens were
        // finished, not just covered.
        assertEquals(1, ActivityStack.activities.size());
        assertSame(login, ActivityStack.getInstance().top());
    }

    @Test
    public void repliesThatComeAfterTheHomeScreenIsLeftBreakNothing() throws Exception {
        login("admin@example.com", HomeAdminActivity.class);
        // A second home screen built here so the test owns its controller and can destroy it; the
        // one from login stays on the stack.
        ActivityController<HomeAdminActivity> left = Robolectric.buildActivity(HomeAdminActivity.class, new Intent()).setup();
        HomeAdminActivity home = left.get();
        tab(home, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> loading(home.getWindow().getDecorView()) == 0);
        // the list reload fails and the sign-in ends only once the user has left the screen
        PrefsUtils.putString(home, "user_token", "forgotten");
        // Clears the toast count so the wait below counts only the toasts of these two requests.
        ShadowToast.reset();
        // The two requests and the destroy run in one block synchronised on backend, so the
        // replies are handled only after the screen is already gone, which is the case this test
        // covers.
        synchronized (backend) {
            home.homeFragment.loadRecords();
            home.myFragment.signIn();
            left.pause().stop().destroy();
        }
        // Two toasts, one for each rejected request.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Gives the reply thread time to post its remaining work before the looper is drained; the
        // test passes if nothing throws.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();   // the sign-in's last step, after its reply
    }

    @Test
    public void appStartReadiesXUtilsChecksForUpdateAndDeclaresPushService() throws Exception {
        FrameApplication app = (FrameApplication) RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException when the service is not declared, so this
        // checks the manifest entry.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, PushService.class), 0));
        // An intent with the push action, limited to this package, must resolve to PushService, so
        // the service's intent filter is checked as well.
        Intent bind = new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName());
        assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // Creating the service checks that its onCreate runs without throwing.
        assertNotNull(Robolectric.buildService(PushService.class).create().get());

        // backend is shared by all tests, so the old version code is saved here and put back in
        // the finally block.
        int old = backend.versionCode;
        // One above the installed version makes the backend offer an update.
        backend.versionCode = PhoneUtils.getVersionCode(app) + 1;
        try {
            // a fresh start (xUtils not set up yet) with a newer version on a mobile network:
            // xUtils is ready for the check, which waits for Wi-Fi (code 2002, logged)
            ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
            // Since x.Ext's app field was cleared, onCreate must set it up again, and x.app() must
            // then return this application.
            app.onCreate();
            assertSame(app, x.app());
            // The check runs off the main thread, so the test polls the mylog tag for the line
            // carrying that code.
            waitFor(() -> ShadowLog.getLogsForTag("mylog").stream().anyMatch(l -> l.msg.contains("code=2002")));
            // No installer was started while on the mobile network.
            assertTrue(shadowOf(app).getNextStartedActivity() == null);
            // on Wi-Fi the start-up check downloads the apk and hands it to the installer
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports the active network as connected Wi-Fi so the second onCreate takes the
            // download path.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.onCreate();
            // peek leaves the intent queued, so getNextStartedActivity on the next line still
            // returns it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file at the intent's data path must hold exactly the body the backend serves for
            // this name and version code, so the whole download reached disk.
            assertEquals("stand-in apk " + backend.versionName + " (" + backend.versionCode + ")",
                    new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        } finally {
            backend.versionCode = old;
        }
    }
}
