/*
 * Shares a title and text through the system's ACTION_SEND chooser. The setters store the values,
 * and show() adds the links to the text. setImageUrl stores nothing.
 */
package com.lorberio.share.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * 一键分享：用系统分享面板（ACTION_SEND）分享标题、文字和链接
 */
public class OnekeyShare {

    private String title;// 标题
    private String text;// 分享文本
    private String url;// 链接
    private String titleUrl;// 标题链接

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 文字分享不带图片
     */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /**
     * 打开分享面板，文本后附上文本里还没有的链接
     */
    public void show(Context context) {
        // text must be set before show(), because building a StringBuilder from a null String
        // throws a NullPointerException.
        StringBuilder content = new StringBuilder(text);
        // titleUrl is checked first, then url. Each one is appended only if it is not already in
        // the text built so far. For example, text "Hi X", titleUrl "X" and url "Y" give "Hi X Y".
        // When both links are equal, the second is skipped.
        for (String link : new String[]{titleUrl, url}) {
            if (link != null && content.indexOf(link) < 0) {
                content.append(' ').append(link);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, content.toString());
        context.startActivity(Intent.createChooser(send, "分享到"));
    }
}
