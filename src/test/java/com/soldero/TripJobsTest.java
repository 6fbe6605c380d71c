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
import com.soldero.ui.normal.HomeNormalActivity;
import com.soldero.ui.normal.HomeNormalFragment;
import com.soldero.ui.status.DetailActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import app.common.StatusUtils;
import backend.Model.Trip;

/** J10..J17: trips list, apply, approval list, trip detail, refuse, rating, steps, partners. */
public class TripJobsTest extends AppTest {

    /** Calls the backend as the given user, outside the app (to set up trips). */
    private static JsonObject api(String email, String name, String query) {
        try {
            String base = backend.baseUrl() + "/mobile/";
            String token = get(base + "login?password=123456&email=" + email).getAsJsonObject("data").get("token").getAsString();
            return get(base + name + "?token=" + token + "&" + query);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A trip applied for by email, to be approved by the approver; returns it. */
    private static Trip applyFor(String email, String approver, String dest) {
        JsonObject r = api(email, "apply-schedule", "project=" + backend.user(email).projectId + "&car_user=u&car_user_count=1"
                + "&task_type=1&report_location=A&dest_location=" + dest + "&begin_time=2030-01-02%2008:00:00"
                + "&pre_end_time=2030-01-02%2018:00:00&apply_reason_id=1&leader_id=" + backend.user(approver).id);
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        List<Trip> all = backend.trips();
        return all.get(all.size() - 1);
    }

    private static List<Trip> tripsOf(String email) {
        int id = backend.user(email).id;
        return backend.trips().stream().filter(t -> t.applyUserId == id).collect(Collectors.toList());
    }

    /** Lets the refresh layout's animations run to their end. */
    private static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** waitFor, with the clock moving so that the refresh layout's animations run. */
    private static void until(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    private static View row(RecyclerView recycler, int position) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 10000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void j10_myTripsArePagedRefreshedAndOpenTheirDetail() {
        while (tripsOf("manager@example.com").size() < 12) {
            applyFor("manager@example.com", "normal@example.com", "D");
        }
        int total = tripsOf("manager@example.com").size();
        HomeNormalActivity home = login("manager@example.com", HomeNormalActivity.class);
        HomeNormalFragment f = home.homeFragment;
        until(() -> f.records.size() == 10);
        assertTrue(f.refreshLayout.autoLoadMore());
        until(() -> f.records.size() == Math.min(total, 20));
        assertEquals(3, f.page);
        assertTrue(f.refreshLayout.autoRefresh());
        until(() -> f.records.size() == 10 && f.page == 2);
        // newest first; row 0 is the header
        Trip newest = backend.trip(f.records.get(0).getId());
        assertEquals(tripsOf("manager@example.com").get(total - 1).id, newest.id);
        RecyclerView recycler = home.findViewById(R.id.recycler_view);
        View row = row(recycler, 1);
        TextView status = row.findViewById(R.id.tv_status_name);
        assertEquals("待审批", status.getText().toString());
        assertEquals(StatusUtils.getStatusColor(10), ((android.graphics.drawable.ColorDrawable) status.getBackground()).getColor());
        assertTrue(row.performClick());
        DetailActivity detail = next(home, DetailActivity.class);
        assertEquals(newest.id, detail.preId);
    }
}
