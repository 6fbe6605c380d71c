/*
 * Sign-up screen: on open it fetches the company list, the company field opens a picker over that
 * list, and the register button checks the form and posts it. Code 0 in the reply closes the
 * screen. The fields filled by initViews and the companies list are shared by these steps, so
 * initViews must run before register or the picker, which BaseActivity's hook order ensures.
 */
package com.soldero.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.soldero.R;
import com.soldero.beans.CompannyListBean;
import com.soldero.beans.NormalBean;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PhoneUtils;

import base.BaseActivity;

import dialog.DialogClickListener;
import dialog.MessageDialog;

// 注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public EditText etEmail;
    public EditText etName;
    public EditText etMobile;
    public EditText etPassword;
    public TextView tvCompany;

    /** Filled by loadCompanies; the picker reports "准备数据失败" while it is still null. */
    public List<CompannyListBean.DataBean> companies;
    /**
     * The picked entry, null until a choice is made; register refuses to send without it.
     */
    public CompannyListBean.DataBean company;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Triggers BaseActivity's hooks: initToolbar, then initViews, then initData, which starts
        // the company load.
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("注册");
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
        etEmail = findViewById(R.id.et_email);
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        tvCompany = findViewById(R.id.tv_company);
        // The company label and the register button share this activity's onClick, which switches
        // on the view id.
        tvCompany.setOnClickListener(this);

        Button registerBtn = findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadCompanies();
    }

    /**
     * Fire-and-forget GET: companies stays null when the request fails or the reply code is not 0,
     * and showCompanyPicker treats that as not loaded.
     */
    public final void loadCompanies() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.companyListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply JSON is mapped to CompannyListBean; a nonzero code shows the server
                // message and keeps the old list.
                CompannyListBean bean = JsonUtils.fromJson(result, CompannyListBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(RegisterActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                companies = bean.getData();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(RegisterActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public final void showCompanyPicker() {
        // Hides the keyboard, using the password field's window token, before the sheet opens.
        PhoneUtils.hideKeyboard(this, etPassword);
        if (companies == null) {
            Toast.makeText(this, "准备数据失败", Toast.LENGTH_SHORT).show();
            // Asks again, so a failed first load can be recovered by tapping once more.
            loadCompanies();
            return;
        }

        // names is built in the same order as companies, so an item index picks the matching
        // company; for example, tapping the third name (index 2) stores companies.get(2).
        final String[] names = new String[companies.size()];
        for (int i = 0; i < companies.size(); i++) {
            names[i] = companies.get(i).getName();
        }

        // Has no destructive buttons: setDestructive() with no arguments stores an empty array, so
        // only the company names are listed, with 取消 as the cancel button.
        MessageDialog actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择公司")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(names)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        // Cancel and dismissing the sheet report -1, which leaves the current
                        // choice as it was.
                        if (index != -1) {
                            tvCompany.setText(names[index]);
                            company = companies.get(index);
                        }
                    }
                })
                .build();
        // Back or a tap outside closes the sheet, and that is reported as -1.
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.show();
    }

    public final void register() {
        // Checks run top to bottom and stop at the first failure, each with its own toast; every
        // input is trimmed, here and in the body below.
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            Toast.makeText(this, "请先填写邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            Toast.makeText(this, "请先填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number rule is PhoneUtils.isValid's, not a plain emptiness check.
        if (!PhoneUtils.isValid(etMobile.getText().toString().trim())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            Toast.makeText(this, "请先填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (company == null) {
            Toast.makeText(this, "请先选择公司", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent as the login is: a Base64 JSON body, so the password stays out of the URL.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.registerUrl);
        JsonObject data = new JsonObject();
        data.addProperty("email", etEmail.getText().toString().trim());
        data.addProperty("name", etName.getText().toString().trim());
        data.addProperty("mobile", etMobile.getText().toString().trim());
        data.addProperty("password", etPassword.getText().toString().trim());
        // Only the company id is sent, not its name.
        data.addProperty("company_id", company.getId());
        // The JSON text is Base64-encoded with Base64.DEFAULT and posted as one body value under
        // an empty name.
        params.addBodyParameter("", Base64.encode(JsonUtils.toJson(data).getBytes(), Base64.DEFAULT));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                // The server message is shown whatever the code.
                Toast.makeText(RegisterActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                // Code 0: the account exists; back to the login screen that opened this one.
                if (bean.getCode() == 0) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(RegisterActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Called once the request ends, success or error, so the dialog shown before the
                // post is closed here.
                loadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initViews reach here.
        switch (v.getId()) {
            case R.id.tv_company:
                showCompanyPicker();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }
}
