/*
 * Lets the user rate a finished trip, pick up to four tags and type a comment, then sends the
 * rating to the server. Extras read in initToolbar fill scheduleId, plateNumber and driverName,
 * which initViews then puts on screen, so initToolbar must run before initViews. loadTags fills
 * the four tag views from the server. onClick flips the shared tagSelected flags and restyles the
 * tapped tag. submitRating checks the input, builds the request from the rating text, tag indexes,
 * comment and scheduleId, and on success shows a dialog that closes the screen with result 1001.
 */
package com.soldero.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.RatingTagBean;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;
import dialog.DialogClickListener;
import dialog.MessageDialog;
import base.BaseActivity;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the schedule id. A caller that omits it leaves scheduleId at 0, which
     * submitRating still sends as schedule_id.
     */
    public static String keyScheduleId = "pre_data";

    public static String keyPlateNumber = "pre_data_plate_number";

    public static String keyDriverName = "pre_data_driver_name";

    public int scheduleId;

    public String plateNumber;

    public String driverName;

    /**
     * Shows the bar's current value and is also the only source of the score that submitRating
     * sends. The two stay in step only through the change listener set in initViews.
     */
    public TextView ratingText;

    public AppCompatRatingBar ratingBar;

    public TextView tagView0;

    public TextView tagView1;

    public TextView tagView2;

    public TextView tagView3;

    public EditText contentEdit;

    /**
     * One flag per tag view, where index i belongs to tagViewi. onClick flips them and
     * submitRating turns the set indexes into the tags parameter, so the array length must match
     * the number of tag views.
     */
    public boolean[] tagSelected = new boolean[4];

    /**
     * 初始化工具条
     */
    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText("评价");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // getIntExtra falls back to 0, while the two string extras come back null when absent.
        scheduleId = getIntent().getIntExtra(keyScheduleId, 0);

        plateNumber = getIntent().getStringExtra(keyPlateNumber);

        driverName = getIntent().getStringExtra(keyDriverName);
    }

    @Override
    public void initViews() {
        TextView carNumText = findViewById(R.id.tv_car_num);

        TextView nameText = findViewById(R.id.tv_name);

        // If the extras were missing, these strings are null and the text views show nothing.
        carNumText.setText(plateNumber);

        nameText.setText(driverName);

        ratingText = findViewById(R.id.tv_rating);
        ratingBar = findViewById(R.id.ratingBar);

        tagView0 = findViewById(R.id.tv_tag0);
        tagView1 = findViewById(R.id.tv_tag1);
        tagView2 = findViewById(R.id.tv_tag2);
        tagView3 = findViewById(R.id.tv_tag3);

        contentEdit = findViewById(R.id.et_content);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Keeps ratingText in step with the bar for both user and programmatic changes, because
        // fromUser is not checked.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float is turned into text as is, so 4.5 stars shows "4.5" and 4 stars shows
                // "4.0". The same text is what submitRating sends.
                ratingText.setText("" + rating);
            }
        });

        // All four tags share onClick with the submit button, and the switch there tells them
        // apart by view id.
        tagView0.setOnClickListener(this);
        tagView1.setOnClickListener(this);
        tagView2.setOnClickListener(this);
        tagView3.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        loadTags();
    }

    /**
     * 加载标签
     */
    public final void loadTags() {
        // The loading dialog is hidden in onFinished, which xUtils calls after success, error or
        // cancellation alike.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.ratingTagsUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RatingTagBean bean = JsonUtils.fromJson(result, RatingTagBean.class);
                // A non-zero code means the server refused. Its message is shown and the code is
                // handed to StatusUtils.redirectToLogin before leaving the tag views as they were.
                if (bean.getCode() != 0) {
                    Toast.makeText(RatingActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                RatingTagBean.DataBean dataBean = bean.getData();
                if (dataBean == null) {
                    Toast.makeText(RatingActivity.this,"RatingActivity dataBean == null", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's tag1 to tag4 map to tagView0 to tagView3. That is the order the
                // indexes in tagSelected and in the submitted tags refer to.
                tagView0.setText(dataBean.getTag1());
                tagView1.setText(dataBean.getTag2());
                tagView2.setText(dataBean.getTag3());
                tagView3.setText(dataBean.getTag4());
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(RatingActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 提交评价
     */
    public final void submitRating()
    {
        // The comment is checked first, so an empty comment is reported even when no tag is picked
        // either. Whitespace-only text counts as empty because of trim.
        if(TextUtils.isEmpty(contentEdit.getText().toString().trim()))
        {
            Toast.makeText(RatingActivity.this,"请输入评价内容", Toast.LENGTH_SHORT).show();
            return;
        }
        String tags = "";
        // The indexes of the selected tags are collected, not their text. For example, flags
        // {true,false,true,false} give "0,2," here.
        for (int i = 0; i < tagSelected.length; i++) {
            if (tagSelected[i]) {
                tags = tags + i + ",";
            }
        }
        // This drops the trailing comma, so "0,2," becomes "0,2". With no tag selected the string
        // stays empty and is caught below.
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length() - 1);
        }

        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(RatingActivity.this, "请先选择一个标签", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.ratingUrl);
        // The score goes out under the name "store", taken from the text the rating listener last
        // wrote.
        params.addQueryStringParameter("store", ratingText.getText().toString().trim());
        params.addQueryStringParameter("tags", tags);
        params.addQueryStringParameter("content", contentEdit.getText().toString().trim());
        params.addQueryStringParameter("schedule_id", scheduleId);
        // The rating is sent as a GET with every value in the query string.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(RatingActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }

                // Success is confirmed with a one-button alert, and the screen closes only when
                // that button, index 0, is pressed.
                MessageDialog dialog = new MessageDialog("提示", "评价完成", null, new String[]{"确定"}, null,
                        RatingActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int btnIndex) {
                        if (btnIndex == 0) {
                            // Result code 1001 tells the caller that a rating was submitted.
                            RatingActivity.this.setResult(1001);
                            RatingActivity.this.finish();
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(RatingActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                submitRating();

                break;

            // Each tag case works the same way: the style is chosen from the flag's value before
            // the toggle, then the flag is flipped. Swapping these two steps would invert the
            // look.
            case R.id.tv_tag0:  // 如果该标签没有被选中
                if (!tagSelected[0]) {
                    // The selected look is the "select" drawable with white text. The unselected
                    // look is the "unselect" drawable with grey text.
                    tagView0.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_select));
                    tagView0.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tagView0.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_unselect));
                    tagView0.setTextColor(Color.parseColor("#B8B8B8"));
                }
                tagSelected[0] = !tagSelected[0];   // 反转选中状态
                break;

            case R.id.tv_tag1:
                if (!tagSelected[1]) {  // 如果该标签没有被选中
                    tagView1.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_select));
                    tagView1.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tagView1.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_unselect));
                    tagView1.setTextColor(Color.parseColor("#B8B8B8"));
                }
                tagSelected[1] = !tagSelected[1];   // 反转选中状态
                break;

            case R.id.tv_tag2:
                if (!tagSelected[2]) {  // 如果该标签没有被选中
                    tagView2.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_select));
                    tagView2.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tagView2.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_unselect));
                    tagView2.setTextColor(Color.parseColor("#B8B8B8"));
                }
                tagSelected[2] = !tagSelected[2];   // 反转选中状态
                break;

            case R.id.tv_tag3:
                if (!tagSelected[3]) {  // 如果该标签没有被选中
                    tagView3.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_select));
                    tagView3.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tagView3.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_rating_tag_unselect));
                    tagView3.setTextColor(Color.parseColor("#B8B8B8"));
                }
                tagSelected[3] = !tagSelected[3];   // 反转选中状态
                break;

            default:
                break;
        }

    }


}
