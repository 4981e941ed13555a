/*
 * Stand-in for Realm's RealmList (io.realm): a plain list of the objects it holds.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
