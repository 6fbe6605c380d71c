/*
 * Collects the data for returning a vehicle (the odometer total, an optional remark and one camera
 * photo) and posts it as a multipart request for the task id from the launching intent. Each edit
 * of the mileage field asks the server for the trip mileage and shows the answer in mileText. The
 * photo area asks for storage and camera permissions, then opens the camera through
 * PictureSelector with a Luban-based compressor and stores the compressed path in imagePath. A
 * successful submit shows a dialog whose confirm button sets result 3001 and finishes the screen.
 */
package com.soldero.ui.driver;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.TotalMileBean;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

import permission.PermissionCallback;
import permission.PermissionManager;
import permission.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.x;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 司机还车
 */
public class ReturnCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the task id, read into returnId when the toolbar is set up.
     */
    public static String EXTRA_PRE_DATA = "pre_data";

    public EditText mileEdit;
    public EditText remarkEdit;
    public TextView cameraText;
    public TextView mileText;

    /**
     * Task id sent with both the mileage query and the submit; it is 0 when the extra is absent.
     */
    public int returnId;

    /**
     * Compressed photo path from the latest camera result. submitReturn refuses to send while it
     * is empty.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car);
    }

    @Override
    public void initToolbar() {
        //标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("还车");
        setSupportActionBar(toolbar);
        //设置左侧按钮和点击事件
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //id
        returnId = getIntent().getIntExtra(EXTRA_PRE_DATA, 0);
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_ok).setOnClickListener(this);

        mileEdit = findViewById(R.id.et_mile_num);
        remarkEdit = findViewById(R.id.et_remark);
        findViewById(R.id.layout_camera).setOnClickListener(this);
        cameraText = findViewById(R.id.tv_camera);
        mileText = findViewById(R.id.tv_mile_num);

        //里程输入框监听
        mileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends one query per change to the field. The trimmed text is captured so the
                // response can later be checked against the field's current value.
                queryTotalMileage(s.toString().trim());
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * 拍照权限请求
     */
    public final void checkPermissionsAndCamera() {
        // Storage and camera permissions are requested together, and the camera opens only through
        // onGranted.
        PermissionRequest request = new PermissionRequest.Builder()
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .build();

        PermissionManager.with(this)
                .request(
                        request,
                        new PermissionCallback() {
                            @Override
                            public void onDenied(List<String> deniedList) {
                                // The denied permission names are joined into the toast text.
                                Toast.makeText(ReturnCarActivity.this, deniedList.toString() + "权限拒绝", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onGranted() {
                                //同意
                                takePhoto();
                            }
                        });
    }

    /**
     * 提交还车
     */
    public final void submitReturn() {
        // Checks run in order and stop at the first failure, so a missing mileage is reported
        // before a missing photo. The remark may be empty.
        if (TextUtils.isEmpty(mileEdit.getText().toString().trim())) {
            Toast.makeText(this, "请填写里程数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, "请拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.completeTaskUrl);
        // Multipart is needed because the photo travels as a file part next to the text fields.
        params.setMultipart(true);
        params.addBodyParameter("id", returnId);
        // The field is re-read and trimmed here, so the value sent is what the field holds now,
        // not what the last mileage query sent.
        params.addBodyParameter("milage", mileEdit.getText().toString().trim());
        params.addBodyParameter("remark", remarkEdit.getText().toString().trim());
        params.addBodyParameter("images", new File(imagePath));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean ret = JsonUtils.fromJson(result, NormalBean.class);
                // A nonzero code shows the server message and passes the code to
                // StatusUtils.redirectToLogin. The screen stays open for another attempt.
                if (ret.getCode() != 0) {
                    Toast.makeText(ReturnCarActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                    //判断跳转
                    StatusUtils.redirectToLogin(ret.getCode());
                } else {
                    new dialog.MessageDialog(
                            "提示",
                            ret.getMsg(),
                            null,
                            new String[]{"确定"},
                            null,
                            ReturnCarActivity.this,
                            dialog.MessageDialog.DialogStyle.Alert,
                            new dialog.DialogClickListener() {
                                @Override
                                public void onClick(Object data, int which) {
                                    // Index 0 is the only button ("确定"). Result code 3001 reports
                                    // the submitted return to the caller.
                                    if (which == 0) {
                                        //提交成功
                                        setResult(3001);
                                        finish();
                                    }
                                }
                            }
                    ).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(ReturnCarActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Closes the loading dialog after success, error or cancel.
            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 根据总里程查询里程
     */
    public final void queryTotalMileage(String mileageStr) {
        // Callers pass trimmed text, so an empty or all-space entry clears the shown mileage
        // without sending a request.
        if (TextUtils.isEmpty(mileageStr)) {
            //重置内容
            mileText.setText("");
            return;
        }

        //网络查询
        AuthRequestParams params = new AuthRequestParams(ApiUrls.calMileageUrl);
        // The server works out the trip mileage from this task id and the entered odometer total.
        params.addQueryStringParameter("id", returnId);
        params.addQueryStringParameter("total_mileage", mileageStr);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An answer for an entry since changed is outdated: only the latest one shows.
                if (!mileageStr.equals(mileEdit.getText().toString().trim())) {
                    return;
                }
                TotalMileBean ret = JsonUtils.fromJson(result, TotalMileBean.class);
                if (ret.getCode() != 0) {
                    // A failure code blanks the result so that no outdated mileage stays visible.
                    mileText.setText("");
                    //判断跳转
                    StatusUtils.redirectToLogin(ret.getCode());
                } else {
                    TotalMileBean.DataBean dataBean = ret.getData();
                    // A missing data object leaves the previous text in place.
                    if (dataBean != null) {
                        mileText.setText(dataBean.getMilage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, so the last mileage shown stays until the next
                // edit.
                ex.printStackTrace();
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
     * 拍照
     */
    public final void takePhoto() {
        // Opens the camera for images only and passes ImageCompressEngine to compress the photo
        // that is taken.
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new ImageCompressEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {

                        String fileName = "";
                        // If several items arrive, the last one wins: imagePath and the shown name
                        // both come from the final element. An empty result leaves imagePath
                        // unchanged and shows an empty name.
                        for (LocalMedia localMedia : result) {
                            Log.e("mylog", "压缩:" + localMedia.getCompressPath());
                            Log.e("mylog", "绝对路径:" + localMedia.getRealPath());
                            Log.e("mylog", "原图:" + localMedia.getPath());
                            imagePath = localMedia.getCompressPath();
                            fileName = localMedia.getFileName();
                        }

                        // The anonymous Runnable needs an effectively final copy of fileName,
                        // which the loop reassigns.
                        String lastName = fileName;
                        // Posting to the UI thread keeps the TextView update on the main thread,
                        // whichever thread delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cameraText.setText(lastName);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(ReturnCarActivity.this, "回调取消了", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 图片压缩引擎类
     */
    public static class ImageCompressEngine implements CompressFileEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source extension and falls back to .jpg when the path has
                            // no dot. For example, "/x/IMG_1.png" becomes the name
                            // DateUtils.getCreateFileName builds for prefix CMP_, followed by
                            // ".png".
                            int dotIndex = filePath.lastIndexOf(".");
                            String postfix = dotIndex != -1 ? filePath.substring(dotIndex) : ".jpg";

                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    })
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // && binds before ||, so a path is compressed when it is not a GIF, or
                            // when it is an image URL without an http prefix.
                            return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(path);
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            // The null check lets the engine run without a listener; on failure
                            // the source is reported with null in place of a compressed path.
                            if (call != null) {
                                call.onCallback(source, null);
                            }
                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            if (call != null) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }
                    })
                    .launch();
        }
    }

    @Override
    public void onClick(View v) {
        // The submit button and the camera area are both bound to this listener in initViews.
        switch (v.getId()) {
            case R.id.btn_ok:
                //提交
                submitReturn();
                break;
            case R.id.layout_camera:
                //拍照
                checkPermissionsAndCamera();
                break;
        }
    }
}
