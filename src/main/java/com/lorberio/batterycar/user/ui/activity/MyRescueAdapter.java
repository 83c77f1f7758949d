/*
 * Binds one rescue record to a list row: logo, id, state text, merchant name and phone, address,
 * creation time, and the action buttons that its status code allows. Button clicks call back into
 * the owning MyRescueActivity. That activity runs the request and updates the shared list this
 * adapter draws from.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Context;
import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.entity.internet.MyRescueData;

import java.util.List;

/**
 * my rescue
 */
class MyRescueAdapter extends CommonAdapter<MyRescueData.DataEntity> {

    /**
     * Kept so that row buttons can reach the activity's package-private actions.
     */
    private final MyRescueActivity activity;

    MyRescueAdapter(MyRescueActivity activity, Context context, List mDataList, int itemLayoutId) {
        super(context, mDataList, itemLayoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder helper, final MyRescueData.DataEntity item) {
        // The logo path from the record is appended to a fixed base address.
        helper.setImageByUrl(R.id.ivLogo, "http://www.shop.example/" + item.getBusiness_pic());
        helper.setText(R.id.repair_id, "救援编号:" + item.getRescue_id());

        // The state text comes from getState, which is separate from the numeric status code that
        // picks the buttons below.
        if ("active".equals(item.getState())) {
            helper.setText(R.id.repair_status, "正在进行");
        } else if ("dead".equals(item.getState())) {
            helper.setText(R.id.repair_status, "已作废");
        } else if ("finish".equals(item.getState())) {
            helper.setText(R.id.repair_status, "已完成");

        }

        // Status codes decide the row button. 0 offers cancel, which moves the record to 6. 4
        // offers confirm, which moves it to 5. 3, 5 and 6 offer delete. A reused row starts with
        // neither button.
        helper.setViewGone(R.id.cancel_btn);
        helper.setViewGone(R.id.operation_btn);
        // Each check compares against a different string, so at most one of these blocks runs for
        // a given row.
        if (item.getStatus().equals("0")) {
            helper.setViewVisible(R.id.cancel_btn);
            helper.setText(R.id.cancel_btn, "取消");
            helper.setClickListener(R.id.cancel_btn, v -> activity.changeRescueStatus(item, item.getRescue_id(), 6));
        }
        if (item.getStatus().equals("3")) {
            helper.setViewVisible(R.id.cancel_btn);
            helper.setText(R.id.cancel_btn, "删除");
            helper.setClickListener(R.id.cancel_btn, v -> activity.deleteRescue(item, item.getMember_code(), item.getRescue_id()));
        }
        if (item.getStatus().equals("4")) {
            helper.setViewVisible(R.id.cancel_btn);
            helper.setText(R.id.cancel_btn, "确认");
            helper.setClickListener(R.id.cancel_btn, v -> activity.changeRescueStatus(item, item.getRescue_id(), 5));
        }
        if (item.getStatus().equals("5")) {
            helper.setViewVisible(R.id.cancel_btn);
            helper.setText(R.id.cancel_btn, "删除");
            helper.setClickListener(R.id.cancel_btn, v -> activity.deleteRescue(item, item.getMember_code(), item.getRescue_id()));
            // A status 5 record not yet commented also gets a comment button. The row position is
            // handed on so the activity can mark this entry when the comment screen returns.
            if (!item.getComment_status()) {
                helper.setViewVisible(R.id.operation_btn);
                helper.setText(R.id.operation_btn, "评论");
                helper.setClickListener(R.id.operation_btn, v -> activity.goComment(item.getRescue_id(), item.getMember_code(), helper.getPosition()));
            } else {
                helper.setViewGone(R.id.operation_btn);
            }
        }
        if (item.getStatus().equals("6")) {
            helper.setViewVisible(R.id.cancel_btn);
            helper.setText(R.id.cancel_btn, "删除");
            helper.setClickListener(R.id.cancel_btn, v -> activity.deleteRescue(item, item.getMember_code(), item.getRescue_id()));
        }


        // Name and phone share one text view, on two lines.
        helper.setText(R.id.merchant_name, item.getBusiness_name() + "\n联系方式:" + item.getMobile());
        // The subscribe time view is hidden on every rescue row.
        helper.getView(R.id.subscribe_time).setVisibility(View.GONE);
        helper.setText(R.id.repair_content, "我的位置:" + item.getAddress());
        // DateTool turns the create_date timestamp into a date string.
        helper.setText(R.id.create_time, DateTool.TimeStampToDate(item.getCreate_date()));
    }

}
