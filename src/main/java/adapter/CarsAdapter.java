/*
 * Lists cars for selection, showing the plate number and a status label chosen from the car's
 * numeric status code.
 */
package adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.CarsBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CarsAdapter extends BaseQuickAdapter<CarsBean.DataBean, BaseViewHolder> {
    public CarsAdapter(List<CarsBean.DataBean> data) {
        super(R.layout.adapter_choose_car, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CarsBean.DataBean item) {
        helper.setText(R.id.tv_car_num, item.getPlateNumber());
        TextView tv_car_status = helper.getView(R.id.tv_car_status);
        //1、空闲，2、任务中，3、故障，4、报废，5、停用
        String carStatusDes="";
        // For example, status 3 matches the third case and is given the label assigned there. Each
        // case ends with break, so only one label is ever set.
        switch (item.getStatus()) {
            case 1:
                carStatusDes = "空闲";
                break;
            case 2:
                carStatusDes = "任务中";
                break;
            case 3:
                carStatusDes = "故障";
                break;
            case 4:
                carStatusDes = "报废";
                break;
            case 5:
                carStatusDes = "停用";
                break;
        }
        tv_car_status.setText(carStatusDes);
    }
}
