/*
 * Gson model of the article list response: a data list whose entries carry an article id and a
 * title, filled by field name.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * 帮助中心文章列表
 */
public class ArticleListData {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String article_id;
        private String title;

        public String getArticle_id() {
            return article_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
