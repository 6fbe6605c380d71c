/*
 * End-to-end tests of the dispatcher's screens. Each test sets up trips directly through the stub
 * backend's HTTP API (api, token, waitingTrip, runningTrip) and logs in as admin. It then drives
 * list, form and map screens with clicks and typed text, and checks both what the screens show and
 * what the backend stored. finishTo delivers child screens' results to their parents, and ok()
 * confirms the alerts that follow server replies. Counts are always read from the backend rather
 * than assumed, because trips made by earlier tests may already be there. The last test fills the
 * dispatch manager's list with hand-built rows so it checks only the adapter's header and grouping
 * rules.
 */
package com.soldero;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import backend.Model;
import backend.Model.Car;
import backend.Model.Point;
import backend.Model.Trip;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.soldero.beans.PreCarListBean;
import com.soldero.ui.RefuseActivity;
import com.soldero.ui.admin.CarListActivity;
import com.soldero.ui.admin.CarPathActivity;
import com.soldero.ui.admin.CarStatusListActivity;
import com.soldero.ui.admin.CarStatusListSearchActivity;
import com.soldero.ui.admin.MapActivity;
import com.soldero.ui.admin.MsgAdminListActivity;
import com.soldero.ui.status.DetailActivity;
import com.soldero.ui.admin.DispatchActivity;
import com.soldero.ui.admin.DispatchManagerActivity;
import com.soldero.ui.admin.DriverListActivity;
import com.soldero.ui.admin.HomeAdminActivity;

/** The dispatcher's jobs, run as admin@ against the stub backend. */
public class DispatchJobsTest extends AppTest {

    // ---- helpers ----
    private static JsonObject api(String token, String name, String... kv) throws Exception {
        // The query is built from alternating key and value arguments: ("a", "1", "b", "x y")
        // gives ?a=1&b=x+y, with values URL-encoded and keys used as written; an odd count fails
        // on kv[i + 1].
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The stub's /mobile/ endpoint is called directly, not through the app; the token header
        // is sent only when a token is given, so the login call goes without one.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/mobile/" + name + q).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        try (InputStream in = c.getInputStream()) {
            // The whole reply is read as UTF-8 and must be a JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    private static String token(String email) throws Exception {
        // Logs in with the common password and returns data.token for later calls' token header.
        return api(null, "login", "email", email, "password", "123456").getAsJsonObject("data").get("token").getAsString();
    }

    /** A trip normal@ applied for and admin@ approved: waiting for dispatch. */
    private static Trip waitingTrip(String dest) throws Exception {
        // admin@'s user id is named as the leader, so admin@'s approval below is the one the trip
        // waits for.
        String admin = "" + backend.user("admin@example.com").id;
        // Applies as normal@ with fixed times and reasons; code 0 means the server accepted it.
        assertEquals(0, api(token("normal@example.com"), "apply-schedule", "project", "1", "car_user", "张三",
                "car_user_count", "2", "task_type", "1", "report_location", "公司总部", "dest_location", dest,
                "begin_time", "2027-03-01 09:00", "pre_end_time", "2027-03-01 17:00", "apply_reason_id", "1",
                "leader_id", admin).get("code").getAsInt());
        // reduce keeps the last match, so the newest trip with this destination is taken when the
        // name was used before.
        Trip t = backend.trips().stream().filter(x -> dest.equals(x.destLocation)).reduce((x, y) -> y).get();
        assertEquals(0, api(token("admin@example.com"), "approval", "ids", "" + t.id, "action", "agree").get("code").getAsInt());
        return t;
    }

    /** A trip on its way (one of the server's, or one dispatched with a free car to its driver, who sets out). */
    private static Trip runningTrip() throws Exception {
        // Reuses a company-1 trip already on its way (status 2) if there is one; otherwise it runs
        // the whole chain of pre-dispatch, dispatch, driver confirm and driver begin.
        List<Integer> running = ids(x -> x.status == 2);
        if (!running.isEmpty()) return backend.trip(running.get(0));
        Trip t = waitingTrip("on a task");
        // Takes the first free car (status 1); its default driver is the one who confirms and
        // begins.
        Car car = backend.cars().stream().filter(c -> c.status == 1).findFirst().get();
        String admin = token("admin@example.com");
        api(admin, "pre-dispatch", "ids", "" + t.id, "car_id", "" + car.id, "driver_id", "" + car.defaultDriverId);
        api(admin, "dispatch-car", "ids", "" + t.id);
        String driver = token(backend.users().stream().filter(u -> u.id == car.defaultDriverId).findFirst().get().email);
        api(driver, "confirm-task", "id", "" + t.id);
        assertEquals(0, api(driver, "begin-task", "id", "" + t.id).get("code").getAsInt());
        // The trip is read back after begin-task so the caller gets its updated fields.
        return backend.trip(t.id);
    }

    private static Car car(int id) {
        return backend.cars().stream().filter(c -> c.id == id).findFirst().get();
    }

    /** The BD09LL point the map should show for a GPS point the server sends (6 decimals). */
    private static LatLng bd(double lat, double lon) {
        // Rounding to 6 decimals before converting matches the precision the server sends, so the
        // converted points agree within the 1e-6 tolerance of assertNear.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(Math.round(lat * 1e6) / 1e6, Math.round(lon * 1e6) / 1e6)).convert();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private static View rowView(RecyclerView rv, int pos, int id) {
        // A RecyclerView binds holders only for rows it has laid out, so it is laid out 100000 px
        // tall before the holder is looked up; a row still outside would give a null holder here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        // An id of 0 means the row's whole item view.
        return id == 0 ? item : item.findViewById(id);
    }

    private static void clickRow(Activity a, int pos, int id) {
        // performClick must return true, that is, the view has a click listener.
        assertTrue(rowView(a.findViewById(R.id.recycler_view), pos, id).performClick());
    }

    private static int pos(DispatchManagerActivity m, Trip t) {
        // Returns the trip's row index in the manager's loaded list, or -1 when it is not listed.
        for (int i = 0; i < m.dataList.size(); i++) if (m.dataList.get(i).getId() == t.id) return i;
        return -1;
    }

    /** Hands the finished child's result to its parent, as Android does. */
    private static void finishTo(Activity child, Activity parent) {
        // The child must already have called finish(); its result code and data then reach the
        // parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Presses the positive button of the alert once it shows. */
    private static void ok() {
        // Dialogs here appear after a server reply, so this waits with the clock ticking for a
        // showing AlertDialog whose positive button is visible.
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing()
                && latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dispatchManagerPreDispatchesRejectsUndoesAndDispatches() throws Exception {
        // Three waiting trips: A and B will be merged into one pre-dispatch, while C is rejected
        // and then restored.
        Trip a = waitingTrip("group-A"), b = waitingTrip("group-B"), c = waitingTrip("group-C");
        HomeAdminActivity home = login("admin@example.com", HomeAdminActivity.class);
        home.homeFragment.getView().findViewById(R.id.layout_paiche_manager).performClick();
        DispatchManagerActivity m = next(home, DispatchManagerActivity.class);
        // Waits until C, the newest, is listed and the refresh has closed, since later refreshes
        // are ignored while it closes.
        waitTicking(() -> pos(m, c) >= 0 && settled(m.refreshLayout));

        clickRow(m, 0, R.id.iv_header_checkbox);   // the pending group's header checks all its rows
        // Only pending rows (status 0) are checked by the header; all others stay unchecked.
        for (PreCarListBean.DataBean row : m.dataList) assertEquals(row.getStatus() == 0, row.getCheck());
        // With several rows checked, the button shows its merged label.
        assertEquals("合并预派车", text(m, R.id.tv_yupaiche));
        for (PreCarListBean.DataBean row : m.dataList) {   // keep A and B checked
            if (row.getCheck() && row.getId() != a.id && row.getId() != b.id) clickRow(m, m.dataList.indexOf(row), R.id.layout_checkbox);
        }
        click(m, R.id.tv_yupaiche);
        DispatchActivity form = next(m, DispatchActivity.class);
        // The form gets the checked ids comma-joined in list order, here A then B.
        assertEquals(a.id + "," + b.id, form.getIntent().getStringExtra(DispatchActivity.EXTRA_PRE_DATA));
        click(form, R.id.layout_choose_num);
        CarListActivity cars = next(form, CarListActivity.class);
        // Picks the first car; the form then looks up its default driver, which driverId turning
        // non-zero signals.
        clickRow(cars, 0, 0);
        finishTo(cars, form);
        waitTicking(() -> form.driverId != 0);
        click(form, R.id.btn_ok);
        ok();
        finishTo(form, m);
        // Back in the manager A shows as pre-dispatched (status 1), and B, merged with it, has
        // stage 1 on the server.
        waitTicking(() -> pos(m, a) >= 0 && m.dataList.get(pos(m, a)).getStatus() == 1 && settled(m.refreshLayout));
        assertEquals(1, backend.trip(b.id).stage);

        clickRow(m, pos(m, c), R.id.layout_checkbox);   // reject C through RefuseActivity
        click(m, R.id.tv_pre_refuse);
        RefuseActivity refuse = next(m, RefuseActivity.class);
        // Opened from the manager with no single schedule, RefuseActivity holds -1 as its
        // scheduleId.
        assertEquals(-1, refuse.scheduleId);
        refuse.reasonEdit.setText("车辆不足");
        click(refuse, R.id.btn_ok);
        ok();
        finishTo(refuse, m);
        // C shows as rejected (status 2), and the typed reason is stored on the server.
        waitTicking(() -> m.dataList.get(pos(m, c)).getStatus() == 2 && settled(m.refreshLayout));
        assertEquals("车辆不足", backend.trip(c.id).rejectReason);

        clickRow(m, pos(m, c), R.id.iv_header_checkbox);   // undo C: back to pending
        // Undo asks for confirmation first.
        ok();
        waitTicking(() -> m.dataList.get(pos(m, c)).getStatus() == 0 && settled(m.refreshLayout));
        // The server has C back at stage 0.
        assertEquals(0, backend.trip(c.id).stage);

        click(m, R.id.tv_ok);   // final dispatch of the handled rows
        ok();
        // A and B end at status 0, while C, pending again, stays at 11, the status the reminders
        // test counts under tv_approve.
        waitTicking(() -> backend.trip(a.id).status == 0);
        assertEquals(0, backend.trip(b.id).status);
        assertEquals(11, backend.trip(c.id).status);
        // Merged into one pre-dispatch, A and B share one non-zero driver.
        assertTrue(backend.trip(a.id).driverId == backend.trip(b.id).driverId && backend.trip(a.id).driverId != 0);
        ok();   // the result, then the reloaded list without them
        // The dispatched A leaves the reloaded list, while C stays.
        waitTicking(() -> pos(m, a) < 0 && pos(m, c) >= 0);
    }

    @Test
    public void preDispatchFormPicksPurposeCarDriverAndSendsRemark() throws Exception {
        Trip t = waitingTrip("pre-dispatch");
        login("admin@example.com", HomeAdminActivity.class);
        DispatchActivity form = start(DispatchActivity.class, new Intent().putExtra(DispatchActivity.EXTRA_PRE_DATA, "" + t.id));
        click(form, R.id.layout_choose_driver);
        // The driver picker refuses to open before a car is chosen.
        assertEquals("请先选择车牌号", ShadowToast.getTextOfLatestToast());
        click(form, R.id.btn_ok);
        // Submitting without car and driver is refused with a toast of its own.
        assertEquals("请先选择车牌号和司机", ShadowToast.getTextOfLatestToast());
        click(form, R.id.layout_purpose);
        // Picks item 1 of the purpose list.
        latestAlert().getListView().performItemClick(null, 1, 1);   // 公务用车
        assertEquals("公务用车", text(form, R.id.tv_purpose));

        click(form, R.id.layout_choose_num);
        CarListActivity cars = next(form, CarListActivity.class);
        // The car picker offers exactly these two plates, in this order.
        assertEquals(List.of("京B·34567", "京B·45678"), cars.filteredList.stream().map(c -> c.getPlateNumber()).collect(Collectors.toList()));
        cars.searchEditText.setText("b·3");   // case-insensitive substring of the plate
        assertEquals(1, cars.adapter.getData().size());
        cars.searchEditText.setText("");
        // Clearing the search restores both cars.
        assertEquals(2, cars.adapter.getData().size());
        // Narrows to one car so that row 0 is that car.
        cars.searchEditText.setText("345");
        clickRow(cars, 0, 0);
        finishTo(cars, form);
        // The driver lookup is asynchronous; driverId turns non-zero once it answers.
        waitTicking(() -> form.driverId != 0);
        assertEquals("京B·34567", text(form, R.id.tv_choose_carnum));
        assertEquals("赵师傅", text(form, R.id.tv_choose_driver));   // the car's default driver

        // the next car's driver lookup is refused: the last car's driver does not stay with it
        Car gone = backend.cars().stream().filter(c -> c.plate.equals("京B·45678")).findFirst().get();
        int company = gone.companyId;
        click(form, R.id.layout_choose_num);
        CarListActivity other = next(form, CarListActivity.class);
        other.searchEditText.setText("678");
        // Moving the car out of the company for this one lookup makes the server answer that the
        // car does not exist; the change and its restore are made while holding the backend's
        // lock.
        synchronized (backend) {
            gone.companyId = -1;   // the car has just left the company
        }
        clickRow(other, 0, 0);
        finishTo(other, form);
        // Waits for the lookup's refusal toast before restoring the company, so later picks
        // succeed.
        waitForToast("车辆不存在");
        synchronized (backend) {
            gone.companyId = company;
        }
        // The refused lookup leaves no driver: id 0 and an empty label instead of the previous
        // car's driver.
        assertEquals(0, form.driverId);
        assertEquals("", text(form, R.id.tv_choose_driver));
        click(form, R.id.layout_choose_num);
        cars = next(form, CarListActivity.class);
        cars.searchEditText.setText("345");
        clickRow(cars, 0, 0);
        finishTo(cars, form);
        waitTicking(() -> form.driverId != 0);

        click(form, R.id.layout_choose_driver);
        DriverListActivity drivers = next(form, DriverListActivity.class);
        // Two drivers are listed before any filter is applied.
        assertEquals(2, drivers.adapter.getData().size());
        // Filtering by one character of the name leaves only the matching driver.
        drivers.searchEditText.setText("王");
        assertEquals("王师傅", drivers.filteredDrivers.get(0).getName());
        assertEquals(1, drivers.adapter.getData().size());
        clickRow(drivers, 0, 0);
        finishTo(drivers, form);
        // A driver picked by hand replaces the car's default driver on the form.
        assertEquals("王师傅", text(form, R.id.tv_choose_driver));

        type(form, R.id.et_remark, "带上工具箱");
        click(form, R.id.btn_ok);
        ok();
        assertEquals(1001, shadowOf(form).getResultCode());
        Trip after = backend.trip(t.id);
        assertEquals("京B·34567", car(after.carId).plate);
        // The stored driver is driver@, so the hand-picked driver reached the server.
        assertEquals(backend.user("driver@example.com").id, after.driverId);
        assertEquals("带上工具箱", after.dispatchRemark);
    }

    @Test
    public void carStatusListsShowTheServersCarsAndOpenByType() throws Exception {
        // Ensures at least one car is on a task and keeps its plate for the lists below.
        Trip run = runningTrip();
        String plate = car(run.carId).plate;
        HomeAdminActivity home = login("admin@example.com", HomeAdminActivity.class);
        View header = home.homeFragment.getView();

        // layout_car_status opens the list of all cars.
        header.findViewById(R.id.layout_car_status).performClick();
        CarStatusListActivity all = next(home, CarStatusListActivity.class);
        waitTicking(() -> !all.dataList.isEmpty());
        // The list shows the same cars in the same order as the backend holds them.
        assertEquals(backend.cars().stream().map(c -> c.plate).collect(Collectors.toList()),
                all.dataList.stream().map(r -> r.getPlateNumber()).collect(Collectors.toList()));
        int r = all.dataList.indexOf(all.dataList.stream().filter(x -> x.getPlateNumber().equals(plate)).findFirst().get());
        clickRow(all, r, 0);   // a car on a task opens its trip
        // The started intent names DetailActivity and carries the trip id under PRE_ID.
        Intent detail = shadowOf(all).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(run.id, detail.getIntExtra(DetailActivity.PRE_ID, 0));
        // A car not on a task (status other than 2) only shows a toast and starts nothing.
        int free = all.dataList.indexOf(all.dataList.stream().filter(x -> x.getStatus() != 2).findFirst().get());
        clickRow(all, free, 0);
        assertEquals("此车辆没有在执行任务", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(all).getNextStartedActivity());

        // layout_car_locate lists the trips on their way (status 2), newest first, and a row opens
        // the map for that trip's car.
        header.findViewById(R.id.layout_car_locate).performClick();
        CarStatusListActivity onTask = next(home, CarStatusListActivity.class);
        waitTicking(() -> !onTask.dataList.isEmpty());
        assertEquals(ids(t -> t.status == 2), onTask.dataList.stream().map(x -> x.getId()).collect(Collectors.toList()));
        clickRow(onTask, onTask.dataList.indexOf(onTask.dataList.stream().filter(x -> x.getId() == run.id).findFirst().get()), 0);
        assertEquals(plate, next(onTask, MapActivity.class).plateNumber);

        // layout_car_path lists finished trips (status 3); a row opens the track screen with the
        // plate and the trip's begin and back times, formatted with Model.TIME.
        header.findViewById(R.id.layout_car_path).performClick();
        CarStatusListActivity done = next(home, CarStatusListActivity.class);
        waitTicking(() -> !done.dataList.isEmpty());
        assertEquals(ids(t -> t.status == 3), done.dataList.stream().map(x -> x.getId()).collect(Collectors.toList()));
        clickRow(done, 0, 0);
        CarPathActivity path = next(done, CarPathActivity.class);
        Trip first = backend.trip(done.dataList.get(0).getId());
        assertEquals(car(first.carId).plate, path.plateNumber);
        assertEquals(first.beginTime.format(Model.TIME), path.beginTime);
        assertEquals(first.backTime.format(Model.TIME), path.backTime);

        // Search from the on-task list: an empty query is refused with a toast, and searching the
        // plate finds only the running trip.
        click(onTask, R.id.toolbar_search);
        CarStatusListSearchActivity search = next(onTask, CarStatusListSearchActivity.class);
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索文字", ShadowToast.getTextOfLatestToast());
        search.searchEdit.setText(plate);
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitTicking(() -> search.dataList.size() == 1);
        assertEquals(run.id, search.dataList.get(0).getId());
        clickRow(search, 0, 0);
        assertEquals(plate, next(search, MapActivity.class).plateNumber);
    }

    /** Ids of company 1's trips matching p, newest first, as the lists order them. */
    private static List<Integer> ids(java.util.function.Predicate<Trip> p) {
        // Keeps company 1's trips matching p, sorts them by creation time and then id, and
        // reverses, so the newest come first and the higher id leads among equal times.
        return backend.trips().stream().filter(t -> t.companyId == 1 && p.test(t))
                .sorted(Comparator.comparing((Trip t) -> t.createdAt).thenComparingInt(t -> t.id).reversed())
                .map(t -> t.id).collect(Collectors.toList());
    }

    @Test
    public void mapShowsTheCarsConvertedPosition() throws Exception {
        Trip run = runningTrip();
        login("admin@example.com", HomeAdminActivity.class);
        MapActivity map = start(MapActivity.class, new Intent().putExtra(MapActivity.EXTRA_PRE_DATA, car(run.carId).plate));
        // A single overlay means the car's marker is drawn.
        waitTicking(() -> map.baiduMap.getOverlays().size() == 1);
        Car car = car(run.carId);
        LatLng marker = ((MarkerOptions) map.baiduMap.getOverlays().get(0).getOptions()).getPosition();
        // The marker is the car's GPS position converted to BD09LL, and the map is centred on that
        // same point.
        assertNear(bd(car.lat, car.lon), marker);
        assertNear(marker, map.baiduMap.getMapStatus().target);
    }

    @Test
    public void carPathDrawsStartEndAndConvertedLineForTheWindow() throws Exception {
        Trip done = backend.trip(1);   // the seed's finished trip of car 1
        // The window starts an hour after the trip began, so the drawn line must cover only part
        // of the track.
        LocalDateTime from = done.beginTime.plusHours(1);
        // Keeps the track points inside [from, backTime], both ends included.
        List<Point> window = car(done.carId).track.stream()
                .filter(p -> !p.time.isBefore(from) && !p.time.isAfter(done.backTime)).collect(Collectors.toList());
        login("admin@example.com", HomeAdminActivity.class);
        CarPathActivity path = start(CarPathActivity.class, new Intent()
                .putExtra(CarPathActivity.plateNumberKey, car(done.carId).plate)
                .putExtra(CarPathActivity.beginTimeKey, from.format(Model.TIME))
                .putExtra(CarPathActivity.backTimeKey, done.backTime.format(Model.TIME)));
        // Three overlays: the start marker, the end marker, then the polyline.
        waitTicking(() -> path.baiduMap.getOverlays().size() == 3);
        List<LatLng> line = ((PolylineOptions) path.baiduMap.getOverlays().get(2).getOptions()).getPoints();
        // The line has one point per track point in the window, each converted like the map's
        // marker.
        assertEquals(window.size(), line.size());
        for (int i = 0; i < line.size(); i++) assertNear(bd(window.get(i).lat, window.get(i).lon), line.get(i));
        assertNear(line.get(0), ((MarkerOptions) path.baiduMap.getOverlays().get(0).getOptions()).getPosition());
        assertNear(line.get(line.size() - 1), ((MarkerOptions) path.baiduMap.getOverlays().get(1).getOptions()).getPosition());
    }

    @Test
    public void reminderCountsMatchTheServerAndListThoseTripsPaged() throws Exception {
        // Tops up the status-11 trips to at least 12, enough that the list below needs a second
        // page; every waitingTrip adds one.
        for (int i = ids(t -> t.status == 11).size(); i < 12; i++) waitingTrip("reminder-" + i);
        HomeAdminActivity home = login("admin@example.com", HomeAdminActivity.class);
        // The tab switch needs ticking time before the fragment becomes visible.
        home.findViewById(R.id.rbtn1_bottom).performClick();   // the reminders tab
        waitTicking(() -> home.msgFragment.isVisible());
        View tab = home.msgFragment.getView();
        // Pairs each counter view with the trip status it counts.
        int[][] views = {{R.id.tv_wait_approve, 10}, {R.id.tv_approve, 11}, {R.id.tv_dispatch_car, 0}, {R.id.tv_unconfirmed, 1},
                {R.id.tv_tasking, 2}, {R.id.tv_completed, 3}, {R.id.tv_cancel, 4}, {R.id.tv_reject, 12}};
        // Uses the approve counter as the signal that the counts have loaded, then checks all
        // eight against the backend.
        waitTicking(() -> ("" + ids(t -> t.status == 11).size()).equals(((TextView) tab.findViewById(R.id.tv_approve)).getText().toString()));
        for (int[] v : views) {
            assertEquals("" + ids(t -> t.status == v[1]).size(), ((TextView) tab.findViewById(v[0])).getText().toString());
        }
        tab.findViewById(R.id.layout_approve).performClick();
        MsgAdminListActivity list = next(home, MsgAdminListActivity.class);
        // The first page holds 10 rows.
        waitTicking(() -> list.dataList.size() == 10 && settled(list.refreshLayout));
        // Asks for the next page; this works only because the layout is already at rest.
        assertTrue(list.refreshLayout.autoLoadMore());
        List<Integer> expected = ids(t -> t.status == 11);
        // Two pages hold at most 20 rows: 12 waiting trips show all 12, while 25 would show the
        // newest 20.
        expected = expected.subList(0, Math.min(20, expected.size()));
        int n = expected.size();
        waitTicking(() -> list.dataList.size() == n);
        assertEquals(expected, list.dataList.stream().map(x -> x.getId()).collect(Collectors.toList()));
    }

    // ---- rules: PreCarListAdapter headers, group checks, the ids dispatchCars sends ----
    private static PreCarListBean.DataBean row(int id, int status, String partner) {
        // Builds a list row from lenient JSON with unquoted keys; sub_status equals status, and
        // partner_id holds another row's id or is empty.
        return new Gson().fromJson("{id:" + id + ",status:" + status + ",sub_status:" + status + ",partner_id:'" + partner + "'}",
                PreCarListBean.DataBean.class);
    }

    @Test
    public void preCarHeadersGroupChecksAndFinalDispatchIds() throws Exception {
        Trip x = waitingTrip("R-X"), y = waitingTrip("R-Y"), z = waitingTrip("R-Z");
        String admin = token("admin@example.com");
        // X and Y are pre-dispatched together to car 1 and driver 3, and Z is rejected, all
        // through the API.
        api(admin, "pre-dispatch", "ids", x.id + "," + y.id, "car_id", "1", "driver_id", "3");
        api(admin, "pre-dispatch", "ids", "" + z.id, "action", "reject", "reason", "非工作需要");
        HomeAdminActivity home = login("admin@example.com", HomeAdminActivity.class);
        home.homeFragment.getView().findViewById(R.id.layout_paiche_manager).performClick();
        DispatchManagerActivity m = next(home, DispatchManagerActivity.class);
        waitTicking(() -> pos(m, z) >= 0);
        // Replaces the loaded rows with hand-made ones whose negative ids exist nowhere on the
        // server, so only the adapter's rules are exercised.
        m.dataList.clear();   // pending run, merged pair, reject, lone pending
        m.dataList.addAll(List.of(row(-1, 0, ""), row(-2, 0, ""), row(x.id, 1, ""), row(y.id, 1, "" + x.id), row(z.id, 2, ""), row(-3, 0, "")));
        m.adapter.notifyDataSetChanged();
        RecyclerView rv = m.findViewById(R.id.recycler_view);
        // Headers show on rows 0, 2, 4 and 5, each where the status differs from the row before;
        // rows 1 and 3 repeat their predecessor's status and show none.
        int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < shown.length; i++) assertEquals("row " + i, shown[i], rowView(rv, i, R.id.layout_header).getVisibility());
        assertEquals("待派车", ((TextView) rowView(rv, 0, R.id.tv_header)).getText().toString());
        // The rejected group's header uses its own text colour.
        assertEquals(0xFFF7525F, ((TextView) rowView(rv, 4, R.id.tv_header)).getCurrentTextColor());

        click(m, R.id.tv_yupaiche);   // nothing checked yet
        // With nothing checked, the button shows only a toast.
        assertEquals("请选择一个任务", ShadowToast.getTextOfLatestToast());
        clickRow(m, 0, R.id.layout_checkbox);
        // A single checked row gives the plain pre-dispatch label; the merged label and the group
        // check need the whole run.
        assertEquals("预派车", text(m, R.id.tv_yupaiche));
        assertEquals(false, m.dataList.get(0).getGroupCheck());
        clickRow(m, 1, R.id.layout_checkbox);   // the whole run checked: its first row carries the group check
        assertEquals(true, m.dataList.get(0).getGroupCheck());
        assertEquals("合并预派车", text(m, R.id.tv_yupaiche));
        clickRow(m, 1, R.id.layout_checkbox);
        assertEquals(false, m.dataList.get(0).getGroupCheck());
        clickRow(m, 0, R.id.iv_header_checkbox);   // the header checks its own run only
        assertEquals(List.of(true, true, false, false, false, false), m.dataList.stream().map(b -> b.getCheck()).collect(Collectors.toList()));
        clickRow(m, 0, R.id.iv_header_checkbox);
        // A second header click clears the run's checks and the group check.
        assertEquals(false, m.dataList.get(0).getCheck() || m.dataList.get(1).getCheck() || m.dataList.get(0).getGroupCheck());

        click(m, R.id.tv_ok);   // every handled row goes: the pair dispatched, the reject refused
        ok();
        // Z ends at status 12, which the reminders test counts under tv_reject; X and Y end at
        // status 0.
        waitTicking(() -> backend.trip(z.id).status == 12);
        assertEquals(0, backend.trip(x.id).status);
        assertEquals(0, backend.trip(y.id).status);
    }
}
