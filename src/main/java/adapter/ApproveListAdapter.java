/*
 * Binds each approval record to one row of the agree layout. It fills seven text fields, picks the
 * check image from the item's check flag, and takes the status label from StatusUtils by status
 * code. Taps on the checkbox area are reported as child clicks. convert only reads the check flag
 * and never changes it, so a row's image changes only when that row is bound again.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.common.StatusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.ApproveListBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ApproveListAdapter extends BaseQuickAdapter<ApproveListBean.DataBean, BaseViewHolder> {

    public ApproveListAdapter(List<ApproveListBean.DataBean> data) {
        super(R.layout.adapter_agree, data);
        // Registers the checkbox container so that its taps reach the adapter's child-click
        // listener instead of counting as a tap on the whole row.
        addChildClickViewIds(R.id.layout_checkbox);
    }

    @Override
    public void convert(BaseViewHolder helper, ApproveListBean.DataBean item) {

        helper.setText(R.id.tv_date, item.getMonthDay())
                .setText(R.id.tv_time, item.getTime())
                .setText(R.id.tv_days, item.getDays())
                .setText(R.id.tv_name, item.getCarUser())
                .setText(R.id.tv_num, "(" + item.getCarUserCount() + "人)")
                .setText(R.id.tv_address_start, item.getReportLocation())
                .setText(R.id.tv_address_end, item.getDestLocation());

        TextView tv_status_name = helper.findView(R.id.tv_status_name);
        ImageView iv_checkbox = helper.findView(R.id.iv_checkbox);
        // Both branches set an image, so a recycled row never keeps the previous item's check
        // state.
        if (item.getCheck()) {
            iv_checkbox.setImageResource(R.mipmap.cb_check);
        } else {
            iv_checkbox.setImageResource(R.mipmap.cb_uncheck);
        }
        tv_status_name.setText(StatusUtils.getStatusText(item.getStatus()));
    }
}
