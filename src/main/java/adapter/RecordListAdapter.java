/*
 * Binds trip records to rows showing start and destination, the driver's phone, the planned start
 * time, and a status label. The label text comes from the item's description. Its background
 * colour comes from StatusUtils.getStatusColor based on the numeric status.
 */
package adapter;

import android.text.TextUtils;
import android.widget.TextView;

import app.common.StatusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.RecordListBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RecordListAdapter extends BaseQuickAdapter<RecordListBean.DataBean, BaseViewHolder> {
    public RecordListAdapter(List<RecordListBean.DataBean> data) {
        super(R.layout.adapter_record, data);
    }

    @Override
    public void convert(BaseViewHolder helper, RecordListBean.DataBean item) {

        // This placeholder is kept when the phone is null or empty, since TextUtils.isEmpty treats
        // both as empty.
        String tel="暂无司机电话";
        if(!TextUtils.isEmpty(item.getDriverPhone())){
            tel=item.getDriverPhone();
        }

        helper.setText(R.id.tv_address_start, item.getReportLocation())
                .setText(R.id.tv_address_end, item.getDestLocation())
                .setText(R.id.tv_tel, tel)
                .setText(R.id.tv_time, item.getPreBeginTime());

        TextView tv_status_name = helper.findView(R.id.tv_status_name);
        tv_status_name.setText(item.getStatusDesc());
        // Here the colour is applied to the label itself, while the message and pre-dispatch lists
        // colour a surrounding container.
        tv_status_name.setBackgroundColor(StatusUtils.getStatusColor(item.getStatus()));
    }
}
