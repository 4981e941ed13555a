/*
 * Stand-in for Realm's RealmResults (io.realm): the objects a query matched, in the order they
 * were stored, taken when the query ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(List<E> pObjects) {
        super(pObjects);
    }

    /**
     * Removes every listed object from the store; needs an open write transaction.
     */
    public boolean deleteAllFromRealm() {
        for (E object : this) {
            object.deleteFromRealm();
        }
        boolean changed = !isEmpty();
        clear();
        return changed;
    }
}
