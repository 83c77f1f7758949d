/*
 * Lets the user rate and comment on an order, with the header chosen by the comment_type extra:
 * "bespeak", "repair" or any other value, which is labelled as rescue. initData reads the extras,
 * and only the bespeak case fills the battery order panel from a serialized order. On submit,
 * isMeetSubmit requires non-empty text, then PublishCommentAbs sends the rating, text, codes,
 * product id and order id. On success the launching intent gets the position back and is returned
 * with result code 7 before the screen closes.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.PublishCommentAbs;
import com.lorberio.batterycar.user.model.OrderDetailEntity;

/**
 * 评论
 *
 */
public class CommentActivity extends BaseActivity {
    private RelativeLayout backBtn;
    private Button submitBtn;
    private Intent mIntent;
    private Dialog progressDialog;
    private RatingBar mRatingBar;
    /**
     * These defaults are replaced in initData by getStringExtra, which returns null when an extra
     * is absent.
     */
    private String commentType = "";
    private EditText commentContent;
    /**
     * The caller's row position, passed in and handed back unchanged in the result so the caller
     * knows which row was commented on.
     */
    private int position = 0;
    // 电池评论
    private LinearLayout batteryMain;
    private ImageView batteryImage;
    private TextView commentCodeTv, batteryType, orderIdTv, priceTv, paidTv, tvServiceTimeTv, timeCreateTv;

    /**
     * Assigned only in the bespeak branch; for repair and rescue comments it stays null.
     */
    private OrderDetailEntity.DataEntity.OrderDataEntity mOrderDataEntity;
    private String merchantCode = "";
    private String commentCode = "";
    private int productId = 0;
    private String orderId = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        commentCodeTv = (TextView) findViewById(R.id.code);
        mRatingBar = (RatingBar) findViewById(R.id.rating_score);
        commentContent = (EditText) findViewById(R.id.comment_content);
        batteryMain = (LinearLayout) findViewById(R.id.battery_main);
        orderIdTv = (TextView) findViewById(R.id.order_id);
        batteryType = (TextView) findViewById(R.id.tvBatteryNum);
        tvServiceTimeTv = (TextView) findViewById(R.id.tvServiceTime);
        batteryImage = (ImageView) findViewById(R.id.ivLogo);
        priceTv = (TextView) findViewById(R.id.tvPrice);
        timeCreateTv = (TextView) findViewById(R.id.time_create);
        paidTv = (TextView) findViewById(R.id.paid);
    }

    private void initData() {
        mIntent = getIntent();
        // position and product_id fall back to 0 when the extras are missing.
        position = mIntent.getIntExtra("position", 0);
        commentCode = mIntent.getStringExtra("comment_code");
        commentType = mIntent.getStringExtra("comment_type");
        merchantCode = mIntent.getStringExtra("merchant_code");
        productId = mIntent.getIntExtra("product_id", 0);  // 商品id
        orderId = mIntent.getStringExtra("order_id");   // 订单id
        // With the constant on the left, a missing comment_type (null) matches neither string and
        // lands in the rescue branch.
        if ("bespeak".equals(commentType)) {
            commentCodeTv.setText("电池编号:" + commentCode);
            // The "bespeak" branch requires a Serializable "data" extra. Item get(0) gives the name
            // and picture; an order without items shows neither.
            mOrderDataEntity = (OrderDetailEntity.DataEntity.OrderDataEntity) mIntent.getSerializableExtra("data");
            batteryMain.setVisibility(View.VISIBLE);
            orderIdTv.setText("订单号:" + mOrderDataEntity.getOrder_id());
            boolean hasItem = mOrderDataEntity.getItem() != null && !mOrderDataEntity.getItem().isEmpty();
            batteryType.setText("电池型号:" + (hasItem ? mOrderDataEntity.getItem().get(0).getGoods_name() : ""));
            tvServiceTimeTv.setText("服务时间:" + mOrderDataEntity.getService_time());
            // The price line and the paid line both come from getAmount formatted by getStringTwo
            // with 2, so they always show the same figure.
            priceTv.setText("￥" + DataUtils.getStringTwo(mOrderDataEntity.getAmount(), 2));
            // createtime is converted to a readable date by DateTool.TimeStampToDate.
            timeCreateTv.setText(DateTool.TimeStampToDate(mOrderDataEntity.getCreatetime()));
            paidTv.setText("实付:￥" + DataUtils.getStringTwo(mOrderDataEntity.getAmount(), 2));
            if (hasItem) {
                ImageUtils.displayImage(mOrderDataEntity.getItem().get(0).getGoods_pic().getM_url(), batteryImage);
            }
        } else if ("repair".equals(commentType)) {
            commentCodeTv.setText("维修编号:" + commentCode);
        } else {
            // Any comment_type other than bespeak or repair, including null, is labelled as a
            // rescue number.
            commentCodeTv.setText("救援编号:" + commentCode);
        }
    }

    /*  确保评论不为空 */
    private boolean isMeetSubmit() {
        // Only the text is required; the rating bar is not checked, so a comment with zero stars
        // can still be sent.
        if (DataUtils.isEmpty(getStr(commentContent))) {
            toast("请填写评论列表");
            return false;
        }
        return true;
    }

    private void publishComment() {
        // The dialog is dismissed in the callback on both outcomes, and the response text is
        // toasted either way.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在发表评论...");
        progressDialog.show();
        new PublishCommentAbs() { // 发表评论
            @Override
            public void getData(boolean backState, String response) {
                toast(response);
                progressDialog.dismiss();
                if (backState) {
                    // The launching intent is reused as the result, so its original extras go back
                    // along with position; result code 7 is what the caller receives.
                    mIntent.putExtra("position", position);
                    setResult(7, mIntent);
                    // The activity closes only on success; after a failure it stays open so the
                    // user can resubmit.
                    finish();
                }
            }
        }.publishComment(this, merchantCode, commentType, mRatingBar.getRating() + "", getStr(commentContent), commentCode, productId, orderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Going back finishes without calling setResult, so the caller gets no comment
                // result.
                finish();
                break;
            case R.id.submit_btn:
                // 提交按钮
                if (isMeetSubmit()) {
                    publishComment();
                }
                break;
        }
    }
}
