/*
 * Stand-in for Realm's RealmQuery (io.realm): equality filters on the fields of the stored
 * objects, read by reflection.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final List<Object[]> mFilters = new ArrayList<>();

    RealmQuery(Class<E> pClass) {
        mClass = pClass;
    }

    public RealmQuery<E> equalTo(String pField, String pValue) {
        return filter(pField, pValue);
    }

    public RealmQuery<E> equalTo(String pField, Integer pValue) {
        return filter(pField, pValue);
    }

    public RealmQuery<E> equalTo(String pField, Long pValue) {
        return filter(pField, pValue);
    }

    public RealmQuery<E> equalTo(String pField, Boolean pValue) {
        return filter(pField, pValue);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.snapshot(mClass)) {
            if (matches(object)) {
                found.add((E) object);
            }
        }
        // The results are a list taken at this moment, unlike Realm's RealmResults, which update
        // as the data changes.
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> filter(String pField, Object pValue) {
        mFilters.add(new Object[]{field(mClass, pField), pValue});
        return this;
    }

    private boolean matches(RealmObject pObject) {
        for (Object[] filter : mFilters) {
            if (!same(valueOf(pObject, (Field) filter[0]), filter[1])) {
                return false;
            }
        }
        return true;
    }

    static Object valueOf(Object pObject, Field pField) {
        try {
            return pField.get(pObject);
        } catch (IllegalAccessException pE) {
            throw new IllegalStateException(pE);
        }
    }

    static boolean same(Object pA, Object pB) {
        if (pA instanceof Number && pB instanceof Number) {
            return ((Number) pA).longValue() == ((Number) pB).longValue();
        }
        return pA == null ? pB == null : pA.equals(pB);
    }

    private static Field field(Class<?> pClass, String pName) {
        try {
            // Only a field declared directly on the class is found, so a dotted link path that
            // Realm accepts fails here.
            Field field = pClass.getDeclaredField(pName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException pE) {
            throw new IllegalArgumentException("Field '" + pName + "' does not exist in " + pClass.getSimpleName());
        }
    }
}
