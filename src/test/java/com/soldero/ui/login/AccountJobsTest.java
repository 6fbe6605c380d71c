/*
 * Drives the update check, the settings screen, the My tab and the rankings tab through
 * Robolectric. The inherited backend fields decide what the server answers, and each test asserts
 * on toasts, dialogs, started intents, stored preferences and backend records. backend is static
 * and is read by the static helpers, so a version raised in one test would still be there in the
 * next. Tests raise versionCode to make an update appear, and the After hook always lowers it
 * again. The helpers at the end check the installer intent, collect update-error log lines, lay
 * out a list to read its first row, and press a dialog button.
 */
package com.soldero.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldero.AppTest;
import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.ui.MyFragment;
import com.soldero.ui.NiceListFragment;
import com.soldero.ui.SettingActivity;
import com.soldero.ui.normal.HomeNormalActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.common.PrefsUtils;
import apk.ApkInstaller;

/** Update check, settings, the My tab, the rankings tab. */
public class AccountJobsTest extends AppTest {

    /**
     * Runs after every test, even one that fails halfway, so a raised version never leaks into the
     * next test.
     */
    @After
    public void noUpdate() {
        backend.versionCode = 1;
        backend.versionName = "1.0.0";
    }

    @Test
    public void updateCheckOnLoginScreenAndMyTab() throws Exception {
        // The same check runs from two entry points: the login screen's update link, and then the
        // My tab after a normal user logs in.
        LoginActivity login = start(LoginActivity.class, new Intent());
        checkUpdate(login, () -> click(login, R.id.tv_update));
        HomeNormalActivity home = login("normal@example.com", HomeNormalActivity.class);
        View my = home.myFragment.getView();
        checkUpdate(home, () -> my.findViewById(R.id.layout_update).performClick());
    }

    @Test
    public void startUpCheckReportsOnlyRealErrors() throws Exception {
        FrameApplication app = (FrameApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile-type network. Under it, a start-up check that finds a newer version
        // ends in a logged error instead of a download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With version 1 nothing is newer, so the start-up check must log no error, and a manual
        // click still gives the no-update toast.
        app.checkUpdate();
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_update);
        waitForToast("已是最新版本");
        assertEquals(0, updateErrors().size());

        backend.versionCode = 3;
        app.checkUpdate();
        // The count is polled because the check's result arrives later. Exactly one error line is
        // expected, and it must contain 2002.
        waitFor(() -> updateErrors().size() == 1);
        assertTrue(updateErrors().get(0), updateErrors().get(0).contains("2002"));

        // Switching the same shadow to Wi-Fi makes the next check download version 3 and hand it
        // to the installer instead of logging.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.checkUpdate();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(app).getNextStartedActivity(), "(3)");
    }

    @Test
    public void settingsPushSwitchPrivacyAndDeleteAccount() {
        // The nanoTime suffix gives every run a new address, so registering never hits the
        // duplicate-email refusal.
        String email = "del" + System.nanoTime() + "@example.com";
        LoginJobsTest.register(email, "abcdef");
        // anyMachine lets the login skip the SMS machine check; registerThenLogIn shows that a new
        // user is otherwise sent to SmsActivity.
        backend.user(email).anyMachine = true;
        HomeNormalActivity home = LoginJobsTest.logIn(email, "abcdef", HomeNormalActivity.class);
        home.myFragment.getView().findViewById(R.id.layout_setting).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        assertTrue(setting.pushSwitch.isChecked());
        // Switching push off asks for confirmation first. Cancelling must leave the switch on and
        // the flag false.
        setting.pushSwitch.performClick();
        button(DialogInterface.BUTTON_NEGATIVE, "取消");
        assertTrue(setting.pushSwitch.isChecked());
        assertFalse(PrefsUtils.getBoolean(setting, "isColsePush"));
        // On the second try the flag stays false while the dialog is open and becomes true only on
        // the positive button.
        setting.pushSwitch.performClick();
        assertFalse(PrefsUtils.getBoolean(setting, "isColsePush"));
        button(DialogInterface.BUTTON_POSITIVE, "确定");
        assertTrue(PrefsUtils.getBoolean(setting, "isColsePush"));

        // A fresh SettingActivity reads the stored flag, so its switch starts off. Turning it back
        // on clears the flag at once, with no dialog.
        setting = start(SettingActivity.class, new Intent());
        assertFalse(setting.pushSwitch.isChecked());
        setting.pushSwitch.performClick();
        assertFalse(PrefsUtils.getBoolean(setting, "isColsePush"));

        click(setting, R.id.layout_privacy);
        Intent privacy = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://portal.example:8089/privacy-policy", privacy.getDataString());

        // Confirming deletion removes the backend user, finishes both home and settings, clears
        // the stored token and opens login.
        click(setting, R.id.layout_delete);
        button(DialogInterface.BUTTON_POSITIVE, "确定");
        next(setting, LoginActivity.class);
        assertNull(backend.user(email));
        assertTrue(home.isFinishing() && setting.isFinishing());
        assertEquals("", PrefsUtils.getString(setting, "user_token", ""));
        // Only the password is typed; the username comes from what the login screen refills. The
        // login must be refused because the account is gone.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_password, "abcdef");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
    }

    @Test
    public void myTabShowsUserSignsInOnceAndLogsOut() {
        String email = "my" + System.nanoTime() + "@example.com";
        LoginJobsTest.register(email, "abcdef");
        backend.user(email).anyMachine = true;
        // A known starting credit makes the sign-in step checkable: 5 becomes 6.
        backend.user(email).credit = 5;
        HomeNormalActivity home = LoginJobsTest.logIn(email, "abcdef", HomeNormalActivity.class);
        MyFragment my = home.myFragment;
        // Polls until the profile load has filled the name.
        waitTicking(() -> my.nameView.getText().length() > 0);
        assertEquals("新用户", my.nameView.getText().toString());
        assertTrue(my.companyView.getText().toString().startsWith("示例能源有限公司"));
        assertEquals("5", my.creditView.getText().toString());

        // The first sign-in raises the credit by one on screen and in the backend. A second tap
        // the same day only gets the already-signed toast and leaves both at 6.
        my.signImage.performClick();
        waitFor(() -> my.creditView.getText().toString().equals("6"));
        assertEquals(6, backend.user(email).credit);
        my.signImage.performClick();
        waitForToast("今天已经签到过了");
        assertEquals("6", my.creditView.getText().toString());
        assertEquals(6, backend.user(email).credit);

        // Logout finishes home and opens login. The email is refilled, the password is empty and
        // the token is cleared.
        my.getView().findViewById(R.id.iv_logout).performClick();
        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        assertEquals(email, login.usernameEdit.getText().toString());
        assertEquals("", login.passwordEdit.getText().toString());
        assertEquals("", PrefsUtils.getString(login, "user_token", ""));
    }

    @Test
    public void rankingsTabFillsItsFourLists() {
        HomeNormalActivity home = login("normal@example.com", HomeNormalActivity.class);
        // Switches to the rankings tab; idling runs the fragment transaction so the fragment is
        // visible.
        home.findViewById(R.id.rbtn2_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NiceListFragment nice = home.niceListFragment;
        assertTrue(nice.isVisible());
        // The expected names are every Driver in the normal user's company. Each of the four lists
        // is compared as a set, so order and repeats don't matter.
        Set<String> drivers = backend.users().stream()
                .filter(u -> u.role.equals("Driver") && u.companyId == backend.user("normal@example.com").companyId)
                .map(u -> u.name).collect(Collectors.toSet());
        waitTicking(() -> nice.mileList.size() > 0 && nice.carList.size() > 0 && nice.goodsList.size() > 0
                && nice.choiceList.size() > 0);
        assertEquals(drivers, nice.mileList.stream().map(b -> b.getDriver()).collect(Collectors.toSet()));
        assertEquals(drivers, nice.carList.stream().map(b -> b.getDriver()).collect(Collectors.toSet()));
        assertEquals(drivers, nice.goodsList.stream().map(b -> b.getName()).collect(Collectors.toSet()));
        assertEquals(drivers, nice.choiceList.stream().map(b -> b.getName()).collect(Collectors.toSet()));
        // Each list's first laid-out row must show the name and value of its first data item.
        assertRow(nice.mileRecycler, nice.mileList.get(0).getDriver(), nice.mileList.get(0).getTotalMileage());
        assertRow(nice.carRecycler, nice.carList.get(0).getDriver(), nice.carList.get(0).getCount());
        assertRow(nice.goodsRecycler, nice.goodsList.get(0).getName(), nice.goodsList.get(0).getValue());
        assertRow(nice.choiceRecycler, nice.choiceList.get(0).getName(), nice.choiceList.get(0).getCredit());

        // a board longer than the screen: a row of the top three, recycled for the fourth, loses medal and colour
        nice.mileList.addAll(List.copyOf(nice.mileList));
        // Doubling the list makes position 3 exist even when fewer than four drivers are ranked.
        // Binding one holder at 0, pooling it and rebinding it at 3 reproduces a reused top-three
        // row.
        RecyclerView.Adapter<BaseViewHolder> board = nice.mileAdapter;
        BaseViewHolder row = board.createViewHolder(nice.mileRecycler, board.getItemViewType(0));
        board.bindViewHolder(row, 0);
        nice.mileRecycler.getRecycledViewPool().putRecycledView(row);
        board.bindViewHolder(row, 3);
        // Row 3 must have no medal drawable and the plain 0xFF333333 colour, so the adapter must
        // reset what it set for a top row.
        assertNull(row.<ImageView>getView(R.id.iv_medal).getDrawable());
        assertEquals(0xFF333333, row.<TextView>getView(R.id.tv_value).getCurrentTextColor());
    }

    /** Not newer: a toast; newer: the dialog offers the download, which goes to the installer. */
    private static void checkUpdate(Activity host, Runnable clickUpdate) throws Exception {
        // Starts from version 1 and clears earlier toasts, so the wait below can only match this
        // click's toast.
        backend.versionCode = 1;
        ShadowToast.reset();
        clickUpdate.run();
        waitForToast("已是最新版本");
        // Version 2 named 2.0 makes the dialog text read with 2.0 in it.
        backend.versionCode = 2;
        backend.versionName = "2.0";
        clickUpdate.run();
        // Polls until the newest dialog is a showing AlertDialog before its message is read.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing());
        assertEquals("有新版本2.0更新", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        button(DialogInterface.BUTTON_POSITIVE, "直接下载apk");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(host).getNextStartedActivity(), "(2)");
        // Leaves no update pending for whatever runs next.
        backend.versionCode = 1;
    }

    /**
     * Reads the file that the intent's data URI points to as UTF-8 text. It must start with the
     * fixed prefix and end with the version marker, e.g. "(2)". The text is the failure message.
     */
    private static void assertInstalls(Intent intent, String version) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ApkInstaller.APK_MIME_TYPE, intent.getType());
        String apk = new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath()), "UTF-8");
        assertTrue(apk, apk.startsWith("stand-in apk") && apk.endsWith(version));
    }

    /**
     * Keeps only the messages under the mylog tag that begin with the update-error prefix; other
     * log lines don't count.
     */
    private static List<String> updateErrors() {
        return ShadowLog.getLogsForTag("mylog").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("下载更新出错")).collect(Collectors.toList());
    }

    /**
     * Measures and lays out the list at 1080 by 1920 by hand, because without a layout
     * findViewHolderForAdapterPosition(0) returns null. The last check fails if the adapter shows
     * more or fewer rows than its data.
     */
    private static void assertRow(RecyclerView recycler, String name, String value) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
        assertEquals(((BaseQuickAdapter<?, ?>) recycler.getAdapter()).getData().size(), recycler.getAdapter().getItemCount());
    }

    /**
     * Checks the label first, so pressing the wrong button fails the test, then idles the main
     * looper so the click's posted work has run.
     */
    private static void button(int which, String text) {
        AlertDialog dialog = latestAlert();
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
