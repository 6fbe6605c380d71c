package adapter;

import android.widget.ImageView;

import com.soldero.R;
import com.soldero.beans.RefuseReasonBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Lists refusal reasons with a checkbox icon. The icon follows only getSelect(), so a change to
 * selection shows once the item is bound again.
 */
public class RefuseReasonAdapter extends BaseQuickAdapter<RefuseReasonBean.DataBean,BaseViewHolder> {

    public RefuseReasonAdapter(List<RefuseReasonBean.DataBean> refuseReasonBeans) {
        super(R.layout.adapter_refuse_reason,refuseReasonBeans);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, RefuseReasonBean.DataBean dataBean) {
        baseViewHolder.setText(R.id.tv_reason,dataBean.getName());
        ImageView ivSelected = baseViewHolder.getView(R.id.iv_selected);
        if(dataBean.getSelect()){
            ivSelected.setImageResource(R.mipmap.cb_check);
        }else{
            ivSelected.setImageResource(R.mipmap.cb_uncheck);
        }
    }
}
