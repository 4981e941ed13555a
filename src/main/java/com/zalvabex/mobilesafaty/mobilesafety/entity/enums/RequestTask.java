package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored request: the SyncBaseRequest subclass to run and its parameter string. The task runner
 * keeps it until a send ends Removed.
 */
public class RequestTask extends RealmObject {

    @PrimaryKey
    private long id;
    private String taskClass;   // full class name of the request
    private String taskParams;
    private int state;          // TaskState ordinal

    public RequestTask() {
    }

    public long getId() {
        return id;
    }

    public void setId(final long pId) {
        id = pId;
    }

    public String getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(final String pTaskClass) {
        taskClass = pTaskClass;
    }

    public String getTaskParams() {
        return taskParams;
    }

    public void setTaskParams(final String pTaskParams) {
        taskParams = pTaskParams;
    }

    public int getState() {
        return state;
    }

    public void setState(final int pState) {
        state = pState;
    }
}
