/*
 * Maps numeric status codes to display text, either one character per line or inline, and to
 * colors. It also has a separate color scale for stage numbers. redirectToLogin uses ActivityStack
 * to move from the current screens to the login screen.
 */
package app.common;

import android.content.Intent;
import android.graphics.Color;

import com.soldero.ui.login.LoginActivity;

public class StatusUtils {


    //    0: 已派车
    //    1: 待出车
    //    2: 任务中
    //    3: 已完成
    //    4: 已取消
    //    10: 待审批
    //    11: 待派车
    //    12: 已拒绝


    public static String getStatusTextVertical(int status) {
        // Unknown codes return an empty string; the codes here must stay in step with
        // getStatusText and getStatusColor.
        String text = "";
        if (status == 0) {
            text = "已\n派\n车";
        } else if (status == 1) {
            text = "待\n出\n车";
        } else if (status == 2) {
            text = "任\n务\n中";
        } else if (status == 3) {
            text = "已\n完\n成";
        } else if (status == 4) {
            text = "已\n取\n消";
        } else if (status == 10) {
            text = "待\n审\n批";
        } else if (status == 11) {
            text = "待\n派\n车";
        } else if (status == 12) {
            text = "已\n拒\n绝";
        }

        return text;
    }


    /**
     * Uses the same codes as the vertical variant; for example, 11 gives 待派车 (awaiting dispatch)
     * and 5 gives "".
     */
    public static String getStatusText(int status) {
        String text = "";
        if (status == 0) {
            text = "已派车";
        } else if (status == 1) {
            text = "待出车";
        } else if (status == 2) {
            text = "任务中";
        } else if (status == 3) {
            text = "已完成";
        } else if (status == 4) {
            text = "已取消";
        } else if (status == 10) {
            text = "待审批";
        } else if (status == 11) {
            text = "待派车";
        } else if (status == 12) {
            text = "已拒绝";
        }

        return text;
    }


    public static int getStatusColor(int status) {
        // Unlisted codes fall back to black; code 13 has a color here but no text in either text
        // method.
        String colorText = "#000000";
        if (status == 0) {
            colorText = "#1DB8CF";// 已派车
        } else if (status == 1) {
            colorText = "#5BC541";// 待出车
        } else if (status == 2) {
            colorText = "#688CFF";// 任务中
        } else if (status == 3) {
            colorText = "#09CEAD";// 已完成
        } else if (status == 4) {
            colorText = "#ba7452";// 已取消
        } else if (status == 10) {
            colorText = "#8D65BA";// 待审批
        } else if (status == 11) {
            colorText = "#FDBD54";// 待派车
        } else if (status == 12) {
            colorText = "#F7525F";// 已拒绝
        } else if (status == 13) {
            colorText = "#FDBD54";
        }

        return Color.parseColor(colorText);
    }

    /**
     * Stages 1 to 5 reuse colors from the status scale; any other stage is black.
     */
    public static int getStageColor(int stage) {
        String colorText = "#000000";
        if (stage == 1) {
            colorText = "#5BC541";
        } else if (stage == 2) {
            colorText = "#688CFF";
        } else if (stage == 3) {
            colorText = "#F7525F";
        } else if (stage == 4) {
            colorText = "#ba7452";
        } else if (stage == 5) {
            colorText = "#8D65BA";
        }

        return Color.parseColor(colorText);
    }



    // code为2时跳转到登录页并关闭其他页面
    public static void redirectToLogin(int code) {
        // The login screen is started from the top activity before the others close, because
        // finishing first would leave no activity to start it from. Nothing happens when the stack
        // is empty or the login screen is already on top.
        if (code == 2) {
            Intent intent = new Intent();
            if (ActivityStack.getInstance().top() != null && !(ActivityStack.getInstance().top() instanceof LoginActivity)) {
                intent.setClass(ActivityStack.getInstance().top(), LoginActivity.class);
                ActivityStack.getInstance().top().startActivity(intent);
                ActivityStack.getInstance().finishAllExceptLogin();
            }
        }
    }
}
