/*
 * Lists the drivers bound to a car in the row layout used for choosing a car, with each driver's
 * name placed in the plate-number field.
 */
package adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.CarBindDriverBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CarBindDriverAdapter extends BaseQuickAdapter<CarBindDriverBean.DataBean.DriversBean, BaseViewHolder> {
    public CarBindDriverAdapter(List<CarBindDriverBean.DataBean.DriversBean> data) {
        super(R.layout.adapter_choose_car, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CarBindDriverBean.DataBean.DriversBean item) {
        helper.setText(R.id.tv_car_num, item.getName());
        TextView tv_car_status=helper.getView(R.id.tv_car_status);
        // Drivers carry no status here, so the shared status field is emptied on every bind, which
        // also clears any text left from a recycled row.
        tv_car_status.setText("");
    }
}
