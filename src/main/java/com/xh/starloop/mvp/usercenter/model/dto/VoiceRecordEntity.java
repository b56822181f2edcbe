/*
 * Mirrors a paged response of voice message logs. A top-level code and message sit beside a data
 * object that holds the page and total page as strings and a list of RecordMessage entries. Each
 * entry carries content, an is_send flag kept as text and a created_at string.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

import java.util.List;

public class VoiceRecordEntity {

    private int code;
    private String message;
    private MData data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MData getData() {
        return data;
    }

    /**
     * This is an inner, not static, class, so every instance belongs to an enclosing
     * VoiceRecordEntity.
     */
    public class MData {
        /**
         * Page numbers arrive as text and must be parsed before any arithmetic, such as checking
         * page against total_page.
         */
        public String total_page;
        public List<RecordMessage> logs;
        public String page;

        public List<RecordMessage> getLogs() {
            return logs;
        }

        public String getPage() {
            return page;
        }

        public String getTotal_page() {
            return total_page;
        }
    }

    /**
     * Unlike the outer fields, entries have setters, so each log line can be adjusted after it is
     * read.
     */
    public class RecordMessage {
        private String content;
        private String is_send;

        public String getIs_send() {
            return is_send;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setIs_send(String is_send) {
            this.is_send = is_send;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        private String created_at;

    }
}
