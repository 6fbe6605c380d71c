/*
 * Renders the trip-count ranking, showing each driver with a count and a fixed unit label in the
 * shared ranking layout. The row at layout position 0 gets the first medal and colour, position 1
 * the second and position 2 the third. All later positions fall through to no medal and the
 * neutral colour, which means the list has to be supplied already sorted.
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

public class DriveCarRankAdapter extends BaseQuickAdapter<NiceListBean.DataBean.DrivecarlistBean, BaseViewHolder> {
    public DriveCarRankAdapter(List<NiceListBean.DataBean.DrivecarlistBean> data) {
        super(R.layout.adapter_nice_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, NiceListBean.DataBean.DrivecarlistBean item) {
        helper.setText(R.id.tv_name, item.getDriver())
                .setText(R.id.tv_value, item.getCount()+"")
                .setText(R.id.tv_unit, "次");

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
            // The medal image is removed here because the row view may have been used for a
            // top-three entry earlier.
            iv_medal.setImageDrawable(null);
            tv_value.setTextColor(Color.parseColor("#333333"));
        }
    }
}
