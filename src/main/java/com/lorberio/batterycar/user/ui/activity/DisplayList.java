/*
 * Shows a paged list of collected merchants for the kind named by the "type" argument.
 * obtainCollectionData fetches page pageNum through ObtainCollectionAbs and appends the result to
 * mEntityList. It then either builds a new adapter or notifies the existing one, depending on
 * whether a pull gesture started the load. Pull-down reloads from page one, and pull-up asks for
 * the next page. Tapping a row opens a detail screen chosen by type.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.CollectionData;
import com.lorberio.batterycar.main.abstractes.ObtainCollectionAbs;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DisplayList extends Fragment {
    /**
     * Pages start at 1; pull-down resets it to 1 and pull-up increments it before the request.
     */
    private int pageNum = 1;
    private String type;
    private CollectionData collectionData;
    private Dialog progressDialog;
    private PullToRefreshListView collectListView;
    private List<CollectionData.DataEntity> mEntityList = new ArrayList<>();
    private CommonAdapter<CollectionData.DataEntity> mCommonAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments carrying "type"; it decides both the request and which
        // detail screen a tap opens.
        type = getArguments().getString("type");
        Log.e("aa", type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_display, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is looked up here rather than in onCreateView, because getView() is only
        // available once the view has been created.
        collectListView = (PullToRefreshListView) getView().findViewById(R.id.collect_listView);
        addListener();
        initData();
    }

    private void initData() {
        obtainCollectionData();
    }

    private void addListener() {
        // BOTH enables pull-down and pull-up on the same list.
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                mEntityList.clear();
                obtainCollectionData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                obtainCollectionData();
            }
        });

    }

    private void obtainCollectionData() {
        // Page 1 always starts from an empty list, whether the load came from opening the fragment
        // or from pull-down.
        if (pageNum == 1) mEntityList.clear();
        // The dialog is shown only for loads not started by a gesture, since the pull header
        // already shows progress.
        if (!collectListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(getActivity(), getActivity(), "正在努力加载数据中...");
            progressDialog.show();
        }
        new ObtainCollectionAbs() {
            @Override
            public void getData(boolean isSuccess, String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isSuccess) {
                    collectionData = JsonUtils.getObject(result, CollectionData.class);
                    mEntityList.addAll(collectionData.getData());
                    // After a gesture the adapter is reused, built first if the initial load never
                    // created one, and the refresh animation is ended. Otherwise a new adapter is
                    // built over the same list.
                    if (collectListView.isRefreshing()) {
                        if (mCommonAdapter == null) {
                            initListView();
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        collectListView.onRefreshComplete();
                    } else {
                        initListView();
                    }
                } else {
                    // On failure, result is the message text and is shown as a toast.
                    ToastUtil.TextToast(getActivity(), result, Toast.LENGTH_SHORT);
                    if (collectListView.isRefreshing()) {
                        collectListView.onRefreshComplete();
                    }
                }
            }
        }.obtainCollection(getActivity(), pageNum, type);
    }

    private void initListView() {
        mCommonAdapter = new CommonAdapter<CollectionData.DataEntity>(getActivity(), mEntityList, R.layout.electic_list_item_layout) {
            @Override
            public void convert(ViewHolder helper, CollectionData.DataEntity item) {
                helper.setImageByUrl(R.id.merchant_image, "http://www.merchant.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getBusiness_name());
                helper.setText(R.id.merchant_address, item.getBusiness_addr());
                helper.setText(R.id.merchant_phone, item.getBusiness_mobile());
                // The distance field is hidden in this list.
                helper.getView(R.id.merchant_distance).setVisibility(View.GONE);
            }
        };
        collectListView.setAdapter(mCommonAdapter);
        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // "electricity" opens ChangeBatteryDetailActivity; any other type opens
                // RepairDetailsActivity.
                if (type.equals("electricity")) {
                    intent.setClass(getActivity(), ChangeBatteryDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), RepairDetailsActivity.class);
                }
                intent.putExtra("type", type);
                // list positions are offset by one for the pull-to-refresh header
                intent.putExtra("merchant_id", mEntityList.get(position - 1).getBusiness_id());
                // For example, the first data row arrives as position 1 and reads mEntityList
                // index 0.
                intent.putExtra("merchant_code", mEntityList.get(position - 1).getMember_code());
                startActivity(intent);
            }
        });
    }


}
