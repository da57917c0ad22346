package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push client (not served by any registry): a message from the push
 * server; whoever plays the server fills it in.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private String title;
    private String description;
    private String topic;
    private String alias;
    private String userAccount;
    private Map<String, String> extra;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Nothing here sets topic, alias or userAccount, so these getters return null.
     */
    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
