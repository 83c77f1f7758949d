/*
 * Lists nearby battery-swap merchants and opens a merchant's detail page when a row is tapped.
 * initData starts the load only when DataUtils.LNG is non-empty. MerchantDataAbstract reports
 * success through a callback, and the list is then built over the static list
 * DataUtils.sDataEntityListList. The adapter and the row-click handler both read that same shared
 * list by index, so it must not change between drawing and tapping.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoListData;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;

/**
 * 类的作用：换电商列表显示
 */
public class MerchantListActivity extends BaseActivity{

    private ListView electric_list;
    private ImageButton backBtn;
    /**
     * One Intent reused for every row tap; each tap sets the target class and overwrites both
     * extras before starting the activity.
     */
    private Intent mIntent;
    /**
     * Shown before the request starts and dismissed in the callback whether or not the request
     * succeeded.
     */
    private Dialog progressDialog;
    private CommonAdapter<MerchantInfoListData.DataEntity> mCommonAdapter;//商铺列表数据适配器

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.electic_list_layout);
        initWidget();
        initData();
    }

    //初始化控件
    private void initWidget() {
        electric_list = (ListView) findViewById(R.id.electric_list);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        mIntent = new Intent();
    }

    //初始化数据
    private void initData() {
        // An empty LNG skips loading entirely, so the list stays empty and no loading dialog
        // appears.
        if (!DataUtils.LNG.equals("")) {
            getMerchantData();
        }
    }

    //获取商铺数据
    private void getMerchantData() {
        progressDialog = ViewUtil.createLoadingDialog(this,this,"正在努力加载数据...");
        progressDialog.show();
        new MerchantDataAbstract() {
            @Override
            public void isSuccess(boolean isSuccess) {
                progressDialog.dismiss();//获取完数据关闭加载数据对话框
                if(isSuccess){
                    // The adapter is created only after a successful response, so on failure the
                    // ListView keeps no adapter.
                    initListView();//获取完数据更新UI
                }
            }
        } .getMerchantData(1, 1, 10);
    }

    //初始化listview
    private void initListView() {
        mCommonAdapter = new CommonAdapter<MerchantInfoListData.DataEntity>(this, DataUtils.sDataEntityListList,R.layout.electic_list_item_layout) {
            @Override
            public void convert(ViewHolder helper, MerchantInfoListData.DataEntity item) {
                // The item's pic field is a relative path; it is joined to a fixed site prefix to
                // form the image URL.
                helper.setImageByUrl(R.id.merchant_image, "http://www.shop.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getTitle());
                helper.setText(R.id.merchant_address, item.getAddress());
                helper.setText(R.id.merchant_phone, item.getMobile());
                helper.setText(R.id.merchant_distance, "距离：" + DataUtils.getStringTwo(item.getDistance(),2) + "km");
            }
        };

        if (mCommonAdapter != null) {
            electric_list.setAdapter(mCommonAdapter);
        }

        electric_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent.setClass(MerchantListActivity.this,ChangeBatteryDetailActivity.class);
                // position indexes the same shared list the adapter draws from, so the ids passed
                // belong to the tapped row.
                mIntent.putExtra("merchant_id",DataUtils.sDataEntityListList.get(position).getMember_id());
                mIntent.putExtra("merchant_code",DataUtils.sDataEntityListList.get(position).getMember_code());
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
