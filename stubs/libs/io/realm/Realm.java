/*
 * Stand-in for Realm (io.realm.Realm): Realm's own jar needs Android-only native code. This is an
 * in-memory object store shared by every Realm instance of the process, holding only the calls the
 * project makes. Objects are kept as they are given (no copies); writes need a transaction, and
 * one write transaction runs at a time across threads. init() starts an empty store, as a new
 * process would.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static Map<Class<?>, List<RealmObject>> sStore;

    private boolean mClosed;

    private Realm() {
    }

    public static void init(Context pContext) {
        synchronized (Realm.class) {
            sStore = new LinkedHashMap<>();
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (Realm.class) {
            if (sStore == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance");
            }
        }
        return new Realm();
    }

    @Override
    public void close() {
        mClosed = true;
    }

    public void beginTransaction() {
        checkOpen();
        // The lock is reentrant, so a second beginTransaction on the same thread succeeds in this
        // stub, whereas Realm throws IllegalStateException when the Realm is already in a write
        // transaction.
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        WRITE_LOCK.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        WRITE_LOCK.unlock();
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction pTransaction) {
        beginTransaction();
        try {
            pTransaction.execute(this);
            commitTransaction();
        } catch (RuntimeException pE) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw pE;
        }
    }

    /**
     * Stores the object; it is the same instance that queries return afterwards.
     */
    public <E extends RealmObject> E copyToRealm(E pObject) {
        checkInTransaction();
        synchronized (Realm.class) {
            // An object whose @PrimaryKey equals a stored one is added as a duplicate in this
            // stub, whereas Realm throws RealmPrimaryKeyConstraintException.
            table(pObject.getClass()).add(pObject);
        }
        return pObject;
    }

    /**
     * Replaces the stored object with the same @PrimaryKey value, or stores it as a new one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E pObject) {
        checkInTransaction();
        Field key = primaryKey(pObject.getClass());
        synchronized (Realm.class) {
            List<RealmObject> table = table(pObject.getClass());
            Object id = RealmQuery.valueOf(pObject, key);
            for (int i = 0; i < table.size(); i++) {
                if (RealmQuery.same(RealmQuery.valueOf(table.get(i), key), id)) {
                    table.set(i, pObject);
                    return pObject;
                }
            }
            table.add(pObject);
        }
        return pObject;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> pClass) {
        checkOpen();
        return new RealmQuery<>(pClass);
    }

    public void delete(Class<? extends RealmObject> pClass) {
        checkInTransaction();
        synchronized (Realm.class) {
            table(pClass).clear();
        }
    }

    static List<RealmObject> snapshot(Class<?> pClass) {
        synchronized (Realm.class) {
            return new ArrayList<>(table(pClass));
        }
    }

    static boolean contains(RealmObject pObject) {
        synchronized (Realm.class) {
            return sStore != null && table(pObject.getClass()).contains(pObject);
        }
    }

    static void remove(RealmObject pObject) {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        synchronized (Realm.class) {
            table(pObject.getClass()).remove(pObject);
        }
    }

    private static List<RealmObject> table(Class<?> pClass) {
        List<RealmObject> table = sStore.get(pClass);
        if (table == null) {
            table = new ArrayList<>();
            sStore.put(pClass, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> pClass) {
        for (Field field : pClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(pClass.getSimpleName() + " has no @PrimaryKey field");
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    public interface Transaction {
        void execute(Realm pRealm);
    }
}
