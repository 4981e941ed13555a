package com.zalvabex.mobilesafaty.mobilesafety.entity.helpers;

import com.zalvabex.mobilesafaty.mobilesafety.entity.TaskState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.json.JSONObject;

/**
 * Stored request tasks: each names a SyncBaseRequest subclass and its parameter string.
 */
public class RequestTaskHelper {
    private static final String TAG = RequestTaskHelper.class.getSimpleName();

    private final Realm mRealm;

    public RequestTaskHelper(Realm pRealm) {
        mRealm = pRealm;
    }

    /**
     * Stores the task in place of every stored task of its class.
     */
    public void addTaskTransactionWithRemoveByClass(Class<? extends SyncBaseRequest> pClass, String pParams, boolean pStartSync) {
        mRealm.executeTransaction(realm -> {
            find(pClass).findAll().deleteAllFromRealm();
            add(pClass, pParams);
        });
        if (pStartSync) {
            U.startSync();
        }
    }

    /**
     * Stores the task in place of a stored one of its class with the same parameters.
     */
    public void addTaskTransactionWithRemove(Class<? extends SyncBaseRequest> pClass, JSONObject pParams, boolean pStartSync) {
        final String params = pParams.toString();
        mRealm.executeTransaction(realm -> {
            find(pClass).equalTo("taskParams", params).findAll().deleteAllFromRealm();
            add(pClass, params);
        });
        if (pStartSync) {
            U.startSync();
        }
    }

    public void removeWithTransaction(Class<? extends SyncBaseRequest> pClass) {
        mRealm.executeTransaction(realm -> find(pClass).findAll().deleteAllFromRealm());
    }

    /**
     * Removes the tasks of the class with these parameters (and this id, unless it is 0) inside the
     * caller's transaction.
     */
    public void removeInTransaction(Class<? extends SyncBaseRequest> pClass, String pParams, long pId) {
        for (RequestTask task : find(pClass).equalTo("taskParams", pParams).findAll()) {
            if (pId == 0L || task.getId() == pId) {
                task.deleteFromRealm();
            }
        }
    }

    /**
     * The task runner (U.startSync runs it off the main thread): sends each stored task through its
     * request class, deletes it when the send ends Removed and keeps it for a later run otherwise.
     */
    public void runTasks() {
        for (RequestTask task : mRealm.where(RequestTask.class).findAll()) {
            if (!task.isValid()) {
                continue; // removed by an earlier task of this run
            }
            TaskState state = TaskState.Error;
            try {
                SyncBaseRequest request = (SyncBaseRequest) Class.forName(task.getTaskClass())
                        .getConstructor(String.class, Realm.class, long.class)
                        .newInstance(task.getTaskParams(), mRealm, task.getId());
                request.setRequestTask(task);
                state = request.sendRequest();
            } catch (Exception pE) {
                log.et(TAG, String.format("Task %s not run", task.getTaskClass()), pE);
            }
            if (state == TaskState.Removed && task.isValid()) {
                mRealm.executeTransaction(realm -> task.deleteFromRealm());
            }
        }
    }

    private RealmQuery<RequestTask> find(Class<?> pClass) {
        return mRealm.where(RequestTask.class).equalTo("taskClass", pClass.getName());
    }

    private void add(Class<?> pClass, String pParams) {
        long id = 1;
        for (RequestTask task : mRealm.where(RequestTask.class).findAll()) {
            id = Math.max(id, task.getId() + 1);
        }
        RequestTask task = new RequestTask();
        task.setId(id);
        task.setTaskClass(pClass.getName());
        task.setTaskParams(pParams);
        task.setState(TaskState.Idle.ordinal());
        mRealm.copyToRealm(task);
    }
}
