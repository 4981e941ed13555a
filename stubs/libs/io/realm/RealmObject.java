/*
 * Stand-in for Realm's RealmObject (io.realm): base class of the stored entities of the in-memory
 * store in this folder.
 */
package io.realm;

public abstract class RealmObject {

    public final boolean isValid() {
        return Realm.contains(this);
    }

    /**
     * Removes this object from the store; needs an open write transaction.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
