/*
 * Runs the driver's screens under Robolectric against a backend the test reaches over HTTP,
 * checking both what the screens show and what the server stores. Each test first builds its own
 * trips through the mobile API: dispatchedPair applies for, approves and dispatches two merged
 * trips and moves them to a status, using token and api. The test then drives the screens with
 * click, type, stroke and press, and reads their state back through actions, page and ink. The
 * backend object is static and shared with the server thread, so its trips are changed only while
 * holding its lock. Trips left active by earlier tests are cancelled first, so the tests do not
 * depend on the order they run in.
 */
package com.soldero;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldero.ui.driver.DetailSetoutActivity;
import com.soldero.ui.driver.HomeDriverActivity;
import com.soldero.ui.driver.QuestionActivity;
import com.soldero.ui.driver.ReturnCarActivity;
import com.soldero.ui.driver.SignActivity;
import com.soldero.ui.login.LoginActivity;
import com.soldero.ui.status.PartnerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

import adapter.QuestionAdapter;
import backend.Model.Trip;

/** The driver's jobs: task detail, returning the car, the passenger's signature, the quiz. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverJobsTest extends AppTest {

    /**
     * Permission name that both call tests expect to be requested, and that the refusal toast
     * shows in brackets.
     */
    private static final String CALL = "android.permission.CALL_PHONE";

    @Test
    public void driverTaskMovesThroughItsStatuses() throws Exception {
        // Status 0 leaves both merged trips dispatched; id is the first trip and id + 1 is its
        // partner.
        int id = dispatchedPair(0);
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_username, "driver@example.com");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // Only peeks at the started intent here, so that the next line can consume that same
        // intent and build the home screen from it with its extras.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The controller is kept so that home can be paused and stopped later while the detail
        // screen sits on top of it.
        ActivityController<HomeDriverActivity> homeScreen = Robolectric.buildActivity(HomeDriverActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        HomeDriverActivity home = homeScreen.get();
        // The home list loads asynchronously, so the test waits until it contains this trip before
        // opening the detail.
        waitTicking(() -> home.homeFragment.records.stream().anyMatch(r -> r.getId() == id));
        click(home, R.id.layout_setout_car);
        DetailSetoutActivity d = next(home, DetailSetoutActivity.class);
        waitTicking(() -> d.dataBean != null && settled(d.refreshLayout));
        assertEquals(id, d.dataBean.getId());
        // The flags read confirm, set out, return and merge in that order, so "1001" means only
        // confirm and merge are visible.
        assertEquals("1001", actions(d));   // confirm, and merge for the merged partner
        click(d, R.id.btn_confirm);
        // Confirming hides confirm and shows set out, giving "0101"; the test waits for the
        // refresh to settle before it reads the backend.
        waitTicking(() -> "0101".equals(actions(d)) && settled(d.refreshLayout));
        assertEquals(1, backend.trip(id).status);
        // Confirming one merged trip also confirms its partner, so both end up at status 1.
        assertEquals(1, backend.trip(id + 1).status);
        click(d, R.id.btn_setout);
        // Once set out, only return and merge stay visible ("0011"), and the trip moves to status
        // 2.
        waitTicking(() -> "0011".equals(actions(d)));
        assertEquals(2, backend.trip(id).status);

        // call: confirm, then the permission is asked before anything is dialled
        click(d, R.id.layout_phone);
        // Accepts the confirm dialog; the permission is requested only after this.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        assertEquals(CALL, asked.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action, so it
        // has to be consumed before the call intent can be read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(d).getNextStartedActivity().getAction());
        shadowOf(d.getApplication()).grantPermissions(CALL);
        // 0 is PackageManager.PERMISSION_GRANTED, delivered by hand as if the user had allowed the
        // call.
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the trip's phone as the backend holds it.
        assertEquals("tel:" + backend.trip(id).phone, call.getDataString());

        click(d, R.id.btn_hebing);
        PartnerListActivity partners = next(d, PartnerListActivity.class);
        // The partner list shows only the other merged trip, never the one being viewed.
        waitTicking(() -> partners.records.size() == 1);
        assertEquals(id + 1, partners.records.get(0).getId());

        click(d, R.id.btn_sign);   // its 3002 reload: passengerSignatureIsDrawnSavedAndUploaded
        // Consumes the sign request so that the next forResult reads the return request instead.
        forResult(d, SignActivity.class, id);

        // return, then 3001: the detail closes and the home list reloads once it is back
        click(d, R.id.btn_return);
        // Home is stopped first so that its reload on restart can be observed after the detail
        // closes.
        homeScreen.pause().stop();
        // Result code 3001 from the return screen closes the detail at once.
        shadowOf(d).receiveResult(forResult(d, ReturnCarActivity.class, id), 3001, null);
        assertTrue(d.isFinishing());
        homeScreen.restart().resume();
        // The trip was never actually returned, so the reloaded list still shows it at status 2.
        waitTicking(() -> home.homeFragment.records.stream().anyMatch(r -> r.getId() == id && r.getStatus() == 2));
    }

    @Test
    public void driverReturnsCarWithMileageAndCompressedPhoto() throws Exception {
        // Status 2: confirmed and already out, so the return button can be used straight away.
        int id = dispatchedPair(2);
        int start = backend.trip(id).startOdometer;
        DetailSetoutActivity d = openTask();
        click(d, R.id.btn_return);
        ReturnCarActivity r = next(d, ReturnCarActivity.class);
        click(r, R.id.btn_ok);
        // The first OK has no mileage entered, so it is refused with a toast and nothing is sent.
        assertEquals("请填写里程数", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_mile_num, "" + (start + 37));
        // The label shows the distance driven, reading minus set-out odometer (start + 37 gives
        // 37), and it fills in asynchronously.
        waitTicking(() -> "37".equals(r.mileText.getText().toString()));
        click(r, R.id.btn_ok);
        // Mileage is now present, but no photo has been taken yet, so OK is refused again.
        assertEquals("请拍照", ShadowToast.getTextOfLatestToast());

        // the device: a camera app, the media store it writes into, storage laid out as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted under a temp directory whose path ends in Android/data, so
        // file paths look like a phone's.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(
                RuntimeEnvironment.getTempDirectory().create("sdcard").resolve("Android/data")));
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(r.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a camera activity that answers ACTION_IMAGE_CAPTURE in the default category,
        // so the screen can resolve an app to photograph with.
        shadowOf(r.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Installs Media under the "media" authority, which is the one MediaStore URIs use, so the
        // screen's insert and open calls land in it.
        Robolectric.setupContentProvider(Media.class, "media");

        // Drains every earlier start-for-result record; the loop body is empty on purpose.
        while (shadowOf(r).getNextStartedActivityForResult() != null) {
            // the record of activities started so far is shared: start afresh
        }
        click(r, R.id.layout_camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(r).getLastRequestedPermission();
        // The camera path asks for three permissions at once.
        assertEquals(3, asked.requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(r).getNextStartedActivityForResult().intent.getAction());
        shadowOf(r.getApplication()).grantPermissions(asked.requestedPermissions);
        // All three are granted, each with 0.
        r.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        waitTicking(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult shot = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        byte[] jpeg = jpeg();
        // Writes the photo to the EXTRA_OUTPUT URI, as a camera app would; Media.openFile creates
        // the backing file.
        try (OutputStream out = r.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg);
        }
        // Delivers RESULT_OK for the capture intent, which the shadow matches back to its request.
        shadowOf(r).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        waitTicking(() -> r.imagePath != null);
        assertTrue(r.cameraText.getText().toString().startsWith("IMG_"));
        File photo = new File(r.imagePath);
        // imagePath points to a compressed copy named CMP_…, which must be non-empty and smaller
        // than the noisy original.
        assertTrue(photo.getName(), photo.getName().startsWith("CMP_") && photo.length() > 0 && photo.length() < jpeg.length);

        type(r, R.id.et_remark, "tyres checked");
        click(r, R.id.btn_ok);
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The success dialog reports the 37 km that was entered earlier.
        assertEquals("还车成功，本次行驶37公里", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // 3001 is the result code the detail screen handles as "returned".
        assertEquals(3001, shadowOf(r).getResultCode());
        assertTrue(r.isFinishing());
        Trip t = backend.trip(id);
        assertEquals(3, t.status);
        assertEquals(37, (int) t.mileage);
        assertEquals("tyres checked", t.returnRemark);
        try (InputStream in = new URL(t.returnImages.get(0)).openStream()) {
            // The uploaded image the server links to is byte for byte the compressed file, not the
            // original photo.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void passengerSignatureIsDrawnSavedAndUploaded() throws Exception {
        int id = dispatchedPair(2);
        DetailSetoutActivity d = openTask();
        // Before any signature, the button shows the plain label without the signed suffix.
        assertEquals("乘车人签字", d.signButton.getText().toString());
        // the button shows before the first load is in: with no task loaded yet it opens nothing
        DetailSetoutActivity early = start(DetailSetoutActivity.class, new Intent());
        click(early, R.id.btn_sign);
        // With no task loaded, the sign button starts nothing.
        assertNull(shadowOf(early).getNextStartedActivity());
        click(d, R.id.btn_sign);
        Intent started = forResult(d, SignActivity.class, id);
        SignActivity s = next(d, SignActivity.class);
        // The first stroke must leave ink, and clearing must wipe all of it, dropping to 0 dark
        // pixels.
        stroke(s.signatureView, 10);
        assertTrue(ink(s.signatureView) > 0);
        click(s, R.id.btn_clear);
        assertEquals(0, ink(s.signatureView));
        stroke(s.signatureView, 30);
        click(s, R.id.btn_ok);
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("签字已上传", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        // The saved file name combines the trip id with the screen's signTime.
        File saved = new File(s.getFilesDir(), "images/sign" + id + "-" + s.signTime + ".png");
        // The PNG on disk holds the second stroke, not an empty canvas.
        assertTrue(ink(BitmapFactory.decodeFile(saved.getPath())) > 0);
        Trip t = backend.trip(id);
        try (InputStream in = new URL(t.signImages.get(0)).openStream()) {
            // The server holds exactly the bytes that were saved locally.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3002, shadowOf(s).getResultCode());
        // Passing 3002 back to the detail makes it reload, and the label changes to the signed
        // variant.
        shadowOf(d).receiveResult(started, 3002, null);
        waitTicking(() -> d.signButton.getText().toString().equals("乘车人签字(已签)"));
    }

    @Test
    public void driverAnswersTheQuizPageByPage() throws Exception {
        // Fetched directly from the API, so the page count and titles can be checked against the
        // server's list.
        JsonArray questions = api(token("driver@example.com"), "driver-question-list", "").getAsJsonArray("data");
        HomeDriverActivity home = login("driver@example.com", HomeDriverActivity.class);
        click(home, R.id.my_question);
        QuestionActivity q = next(home, QuestionActivity.class);
        waitTicking(() -> page(q) != null);
        assertEquals(questions.size(), q.viewPager.getAdapter().getItemCount());
        // Confirming with no option chosen is refused on the client with a toast.
        page(q).confirmButton.performClick();
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        // a wrong answer is refused by the server: its message shows and the page stays
        page(q).optionA.performClick();
        page(q).confirmButton.performClick();
        // The refusal arrives asynchronously from the server, and the pager stays on the first
        // page.
        waitTicking(() -> "回答错误，正确答案是B".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, q.viewPager.getCurrentItem());
        // The correct letter for each question in turn; for example, a 'C' picks index 2 of A to
        // D, which is optionC.
        String right = "BCDAC";
        for (int i = 0; i < questions.size(); i++) {
            int n = i;
            // Each right answer moves the pager on, so the test waits until page n is current and
            // laid out.
            waitTicking(() -> q.viewPager.getCurrentItem() == n && page(q) != null);
            QuestionAdapter.QuestionViewHolder p = page(q);
            assertEquals("开始答题(" + (i + 1) + "/" + questions.size() + ")", p.questionTitle.getText().toString());
            assertEquals(questions.get(i).getAsJsonObject().get("choice_title").getAsString(), p.choiceTitle.getText().toString());
            new TextView[]{p.optionA, p.optionB, p.optionC, p.optionD}["ABCD".indexOf(right.charAt(i))].performClick();
            p.confirmButton.performClick();
            // The server stores answers keyed by a 1-based question number.
            assertEquals("" + right.charAt(i), backendAnswer(i + 1));
        }
        // a page recycled for the next question shows that question's own answer, not the last highlight
        QuestionAdapter pager = (QuestionAdapter) q.viewPager.getAdapter();
        RecyclerView pages = (RecyclerView) q.viewPager.getChildAt(0);
        // Builds an extra holder outside the pager so that recycling can be simulated directly.
        QuestionAdapter.QuestionViewHolder recycled = pager.createViewHolder(pages, 0);
        pager.bindViewHolder(recycled, 0);
        // Clicking B on question 1 highlights B in this holder.
        recycled.optionB.performClick();
        pages.getRecycledViewPool().putRecycledView(recycled);
        // Rebinding the same holder to question 2, whose stored answer is C, must reset B and mark
        // C.
        pager.bindViewHolder(recycled, 1);
        // B must carry the same background as an unchosen option, and C (next line) the one for
        // question 2's stored answer.
        assertEquals(0xFFEEEEEE, ((ColorDrawable) recycled.optionB.getBackground()).getColor());
        assertEquals(0xFF6A80C5, ((ColorDrawable) recycled.optionC.getBackground()).getColor());
        // After the last answer, a completion dialog appears.
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing());
        assertEquals("本轮答题已完成", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting that dialog closes the quiz.
        assertTrue(q.isFinishing());
    }

    @Test
    public void refusedCallWrongMileageAndNoTask() throws Exception {
        int id = dispatchedPair(2);
        int start = backend.trip(id).startOdometer;
        DetailSetoutActivity d = openTask();
        click(d, R.id.layout_phone);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED; the screen shows a toast naming the refused
        // permission.
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("[" + CALL + "]权限拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(d).getNextStartedActivity().getAction());
        // Once the request record has been consumed, no call intent follows a refusal.
        assertNull(shadowOf(d).getNextStartedActivity());
        // the first request was answered by hand, so Android answers the next one at once with
        // empty arrays, as it does a cancelled one: a refusal of what was asked, and no call
        ShadowToast.reset();
        click(d, R.id.layout_phone);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[" + CALL + "]权限拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        // a reading below the set-out one is refused by cal-mileage: the label empties, as for no entry
        click(d, R.id.btn_return);
        ReturnCarActivity r = next(d, ReturnCarActivity.class);
        type(r, R.id.et_mile_num, "" + (start + 5));
        // Readings above the set-out odometer show their difference; start + 5 shows 5.
        waitTicking(() -> "5".equals(r.mileText.getText().toString()));
        type(r, R.id.et_mile_num, "" + (start - 1));
        // A reading below the set-out odometer empties the label once the server has answered.
        waitTicking(() -> r.mileText.getText().length() == 0);
        type(r, R.id.et_mile_num, "" + (start + 5));
        waitTicking(() -> "5".equals(r.mileText.getText().toString()));
        type(r, R.id.et_mile_num, " ");
        // A blank entry empties the label without waiting, so no server reply is involved.
        assertEquals("", r.mileText.getText().toString());

        // no task left: the reload says so, shows no action, and the dialog closes the screen
        synchronized (backend) {
            // Status 4 is what dispatchedPair also uses to cancel, so neither trip is active any
            // more.
            backend.trip(id).status = backend.trip(id + 1).status = 4;
        }
        // The 3002 result makes the detail reload and find no task.
        shadowOf(d).receiveResult(forResult(d, ReturnCarActivity.class, id), 3002, null);
        waitTicking(() -> "0000".equals(actions(d)) && latestAlert().isShowing());
        assertEquals("暂无出车任务", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        // The negative button of the "no task" dialog also finishes the detail.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.isFinishing());
    }

    /** The letter the server has for the driver's answer to a question, once it arrives. */
    private static String backendAnswer(int question) {
        // The answer reaches the server asynchronously, so this waits until the map holds the key.
        waitTicking(() -> backend.user("driver@example.com").answers.containsKey(question));
        return backend.user("driver@example.com").answers.get(question);
    }

    /** The view holder of the quiz page shown now, once laid out. */
    private static QuestionAdapter.QuestionViewHolder page(QuestionActivity q) {
        // ViewPager2 keeps its pages in a RecyclerView, which is its first child.
        RecyclerView pages = (RecyclerView) q.viewPager.getChildAt(0);
        // Returns null before the adapter is set, and also (through
        // findViewHolderForAdapterPosition) while the current page is not laid out yet.
        return q.viewPager.getAdapter() == null ? null
                : (QuestionAdapter.QuestionViewHolder) pages.findViewHolderForAdapterPosition(q.viewPager.getCurrentItem());
    }

    /** One finger stroke across the view, starting at (x, x). */
    private static void stroke(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Four points, so x = 10 gives (10,10), (50,30), (90,70), (130,40).
        float[][] points = {{x, x}, {x + 40, x + 20}, {x + 80, x + 60}, {x + 120, x + 30}};
        for (int i = 0; i < points.length; i++) {
            // The first event is DOWN, the last is UP, and those in between are MOVE, spaced 10 ms
            // apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
            // Each event must be consumed, or the view would stop receiving the rest of the
            // stroke.
            assertTrue(v.dispatchTouchEvent(e));
            e.recycle();
        }
    }

    /** Count of the view's pixels that are not white, as drawn now. */
    private static int ink(View v) {
        // The view must already be laid out, since a bitmap with zero width or height cannot be
        // created.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return ink(b);
    }

    private static int ink(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only the red channel is tested: black (red 0) counts as ink, white (red 255)
                // does not.
                n += Color.red(b.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    /** Logs the driver in and opens the task detail from the home tab, loaded. */
    private static DetailSetoutActivity openTask() {
        HomeDriverActivity home = login("driver@example.com", HomeDriverActivity.class);
        // Waits for any record at all, since dispatchedPair has cancelled every other active trip.
        waitTicking(() -> !home.homeFragment.records.isEmpty());
        click(home, R.id.layout_setout_car);
        DetailSetoutActivity d = next(home, DetailSetoutActivity.class);
        waitTicking(() -> d.dataBean != null && settled(d.refreshLayout));
        return d;
    }

    /** A photo as a camera writes it: a noisy 800x600 JPEG of a few hundred KB. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same image on every run; random pixels compress badly, which
        // keeps the file large.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The device's media store as far as the camera path uses it: each inserted row is a file. */
    public static class Media extends ContentProvider {
        /**
         * Row n is at index n - 1, because insert returns ids starting at 1.
         */
        private final List<File> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each row's file is named after the _display_name the caller sets, placed in the
            // app's external DCIM directory.
            rows.add(new File(getContext().getExternalFilesDir("DCIM"), values.getAsString("_display_name") + ".jpg"));
            // The new id is the list size, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "bucket_id"});
            // Only a URI ending in a numeric id returns a row; any other URI returns an empty
            // cursor.
            if (uri.getLastPathSegment().matches("\\d+")) {
                long row = ContentUris.parseId(uri);
                c.addRow(new Object[]{row, rows.get((int) row - 1).getPath(), 0});
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE makes the file the first time it is opened; an unknown id throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(rows.get((int) ContentUris.parseId(uri) - 1),
                    ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void press(int button) {
        // Clicks a button on the newest alert dialog.
        latestAlert().getButton(button).performClick();
        // Runs the main looper so that work the click posted has finished before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Visibility of confirm, set out, return and merge, as "1"/"0". */
    private static String actions(DetailSetoutActivity d) {
        StringBuilder s = new StringBuilder();
        for (View v : new View[]{d.confirmButton, d.setOutButton, d.returnLayout, d.mergeButton}) {
            s.append(v.getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }

    /** The intent the activity started for request code 3000, checked for its screen and trip id. */
    private static Intent forResult(DetailSetoutActivity d, Class<?> cls, int id) {
        // Consumes the record, so each call reads the next start-for-result in order.
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(3000, started.requestCode);
        // A missing pre_data extra reads as 0, which then fails against a real trip id.
        assertEquals(id, started.intent.getIntExtra("pre_data", 0));
        return started.intent;
    }

    /**
     * Two trips applied for by normal@, approved, and dispatched merged to driver@ with car 1, then
     * moved by the driver to status (0 dispatched, 1 confirmed, 2 out). The driver's and the car's
     * trips left active by other tests are cancelled first, so driver-task finds this one.
     */
    private static int dispatchedPair(int status) throws Exception {
        int driver = backend.user("driver@example.com").id;
        int id;
        synchronized (backend) {
            for (Trip t : backend.trips()) {
                // Cancels every trip still at status 0–2 that belongs to this driver or to car 1.
                if ((t.driverId == driver || t.carId == 1) && t.status <= 2) {
                    t.status = 4;
                }
            }
            // Relies on the backend giving the two new trips the next two ids after the highest
            // existing one.
            id = backend.trips().stream().mapToInt(t -> t.id).max().getAsInt() + 1;
        }
        String normal = token("normal@example.com"), admin = token("admin@example.com"), ids = id + "," + (id + 1);
        for (int i = 0; i < 2; i++) {
            // Two identical applications are made, and they become the pair that is merged below.
            api(normal, "apply-schedule", "project=1&car_user=Li&car_user_count=1&task_type=1&report_location=HQ"
                    + "&dest_location=Port&begin_time=2030-01-01T08:00&pre_end_time=2030-01-01T12:00&apply_reason_id=1&leader_id=2");
        }
        api(admin, "approval", "action=agree&ids=" + ids);
        // Both trips go onto car 1 with this driver, which is what merges them.
        api(admin, "pre-dispatch", "ids=" + ids + "&car_id=1&driver_id=" + driver);
        api(admin, "dispatch-car", "ids=" + ids);
        String[] steps = {"confirm-task", "begin-task"};
        // The number of steps equals the target status: 0 runs none, and 2 runs confirm-task and
        // then begin-task.
        for (int i = 0; i < status; i++) {
            api(token("driver@example.com"), steps[i], "id=" + id);
        }
        // Checks the partner, showing the step also reached the merged trip.
        assertEquals(status, backend.trip(id + 1).status);
        return id;
    }

    private static String token(String email) throws Exception {
        // All test accounts share one password; the token from the reply is sent as a header by
        // api.
        return api(null, "login", "email=" + email + "&password=123456&machine=test")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** One GET to the backend as a client sends it; the reply must be code 0. */
    private static JsonObject api(String token, String name, String query) throws Exception {
        // The query is appended as given, so callers must encode any values themselves.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/mobile/" + name + "?" + query).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        // getInputStream throws on an HTTP error status, which fails the test before the JSON is
        // read.
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
            // The whole reply is the failure message, so a non-zero code shows the server's
            // explanation.
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply;
        }
    }
}
