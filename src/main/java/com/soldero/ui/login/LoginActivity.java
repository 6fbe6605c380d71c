/*
 * Drives the login screen: it gates the login button on both fields being filled, prefills saved
 * credentials, and holds every control behind a privacy consent overlay until consent is recorded,
 * after which push and map SDKs are started. A successful login posts Base64-encoded JSON
 * credentials, stores the returned user data and token in preferences, registers a push alias
 * through a Handler, and opens the home screen that matches the returned role. A separate update
 * check compares the server's version code with the installed one and can download and install a
 * new APK.
 */
package com.soldero.ui.login;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.LoginBean;
import com.soldero.beans.UpdateBean;
import com.soldero.ui.admin.HomeAdminActivity;
import com.soldero.ui.driver.HomeDriverActivity;
import com.soldero.ui.normal.HomeNormalActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.PrefsUtils;

import base.BaseActivity;

import apk.ApkInstaller;

/**
 * Clicks from the login button, the reset, register and update links and the password toggle all
 * arrive in onClick here, which switches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public EditText usernameEdit;
    public EditText passwordEdit;
    public Button loginButton;
    public TextView resetPwdView;
    public TextView registerView;
    public TextView updateView;
    public View showPwdView;
    /**
     * Consent overlay, assigned in setupPrivacyDialog; onPrivacyAccepted hides it, so it must be
     * set before that method first runs.
     */
    public View privacyLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PhoneUtils.setupWindow(this);
        setContentView(R.layout.activity_login);
    }

    /**
     * Binds views and listeners, restores saved credentials, then runs the privacy setup and
     * channel creation, in that order, every time the screen is built.
     */
    @Override
    public void initViews() {
        usernameEdit = findViewById(R.id.et_username);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        resetPwdView = findViewById(R.id.tv_resetpwd);
        registerView = findViewById(R.id.tv_register);
        updateView = findViewById(R.id.tv_update);
        showPwdView = findViewById(R.id.show_pwd);

        // A single watcher is shared by both fields, so a change to either one re-checks both; the
        // button is enabled only when neither field is empty.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(usernameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        };
        usernameEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        loginButton.setOnClickListener(this);
        resetPwdView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        showPwdView.setOnClickListener(this);

        // Prefills from the values login() stores after a successful sign-in; with nothing stored
        // both fields get the empty default and the button stays disabled.
        usernameEdit.setText(PrefsUtils.getString(this, "user_name", ""));
        passwordEdit.setText(PrefsUtils.getString(this, "user_pwd", ""));
        if (TextUtils.isEmpty(usernameEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }

        setupPrivacyDialog();
        createNotificationChannel();
    }

    /**
     * On API levels below 26 nothing is created and no channel is needed.
     */
    public final void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("109596", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Downloads the APK with xUtils, shows the progress in a horizontal dialog and hands the saved
     * file to the installer once the download succeeds.
     */
    public final void downloadApk(String url) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Target path in the app's external Pictures folder; with auto-rename on, the saved file
        // may end up under a name taken from the response headers, which is why onSuccess installs
        // result rather than this path.
        String target = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "bzoil.apk";
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(target);//保存文件的路径
        params.setAutoRename(true);//是否根据头信息自动命名文件
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("mylog", "取消下载");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("mylog", "下载失败");
                Toast.makeText(LoginActivity.this, ex.getMessage(),
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                Log.e("mylog", "结束下载");
                progressDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e("mylog", "正在下载中......");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载中......");
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onStarted() {
                Log.e("mylog", "开始下载");
            }

            @Override
            public void onWaiting() {
                Log.e("mylog", "等待下载");
            }

            // onFinished also dismisses the dialog, so it is dismissed on success, error and
            // cancel alike.
            @Override
            public void onSuccess(File result) {

                Log.e("mylog", "下载成功" + result.getAbsolutePath());
                progressDialog.dismiss();
                ApkInstaller.install(LoginActivity.this, result);
            }
        });
    }


    /**
     * Sets up the consent overlay: without recorded consent the map SDK is told privacy is not yet
     * agreed and the overlay stays visible; with consent already recorded it is hidden and the
     * SDKs start straight away.
     */
    public final void setupPrivacyDialog() {
        privacyLayout = findViewById(R.id.layout_privacy);
        findViewById(R.id.tv_goto_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The policy opens in whatever app handles ACTION_VIEW for this address.
                String url = "http://privacy.example:8089/privacy-policy";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        if (!FrameApplication.isPrivacyReady(LoginActivity.this)) {
            //百度地图
            SDKInitializer.setAgreePrivacy(getApplicationContext(), false);
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            privacyLayout.setVisibility(View.GONE);
            onPrivacyAccepted();
        }

        findViewById(R.id.tv_privacy_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyAccepted();

            }
        });

        // Declining does not dismiss the overlay; it asks again, and the only ways out are
        // agreeing, which runs the same path as the OK button, or closing the activity.
        findViewById(R.id.tv_privacy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage("同意了《生产用车隐私政策》，您才能正常使用生产用车APP");
                builder.setPositiveButton("同意授权", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onPrivacyAccepted();
                    }
                });
                builder.setNegativeButton("拒绝离开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Dispatches every click registered in initViews by view id; unknown ids fall through to the
     * empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_resetpwd:
                Intent intent = new Intent();
                intent.setClass(this, ResetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // The keyboard is hidden before the request so it does not cover the loading
                // dialog.
                PhoneUtils.hideKeyboard(this, usernameEdit);
                login();
                break;
            case R.id.tv_register:
                Intent registerIntent = new Intent();
                registerIntent.setClass(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.tv_update:
                checkUpdate();
                break;
            case R.id.show_pwd:
                // Only the exact combination of text class and password variation counts as
                // hidden; any other input type switches to the hidden form, so the first tap
                // always leads to a defined state.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Records consent first, so isPrivacyReady is true on the next launch, then starts JPush and
     * the map SDK through the application object.
     */
    public final void onPrivacyAccepted() {
        PrefsUtils.putBoolean(LoginActivity.this, "isPrivacyReady", true);
        privacyLayout.setVisibility(View.GONE);
        ((FrameApplication) (getApplication())).initJPush(this);
        ((FrameApplication) (getApplication())).initMapSdk();
    }

    /**
     * Posts the credentials along with device and version info and routes the user by the reply;
     * the loading dialog shown here is hidden only in onFinished, which runs after both success
     * and error.
     */
    public final void login() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.loginUrl);
        JsonObject data = new JsonObject();
        data.addProperty("email", usernameEdit.getText().toString().trim());
        data.addProperty("password", passwordEdit.getText().toString().trim());
        data.addProperty("machine", PhoneUtils.getMachineInfo());
        data.addProperty("version", PhoneUtils.getVersionName(this));

        // The whole JSON object is sent as one Base64-encoded body value under an empty parameter
        // name rather than as separate fields.
        params.addBodyParameter("", Base64.encode(JsonUtils.toJson(data).getBytes(), Base64.DEFAULT));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoginBean loginBean = JsonUtils.fromJson(result, LoginBean.class);
                // A code of 0 means success; 42 opens SmsActivity and leaves this screen in the
                // back stack; any other code shows the server's message.
                if (loginBean.getCode() == 0) {
                    LoginBean.DataBean dataBean = loginBean.getData();
                    if (dataBean == null) {
                        Toast.makeText(LoginActivity.this, "dataBean == null", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(dataBean);
                    // The full data object is kept as JSON so that other screens can rebuild the
                    // user from preferences.
                    PrefsUtils.putString(LoginActivity.this, "user_user_all_bean", jsonString);

                    String token = dataBean.getToken();
                    PrefsUtils.putString(LoginActivity.this, "user_token", token);
                    PrefsUtils.putString(LoginActivity.this, "user_name", usernameEdit.getText().toString());
                    // Stores the raw text as typed, not the trimmed values that were sent, and it
                    // is what initViews prefills next time.
                    PrefsUtils.putString(LoginActivity.this, "user_pwd", passwordEdit.getText().toString());

                    // Drivers get a prefixed push alias and everyone else the bare id, e.g. id 57
                    // becomes Driver_57 for a driver and 57 otherwise; the alias is set through
                    // uiHandler so a retry can be scheduled later.
                    if (dataBean.getRole().equals("Driver")) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SET_ALIAS, "Driver_" + dataBean.getId()));
                    } else {
                        Log.e("jpush", "registrationID " + JPushInterface.getRegistrationID(getApplicationContext()));
                        Log.e("jpush", "dataBean.getId() " + dataBean.getId());
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SET_ALIAS, dataBean.getId() + ""));
                    }

                    // Only Admin, Normal and Driver open a home screen and close this one; any
                    // other role has already had its data stored and alias set but stays on the
                    // login screen.
                    if (dataBean.getRole().equals("Admin")) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, HomeAdminActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (dataBean.getRole().equals("Normal")) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, HomeNormalActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (dataBean.getRole().equals("Driver")) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, HomeDriverActivity.class);

                        startActivity(intent);
                        finish();
                    }
                } else if (loginBean.getCode() == 42) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, SmsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(LoginActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * Asks the server for the latest version; unlike login it shows no loading dialog, and every
     * failure only shows a toast.
     */
    public final void checkUpdate() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.appLatestVersionUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateBean updateBean = JsonUtils.fromJson(result, UpdateBean.class);
                if (updateBean.getCode() == 0) {
                    UpdateBean.DataBean dataBean = updateBean.getData();
                    // With no data in a successful reply the check ends silently, with no toast.
                    if (dataBean == null) {
                        return;
                    }
                    // A missing or empty version code is treated as 0, which is never above the
                    // installed code, so the user is told the app is up to date.
                    if (dataBean.getVersionCode() == null || "".equals(dataBean.getVersionCode())) {
                        dataBean.setVersionCode("0");
                    }
                    // Updates are offered only when the server code is strictly greater, e.g.
                    // server 12 against installed 11 opens the dialog, while 11 against 11 shows
                    // the up-to-date toast.
                    if (Integer.parseInt(dataBean.getVersionCode()) <= PhoneUtils.getVersionCode(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("有新版本" + dataBean.getVersion() + "更新");
                    // The direct download uses the server's download URL; the neutral button
                    // defers to AppUtils to open an app store.
                    builder.setPositiveButton("直接下载apk", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadApk(dataBean.getDownload());
                        }
                    });
                    builder.setNeutralButton("去应用市场", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openMarketOrWarn(getApplicationContext());
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(LoginActivity.this, updateBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(LoginActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvents() {
    }

    /**
     * Message code used both by login and by the retry in aliasCallback, so handleMessage can
     * recognise alias requests.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Receives the outcome of each alias request; only error 6002 is retried, and every other
     * nonzero code is logged and then dropped.
     */
    public final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int errorCode, String alias, Set<String> tags) {
            switch (errorCode) {
                case 0:
                    Log.e("jpush", "Set tag and alias success");
                    break;

                case 6002:
                    Log.e("jpush", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 延迟 60 秒来调用 Handler 设置别名
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    Log.e("jpush", "Failed with errorCode = " + errorCode);
            }
        }
    };

    /**
     * Runs alias requests on the thread it was created on, which lets both the login callback and
     * the delayed retry go through the same path; the message object must be the alias String.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SET_ALIAS) {
                Log.e("jpush", "Set alias in handler.");
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
            } else {
                Log.e("jpush", "Unhandled msg - " + msg.what);
            }
        }
    };

}
