/*
 * Shows the user's balance total and a paged list of balance changes. initData fills the shared
 * APIUtils.params map, sends a Volley GET through RequestManager tagged with this activity,
 * appends the page's rows to data, and posts LOAD_SUCCESS to mHandler. The handler ends the
 * refresh indicator, rebuilds the adapter and, after a pull up, jumps to the first row of the new
 * page. A pull down, or a return from RechargeActivity with result code 2, reloads from page 1.
 * Requests still pending are cancelled in onDestroy.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.user.model.UserMoneyEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户的余额页面
 */
public class UserMoneyActivity extends BaseActivity {

    /**
     * 控件
     */
    private RelativeLayout backBtn;  // 返回按钮



    /**
     * A new loading dialog is created on every initData call, including pull refreshes.
     */
    private Dialog progressDialog;

    private TextView tvTotalMoney; // 总金额

    private Button rechargeBtn; //充值按钮


    /**
     * Page number sent as page_no. It starts at 1, goes up on pull up, resets on reload and steps
     * back on a failed request.
     */
    private int startNum = 1;

    /**
     * The message code the request callback posts to mHandler after a successful load.
     */
    private final int LOAD_SUCCESS = 102;
    /**
     * 请求量和Adapter
     */
    UserMoneyEntity userMoneyEntity;
    /**
     * Rebuilt on each successful load by setAdapter, always over the same data list.
     */
    CommonAdapter<UserMoneyEntity.DataEntity.DataEntity_S> commonAdapter;

    /**
     * Holds the rows of all pages loaded so far. It is cleared only on pull down and on a reload
     * after recharge.
     */
    List<UserMoneyEntity.DataEntity.DataEntity_S> data = new ArrayList<UserMoneyEntity.DataEntity.DataEntity_S>();

    private PullToRefreshListView xlvMoneyDetailList; // 明细列表


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    xlvMoneyDetailList.onRefreshComplete();
                    // Setting a fresh adapter puts the list back at its top, which is why a pull
                    // up then needs the explicit selection below.
                    setAdapter();
                    if(isFirstUp)
                    {

                        // With ten rows per page, this selects the first row of the page just
                        // loaded. For example, startNum 3 gives 3*10-10 = 20.
                        xlvMoneyDetailList.getRefreshableView().setSelection(startNum * 10 - 10);
                    }
                    break;
            }
        }
    };
    /**
     * True only after a pull up. A pull down and a reload after recharge set it false, so those
     * loads stay at the top.
     */
    boolean isFirstUp = false;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_money_layout);
        initView();
        initData();
    }
    protected void initView()
    {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        rechargeBtn = (Button) findViewById(R.id.recharge_btn);
        rechargeBtn.setOnClickListener(this);

        xlvMoneyDetailList = (PullToRefreshListView) findViewById(R.id.xlvMoneyDetailList);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);


        xlvMoneyDetailList.setMode(PullToRefreshBase.Mode.BOTH);
        xlvMoneyDetailList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down starts over: page 1, no jump after loading, and all rows cleared
                // before the request.
                startNum = 1;
                isFirstUp = false;
                data.clear();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull up asks for the next page and marks that the view should jump to it once
                // loaded.
                startNum ++;
                isFirstUp = true;
                initData();
            }
        });
    }
    protected void initData()
    {
         progressDialog = ViewUtil.createLoadingDialog(UserMoneyActivity.this, UserMoneyActivity.this, "正在努力加载数据中...");
         progressDialog.show();

        String api;

        // The request is built in the static APIUtils.params map after APIUtils.getParams() is
        // called. getApi then turns the map into the request string passed to RequestManager.get.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_balance_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // The page number comes from startNum, so the value sent is whatever the pull callbacks
        // set just before.
        APIUtils.params.put("page_no", startNum);

        api = APIUtils.getApi(APIUtils.params);

        // The activity is passed as the request tag, the same object RequestManager.cancelAll
        // receives in onDestroy.
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                progressDialog.dismiss();
                Log.d("aa",json);
                String total;
                // A page with an empty data array adds no rows, but the total it carries is still
                // shown. LOAD_SUCCESS is sent so the refresh indicator ends.
                userMoneyEntity = JsonUtils.getObject(json, UserMoneyEntity.class);
                data.addAll(userMoneyEntity.getData().getData());

                // The total is read from the same response as the rows and replaces the shown
                // total on every page load.
                total = userMoneyEntity.getData().getTotal();

                // 截断字符
                total = total.substring(0,total.length()-1);
                // The text shown is the total with its last character removed, so "100.00" is
                // shown as "100.0".
                tvTotalMoney.setText(total);
                mHandler.sendEmptyMessage(LOAD_SUCCESS);

            }

            @Override
            public void requestError(VolleyError e) {
                progressDialog.dismiss();
                // On failure the indicator is ended here directly, because LOAD_SUCCESS is not
                // sent.
                xlvMoneyDetailList.onRefreshComplete();
                if (startNum > 1) {
                    // A failed pull up goes back one page: startNum 3 becomes 2, so the next pull
                    // up asks for page 3 again. Page 1 is never lowered.
                    startNum--;
                }
                toast("请检查网络连接");
            }
        });
    }

    private void setAdapter() {
        commonAdapter = new CommonAdapter<UserMoneyEntity.DataEntity.DataEntity_S>(UserMoneyActivity.this, data, R.layout.money_detail_item) {
            @Override
            public void convert(ViewHolder helper, UserMoneyEntity.DataEntity.DataEntity_S itemData) {
                helper.setText(R.id.tvTitle, itemData.getMessage());
                // mtime is in seconds and Date takes milliseconds, so it is multiplied by 1000:
                // "1700000000" becomes 1700000000000 ms.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(itemData.getMtime())*1000));
                helper.setText(R.id.tvTime,date);

                // The sign of import_money chooses the display. Above zero shows "+" and the
                // import amount in red; zero or below shows "-" and the explode amount in green.
                Float import_money = Float.valueOf(itemData.getImport_money());

                TextView view = (TextView) helper.getView(R.id.tvCount);
                String import_m = itemData.getImport_money();
                String explode_m = itemData.getExplode_money();

                // 截取字符
                import_m = import_m.substring(0,import_m.length() - 1);
                // Both amounts lose their last character before display, the same way the total
                // does.
                explode_m = explode_m.substring(0,explode_m.length() - 1);
                if(import_money>0)
                {
                    view.setTextColor(getResources().getColor(R.color.red));
                    view.setText("+" +import_m);
                }
                else
                {
                    view.setTextColor(getResources().getColor(R.color.green));
                    view.setText("-" + explode_m);
                }

            }
        };
        // Each call replaces the list's adapter with the one just built.
        xlvMoneyDetailList.setAdapter(commonAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.recharge_btn:

                Intent intent = new Intent(UserMoneyActivity.this,RechargeActivity.class);
                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload from page 1 happens only for request code 1 coming back with result code 2.
        if(requestCode==1&&resultCode==2)
        {
            // After a recharge returns, the list restarts from page 1 with no jump, and old rows
            // are cleared before the reload.
            startNum = 1;
            isFirstUp = false;
            this.data.clear();
            initData();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no pending callback runs against the
        // destroyed views.
        RequestManager.cancelAll(this);
    }
}
