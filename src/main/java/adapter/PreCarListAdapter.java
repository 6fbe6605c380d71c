/*
 * Shows pre-dispatch car requests grouped by sub status. Each row carries its own optional group
 * header strip. Besides the row text, a vertical status label, a coloured badge and a per-row
 * checkbox, convert decides for each row whether to show the header above it, in some cases by
 * comparing with the previous item in dataList. It also draws the header's group checkbox from the
 * item's group flag. convert only reads the check and group-check flags and never changes them,
 * while taps on the row checkbox area and on the header checkbox are reported as child clicks.
 */
package adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.StatusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldero.R;
import com.soldero.beans.PreCarListBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PreCarListAdapter extends BaseQuickAdapter<PreCarListBean.DataBean, BaseViewHolder> {
    /**
     * This is the same list reference given to the constructor. convert indexes it by layout
     * position, so it has to stay in the order the rows are displayed.
     */
    public List<PreCarListBean.DataBean> dataList;

    public PreCarListAdapter(List<PreCarListBean.DataBean> data) {
        super(R.layout.adapter_precar, data);
        dataList = data;
        // Two separate views are registered, so a click handler can tell a row toggle from a group
        // toggle by the clicked view id.
        addChildClickViewIds(R.id.layout_checkbox, R.id.iv_header_checkbox);
    }

    @Override
    public void convert(BaseViewHolder helper, PreCarListBean.DataBean item) {

        helper.setText(R.id.tv_date, item.getMonthDay())
                .setText(R.id.tv_time, item.getTime())
                .setText(R.id.tv_days, item.getDays())
                .setText(R.id.tv_name, item.getPassenger())
                .setText(R.id.tv_num, "(" + item.getCount() + "人)")
                .setText(R.id.tv_address_start, item.getReportLocation())
                .setText(R.id.tv_address_end, item.getDestLocation());

        TextView tv_status_name = helper.findView(R.id.tv_status_name);
        ImageView iv_checkbox = helper.findView(R.id.iv_checkbox);
        View layout_status = helper.findView(R.id.layout_status);
        if (item.getCheck()) {
            iv_checkbox.setImageResource(R.mipmap.cb_check);
        } else {
            iv_checkbox.setImageResource(R.mipmap.cb_uncheck);
        }
        // This uses the vertical text form of the status, unlike the approval list, which uses
        // getStatusText.
        tv_status_name.setText(StatusUtils.getStatusTextVertical(item.getStatus()));
        layout_status.setBackgroundColor(StatusUtils.getStatusColor(item.getStatus()));

        View layout_header = helper.getView(R.id.layout_header);
        ImageView iv_header_checkbox = helper.getView(R.id.iv_header_checkbox);
        TextView tv_header = helper.getView(R.id.tv_header);
        int pos = helper.getLayoutPosition();
        // The title and black colour are reset on every bind because sub status 2 turns the header
        // red. Without the reset, a recycled header would stay red for other groups.
        tv_header.setText(item.getTitle());
        tv_header.setTextColor(Color.parseColor("#000000"));

        // In sub status 0 rows, an empty title is replaced by a fixed label and the row checkbox
        // is shown.
        if (item.getSubStatus() == 0) {
            if (TextUtils.isEmpty(item.getTitle())) {
                tv_header.setText("待派车");
            }
            iv_checkbox.setVisibility(View.VISIBLE);
            //如果是0的话，说明是第一个，显示上面的组名称
            if (pos == 0) {
                layout_header.setVisibility(View.VISIBLE);
            } else {
                // the header is shown only where the previous item has another sub status
                if (dataList.get(pos - 1).getSubStatus() == 0) {
                    layout_header.setVisibility(View.GONE);
                } else {
                    layout_header.setVisibility(View.VISIBLE);
                }
            }
            //上面一排checkbox状态
            if (item.getGroupCheck()) {
                iv_header_checkbox.setImageResource(R.mipmap.cb_check);
            } else {
                iv_header_checkbox.setImageResource(R.mipmap.cb_uncheck);
            }
        } else if (item.getSubStatus() == 1) {
            // INVISIBLE keeps the checkbox's space, so the row text stays aligned with selectable
            // rows.
            iv_checkbox.setVisibility(View.INVISIBLE);
            // After the first row, the header is hidden when the item has a non-empty partner id
            // and shown when the partner id is null or empty. The previous item is not consulted
            // here.
            if (pos != 0) {
                if (!TextUtils.isEmpty(item.getPartnerId())) {
                    layout_header.setVisibility(View.GONE);
                } else {
                    layout_header.setVisibility(View.VISIBLE);
                }
            } else {
                layout_header.setVisibility(View.VISIBLE);
            }
            // For sub status 1 and 2 the group checkbox is always drawn as checked, whatever the
            // item's group flag says.
            iv_header_checkbox.setImageResource(R.mipmap.cb_check);
        } else if (item.getSubStatus() == 2) {
            iv_checkbox.setVisibility(View.INVISIBLE);
            iv_header_checkbox.setImageResource(R.mipmap.cb_check);
            // A sub status 2 row always shows its header, in a red text colour.
            layout_header.setVisibility(View.VISIBLE);
            tv_header.setTextColor(Color.parseColor("#F7525F"));
        } else {
            // Any other sub status only blanks the header text. Header visibility, the row
            // checkbox's visibility and the group image keep whatever the reused view last had.
            tv_header.setText("");
        }
    }
}
