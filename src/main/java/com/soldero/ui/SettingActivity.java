/*
 * Settings screen with a push-notification switch, a link to the privacy policy and an account
 * deletion action. The switch shows the negation of the stored "isColsePush" flag. Turning it on
 * clears the flag at once, while turning it off only sets the flag after confirmation. Account
 * deletion asks for confirmation, calls the server, and on success wipes the stored password and
 * token, closes all tracked activities and opens the login screen.
 */
package com.soldero.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.ui.login.LoginActivity;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ActivityStack;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PrefsUtils;
import base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The switch is on when pushes are wanted, which is the opposite of what the stored flag
     * records.
     */
    public SwitchCompat pushSwitch;

    /**
     * 初始化工具条
     */
    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText("设置");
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
    }

    @Override
    public void initViews() {
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        findViewById(R.id.layout_delete).setOnClickListener(this);
        pushSwitch = findViewById(R.id.btn_switch);
        // This runs before the listener is attached, so setting the initial state neither writes
        // the flag nor opens the dialog.
        pushSwitch.setChecked(!PrefsUtils.getBoolean(this, "isColsePush"));

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    // Turning pushes back on needs no confirmation and writes false straight away.
                    PrefsUtils.putBoolean(SettingActivity.this, "isColsePush", false);
                }
                else
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage("关闭后,您将不能收到工作流推送，确认关闭吗？");
                    // Only a button may close it, so the switch and the stored flag stay in step.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefsUtils.putBoolean(SettingActivity.this, "isColsePush", true);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-checking the switch fires this listener again with isChecked
                            // true, which writes false. The flag therefore ends where it was
                            // before the switch was turned off.
                            pushSwitch.setChecked(true);
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * 注销
     */
    public final void logout()
    {
        // The request goes to the account deletion endpoint. No loading dialog is shown while it
        // runs.
        AuthRequestParams params = new AuthRequestParams(ApiUrls.deleteMeUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                // On a non-zero code only the message is shown. The stored login stays and, unlike
                // the other screens, no redirect to login happens.
                if (bean.getCode() != 0) {
                    Toast.makeText(SettingActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 清除本地登录
                PrefsUtils.putString(SettingActivity.this, "user_pwd", "");
                PrefsUtils.putString(SettingActivity.this, "user_token", "");
                // All tracked activities are finished first, then the login screen is started from
                // this one.
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(SettingActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_privacy:
                Intent serviceIntent = new Intent();
                // The privacy policy opens through ACTION_VIEW in whatever app handles the link,
                // outside this app.
                serviceIntent.setAction(Intent.ACTION_VIEW);
                serviceIntent.setData(Uri.parse("http://portal.example:8089/privacy-policy"));
                startActivity(serviceIntent);
                break;

            case R.id.layout_delete:

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage("确定注销账户吗?注销后账号将不可用");
                // The server is called only from the positive button. The negative button has no
                // listener, so it just closes the dialog.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;

            default:
                break;
        }

    }
}
