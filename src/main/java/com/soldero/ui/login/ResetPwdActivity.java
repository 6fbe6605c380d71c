/*
 * Password reset by SMS: the number field enables the send-code button when the number is valid,
 * the send button asks SmsActivity's helper to send a code, and the reset button checks the
 * number, code and new password and posts them. On code 0 the saved password and token are
 * cleared, and every screen gives way to a new login screen.
 */
package com.soldero.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.soldero.R;
import com.soldero.beans.NormalBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.common.ActivityStack;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.PrefsUtils;

import base.BaseActivity;

// 重置密码
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    public EditText etMobile;
    public EditText etSmsCode;
    public EditText etPassword;

    public TextView smsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("重置密码");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        etMobile = findViewById(R.id.et_mobile);
        etSmsCode = findViewById(R.id.et_smscode);
        etPassword = findViewById(R.id.et_password);
        // smsButton keeps its layout-defined enabled state until the number text first changes.
        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(this);

        Button resetBtn = findViewById(R.id.btn_resetpwd);
        resetBtn.setOnClickListener(this);

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As on the SMS screen: the send button is enabled only for a valid number.
                smsButton.setEnabled(AppUtils.isValidPhone(s.toString().trim()));
            }
        });
    }

    // 发送短信验证码
    public final void sendSmsCode() {
        // Hands the number field and the send button to SmsActivity's shared helper instead of
        // repeating the sending here.
        SmsActivity.sendSmsCode(this, etMobile, smsButton);
    }

    // 重置密码
    public final void resetPassword() {
        // Validation order is number, code, password; the first failure shows a toast and stops,
        // so later fields are not checked.
        if (!PhoneUtils.isValid(etMobile.getText().toString().trim())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent as the login is: a Base64 JSON body, so the password stays out of the URL.
        loadingDialog.showLoading("正在加载中...");
        // Gets the Base64 JSON body the same way registration does: encoded with Base64.DEFAULT
        // under an empty parameter name.
        RequestParams params = new RequestParams(ApiUrls.resetPasswordUrl);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", etMobile.getText().toString().trim());
        data.addProperty("code", etSmsCode.getText().toString().trim());
        data.addProperty("password", etPassword.getText().toString().trim());
        params.addBodyParameter("", Base64.encode(JsonUtils.toJson(data).getBytes(), Base64.DEFAULT));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(ResetPwdActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                NormalBean normal = JsonUtils.fromJson(result, NormalBean.class);
                // The server message is shown for every reply; only code 0 goes on to sign out.
                Toast.makeText(ResetPwdActivity.this, normal.getMsg(), Toast.LENGTH_SHORT).show();
                if (normal.getCode() == 0) {
                    // The saved password and session are stale now. Opened from the login screen
                    // or from the My tab, every screen closes and a fresh login screen opens, as
                    // on log-out.
                    PrefsUtils.putString(ResetPwdActivity.this, "user_pwd", "");
                    // Both values are overwritten with an empty string rather than removed.
                    PrefsUtils.putString(ResetPwdActivity.this, "user_token", "");
                    // finishAll runs before startActivity, so the login screen started next is not
                    // among the screens it closes.
                    ActivityStack.getInstance().finishAll();
                    Intent intent = new Intent();
                    intent.setClass(ResetPwdActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes the dialog after success or error, including after the login screen is
                // started.
                loadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two clicks registered in initViews by view id.
        switch (v.getId()) {
            case R.id.btn_sms:
                sendSmsCode();
                break;
            case R.id.btn_resetpwd:
                resetPassword();
                break;
        }
    }
}
