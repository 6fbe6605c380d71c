/*
 * Fills each adapter_steps row with one progress step's datetime, from-name, operation and to-name
 * through BaseQuickAdapter.
 */
package adapter;

import com.soldero.R;
import com.soldero.beans.ProgressBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class StepsAdapter extends BaseQuickAdapter<ProgressBean.DataBean,BaseViewHolder>{
    public StepsAdapter(List<ProgressBean.DataBean> stepsList) {
        super(R.layout.adapter_steps,stepsList);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, ProgressBean.DataBean dataBean) {
        // Each setText returns the holder, so the four fields are chained on one row.
        baseViewHolder.setText(R.id.tv_time,dataBean.getDatetime())
                      .setText(R.id.tv_from_name,dataBean.getFromName())
                      .setText(R.id.tv_op,dataBean.getOp())
                      .setText(R.id.tv_to_name,dataBean.getToName());
    }
}
