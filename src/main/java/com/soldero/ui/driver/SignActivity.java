/*
 * Captures a passenger's handwritten signature and uploads it for the record id passed in the
 * intent. On confirm, onClick stamps signTime and renders the SignatureView into a bitmap;
 * saveBitmap then writes it as a PNG under the app's files directory in images/. submitSign
 * rebuilds the same file path from signId and signTime and posts the file as a multipart part. On
 * success a dialog appears whose confirm button sets result 3002 and finishes the screen. The
 * toolbar title comes from an optional intent extra, with a fixed fallback.
 */
package com.soldero.ui.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.widget.SignatureView;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 乘车人签字
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the record id, which is read into signId.
     */
    public static String EXTRA_PRE_DATA = "pre_data";
    public static String EXTRA_PRE_DATA_TITLE = "pre_data_title";

    public SignatureView signatureView;
    public int signId;

    /**
     * Timestamp set on each confirm. It links the saved file name to the path submitSign uploads,
     * so it must be set before submitSign runs.
     */
    public String signTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
    }

    @Override
    public void initToolbar() {
        String currentTitle = getIntent().getStringExtra(EXTRA_PRE_DATA_TITLE);

        //标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleText = findViewById(R.id.toolbar_title);
        // A null or empty title extra falls back to the default heading.
        if (!TextUtils.isEmpty(currentTitle)) {
            titleText.setText(currentTitle);
        } else {
            titleText.setText("乘车人签字");
        }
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
        signId = getIntent().getIntExtra(EXTRA_PRE_DATA, 0);
    }

    @Override
    public void initViews() {
        // signatureView must be found here before the confirm handler draws it.
        signatureView = findViewById(R.id.sv);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清理
                signatureView.clear();
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 提交签名
     */
    public final void submitSign() {
        // Precondition: saveBitmap has written the file for the current signTime. onClick calls
        // this method only when that save returns true.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.uploadSignUrl);
        params.setMultipart(true);
        params.addBodyParameter("id", signId);
        // This path must match the name given to saveBitmap: files dir + "/images/sign" + id + "-"
        // + signTime + ".png", e.g. "sign12-<signTime>.png" for id 12. The part key is fixed.
        params.addBodyParameter("signin_image", new File(getFilesDir() + "/images/" + FileUtils.SIGN_PRE + signId + "-" + signTime + ".png"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean ret = JsonUtils.fromJson(result, NormalBean.class);
                // A nonzero code shows the message and passes the code to
                // StatusUtils.redirectToLogin. The drawn signature stays on screen for another
                // try.
                if (ret.getCode() != 0) {
                    Toast.makeText(SignActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                    //判断跳转
                    StatusUtils.redirectToLogin(ret.getCode());
                } else {
                    new MessageDialog(
                            "提示",
                            ret.getMsg(),
                            null,
                            new String[]{"确定"},
                            null,
                            SignActivity.this,
                            MessageDialog.DialogStyle.Alert,
                            new DialogClickListener() {
                                @Override
                                public void onClick(Object data, int which) {
                                    // Index 0 is the single "确定" button. Result 3002 reports the
                                    // uploaded signature to the caller.
                                    if (which == 0) {
                                        //提交成功
                                        setResult(3002);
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
                Toast.makeText(SignActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Hides the loading dialog after success, error or cancel.
            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Bitmap.createBitmap throws for a zero width or height, so this handler relies on the
            // signature view already having been laid out.
            case R.id.btn_ok:
                // The timestamp contains spaces and colons, and it goes into the file name.
                signTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                //生成签名图片
                Bitmap bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing the view onto this canvas copies everything it currently renders,
                // background and strokes, into the bitmap.
                Canvas canvas = new Canvas(bitmap);
                signatureView.draw(canvas);

                // 保存
                boolean saved = saveBitmap(FileUtils.SIGN_PRE + signId + "-" + signTime + ".png", bitmap, this);
                // The upload runs only after a successful save; a failed save shows a toast and
                // nothing is sent.
                if (saved) {
                    //提交
                    submitSign();
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_clear:
                //清除内容
                signatureView.clear();
                break;
        }
    }

    /**
     * 保存图片
     */
    public static boolean saveBitmap(String filename, Bitmap bitmap, Context context) {
        Log.e("Save Bitmap", "Ready to save picture");
        //指定存储图片文件位置
        String savePath = context.getFilesDir() + "/images/";
        Log.e("Save Bitmap", "Save Path=" + savePath);
        //判断指定文件夹的路径是否存在
        if (!FileUtils.ensureDirectory(savePath)) {
            Log.e("Save Bitmap", "TargetPath isn't exist");
            return false;
        } else {
            //如果指定文件夹存在，保存图片
            File imageFile = new File(savePath, filename);
            // try-with-resources closes the stream on both paths, and an IOException is printed
            // before falling through to return false. PNG is lossless, so the quality value 80
            // does not change the output.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                //参数一是图片格式，参数二是压缩比例(范围为0~100，数值越大，保存的图片质量就越高，压缩比例越小)，参数三是指向输出流的FileOutputStream对象
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                //保存完成。
                Log.e("Save Bitmap", "The picture is save to your phone!");
                // true means the PNG was written and flushed without an IOException.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 文件处理集合
     */
    public static class FileUtils {
        /**
         * Prefix shared by the save path and the upload path. Both must build file names from it
         * in the same way.
         */
        public static final String SIGN_PRE = "sign";

        /**
         * 判断一个文件夹路径是否存在，如果不存在，则创建文件夹
         */
        public static boolean ensureDirectory(String path) {
            // A path that already exists counts as success without further checks. Otherwise the
            // method returns the result of mkdirs, which also creates any missing parent
            // directories.
            File directory = new File(path);
            //如果文件夹不存在，创建
            if (!directory.exists()) {
                //产生一个创建成功或失败的反馈信息，可以根据这个信息进行下一步的判断
                return directory.mkdirs();
            }
            return true;
        }
    }
}
