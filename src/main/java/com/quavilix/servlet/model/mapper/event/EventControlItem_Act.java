package com.quavilix.servlet.model.mapper.event;

/**
 * Confirm or clear request for one event: the event key, the user acting on it and the message.
 */
public class EventControlItem_Act {

    String eventKey;
    String userId;
    String msg;

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
