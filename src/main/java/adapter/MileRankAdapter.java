/*
 * Renders the mileage ranking, with each driver's total mileage shown beside a fixed "km" unit. As
 * in the other ranking lists, the medal and value colour depend on the layout position. Only
 * positions 0 to 2 get a medal, and the rest get the neutral colour.
 */
package adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.NiceListBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MileRankAdapter extends BaseQuickAdapter<NiceListBean.DataBean.MilelistBean, BaseViewHolder> {
    public MileRankAdapter(List<NiceListBean.DataBean.MilelistBean> data) {
        super(R.layout.adapter_nice_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, NiceListBean.DataBean.MilelistBean item) {
        // Concatenating with an empty string turns the driver value into text. A null value would
        // be shown as the word "null".
        helper.setText(R.id.tv_name, item.getDriver()+"")
                .setText(R.id.tv_value, item.getTotalMileage())
                .setText(R.id.tv_unit, "km");

        ImageView iv_medal = helper.findView(R.id.iv_medal);
        TextView tv_value = helper.findView(R.id.tv_value);
        if (helper.getLayoutPosition() == 0) {
            iv_medal.setImageResource(R.mipmap.medal1);
            tv_value.setTextColor(Color.parseColor("#FFC53D"));
        } else if (helper.getLayoutPosition() == 1) {
            iv_medal.setImageResource(R.mipmap.medal2);
            tv_value.setTextColor(Color.parseColor("#A8A7A7"));
        } else if (helper.getLayoutPosition() == 2) {
            iv_medal.setImageResource(R.mipmap.medal3);
            tv_value.setTextColor(Color.parseColor("#F49860"));
        } else {
            // Without this reset, a recycled view could show a medal next to a driver ranked
            // fourth or lower.
            iv_medal.setImageDrawable(null);
            tv_value.setTextColor(Color.parseColor("#333333"));
        }
    }
}
