/*
 * Binds car status records to rows showing plate, driver, planned start time and destination, plus
 * a status badge. The tag given to the constructor decides for every row whether that badge
 * appears. When it does appear, its colour comes from the stage mapping in StatusUtils.
 */
package adapter;

import android.view.View;
import android.widget.TextView;

import app.common.StatusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.CarStatusBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CarStatusAdapter extends BaseQuickAdapter<CarStatusBean.DataBean, BaseViewHolder> {
    /**
     * Public and mutable, so it can be changed after construction, but rows already on screen keep
     * their old badge until they are bound again.
     */
    public String statusTag;
    public CarStatusAdapter(List<CarStatusBean.DataBean> data,String tag) {
        super(R.layout.adapter_car_status, data);
        statusTag=tag;
    }

    @Override
    public void convert(BaseViewHolder helper, CarStatusBean.DataBean item) {
        helper.setText(R.id.tv_car_num,item.getPlateNumber())
                .setText(R.id.tv_driver, item.getDriverName())
                .setText(R.id.tv_time_start, item.getPreBeginTime())
                .setText(R.id.tv_des, item.getDestLocation());
        TextView tv_status_name = helper.getView(R.id.tv_status_name);
        View layout_status = helper.findView(R.id.layout_status);

        // the status badge is hidden for tag "3"
        if("3".equals(statusTag)){
            layout_status.setVisibility(View.GONE);
        }else{
            // Visibility is set in both branches because views are reused, and a badge hidden for
            // one row must reappear when the view is bound again.
            layout_status.setVisibility(View.VISIBLE);
            tv_status_name.setText(item.getStatusDesc());
            // This uses StatusUtils.getStageColor, which is a different mapping from the
            // getStatusColor used by the message and record lists.
            layout_status.setBackgroundColor(StatusUtils.getStageColor(item.getStatus()));
        }
    }
}
