/*
 * Shows one help article. It reads the title and article_id extras from the launching intent and
 * shows the title in the header. It then requests the article through APIUtils and RequestManager
 * behind a loading dialog. On a "succ" response, the article's content field is wrapped in
 * html/body tags into webContent, and initWebData renders it in the WebView.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *    帮助内容详情
 */
public class HelpContentActivity extends BaseActivity {

    private RelativeLayout backBtn;

    private TextView topTitle;

    private WebView helpContent;

    private Intent mIntent;

    private Dialog progressDialog;

    /**
     * Replaced in initData by the article_id extra, which is null if the launcher omitted it.
     */
    private String articleId = "";

    private String webContent = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_details);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        topTitle = (TextView) findViewById(R.id.title);

        helpContent = (WebView) findViewById(R.id.help_content);
    }

    private void initData() {
        mIntent = getIntent();
        topTitle.setText(mIntent.getStringExtra("title"));
        // The extras must use the keys "title" and "article_id" that HelpCenterActivity puts.
        articleId = mIntent.getStringExtra("article_id");
        obtainDetails();
    }

    private void obtainDetails() {
        progressDialog = ViewUtil.createLoadingDialog(HelpContentActivity.this, HelpContentActivity.this, "正在努力加载数据中...");
        progressDialog.show();
        /**
         * method            接口方法
         * article_id        文章id
         */
        APIUtils.getParams();
        // The request is assembled in APIUtils' static params map: getParams is called first, then
        // the method name and the article id are added, and getApi turns the map into the GET URL.
        APIUtils.params.put("method", "b2c.article.get_article");
        APIUtils.params.put("article_id",articleId);
        String url_type_id = APIUtils.getApi(APIUtils.params);
        Log.i("type_id", url_type_id);
        RequestManager.get(url_type_id, HelpContentActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                progressDialog.dismiss();
                // Only rsp equal to "succ" renders content. Any other rsp value, or a JSON parse
                // error, leaves the WebView blank with no message.
                try {
                    JSONObject json = new JSONObject(response);
                    String rsp = json.getString("rsp");
                    if ("succ".equals(rsp)) {
                        json = json.getJSONObject("data");
                        // The content string is inserted as-is between minimal html and body tags.
                        webContent = "<html><body>" + json.getString("content") + "</body></html>";
                        initWebData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                // Every Volley error gets the same network-check toast.
                toast("请检查网络连接");
            }
        });
    }

    private void initWebData(){
        WebSettings webSettings = helpContent.getSettings();
        // SINGLE_COLUMN lays the article out in one column to fit the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The HTML is loaded from a string with no base URL and no history URL, and is declared as
        // UTF-8.
        helpContent.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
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
