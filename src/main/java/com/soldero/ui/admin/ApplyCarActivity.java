/*
 * Builds and submits a car-use application form. After the base activity's setup hooks run,
 * loadApplyData fetches preparation data into applyData and pre-fills the applicant name and
 * phone. Each picker reads its list from applyData, writes the chosen label into a TextView and
 * keeps the chosen bean or id in a field. submitApply treats a non-empty label as proof that the
 * matching field was set, sends everything as query parameters, and on success closes the screen
 * after the user confirms. The department, task type, reason and approver pickers refuse to open
 * until applyData has arrived.
 */
package com.soldero.ui.admin;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.ApplyInfoBean;
import com.soldero.beans.NormalBean;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.StatusUtils;
import dialog.DialogClickListener;
import dialog.MessageDialog;
import base.BaseActivity;

/**
 * 用车申请
 */
public class ApplyCarActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read-only labels filled from the preparation data. The department label is set only by the
     * department picker.
     */
    public TextView applyManView;
    public TextView departmentView;

    /**
     * Form inputs and picker labels. submitApply checks the text of each one except company,
     * mobile and remark, which may be left empty.
     */
    public EditText companyInput;
    public EditText carUserInput;
    public EditText mobileInput;
    public EditText carUserCountInput;
    public TextView taskTypeView;
    public EditText reportLocationInput;
    public EditText destLocationInput;
    public TextView timeStartView;
    public TextView timeEndView;
    public TextView reasonView;
    public TextView purposeView;
    public EditText remarkInput;
    public TextView approverView;


    /**
     * Preparation data from applyInfoUrl. It stays null until that request succeeds with code 0,
     * and every list-based picker checks it first.
     */
    public ApplyInfoBean.DataBean applyData;

    /**
     * Set together with departmentView's text, so a non-empty department label means this is
     * non-null when the form is submitted.
     */
    public ApplyInfoBean.DataBean.ProjectsBean project;
    /**
     * A 1-based index into the three reasons shown by showReasonPicker, sent as task_type. It
     * stays 0 until the user picks one.
     */
    public int taskTypeId;

    /**
     * Holds an entry from the tasktype list, chosen through showTaskTypePicker. Its id is sent as
     * apply_reason_id.
     */
    public ApplyInfoBean.DataBean.TasktypeBean applyReason;
    /**
     * Starts at 1, but submission still requires purposeView to be non-empty, so the user must
     * pick a purpose anyway. The picker maps its first option to 1 and its second to 2.
     */
    public int purposeType = 1;
    /**
     * Set together with approverView's text by showApproverPicker. Its id is sent as leader_id.
     */
    public ApplyInfoBean.DataBean.ApproverUserBean approverUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_car);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) this.findViewById(R.id.toolbar_title)).setText("用车申请");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        // Every tappable row routes to this activity's onClick, which switches on the view id.
        this.findViewById(R.id.choose_apply_department).setOnClickListener(this);
        this.findViewById(R.id.layout_task_type).setOnClickListener(this);
        this.findViewById(R.id.layout_approver).setOnClickListener(this);

        applyManView = findViewById(R.id.tv_apply_man);
        departmentView = findViewById(R.id.tv_department);

        companyInput = findViewById(R.id.et_company);
        carUserInput = findViewById(R.id.et_car_user);
        mobileInput = findViewById(R.id.et_mobile);
        carUserCountInput = findViewById(R.id.et_car_user_count);
        taskTypeView = findViewById(R.id.tv_task_type);
        reportLocationInput = findViewById(R.id.et_report_location);
        destLocationInput = findViewById(R.id.et_dest_location);
        timeStartView = findViewById(R.id.tv_time_start);
        timeEndView = findViewById(R.id.tv_time_end);
        reasonView = findViewById(R.id.tv_reason);
        purposeView = findViewById(R.id.tv_purpose);
        remarkInput = findViewById(R.id.et_remark);
        approverView = findViewById(R.id.tv_approver);

        this.findViewById(R.id.choose_time_start).setOnClickListener(this);
        this.findViewById(R.id.choose_time_end).setOnClickListener(this);
        this.findViewById(R.id.layout_reason).setOnClickListener(this);
        this.findViewById(R.id.layout_purpose).setOnClickListener(this);

        ((Button) this.findViewById(R.id.btn_apply)).setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadApplyData();
    }

    /**
     * Requests the preparation data with an authenticated GET. The loading indicator shown here is
     * hidden in onFinished, whichever way the request ends.
     */
    public final void loadApplyData() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.applyInfoUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A response code other than 0 is treated as failure: the server message is shown
                // and the code is handed to StatusUtils.redirectToLogin, and applyData is left as
                // it was.
                ApplyInfoBean bean = JsonUtils.fromJson(result, ApplyInfoBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(ApplyCarActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }

                // A success code with no data body leaves applyData null, so every list-based
                // picker will show its failure toast.
                applyData = bean.getData();
                if (applyData == null) {
                    Toast.makeText(ApplyCarActivity.this, "准备数据请求失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the name and phone are pre-filled. The phone lands in an editable field, so
                // the user can change it before submitting.
                applyManView.setText(applyData.getName());
                mobileInput.setText(applyData.getPhone());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(ApplyCarActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
     * Checks the required labels and inputs in form order and stops at the first empty one with a
     * toast naming it. Only then does it build and send the request.
     */
    public final void submitApply() {
        // This check also guards project.getId() below. In this class the department text and
        // project are only ever set together.
        if (TextUtils.isEmpty(departmentView.getText().toString())) {
            Toast.makeText(this, "请先选择用车部门", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(carUserInput.getText().toString())) {
            Toast.makeText(this, "请先填写用车人", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(carUserCountInput.getText().toString())) {
            Toast.makeText(this, "请先填写乘车人数", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(taskTypeView.getText().toString())) {
            Toast.makeText(this, "请先选择任务类型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(reportLocationInput.getText().toString())) {
            Toast.makeText(this, "请先填写报到地点", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(destLocationInput.getText().toString())) {
            Toast.makeText(this, "请先填写目的地", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(timeStartView.getText().toString())) {
            Toast.makeText(this, "请先选择出车时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(timeEndView.getText().toString())) {
            Toast.makeText(this, "请先选择预计结束时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // The reason and approver checks likewise guarantee that applyReason and approverUser were
        // set by their pickers before their ids are read.
        if (TextUtils.isEmpty(reasonView.getText().toString())) {
            Toast.makeText(this, "请先选择用车事由", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(purposeView.getText().toString())) {
            Toast.makeText(this, "请先选择用车类型", Toast.LENGTH_SHORT).show();
            return;
        }


        if (TextUtils.isEmpty(approverView.getText().toString())) {
            Toast.makeText(this, "请先选择审批人", Toast.LENGTH_SHORT).show();
            return;
        }


        // The application is sent as a GET whose form values are all query-string parameters on
        // applyScheduleUrl.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.applyScheduleUrl);
        params.addQueryStringParameter("project", project.getId());
        // Text inputs are trimmed before sending, except phone and company further down, which go
        // as typed.
        params.addQueryStringParameter("car_user", carUserInput.getText().toString().trim());
        params.addQueryStringParameter("car_user_count", carUserCountInput.getText().toString().trim());
        // taskTypeId comes from showReasonPicker, opened by the task-type row.
        params.addQueryStringParameter("task_type", taskTypeId); //任务类型id
        params.addQueryStringParameter("report_location", reportLocationInput.getText().toString().trim());
        params.addQueryStringParameter("dest_location", destLocationInput.getText().toString().trim());
        // Both times are sent as the label text, in the yyyy-MM-dd HH:mm:ss form built by
        // showDateTimePicker.
        params.addQueryStringParameter("begin_time", timeStartView.getText().toString().trim());
        params.addQueryStringParameter("pre_end_time", timeEndView.getText().toString().trim());
        params.addQueryStringParameter("apply_reason_id", applyReason.getId()); //事由id
        params.addQueryStringParameter("remark", remarkInput.getText().toString().trim());

        params.addQueryStringParameter("leader_id", approverUser.getId()); //审批人id

        params.addQueryStringParameter("purpose", purposeType); //用车类型


        params.addQueryStringParameter("phone", mobileInput.getText().toString());
        params.addQueryStringParameter("use_car_company", companyInput.getText().toString());


        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                // A non-zero code shows the server message and leaves the form open for another
                // try.
                if (bean.getCode() != 0) {
                    Toast.makeText(ApplyCarActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }

                //进行提示
                MessageDialog messageDialog = new MessageDialog(
                        "提示",
                        bean.getMsg(),
                        null,
                        new String[]{"确定"},
                        null,
                        ApplyCarActivity.this,
                        MessageDialog.DialogStyle.Alert,
                        new DialogClickListener() {
                            @Override
                            public void onClick(Object dialog, int whichButton) {
                                // The alert has a single button at index 0. Confirming it sets
                                // FrameApplication.needRefresh and closes this screen, and nothing
                                // else does.
                                if (whichButton == 0) {
                                    FrameApplication.needRefresh = true;
                                    finish();
                                }
                            }
                        });
                messageDialog.show();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(ApplyCarActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
     * Lists project names in an action sheet. On a pick, it sets both departmentView and project
     * from the same index, keeping the two in step.
     */
    public final void showDepartmentPicker() {
        // The keyboard is hidden first so the sheet is not covered. The same call opens every
        // picker.
        PhoneUtils.hideKeyboard(this, remarkInput);
        // Preparation data must be loaded. Before the fetch finishes, or after it fails, this
        // shows a toast and returns.
        if (applyData == null || applyData.getProjects() == null) {
            Toast.makeText(this, "准备数据失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final List<ApplyInfoBean.DataBean.ProjectsBean> projects = applyData.getProjects();
        // The names array is built in list order, so an index from the sheet maps straight back to
        // the ProjectsBean at the same position.
        final String projectNames[] = new String[applyData.getProjects().size()];
        for (int i = 0; i < projects.size(); i++) {
            projectNames[i] = projects.get(i).getName();
        }

        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(projectNames)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        // An index of -1 is skipped, so the previous selection and label stay as
                        // they were.
                        if (index != -1) {
                            departmentView.setText(projectNames[index]);
                            project = projects.get(index);
                        }
                    }
                })
                .build();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Opened by the task-type row. It offers the three fixed reason strings from ReasonsBean and
     * writes the choice into taskTypeView.
     */
    public final void showReasonPicker() {
        PhoneUtils.hideKeyboard(this, remarkInput);
        if (applyData == null || applyData.getReasons() == null) {
            Toast.makeText(this, "准备数据失败", Toast.LENGTH_SHORT).show();
            return;
        }

        ApplyInfoBean.DataBean.ReasonsBean reasonsBean = applyData.getReasons();
        // The order fixes the id sent: reason1 gives taskTypeId 1, reason2 gives 2, and reason3
        // gives 3.
        final String reasons[] = {reasonsBean.getReason1(), reasonsBean.getReason2(), reasonsBean.getReason3()};
        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(reasons)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        if (index != -1) {
                            taskTypeView.setText(reasons[index]);
                            // The sheet index is 0-based, so adding 1 gives the value sent, for
                            // example index 2 gives task_type 3.
                            taskTypeId = index + 1;
                        }
                    }
                })
                .build();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Needs no preparation data, because the two purpose options are hard-coded.
     */
    public final void showPurposePicker() {
        PhoneUtils.hideKeyboard(this, remarkInput);
        final String purpose[] = {"生产用车", "公务用车"};

        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(purpose)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        if (index != -1) {
                            purposeView.setText(purpose[index]);
                            // Index 0 (the first option) stores 1 and index 1 stores 2. The label
                            // text only signals to submitApply that a choice was made.
                            purposeType = index + 1;
                        }
                    }
                })
                .build();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Opened by the reason row. It lists the tasktype names, writes the choice into reasonView and
     * keeps the bean in applyReason.
     */
    public final void showTaskTypePicker() {
        PhoneUtils.hideKeyboard(this, remarkInput);
        if (applyData == null || applyData.getTasktype() == null) {
            Toast.makeText(this, "准备数据失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final List<ApplyInfoBean.DataBean.TasktypeBean> taskTypes = applyData.getTasktype();
        // The names array is built in list order, so the chosen index picks the matching
        // TasktypeBean.
        final String taskTypeNames[] = new String[applyData.getTasktype().size()];
        for (int i = 0; i < taskTypes.size(); i++) {
            taskTypeNames[i] = taskTypes.get(i).getName();
        }

        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(taskTypeNames)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        if (index != -1) {
                            reasonView.setText(taskTypeNames[index]);
                            applyReason = taskTypes.get(index);
                        }
                    }
                })
                .build();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Lists approver names and keeps the chosen user so that submitApply can send its id as
     * leader_id.
     */
    public final void showApproverPicker() {
        PhoneUtils.hideKeyboard(this, remarkInput);
        if (applyData == null || applyData.getApproverUser() == null) {
            Toast.makeText(this, "准备数据失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final List<ApplyInfoBean.DataBean.ApproverUserBean> approverUsers = applyData.getApproverUser();
        final String approverNames[] = new String[applyData.getApproverUser().size()];
        for (int i = 0; i < approverUsers.size(); i++) {
            approverNames[i] = approverUsers.get(i).getName();
        }

        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(approverNames)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        if (index != -1) {
                            // The label and approverUser are set from the same index, so they
                            // always refer to the same person.
                            approverView.setText(approverNames[index]);
                            approverUser = approverUsers.get(index);
                        }
                    }
                })
                .build();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Runs a two-step picker: a date dialog, then a time dialog. The result goes to the start
     * label when isStart is true, otherwise to the end label, in the form yyyy-MM-dd HH:mm:ss.
     */
    public final void showDateTimePicker(final boolean isStart) {
        // The current moment seeds both dialogs and serves as the earliest selectable date in most
        // cases.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // These hour and minute values become the time dialog's initial values, even though that
        // dialog opens only after a date is picked.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour and minute are zero-padded to two digits, for example 9 becomes "09" and 5
                // becomes "05".
                String hour = "" + hourOfDay;
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                }

                String min = "" + minute;
                if (minute < 10) {
                    min = "0" + minute;
                }

                if (isStart) {
                    // Appends the time to the date already written by onDateSet, so the date must
                    // be set first. For example, a date label ending in -03-07 with a chosen time
                    // of 9:05 ends in -03-07 09:05:00.
                    timeStartView.setText(timeStartView.getText().toString() + " " + hour + ":" + min + ":00");
                    Calendar cal = Calendar.getInstance();
                    // The label is parsed back and moved forward by one day to give a default end
                    // time, so every new start time overwrites any end time already chosen.
                    Date date = DateUtils.parseDate(timeStartView.getText().toString().trim(), "yyyy-MM-dd HH:mm:ss");
                    cal.setTime(date); // 需要将date数据转移到Calender对象中操作

                    // Setting DATE past the month's end rolls into the next month, because
                    // Calendar is lenient by default, so the last day of a month moves to the 1st
                    // of the next.
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // 把日期往后增加一天
                    Date afterDate = cal.getTime();

                    timeEndView.setText(DateUtils.formatDate(afterDate, "yyyy-MM-dd HH:mm:ss"));
                } else {
                    // Appends the chosen time to the end date written by onDateSet.
                    timeEndView.setText(timeEndView.getText().toString() + " " + hour + ":" + min + ":00");

                    //预计到达时间应该晚于出车时间
                    if (!TextUtils.isEmpty(timeStartView.getText().toString())) {
                        // When a start time exists, both labels are parsed with the same pattern
                        // and compared as epoch milliseconds.
                        Date timeA = DateUtils.parseDate(timeStartView.getText().toString().trim(), "yyyy-MM-dd HH:mm:ss");
                        Date timeB = DateUtils.parseDate(timeEndView.getText().toString().trim(), "yyyy-MM-dd HH:mm:ss");
                        // An end earlier than the start clears the end label and shows a toast. An
                        // end equal to the start is kept.
                        if (timeA != null && timeA.getTime() > timeB.getTime()) {
                            timeEndView.setText("");
                            Toast.makeText(ApplyCarActivity.this, "预计到达时间应该晚于出车时间", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        };

        // Called with a 0-based month. It writes only the date part to the target label, then
        // opens the time dialog.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run from 0 to 11, so the value is shifted up before padding,
                // for example 2 becomes "03".
                month++;
                String m = "" + month;
                if (month < 10) {
                    m = "0" + month;
                }
                String d = "" + dayOfMonth;
                if (dayOfMonth < 10) {
                    d = "0" + dayOfMonth;
                }

                // If the time dialog is then dismissed without a choice, the label keeps just this
                // date, with no time part.
                if (isStart) {
                    timeStartView.setText(year + "-" + m + "-" + d);
                } else {
                    timeEndView.setText(year + "-" + m + "-" + d);
                }

                // The final true argument selects 24-hour mode, matching the HH pattern used when
                // parsing.
                TimePickerDialog dialog = new TimePickerDialog(ApplyCarActivity.this, timeSetListener, hour, minute, true);
                dialog.show();
            }
        };


        // The dialog opens on today's date whichever label is being edited.
        DatePickerDialog datepickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        // A start date can't be before the current moment.
        if (isStart) {
            datepickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
        } else { //结束日期从出车时间开始选择
            // An end date can't be before the parsed start time. If there is no start time, or it
            // can't be parsed, the limit falls back to the current moment.
            if (!TextUtils.isEmpty(timeStartView.getText().toString())) {
                Date date = DateUtils.parseDate(timeStartView.getText().toString().trim(), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    datepickerDialog.getDatePicker().setMinDate(date.getTime());
                } else {
                    datepickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                }
            } else {
                datepickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
            }
        }
        datepickerDialog.show();
    }

    /**
     * Dispatches taps by view id. Note that the task-type row opens showReasonPicker and the
     * reason row opens showTaskTypePicker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_apply_department:
                showDepartmentPicker();
                break;

            case R.id.layout_task_type:
                showReasonPicker();
                break;

            case R.id.choose_time_start:
                showDateTimePicker(true);
                break;

            case R.id.choose_time_end:
                showDateTimePicker(false);
                break;

            case R.id.layout_reason:
                showTaskTypePicker();
                break;

            case R.id.layout_purpose:
                showPurposePicker();
                break;

            case R.id.layout_approver:
                showApproverPicker();
                break;

            case R.id.btn_apply:
                submitApply();
                break;

        }
    }
}
