/*
 * Binds message records to rows that show the same date, time, passenger and route fields as the
 * approval list, with no checkbox. The status text comes straight from the item's own description.
 * The badge colour is looked up from the numeric status through StatusUtils.getStatusColor, so the
 * text and the colour come from two different fields.
 */
package adapter;

import android.view.View;
import android.widget.TextView;

import app.common.StatusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.MsgBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MsgAdapter extends BaseQuickAdapter<MsgBean.DataBean, BaseViewHolder> {
    public MsgAdapter(List<MsgBean.DataBean> data) {
        super(R.layout.adapter_msg, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MsgBean.DataBean item) {
        helper.setText(R.id.tv_date, item.getMonthDay())
                .setText(R.id.tv_time, item.getTime())
                .setText(R.id.tv_days, item.getDays())
                .setText(R.id.tv_name, item.getCarUser())
                .setText(R.id.tv_num, "(" + item.getCarUserCount() + "人)")
                .setText(R.id.tv_address_start, item.getReportLocation())
                .setText(R.id.tv_address_end, item.getDestLocation());

        TextView tv_status_name = helper.findView(R.id.tv_status_name);
        View layout_status = helper.findView(R.id.layout_status);
        tv_status_name.setText(item.getStatusDesc());
        // The colour is set on the container, not on the text view, so the whole badge area is
        // tinted.
        layout_status.setBackgroundColor(StatusUtils.getStatusColor(item.getStatus()));
    }
}
