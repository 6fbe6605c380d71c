/*
 * Renders the star ranking, where each row shows a name, its value string and a fixed unit label
 * in the layout shared with the other ranking lists. Medal choice and value colour depend only on
 * the row's position in the list. The item's content has no effect on them.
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

public class GoodRankAdapter extends BaseQuickAdapter<NiceListBean.DataBean.GoodlistBean, BaseViewHolder> {
    public GoodRankAdapter(List<NiceListBean.DataBean.GoodlistBean> data) {
        super(R.layout.adapter_nice_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, NiceListBean.DataBean.GoodlistBean item) {
        // The value string is passed through as the bean gives it, with no number formatting in
        // this method.
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_value, item.getValue())
                .setText(R.id.tv_unit, "星");

        ImageView iv_medal = helper.findView(R.id.iv_medal);
        TextView tv_value = helper.findView(R.id.tv_value);
        // Rank is taken from layout position, so the data has to arrive sorted. Positions 3 and
        // later get no medal and the plain colour, as a recycled row may carry a medal.
        if (helper.getLayoutPosition() == 0) {
            // The first three positions each set both the image and the colour, so every bound row
            // ends up with a consistent pair.
            iv_medal.setImageResource(R.mipmap.medal1);
            tv_value.setTextColor(Color.parseColor("#FFC53D"));
        } else if (helper.getLayoutPosition() == 1) {
            iv_medal.setImageResource(R.mipmap.medal2);
            tv_value.setTextColor(Color.parseColor("#A8A7A7"));
        } else if (helper.getLayoutPosition() == 2) {
            iv_medal.setImageResource(R.mipmap.medal3);
            tv_value.setTextColor(Color.parseColor("#F49860"));
        } else {
            iv_medal.setImageDrawable(null);
            tv_value.setTextColor(Color.parseColor("#333333"));
        }
    }
}
