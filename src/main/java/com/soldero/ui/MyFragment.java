/*
 * Shows the signed-in user's profile screen: name, project and credit loaded from the server, a
 * sign-in button, the app version with an update check, and entries that open the question,
 * password-reset and settings screens or log out. bindViews assigns every view first, and
 * setupRefresh then starts an immediate load, so the network callbacks always find their views
 * set. Each request goes through xUtils with AuthRequestParams. A non-zero server code shows the
 * server message and passes the code to StatusUtils.redirectToLogin. The update path chains
 * checkUpdate into downloadApk and then hands the file to ApkInstaller.
 */
package com.soldero.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.LoginBean;
import com.soldero.beans.MyBean;
import com.soldero.beans.SigninBean;
import com.soldero.beans.UpdateBean;
import com.soldero.ui.driver.QuestionActivity;
import com.soldero.ui.login.LoginActivity;
import com.soldero.ui.login.ResetPwdActivity;

import java.io.File;

import base.BaseActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.common.ActivityStack;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.PrefsUtils;
import app.common.StatusUtils;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import apk.ApkInstaller;

/**
 * Every clickable view registers this fragment as its listener in bindViews, so all taps arrive at
 * the single onClick switch at the end.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    public SmartRefreshLayout refreshLayout;
    public TextView nameView;
    public TextView companyView;
    public TextView creditView;

    public ImageView signImage;

    private static final String ARG_PARAM1 = "param1";

    public String argument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none were supplied, argument stays null.
        if (getArguments() != null) {
            argument = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onResume() {
        // refreshLayout is already assigned here because onViewCreated runs before onResume, so
        // the flag check below cannot reach a null layout.
        super.onResume();
        // Reload once when the application flag asks for it
        if (FrameApplication.needRefreshMyInfo) {
            // The flag is cleared before refreshing, so one request for fresh data triggers
            // exactly one reload.
            FrameApplication.needRefreshMyInfo = false;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before setupRefresh, because setupRefresh uses refreshLayout, which
        // bindViews assigns.
        bindViews(view);
        setupRefresh();
    }

    public final void bindViews(View view) {
        view.findViewById(R.id.iv_logout).setOnClickListener(this);
        view.findViewById(R.id.btn_resetpwd).setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refresh_layout);

        nameView = view.findViewById(R.id.tv_name);
        companyView = view.findViewById(R.id.tv_company);
        creditView = view.findViewById(R.id.tv_credit);

        signImage = view.findViewById(R.id.iv_sign);
        signImage.setOnClickListener(this);

        view.findViewById(R.id.my_question).setOnClickListener(this);

        View view_line = view.findViewById(R.id.view_line_driver);
        View layoutScore = view.findViewById(R.id.layout_driver_score);
        View layoutQuestion = view.findViewById(R.id.layout_question);
        // The driver-only rows appear only when a stored user exists and its role equals "Driver"
        // exactly (case-sensitive). With no stored user, the rows are hidden.
        LoginBean.DataBean currentUser = PrefsUtils.getCurrentUser(getActivity());
        if (currentUser != null && currentUser.getRole().equals("Driver")) {
            view_line.setVisibility(View.VISIBLE);
            layoutScore.setVisibility(View.VISIBLE);
            layoutQuestion.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
            layoutScore.setVisibility(View.GONE);
            layoutQuestion.setVisibility(View.GONE);
        }

        TextView versionView = view.findViewById(R.id.tv_version);
        versionView.setText(PhoneUtils.getVersionName(getActivity()));
        view.findViewById(R.id.layout_update).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
    }

    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    loadUserInfo();
                }
            }
        );
        // autoRefresh fires the listener registered just above, so the profile loads as soon as
        // the view exists, without a pull from the user.
        refreshLayout.autoRefresh();
    }

    /**
     * Fetches the profile with a GET to meUrl. On code 0 with data present, it fills the name,
     * project and credit texts. All other outcomes leave the texts as they were.
     */
    public final void loadUserInfo() {
        final AuthRequestParams params = new AuthRequestParams(ApiUrls.meUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyBean resultBean = JsonUtils.fromJson(result, MyBean.class);
                // Code 0 means success. Any other code shows the server message, and
                // redirectToLogin receives the code to decide whether a login is needed.
                if (resultBean.getCode() == 0) {
                    MyBean.DataBean bean = resultBean.getData();
                    // A success reply without data only shows a toast. onFinished still runs
                    // afterwards, so the spinner stops anyway.
                    if (bean == null) {
                        Toast.makeText(x.app(), "meUrl resultBean.getData() == null", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    nameView.setText(bean.getName());
                    companyView.setText(bean.getProject());
                    creditView.setText(bean.getCredit());
                } else {
                    Toast.makeText(x.app(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(resultBean.getCode());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the refresh indicator
                // always closes here.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * The cast requires the host to be a BaseActivity, because the host's loadingDialog is shown
     * at the start and hidden in onFinished.
     */
    public final void signIn() {
        ((BaseActivity) getActivity()).loadingDialog.showLoading("正在加载中...");
        final AuthRequestParams params = new AuthRequestParams(ApiUrls.signinUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SigninBean resultBean = JsonUtils.fromJson(result, SigninBean.class);
                if (resultBean.getCode() == 0) {
                    // The icon switches to the signed state as soon as the code is 0, before the
                    // data check. A reply without data still marks the user as signed while
                    // leaving the credit text unchanged.
                    signImage.setImageResource(R.mipmap.my_signed);
                    SigninBean.DataBean bean = resultBean.getData();
                    if (bean == null) {
                        Toast.makeText(x.app(), "signinUrl resultBean.getData() == null", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The credit shown is replaced with the value returned by the sign-in call,
                    // without a separate profile reload.
                    creditView.setText(bean.getCredit());
                } else {
                    Toast.makeText(x.app(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(resultBean.getCode());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The host is gone if the user left while the request ran; its dialog went with it.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Asks the server for the latest version and compares its versionCode with the installed one.
     * No loading dialog is shown for this request.
     */
    public final void checkUpdate() {
        final AuthRequestParams params = new AuthRequestParams(ApiUrls.appLatestVersionUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // After the user has left, there is no screen to offer the update on.
                if (getContext() == null) {
                    return;
                }
                UpdateBean resultBean = JsonUtils.fromJson(result, UpdateBean.class);
                if (resultBean.getCode() == 0) {
                    final UpdateBean.DataBean bean = resultBean.getData();
                    if (bean == null) {
                        return;
                    }
                    // A missing or empty versionCode is treated as "0". For example, with "" and
                    // an installed code of 11, the check 0 <= 11 leads to the up-to-date toast and
                    // no dialog.
                    if (bean.getVersionCode() == null || "".equals(bean.getVersionCode())) {
                        bean.setVersionCode("0");
                    }
                    int code = Integer.parseInt(bean.getVersionCode());
                    // An equal code counts as up to date. For example, server 12 against installed
                    // 12 shows the toast, while server 13 against installed 12 opens the dialog.
                    if (code <= PhoneUtils.getVersionCode(getContext())) {
                        Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog offers three choices: download the APK directly, open an app
                    // market through AppUtils, or cancel. Cancel has a null listener, so it only
                    // closes the dialog.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setMessage("有新版本" + bean.getVersion() + "更新");
                    builder.setPositiveButton("直接下载apk", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // bean is final so this listener can read its download URL after
                            // onSuccess has returned.
                            downloadApk(bean.getDownload());
                        }
                    });
                    builder.setNeutralButton("去应用市场", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openMarketOrWarn(getContext());
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    Toast.makeText(getContext(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Downloads the APK into the app's external files directory under a fixed name and shows the
     * progress in a horizontal ProgressDialog. Once the download finishes, the saved file goes to
     * ApkInstaller.
     */
    public final void downloadApk(String url) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        String apkFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "bzoil.apk";
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apkFile);
        params.setAutoRename(true);
        // ProgressCallback adds the waiting, started and loading events to the usual terminal
        // callbacks, and onLoading drives the progress bar.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Log.e("mylog", "下载成功" + result.getAbsolutePath());
                // Dismissing before installation clears the dialog off the screen before the
                // installer is started.
                dialog.dismiss();
                ApkInstaller.install(getContext(), result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("mylog", "下载失败");
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("mylog", "取消下载");
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                Log.e("mylog", "结束下载");
                // onFinished runs after success, error or cancel, so this dismiss covers every
                // ending, even though each terminal callback already dismissed the dialog.
                dialog.dismiss();
            }

            @Override
            public void onWaiting() {
                Log.e("mylog", "等待下载");
            }

            @Override
            public void onStarted() {
                Log.e("mylog", "开始下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e("mylog", "正在下载中......");
                // The dialog is set up and shown on the first progress event rather than in
                // onStarted. Later events repeat show and update the bar.
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage("正在下载中......");
                dialog.show();
                // The byte counts are cast to int for the dialog. For example, total 5000000 and
                // current 1250000 give a bar at one quarter.
                dialog.setMax((int) total);
                dialog.setProgress((int) current);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by the id of the tapped view. Every id handled here was given this listener
        // in bindViews.
        switch (view.getId()) {
            case R.id.my_question:
                Intent questionIntent = new Intent();
                questionIntent.setClass(getActivity(), QuestionActivity.class);
                startActivity(questionIntent);
                break;
            case R.id.btn_resetpwd:
                Intent intentResetPwd = new Intent();
                intentResetPwd.setClass(getActivity(), ResetPwdActivity.class);
                startActivity(intentResetPwd);
                break;
            case R.id.iv_logout:
                // Logging out overwrites the stored password and token with empty strings rather
                // than removing the keys.
                PrefsUtils.putString(getActivity(), "user_pwd", "");
                PrefsUtils.putString(getActivity(), "user_token", "");
                // The login screen is started after all tracked activities are finished.
                // getActivity() still returns the finishing host here, which serves as the context
                // for the launch.
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_sign:
                // Sign-in and the update check stay on this screen, while the other entries open
                // separate activities.
                signIn();
                break;
            case R.id.layout_update:
                checkUpdate();
                break;
            case R.id.layout_setting:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
        }
    }
}
