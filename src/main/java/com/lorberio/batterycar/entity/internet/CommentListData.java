/*
 * Gson model of the comment list response, nested as data.rows. Each row holds the member name,
 * picture, comment text, rank and time as strings. Fields are matched by name, so renaming one
 * breaks parsing.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * 商家的评论列表
 */
public class CommentListData {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<RowsEntity> rows;

        public List<RowsEntity> getRows() {
            return rows;
        }

        public static class RowsEntity {
            private String member_name;
            private String pic;
            private String comment;
            /** 评分，数字字符串 */
            private String rank;
            /** 评论时间(时间戳) */
            private String time;

            public String getMember_name() {
                return member_name;
            }

            public String getPic() {
                return pic;
            }

            public String getComment() {
                return comment;
            }

            /**
             * A numeric string that callers must parse themselves.
             */
            public String getRank() {
                return rank;
            }

            /**
             * Returned as the raw string, not as a date.
             */
            public String getTime() {
                return time;
            }
        }
    }
}
