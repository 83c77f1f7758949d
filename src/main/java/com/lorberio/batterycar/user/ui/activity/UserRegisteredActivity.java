/*
 * Collects a new user's registration details, verifies the phone number by SMS code, optionally
 * takes a scanned code and a battery model, then passes everything to RegisteredInfoActivity.
 * Field values stay in the views and in a few String fields until go2RegisteredInfo packs them
 * into the shared mIntent. The same mIntent is also reused to open the merchant, area and scanner
 * screens. The order matters: the phone number is captured when a code is requested, and
 * isMeetCondition must pass before the scanner opens. The scanner's result then decides whether
 * the battery model dialog runs (34-character data) or the form goes straight on (skip).
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.main.abstractes.BatteryModelAbstract;
import com.lorberio.batterycar.main.abstractes.IdentifyingCodeAbstract;
import com.lorberio.batterycar.main.tools.CountDownTimerUtils;
import com.lorberio.batterycar.main.ui.activity.AddressActivity;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.main.ui.activity.RegisteredInfoActivity;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class UserRegisteredActivity extends BaseActivity{

    private EditText nickname,name,address,codeId,phone,verCode,pass_y,pass_q;
    private TextView sexMan,sexWoman,getVewCode,areaTv,red_next;
    private LinearLayout merchantRegister,sexMain,mainL;
    /**
     * phoneNum starts empty, so the phone check in isMeetCondition fails until a code has been
     * requested; sexStr starts with the same value the man button sets.
     */
    private String phoneNum="",sexStr="男",selectedArea="",goods_id,goods_name;
    /**
     * One Intent is reused for every screen this activity starts, so extras put on it earlier,
     * such as index from the scanner launch, are still on it when later screens start.
     */
    private Intent mIntent;
    private MaterialDialog mMaterialDialog;
    private List<BatteryModelData.DataEntity> data;//电池型号
    private String qr_data="";
    /**
     * Index into data of the checked battery model; showSelect resets it to 0 each time the dialog
     * is built.
     */
    private int selectedIndex=0;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_registered_layout);
        ActivityManager.instance().onCreate(this);
        initView();
        mIntent=new Intent();


    }

    public void initView() {
        mainL = (LinearLayout) findViewById(R.id.main_l);
        mainL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getCurrentFocus(); //得到当前界面焦点控件
                }
                // Returning false leaves the touch unconsumed, so it still reaches the normal
                // touch handling.
                return false;
            }
        });

        merchantRegister = (LinearLayout) findViewById(R.id.merchant_register);
        merchantRegister.setOnClickListener(this);

        getVewCode = (TextView) findViewById(R.id.get_ver_code);
        getVewCode.setOnClickListener(this);

        red_next = (TextView)findViewById(R.id.red_next);
        red_next.setOnClickListener(this);

        nickname = (EditText) findViewById(R.id.nickname);
        name = (EditText) findViewById(R.id.name);
        sexMain = (LinearLayout) findViewById(R.id.sex_main);
        sexMan = (TextView) findViewById(R.id.man);
        sexMan.setOnClickListener(this);
        sexWoman = (TextView) findViewById(R.id.women);
        sexWoman.setOnClickListener(this);
        address = (EditText) findViewById(R.id.address);
        codeId = (EditText) findViewById(R.id.code_id);
        phone = (EditText) findViewById(R.id.phone);
        verCode = (EditText) findViewById(R.id.ver_code);
        pass_y = (EditText) findViewById(R.id.pass_y);
        pass_q = (EditText) findViewById(R.id.pass_q);
        areaTv = (TextView)findViewById(R.id.area);
        areaTv.setOnClickListener(this);
        // Starts the battery model request as the screen opens, with an empty callback; showSelect
        // reads its list from DataUtils.sBatteryModelData.
        new BatteryModelAbstract() {
            @Override
            public void getData(boolean isSuccess,String msg) {
            }
        }.getBatteryModel();

    }
    private void getIdentifyingCode(){
        // Requests a code for the phone field's current text. Only a reply of exactly 成功 starts a
        // countdown of 120000 ms with 1000 ms ticks on the code button; any other reply is shown
        // as a toast.
        new IdentifyingCodeAbstract(){
            @Override
            public void getData(String msg) {
                if("成功".equals(msg)){
                    toast("发送成功");
                    //启动倒计时
                    CountDownTimerUtils mc = new CountDownTimerUtils(120000, 1000, UserRegisteredActivity.this, getVewCode);
                    mc.start();
                }else {
                    toast(msg);
                }
            }
        }.getIdentifyingCode(UserRegisteredActivity.this, getStr(phone));
    }
    //判断是否为空
    private boolean isMeetCondition(){
        // Checks run in order and stop at the first failure, which is toasted. isNull becomes
        // false only when all of them pass, so the method returns true only then. For example, a
        // filled form whose phone differs from phoneNum stops at the mismatch toast and returns
        // false.
        boolean isNull=true;
        if(DataUtils.isEmpty(getStr(nickname))){
            toast("请输入昵称");
        }else if(DataUtils.isEmpty(getStr(name))){
            toast("请输入姓名");
        }else if(DataUtils.isEmpty(areaTv.getText())){
            toast("请选择地区");
        }else if(DataUtils.isEmpty(getStr(address))){
            toast("请输入住址");
        }else if(DataUtils.isEmpty(getStr(phone))){
            toast("请输入身手机号");
        }else if(!getStr(phone).equals(phoneNum)){
            toast("输入的手机号于获取验证码的手机号不同");
        }else if(DataUtils.isEmpty(getStr(codeId))){
            toast("请输入身份证");
        }else if(DataUtils.isEmpty(getStr(verCode))){
            toast("请输入验证码");
        }else if(DataUtils.isEmpty(getStr(pass_y))){
            toast("请输入密码");
        }else if(DataUtils.isEmpty(getStr(pass_q))){
            toast("请输入确认密码");
        }else if(!getStr(pass_y).equals(getStr(pass_q))){
            toast("密码于确认密码不同");
        }else {
            isNull=false;
        }
        return !isNull;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.merchant_register:
                mIntent.setClass(this,MerchantRegisterActivity.class);
                startActivity(mIntent);
                break;
            case R.id.man:
                sexStr = "男";
                sexMain.setBackgroundResource(R.mipmap.button);
                break;
            case R.id.women:
                sexStr = "女";
                sexMain.setBackgroundResource(R.mipmap.button2);
                break;
            case R.id.get_ver_code:
                if (DataUtils.isEmpty(getStr(phone))){
                    toast("请输入手机号");
                }
                else{
                    // phoneNum is set only here, so submission compares the phone field with the
                    // number that last requested a code.
                    phoneNum=getStr(phone);
                    getIdentifyingCode();
                }
                break;
            case R.id.area:
                mIntent.setClass(this,AddressActivity.class);
                // Request code 7; onActivityResult accepts the area only when the answer carries
                // result code 8.
                startActivityForResult(mIntent,7);
                break;
            case R.id.red_next:
                if(isMeetCondition()){
                    // The scanner opens only after every field passes, and its result comes back
                    // under request code 8.
                    mIntent.setClass(this, CaptureActivity.class);
                    mIntent.putExtra("index","1");
                    startActivityForResult(mIntent,8);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Removes this activity from ActivityManager, matching the registration made in
        // initContentView.
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==8&&resultCode ==RESULT_OK){

            // An 18-character scan is left-padded with 16 zeros: 18 + 16 = 34, the only length
            // isLegitimate accepts. Any other length is checked unchanged, and anything not 34
            // long is rejected with a toast.
            qr_data = data.getExtras().getString("result");
            if(qr_data.length()==18){
                qr_data="0000000000000000"+qr_data;
            }
            if(isLegitimate(qr_data)){
                showSelect();
            }
        }else if(requestCode==8&&resultCode==CaptureActivity.RESULT_SKIP){
             // Skipping sends the form on with an empty qr and whatever goods_id and goods_name
             // hold, which is null unless a model was chosen earlier.
             qr_data ="";
            go2RegisteredInfo();
        }else if(requestCode ==7&&resultCode ==8) {
            selectedArea = data.getStringExtra("area");
            // The full area string is kept for submission, but the view shows only the second
            // colon-separated part; for example, a:b:c displays b.
            areaTv.setText(selectedArea.split(":")[1]);
        }

    }
    private void showSelect() {
        data = DataUtils.sBatteryModelData.getData();
        selectedIndex=0;
        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < data.size(); i++) {
            RadioButton tempButton = new RadioButton(this);
            tempButton.setPadding(10, 0, 0, 0);
            tempButton.setText(data.get(i).getName());
            // Each button's id equals its list index, so checkedId can be used directly as an
            // index into data.
            tempButton.setId(i);
            if(i == 0)tempButton.setChecked(true);
            group.addView(tempButton,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedIndex = checkedId;
            }
        });
        mMaterialDialog = new MaterialDialog(this)
                .setTitle("请选择电池型号")
                .setContentView(group);
        mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button was tapped, selectedIndex is 0, the pre-checked first button.
                BatteryModelData.DataEntity dataEntity = data.get(selectedIndex);
                mMaterialDialog.dismiss();
                // The chosen model is stored before go2RegisteredInfo reads goods_id and
                // goods_name.
                goods_id = dataEntity.getGoods_id();
                goods_name = dataEntity.getName();
                go2RegisteredInfo();
            }
        });
        mMaterialDialog.show();
    }
    private boolean isLegitimate(String qrData){
        boolean legitimate=true;
        if (qrData.length()!=34){
            toast("非法信息");
            legitimate = false;
        }
        return legitimate;
    }
    /**
     * Sends every collected field on. The password sent is pass_y, which isMeetCondition has already
     * required to equal pass_q.
     */
    private void go2RegisteredInfo(){
        // putExtra replaces any earlier value under the same key on the reused Intent.
        mIntent.setClass(this,RegisteredInfoActivity.class);
        mIntent.putExtra("qr",qr_data);
        mIntent.putExtra("nickname",getStr(nickname));
        mIntent.putExtra("name",getStr(name));
        mIntent.putExtra("sex",sexStr);
        mIntent.putExtra("phone",getStr(phone));
        mIntent.putExtra("idCode",getStr(codeId));
        mIntent.putExtra("area",selectedArea);
        mIntent.putExtra("address",getStr(address));
        mIntent.putExtra("verCode",getStr(verCode));
        mIntent.putExtra("password",getStr(pass_y));
        mIntent.putExtra("goods_id",goods_id);
        mIntent.putExtra("goods_name",goods_name);
        startActivity(mIntent);
    }

}
