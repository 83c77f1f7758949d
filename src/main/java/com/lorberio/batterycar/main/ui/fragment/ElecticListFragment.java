/*
 * Shows nearby merchants as a list built from the shared DataUtils.sDataEntityListList. On each
 * resume, once the map fragment's location listener has stored a longitude in DataUtils.LNG, it
 * requests merchant data through MerchantDataAbstract. A successful request builds a fresh adapter
 * over the shared list. Tapping a row opens ChangeBatteryDetailActivity with that row's entry,
 * read from the same list by position.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.entity.internet.MerchantInfoListData;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;

public class ElecticListFragment extends Fragment {
    private ListView electric_list;
    /**
     * One Intent is reused for every row tap; each tap puts the same extra keys again, so it
     * carries only the latest row's values.
     */
    private Intent mIntent;
    private CommonAdapter<MerchantInfoListData.DataEntity> mCommonAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.electic_list_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a location fix has written a longitude, no request is made and the list stays
        // empty.
        if (!DataUtils.LNG.equals("")) {
            getMerchantData();
        }
        }

    public void initView(View v) {
        electric_list = (ListView)v.findViewById(R.id.electric_list);
        mIntent = new Intent();
    }

    /**
     * Runs again after every successful fetch, so each time a new adapter and a new click listener
     * replace the old ones. It needs initView to have run first.
     */
    public void initData() {
        mCommonAdapter = new CommonAdapter<MerchantInfoListData.DataEntity>(getActivity(),
                DataUtils.sDataEntityListList, R.layout.electic_list_item_layout) {

            @Override
            public void convert(ViewHolder helper, MerchantInfoListData.DataEntity item) {
                helper.setImageByUrl(R.id.merchant_image, "http://www.img-host.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getTitle());
                helper.setText(R.id.merchant_address, item.getAddress());
                helper.setText(R.id.merchant_phone, item.getMobile());
                // The distance goes through DataUtils.getStringTwo with 2 and gets a "km" suffix,
                // giving text shaped like "距离：1.23km".
                helper.setText(R.id.merchant_distance, "距离：" + DataUtils.getStringTwo(item.getDistance(),2)+"km");
            }
        };
        if (null != mCommonAdapter)
        electric_list.setAdapter(mCommonAdapter);

        electric_list.setOnItemClickListener((parent, view, position, id) -> {
            mIntent.setClass(getActivity(), ChangeBatteryDetailActivity.class);
            mIntent.putExtra("type", "electricity");
            // The click position indexes the same static list the adapter renders, so the two stay
            // aligned only while that list is not swapped between drawing and tapping.
            mIntent.putExtra("merchant_data", DataUtils.sDataEntityListList.get(position));
            startActivity(mIntent);
        });
    }

    /**
     * Only a true result rebuilds the list. A failed request leaves whatever adapter was set
     * before.
     */
    private void getMerchantData() {
        new MerchantDataAbstract(){
            @Override
            public void isSuccess(boolean isSuccess) {
                if (isSuccess) {
                    initData();
                }
            }
        }.getMerchantData(1,
                1, 10);
    }
}
