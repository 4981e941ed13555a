/*
 * Stand-in for Realm's RealmList (io.realm): a plain list of the objects it holds.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... pObjects) {
        super(Arrays.asList(pObjects));
    }
}
