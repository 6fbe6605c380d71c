/*
 * Drives the trip screens end to end: listing, applying, approving in bulk and from the detail,
 * refusing, cancelling, rating and the status code table. Trips are seeded either through the
 * backend's HTTP API, logging in again for each call, or by editing backend Trip objects directly;
 * assertions then read those same objects, so screen actions are checked by their effect on
 * backend state. Replies arrive on other threads, so waits go through until, which advances the
 * main looper three seconds on each poll so refresh animations finish. Dialog helpers pick sheet
 * items and press the positive button, draining the looper after each click.
 */
package com.soldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldero.ui.AgreeListActivity;
import com.soldero.ui.admin.ApplyCarActivity;
import com.soldero.ui.admin.HomeAdminActivity;
import com.soldero.ui.driver.HomeDriverActivity;
import com.soldero.ui.normal.HomeNormalActivity;
import com.soldero.ui.normal.HomeNormalFragment;
import com.soldero.ui.RatingActivity;
import com.soldero.ui.RefuseActivity;
import com.soldero.ui.admin.CarPathActivity;
import com.soldero.ui.driver.SignActivity;
import com.soldero.ui.status.DetailActivity;
import com.soldero.ui.status.PartnerListActivity;
import com.soldero.ui.status.StepsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import app.common.StatusUtils;
import backend.Model.Trip;

/** Trips list, apply, approval list, trip detail, refuse, rating, steps, partners. */
public class TripJobsTest extends AppTest {

    /** Calls the backend as the given user, outside the app (to set up trips). */
    private static JsonObject api(String email, String name, String query) {
        // Each call logs in with the shared test password and passes the fresh token, so callers
        // need no session; the query is appended as given, without encoding.
        try {
            String base = backend.baseUrl() + "/mobile/";
            String token = get(base + "login?password=123456&email=" + email).getAsJsonObject("data").get("token").getAsString();
            return get(base + name + "?token=" + token + "&" + query);
        } catch (Exception e) {
            // Checked exceptions become unchecked, so callers need not declare them.
            throw new RuntimeException(e);
        }
    }

    private static JsonObject get(String url) throws Exception {
        // try-with-resources closes the stream even when parsing fails; the body must be one JSON
        // object or getAsJsonObject throws.
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A new Normal user of company 1 (no SMS check), as register leaves it. */
    private static void register(String email, String mobile) {
        try {
            get(backend.baseUrl() + "/mobile/register?name=NewUser&email=" + email + "&mobile=" + mobile + "&password=123456&company=1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set on the backend's user record right after registering, before any login by that user.
        backend.user(email).anyMachine = true;
    }

    /** A trip applied for by email, to be approved by the approver; returns it. */
    private static Trip applyFor(String email, String approver, String dest) {
        // Task type, reason and times are fixed; leader_id names the approver, and project comes
        // from the applicant's own record.
        JsonObject r = api(email, "apply-schedule", "project=" + backend.user(email).projectId + "&car_user=u&car_user_count=1"
                + "&task_type=1&report_location=A&dest_location=" + dest + "&begin_time=2030-01-02%2008:00:00"
                + "&pre_end_time=2030-01-02%2018:00:00&apply_reason_id=1&leader_id=" + backend.user(approver).id);
        // Code 0 means the backend accepted; the reply text is the failure message otherwise.
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        List<Trip> all = backend.trips();
        // The last trip in the backend's list is taken as the new one, which holds while the
        // backend appends and no other apply runs at the same time.
        return all.get(all.size() - 1);
    }

    private static List<Trip> tripsOf(String email) {
        int id = backend.user(email).id;
        // Keeps backend list order, so the last element is the user's newest trip, which the
        // paging test relies on.
        return backend.trips().stream().filter(t -> t.applyUserId == id).collect(Collectors.toList());
    }

    /** Lets the refresh layout's animations run to their end. */
    private static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** waitFor, with the clock moving so that the refresh layout's animations run. */
    private static void until(java.util.function.BooleanSupplier condition) {
        // Each poll first advances the clock, so the condition is read after animations and posted
        // work have run.
        waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Picks item index of the action sheet shown last. */
    private static void pick(int index) {
        android.widget.ListView list = latestAlert().getListView();
        // Clicks the row view the adapter builds for that index, so the sheet's item listener gets
        // that position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the item of the action sheet shown last that reads text. */
    private static void pick(String text) {
        android.widget.ListAdapter items = shownAlert().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares the item's toString, which is what the sheet is expected to show.
            if (text.equals(items.getItem(i).toString())) {
                pick(i);
                return;
            }
        }
        // No item matched: the failure message is the text searched for.
        throw new AssertionError(text);
    }

    /** The message box the screen showed last, once its reply has come. */
    private static androidx.appcompat.app.AlertDialog shownAlert() {
        // Waits for both type and showing, since the dialog can follow a reply that comes later
        // than the click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return latestAlert();
    }

    private static void positive(android.app.Dialog dialog) {
        // button1 is the positive button id of platform and AppCompat alert dialogs.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView recycler, int position) {
        // Robolectric gives the list no layout pass of its own, so it is measured and laid out
        // here in a 1000 by 10000 box, tall enough to bind the positions the tests ask for; an
        // unbound position makes the next lines throw NullPointerException.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 10000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myTripsArePagedRefreshedAndOpenTheirDetail() {
        // Seeds until the manager has at least 12 trips, more than one page of 10, so loading more
        // adds rows; trips left by other tests count too.
        while (tripsOf("manager@example.com").size() < 12) {
            applyFor("manager@example.com", "normal@example.com", "D");
        }
        int total = tripsOf("manager@example.com").size();
        HomeNormalActivity home = login("manager@example.com", HomeNormalActivity.class);
        HomeNormalFragment f = home.homeFragment;
        // The first page gives 10 rows.
        until(() -> f.records.size() == 10);
        assertTrue(f.refreshLayout.autoLoadMore());
        // Loading more adds up to 10: with 12 trips the list holds 12, with 25 it holds 20; page
        // is then 3, the next page to fetch after two loads.
        until(() -> f.records.size() == Math.min(total, 20));
        assertEquals(3, f.page);
        assertTrue(f.refreshLayout.autoRefresh());
        // Refresh starts over from the first page: 10 rows and page back to 2.
        until(() -> f.records.size() == 10 && f.page == 2);
        // newest first; row 0 is the header
        Trip newest = backend.trip(f.records.get(0).getId());
        // Newest first: the first record is the user's last trip in backend order.
        assertEquals(tripsOf("manager@example.com").get(total - 1).id, newest.id);
        RecyclerView recycler = home.findViewById(R.id.recycler_view);
        // Position 1, since position 0 is the header.
        View row = row(recycler, 1);
        TextView status = row.findViewById(R.id.tv_status_name);
        assertEquals("待审批", status.getText().toString());
        // The colour for status 10; the label's background must be a ColorDrawable or the cast
        // throws.
        assertEquals(StatusUtils.getStatusColor(10), ((android.graphics.drawable.ColorDrawable) status.getBackground()).getColor());
        assertTrue(row.performClick());
        DetailActivity detail = next(home, DetailActivity.class);
        // The detail opened is the one for the clicked trip.
        assertEquals(newest.id, detail.preId);
    }

    @Test
    public void adminAndDriverHomesListTheirOwnTrips() {
        Trip mine = applyFor("admin@example.com", "manager@example.com", "Adm");
        HomeAdminActivity admin = login("admin@example.com", HomeAdminActivity.class);
        // Waits until the admin's newest trip, just applied for, heads the list.
        until(() -> !admin.homeFragment.dataList.isEmpty() && admin.homeFragment.dataList.get(0).getId() == mine.id);
        // A full first page is 10 rows, so with fewer trips all of them are listed.
        assertEquals(Math.min(10, tripsOf("admin@example.com").size()), admin.homeFragment.dataList.size());

        int driver = backend.user("driver@example.com").id;
        // The driver's list is expected to hold the trips assigned to that driver, leaving out
        // statuses 10 and 11.
        List<Integer> driven = backend.trips().stream().filter(t -> t.driverId == driver && t.status != 10 && t.status != 11)
                .map(t -> t.id).collect(Collectors.toList());
        HomeDriverActivity home = login("driver@example.com", HomeDriverActivity.class);
        until(() -> home.homeFragment.records.size() == Math.min(10, driven.size()));
        // Each shown record must be one of those; order is not checked.
        assertTrue(home.homeFragment.records.stream().allMatch(r -> driven.contains(r.getId())));
        row(home.findViewById(R.id.recycler_view), 1).performClick();
        assertEquals(home.homeFragment.records.get(0).getId(), next(home, DetailActivity.class).preId);

        // a driver with no trips yet still has the header's "出车" above the empty view
        String email = "trips-driver@example.com";
        register(email, "13912340011");
        // The role is changed on the backend record before login, so login lands on the driver
        // home.
        backend.user(email).role = "Driver";
        HomeDriverActivity fresh = login(email, HomeDriverActivity.class);
        settle();
        // With no trips row 0 is still the header; performClick returns true only when a click
        // listener is set, so this checks the button is wired.
        assertTrue(row(fresh.findViewById(R.id.recycler_view), 0).findViewById(R.id.layout_setout_car).performClick());
    }

    @Test
    public void newUserAppliesFromTheHomeHeaderAndTheApproverSeesIt() throws Exception {
        String email = "trips-new@example.com";
        register(email, "13912340010");
        HomeNormalActivity home = login(email, HomeNormalActivity.class);
        settle();
        // no trips yet: the header stays above the empty view
        row(home.findViewById(R.id.recycler_view), 0).findViewById(R.id.layout_apply_car).performClick();
        ApplyCarActivity apply = next(home, ApplyCarActivity.class);
        // applyData comes from the backend; fields that depend on it are read only after it
        // arrives.
        waitFor(() -> apply.applyData != null);
        assertEquals("NewUser", apply.applyManView.getText().toString());
        click(apply, R.id.btn_apply);
        // Submitting an empty form is refused with the department toast first.
        waitForToast("请先选择用车部门");
        click(apply, R.id.choose_apply_department);
        pick(0);
        type(apply, R.id.et_car_user, "Rider");
        type(apply, R.id.et_car_user_count, "3");
        click(apply, R.id.layout_task_type);
        pick(1);
        type(apply, R.id.et_report_location, "North Gate");
        type(apply, R.id.et_dest_location, "Site 9");
        click(apply, R.id.choose_time_start);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 0, 5);
        positive(ShadowDialog.getLatestDialog());
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        positive(ShadowDialog.getLatestDialog());
        click(apply, R.id.choose_time_end);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 0, 6);
        positive(ShadowDialog.getLatestDialog());
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 30);
        positive(ShadowDialog.getLatestDialog());
        click(apply, R.id.layout_purpose);
        pick(1);
        click(apply, R.id.layout_approver);
        int manager = backend.user("manager@example.com").id;
        List<Integer> approvers = apply.applyData.getApproverUser().stream().map(u -> u.getId()).collect(Collectors.toList());
        // The sheet index is found from applyData's approver list, so the sheet must list
        // approvers in that order.
        pick(approvers.indexOf(manager));
        click(apply, R.id.btn_apply);
        // The reason is still unset, so the second submit is refused with the reason toast; every
        // other field already passed.
        waitForToast("请先选择用车事由");
        click(apply, R.id.layout_reason);
        pick(3);
        click(apply, R.id.btn_apply);
        shownAlert();
        Trip t = tripsOf(email).get(0);
        // The picks trace to codes one above their index: task type index 1 gives 2, purpose index
        // 1 gives 2, reason index 3 gives 4; status 10 is a new trip.
        assertEquals(List.of(10, 2, 4, 2, 3, manager), List.of(t.status, t.taskType, t.applyReasonId, t.purpose, t.carUserCount, t.approverId));
        // The picked date and time come back in ISO form, joined here with the typed texts.
        assertEquals("Rider North Gate Site 9 2031-01-05T09:05 2031-01-06T18:30",
                String.join(" ", t.carUser, t.reportLocation, t.destLocation, "" + t.preBeginTime, "" + t.preEndTime));
        positive(shownAlert());
        assertTrue(apply.isFinishing());
        // onResume is called by hand so the list reloads after the apply screen finished.
        home.homeFragment.onResume();
        until(() -> home.homeFragment.records.size() == 1);
        assertEquals("待审批", ((TextView) row(home.findViewById(R.id.recycler_view), 1).findViewById(R.id.tv_status_name)).getText().toString());

        HomeNormalActivity approver = login("manager@example.com", HomeNormalActivity.class);
        approver.findViewById(R.id.layout_agree_car).performClick();
        AgreeListActivity agree = next(approver, AgreeListActivity.class);
        // The approver's list must show the new trip.
        until(() -> agree.dataList.stream().anyMatch(d -> d.getId() == t.id));
    }

    @Test
    public void approverActsOnExactlyTheCheckedTrips() {
        // Seven trips give enough rows for three passes of two checked trips and one untouched
        // row.
        for (int i = 0; i < 7; i++) {
            applyFor("normal@example.com", "manager@example.com", "batch");
        }
        HomeNormalActivity home = login("manager@example.com", HomeNormalActivity.class);
        home.findViewById(R.id.layout_agree_car).performClick();
        AgreeListActivity agree = next(home, AgreeListActivity.class);
        until(() -> agree.dataList.size() >= 7);
        click(agree, R.id.btn_approve);
        // With nothing checked, approving is refused.
        waitForToast("请先选择一个任务");
        RecyclerView recycler = agree.findViewById(R.id.recycler_view);
        int admin = backend.user("admin@example.com").id, manager = backend.user("manager@example.com").id;
        // Each pass checks rows 0 and 2 of what is left and runs sheet action 0, 1, then 2; acted
        // trips leave the list, so each pass works on other trips, and row 1 stays unchecked to
        // prove only checked trips change.
        for (int action = 0; action < 3; action++) {
            row(recycler, 0).findViewById(R.id.layout_checkbox).performClick();
            row(recycler, 2).findViewById(R.id.layout_checkbox).performClick();
            assertEquals("2", ((TextView) agree.findViewById(R.id.layout_bottom).findViewById(R.id.tv_num)).getText().toString());
            List<Integer> checked = List.of(agree.dataList.get(0).getId(), agree.dataList.get(2).getId());
            int untouched = agree.dataList.get(1).getId();
            click(agree, R.id.btn_approve);
            pick(action);
            // Actions 0 and 1 ask for a confirmation; action 2 shows a list of names instead.
            if (action < 2) {
                positive(shownAlert());
            } else {
                // The name picked must belong to the admin user, as the approver check below
                // requires.
                pick("李四");
            }
            // Dismisses the result message the backend reply brings.
            positive(shownAlert());
            for (int id : checked) {
                Trip t = backend.trip(id);
                // Action 0 gives status 11, action 1 gives 12, and action 2 forwards: status stays
                // 10 while the approver becomes the admin user.
                assertEquals(List.of(11, 12, 10).get(action), (Integer) t.status);
                assertEquals(action == 2 ? admin : manager, t.approverId);
            }
            // The unchecked trip keeps status 10 and its approver.
            assertEquals(10, backend.trip(untouched).status);
            assertEquals(manager, backend.trip(untouched).approverId);
            // Waits for acted trips to leave the list before the next pass, so rows 0 to 2 point
            // at other trips.
            until(() -> agree.dataList.stream().noneMatch(d -> checked.contains(d.getId())));
        }
    }

    /** Two trips of normal@ merged into one outing and completed, as dispatch and return leave them. */
    private static Trip[] completedPair() {
        Trip[] pair = {applyFor("normal@example.com", "manager@example.com", "P1"), applyFor("normal@example.com", "manager@example.com", "P2")};
        for (Trip t : pair) {
            // Set on the backend objects directly: status 3, both grouped under the first trip's
            // id, car 1 and the driver user, with actual times copied from the planned ones.
            t.status = 3;
            t.group = pair[0].id;
            t.carId = 1;
            t.driverId = backend.user("driver@example.com").id;
            t.beginTime = t.preBeginTime;
            t.backTime = t.preEndTime;
        }
        return pair;
    }

    private static Intent started(Activity from, Class<?> cls) {
        // Takes the next started intent off the queue; a null cls skips the class check, for
        // intents without a component such as permission requests or calls.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (cls != null) {
            assertEquals(cls.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    @Test
    public void completedTripDetailStepsPartnersPathSignAndRating() {
        Trip[] pair = completedPair();
        Trip t = pair[1];
        HomeNormalActivity home = login("normal@example.com", HomeNormalActivity.class);
        // pair[1] was applied for last, so it heads the list.
        until(() -> !home.homeFragment.records.isEmpty() && home.homeFragment.records.get(0).getId() == t.id);
        row(home.findViewById(R.id.recycler_view), 1).performClick();
        DetailActivity detail = next(home, DetailActivity.class);
        until(() -> detail.layoutDetail.getVisibility() == View.VISIBLE);
        assertEquals(t.number + " P2", detail.tvNumber.getText() + " " + detail.tvDestLocation.getText());
        // A completed trip shows the path, rating, sign and merge buttons.
        for (int id : new int[]{R.id.btn_seepath, R.id.btn_rating, R.id.btn_sign, R.id.btn_hebing}) {
            assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, detail.btnCancel.getVisibility());
        assertEquals(View.GONE, detail.bottomApprover.getVisibility());

        click(detail, R.id.toolbar_right);
        StepsActivity steps = next(detail, StepsActivity.class);
        // The steps screen must list as many steps as the backend trip holds.
        waitFor(() -> steps.steps.size() == t.steps.size());
        assertEquals("提交申请 张三 钱经理", steps.steps.get(0).getOp() + " " + steps.steps.get(0).getFromName() + " " + steps.steps.get(0).getToName());

        click(detail, R.id.btn_hebing);
        PartnerListActivity partners = next(detail, PartnerListActivity.class);
        // The partner list holds only the other trip of the group.
        waitFor(() -> partners.records.size() == 1);
        assertEquals(pair[0].id, partners.records.get(0).getId());

        click(detail, R.id.btn_seepath);
        // The path and sign screens are checked only through their intents, not started.
        assertEquals("京A·12345", started(detail, CarPathActivity.class).getStringExtra(CarPathActivity.plateNumberKey));
        click(detail, R.id.btn_sign);
        assertEquals(t.id, started(detail, SignActivity.class).getIntExtra(SignActivity.EXTRA_PRE_DATA, 0));

        click(detail, R.id.btn_rating);
        RatingActivity rating = next(detail, RatingActivity.class);
        waitFor(() -> "准时守约".equals(rating.tagView0.getText().toString()));
        // Rating with nothing entered is refused.
        click(rating, R.id.btn_ok);
        waitForToast("请输入评价内容");
        rating.ratingBar.setRating(4);
        // Tags 0 and 2 are selected, and both appear in the stored ratingTags.
        click(rating, R.id.tv_tag0);
        click(rating, R.id.tv_tag2);
        type(rating, R.id.et_content, "Smooth ride");
        click(rating, R.id.btn_ok);
        positive(shownAlert());
        assertTrue(t.rated);
        // stars is stored as a float, hence 4.0.
        assertEquals("4.0 [准时守约, 服务热情] Smooth ride", t.stars + " " + t.ratingTags + " " + t.ratingContent);
        // Called by hand with request code 1000 and the rating screen's result code, so the detail
        // reloads: the rating button goes, the path button stays.
        detail.onActivityResult(1000, shadowOf(rating).getResultCode(), null);
        until(() -> detail.btnRating.getVisibility() == View.GONE && detail.btnSeePath.getVisibility() == View.VISIBLE);
    }

    private static DetailActivity detail(Trip t) {
        // Opens the detail straight from a trip id, without a list.
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra(DetailActivity.PRE_ID, t.id));
        until(() -> detail.layoutDetail.getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void approverRejectsWithAPickedReasonAgreesAndForwardsFromTheDetail() {
        Trip rejected = applyFor("normal@example.com", "manager@example.com", "R"),
                agreed = applyFor("normal@example.com", "manager@example.com", "A"),
                forwarded = applyFor("normal@example.com", "manager@example.com", "F");
        HomeNormalActivity home = login("manager@example.com", HomeNormalActivity.class);
        home.findViewById(R.id.layout_agree_car).performClick();
        AgreeListActivity agree = next(home, AgreeListActivity.class);
        // forwarded was applied for last, so it comes first; rejected, the third newest, is then
        // expected at position 2, so this list has no header row.
        until(() -> !agree.dataList.isEmpty() && agree.dataList.get(0).getId() == forwarded.id);
        row(agree.findViewById(R.id.recycler_view), 2).performClick();
        DetailActivity detail = next(agree, DetailActivity.class);
        until(() -> detail.layoutDetail.getVisibility() == View.VISIBLE);
        assertEquals(rejected.number, detail.tvNumber.getText().toString());
        assertEquals(View.VISIBLE, detail.bottomApprover.getVisibility());
        assertEquals(View.GONE, detail.btnCancel.getVisibility());

        click(detail, R.id.btn_refuse);
        RefuseActivity refuse = next(detail, RefuseActivity.class);
        // The refuse screen offers four reasons.
        until(() -> refuse.reasons.size() == 4);
        click(refuse, R.id.btn_ok);
        waitForToast("请先选择理由或者输入理由");
        row(refuse.findViewById(R.id.recycler_view), 1).performClick();
        // Clicking a row selects its reason.
        assertTrue(refuse.reasons.get(1).getSelect());
        click(refuse, R.id.btn_ok);
        // Two dialogs follow: a confirmation, then the result message.
        positive(shownAlert());
        positive(shownAlert());
        // Status 12 and the text of reason row 1 are stored.
        assertEquals("12 申请信息不完整", rejected.status + " " + rejected.rejectReason);
        // Fed back by hand so the detail reloads and hides the approver bar.
        detail.onActivityResult(1000, shadowOf(refuse).getResultCode(), null);
        until(() -> detail.bottomApprover.getVisibility() == View.GONE);

        DetailActivity second = detail(agreed);
        click(second, R.id.btn_agree);
        positive(shownAlert());
        positive(shownAlert());
        // Agreeing gives status 11, and the detail screen finishes.
        assertEquals(11, agreed.status);
        assertTrue(second.isFinishing());

        DetailActivity third = detail(forwarded);
        click(third, R.id.btn_agree_up);
        pick("李四");
        shownAlert();
        // Forwarding keeps status 10 and hands the trip to the admin user.
        assertEquals(List.of(10, backend.user("admin@example.com").id), List.of(forwarded.status, forwarded.approverId));
    }

    @Test
    public void applicantCancelsAndCallsRefuseReturnsTheTypedReason() {
        Trip t = applyFor("normal@example.com", "manager@example.com", "C");
        login("normal@example.com", HomeNormalActivity.class);
        DetailActivity detail = detail(t);
        // The applicant sees cancel, not the approver bar.
        assertEquals(View.VISIBLE, detail.btnCancel.getVisibility());
        assertEquals(View.GONE, detail.bottomApprover.getVisibility());

        click(detail, R.id.layout_phone);
        // The confirmation names the number to be called.
        assertEquals("打电话给13800000001", ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString());
        positive(shownAlert());
        // Confirming first asks for the call permission, which Robolectric records as a started
        // activity with the permission request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(detail, null).getAction());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The permission is granted in the shadow, then the result is fed back by hand with 0,
        // PackageManager.PERMISSION_GRANTED, so the call intent follows.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = started(detail, null);
        assertEquals(Intent.ACTION_CALL + " tel:13800000001", call.getAction() + " " + call.getData());

        click(detail, R.id.btn_cancel);
        positive(shownAlert());
        shownAlert();
        // Cancelling gives status 4.
        assertEquals(4, t.status);

        // Opened with schedule id -1, the screen returns the reason to its caller instead, with
        // result code 1003 and a reason extra.
        RefuseActivity refuse = start(RefuseActivity.class, new Intent().putExtra(RefuseActivity.keyScheduleId, -1));
        until(() -> refuse.reasons.size() == 4);
        row(refuse.findViewById(R.id.recycler_view), 3).performClick();
        refuse.reasonEdit.setText("Typed reason");
        // The result carries the typed text even though row 2 was picked last.
        row(refuse.findViewById(R.id.recycler_view), 2).performClick();
        click(refuse, R.id.btn_ok);
        positive(shownAlert());
        assertEquals(1003, shadowOf(refuse).getResultCode());
        assertEquals("Typed reason", shadowOf(refuse).getResultIntent().getStringExtra("reason"));
    }

    @Test
    public void statusTextsAndColours() {
        // Parallel arrays by index; code 13 has no text, so its vertical form is expected empty
        // too.
        int[] codes = {0, 1, 2, 3, 4, 10, 11, 12, 13};
        String[] texts = {"已派车", "待出车", "任务中", "已完成", "已取消", "待审批", "待派车", "已拒绝", ""};
        String[] colours = {"#1DB8CF", "#5BC541", "#688CFF", "#09CEAD", "#ba7452", "#8D65BA", "#FDBD54", "#F7525F", "#FDBD54"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(texts[i], StatusUtils.getStatusText(codes[i]));
            // The vertical form is the first three characters joined by newlines, so every
            // non-empty text here must have at least three.
            assertEquals(texts[i].isEmpty() ? "" : texts[i].charAt(0) + "\n" + texts[i].charAt(1) + "\n" + texts[i].charAt(2),
                    StatusUtils.getStatusTextVertical(codes[i]));
            assertEquals(android.graphics.Color.parseColor(colours[i]), StatusUtils.getStatusColor(codes[i]));
        }
        // Code 5 is outside the table and gets black, while 13, also without text, shares the
        // colour of 11.
        assertEquals(android.graphics.Color.BLACK, StatusUtils.getStatusColor(5));
    }
}
