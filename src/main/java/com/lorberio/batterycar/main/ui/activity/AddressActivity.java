/*
 * Lets the user pick a region by walking down the levels of a region tree fetched from the server,
 * then returns the pick with result code 8. initAddressData asks for the children of regionId. An
 * item click records the pick, adds a tappable breadcrumb and fetches that item's children. index,
 * regionId and the two lists are shared by the request callbacks, the list clicks and the
 * breadcrumb clicks, so they must change together. The result has the form packageX:names joined
 * by /:region_id. It is built either on a third pick or when a fetch returns no children.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.AreaData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**选择地址的页面*/

public class AddressActivity extends BaseActivity{
    private ImageButton backBtn;
    private TextView allArea;
    private LinearLayout selectedView;
    private ListView addressListView;
    // 加载框
    private Dialog progressDialog;

    private LayoutInflater mInflater;
    /**
     * Counts picks. The item click increments it first, and reaching 3 returns the result instead
     * of fetching.
     */
    private int index=0;//当前选择的位置
    /**
     * Parent whose children the next fetch lists; when empty, region_id is left out of the
     * request.
     */
    private String regionId="";
    private CommonAdapter<AreaData.DataEntity> mDataEntityCommonAdapter;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced.
     */
    private List<AreaData.DataEntity> mDataEntityList=new ArrayList<AreaData.DataEntity>();
    /**
     * Picked regions in order, one per breadcrumb; selectedView child i+1 shows pick i.
     */
    private List<AreaData.DataEntity> mDataEntityListSelected=new ArrayList<AreaData.DataEntity>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget(){
        backBtn=(ImageButton)findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(this);
        selectedView=(LinearLayout) findViewById(R.id.selected_address);
        allArea=(TextView)findViewById(R.id.all_area);
        allArea.setOnClickListener(this);
        addressListView=(ListView)findViewById(R.id.show_address);
    }

    private void initData(){
        mInflater=LayoutInflater.from(this);
        initAddressData();
    }

    /**
     * 初始化地址数据
     */
    private void initAddressData() {
        // A loading dialog covers every fetch, and both callbacks dismiss it.
        progressDialog = ViewUtil.createLoadingDialog(this,
                this, "正在努力加载数据...");
        progressDialog.show();
        // APIUtils.params is a static map, filled here and read by getApi right after.
        APIUtils.getParams();
        APIUtils.params.put("method", "ectools.regions.get_regions");
        if(!DataUtils.isEmpty(regionId)){//如果有省或市的id就添加上
            APIUtils.params.put("region_id",regionId);
        }
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("address",api);
        RequestManager.get(api,
                this, new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        Log.i("address",result);
                        mDataEntityList.clear();
                        progressDialog.dismiss();
                        AreaData areaData= JsonUtils.getObject(result, AreaData.class);
                        mDataEntityList.addAll(areaData.getData());
                        // The first non-empty reply builds the adapter. Later replies only notify
                        // it, since it already holds mDataEntityList.
                        if(mDataEntityList.size()!=0){
                            if(mDataEntityCommonAdapter!=null){
                                mDataEntityCommonAdapter.notifyDataSetChanged();
                            }else{
                                initListView();
                            }
                        }else{
                            // No children means the last pick ends the path. For example, picks
                            // [A, B] with packageX P give "P:A/B:" plus B's region_id. This
                            // expects at least one pick.
                            String areaString=mDataEntityListSelected.get(0).getPackageX()+":";
                            for (int i=0;i<mDataEntityListSelected.size();i++){
                                if(i!=mDataEntityListSelected.size()-1){
                                    areaString+=mDataEntityListSelected.get(i).getLocal_name()+"/";
                                }else{
                                    areaString+=mDataEntityListSelected.get(i).getLocal_name()+":"+mDataEntityListSelected.get(i).getRegion_id();
                                }
                            }
                            Intent intent=new Intent();
                            intent.putExtra("area",areaString);
                            setResult(8,intent);
                            finish();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        progressDialog.dismiss();
                        toast("请检查网络链接");
                        // A pick from the list still shown is taken back, so that the list can be
                        // picked from again.
                        int last=mDataEntityListSelected.size()-1;
                        if(last>=0&&mDataEntityList.contains(mDataEntityListSelected.get(last))){
                            index--;
                            mDataEntityListSelected.remove(last);
                            selectedView.removeViewAt(last+1);
                        }
                    }
                });
    }

    /**
     * 填充ListView
     */
    private void initListView(){
        mDataEntityCommonAdapter=new CommonAdapter<AreaData.DataEntity>(this,mDataEntityList,R.layout.item_area) {
            @Override
            public void convert(ViewHolder helper, AreaData.DataEntity item) {
                helper.setText(R.id.name,item.getLocal_name());
                // Grade "3" items hide the go_next arrow and others show it. Rows are recycled, so
                // the visibility must be set both ways.
                if("3".equals(item.getRegion_grade())){
                    helper.getView(R.id.go_next).setVisibility(View.GONE);
                }else{
                    helper.getView(R.id.go_next).setVisibility(View.VISIBLE);
                }
            }
        };
        addressListView.setAdapter(mDataEntityCommonAdapter);
        addressListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
            index++;
            // On the third pick, the clicked item joins the first two picks, giving P:A/B/C: plus
            // C's region_id, with no further fetch.
            if(index==3){
                Intent intent=new Intent();
                intent.putExtra("area",mDataEntityList.get(position).getPackageX()+":"+mDataEntityListSelected.get(0).getLocal_name()+"/"+mDataEntityListSelected.get(1).getLocal_name()+"/"+mDataEntityList.get(position).getLocal_name()+":"+mDataEntityList.get(position).getRegion_id());
                setResult(8,intent);
                finish();
            }else{
                // The pick and its breadcrumb are recorded before fetching, so requestError can
                // undo them if the fetch fails.
                mDataEntityListSelected.add(mDataEntityList.get(position));
                addSelected(mDataEntityList.get(position).getLocal_name());
                regionId=mDataEntityList.get(position).getRegion_id();
                initAddressData();
            }
        });
    }

    /**
     * 添加选中的地址值
     */
    private void addSelected(String name){
        TextView textView = (TextView)mInflater.inflate(R.layout.include_area_selected,null);
        textView.setText(name);
        // The breadcrumb id routes its click in onClick: the first pick becomes province, and any
        // later one becomes city.
        if(index==1){
            textView.setId(R.id.province);
        }else{
            textView.setId(R.id.city);
        }
        textView.setOnClickListener(this);
        selectedView.addView(textView);
    }

    /**
     * 清除选中地址值
     */
    private void cleanSelected(int num){
        if(num==0){
            // Removing child 2 before child 1 keeps index 1 valid; child 0 always stays.
            if(selectedView.getChildCount()==2){
                selectedView.removeViewAt(1);
            }else if(selectedView.getChildCount()==3){
                selectedView.removeViewAt(2);
                selectedView.removeViewAt(1);
            }
            mDataEntityListSelected.clear();
        }else{
            // Going back to the province drops the city pick and its breadcrumb, child 2.
            if(mDataEntityListSelected.size()>1){
                selectedView.removeViewAt(2);
                mDataEntityListSelected.remove(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back_btn:
                finish();
                break;
            case R.id.all_area:
                // Resets to the top: no parent and no picks.
                index=0;
                regionId="";
                cleanSelected(0);
                initAddressData();
                break;
            case R.id.province:
                index=1;
                cleanSelected(1);
                // Refetches the first pick's children; index 1 means the next click is the second
                // pick.
                regionId=mDataEntityListSelected.get(0).getRegion_id();
                initAddressData();
                break;
            case R.id.city:
                index=2;
                // The city breadcrumb is last, so nothing is cleaned; its children are listed
                // again with index 2.
                regionId=mDataEntityListSelected.get(1).getRegion_id();
                initAddressData();
                break;
        }
    }
}
