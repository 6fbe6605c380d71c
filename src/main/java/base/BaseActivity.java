/*
 * Every screen extends this class: onCreate makes the loading dialog and pushes the screen on
 * ActivityStack, and each setContentView overload then runs the screen's hooks in a fixed order.
 * onDestroy undoes both, and permission results are forwarded to PermissionManager.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ActivityStack;

import permission.PermissionManager;

/**
 * Base of every screen. It keeps the screen on ActivityStack while it lives, and runs the screen's
 * hooks once the content view is set.
 */
public class BaseActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subclasses call setContentView, so hooks such as loadData can already
        // show it.
        loadingDialog = new LoadingDialog(this);
        ActivityStack.getInstance().push(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    /**
     * loadData runs last, so the views and fields set by the earlier hooks exist when it fills
     * them; calling setContentView twice runs every hook again.
     */
    public final void onContentViewSet() {
        initParams();
        initToolbar();
        initViews();
        initEmpty();
        initListeners();
        initEvents();
        initData();
        loadData();
    }

    public void initParams() {
    }

    public void initToolbar() {
    }

    public void initViews() {
    }

    public void initEmpty() {
    }

    public void initListeners() {
    }

    public void initEvents() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen is removed, so a dialog still showing does not outlive its
        // activity.
        loadingDialog.hideLoading();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
