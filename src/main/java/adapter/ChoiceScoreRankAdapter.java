/*
 * Renders a score ranking, where each row shows a name, its credit value and a fixed unit label in
 * the layout shared by the ranking lists. Rank comes from the row's layout position. Positions 0,
 * 1 and 2 get the three medal images and their own value colours, and every later row gets no
 * medal and a neutral colour, so the data must already be in rank order.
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

public class ChoiceScoreRankAdapter extends BaseQuickAdapter<NiceListBean.DataBean.ChoiceqstlistBean, BaseViewHolder> {

    public ChoiceScoreRankAdapter(List<NiceListBean.DataBean.ChoiceqstlistBean> data) {
        super(R.layout.adapter_nice_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, NiceListBean.DataBean.ChoiceqstlistBean item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_value, item.getCredit())
                .setText(R.id.tv_unit, "分");

        ImageView iv_medal = helper.findView(R.id.iv_medal);
        TextView tv_value = helper.findView(R.id.tv_value);
        // getLayoutPosition is read on every bind, so the medal follows the row's current position
        // and not the item itself.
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
            // Clearing the drawable removes a medal that a recycled top-three row may still carry.
            iv_medal.setImageDrawable(null);
            tv_value.setTextColor(Color.parseColor("#333333"));
        }

    }
}
