/*
 * Stands in for Realm's io.realm.RealmQuery (realm-java 2.x). Realm's native engine cannot load on
 * this JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Conditions on one model class, all of which a row must meet. A field name may be a path through
 * links, such as "realm_strings.value"; a condition on a path through a list holds when any
 * element meets it. Fields are checked when the condition is added.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new Condition(path(fieldName), value, false, Case.SENSITIVE));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        mConditions.add(new Condition(path(fieldName), value, false, Case.SENSITIVE));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        mConditions.add(new Condition(path(fieldName), value, false, Case.SENSITIVE));
        return this;
    }

    /**
     * An empty or null value matches every row.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        mConditions.add(new Condition(path(fieldName), value, true, casing));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find(), true);
    }

    /**
     * The first row in stored order, or null when none matches.
     */
    public E findFirst() {
        List<E> rows = find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return find().size();
    }

    /**
     * Results that are empty until the main looper runs the query, sorts the rows by the field
     * (ascending, nulls first), marks them loaded and calls their change listeners.
     */
    public RealmResults<E> findAllSortedAsync(String fieldName) {
        final Field[] path = path(fieldName);
        final RealmResults<E> results = new RealmResults<>(Collections.<E>emptyList(), false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<E> rows = find();
                Collections.sort(rows, new Comparator<E>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(E a, E b) {
                        Comparable<Object> x = (Comparable<Object>) first(values(a, path));
                        Comparable<Object> y = (Comparable<Object>) first(values(b, path));
                        return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    }
                });
                results.load(rows);
            }
        });
        return results;
    }

    /**
     * A new object of the class that is not loaded yet, never null. The main looper then runs the
     * query, copies the first matching row's fields into it (none when no row matches), marks it
     * loaded and calls its change listeners.
     */
    public E findFirstAsync() {
        final E object;
        try {
            object = mClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + mClass.getName(), e);
        }
        final RealmObject placeholder = (RealmObject) object;
        placeholder.setLoaded(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                E row = findFirst();
                if (row != null) {
                    try {
                        for (Field field : Realm.fields(mClass)) {
                            field.set(object, field.get(row));
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                placeholder.setLoaded(true);
                placeholder.notifyChangeListeners();
            }
        });
        return object;
    }

    @SuppressWarnings("unchecked")
    private List<E> find() {
        List<E> rows = new ArrayList<>();
        for (RealmModel row : mRealm.rows(mClass)) {
            boolean matches = true;
            for (Condition condition : mConditions) {
                matches &= condition.matches(row);
            }
            if (matches) {
                rows.add((E) row);
            }
        }
        return rows;
    }

    private Field[] path(String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> type = mClass;
        for (int i = 0; i < names.length; i++) {
            path[i] = Realm.field(type, names[i]);
            type = RealmList.class.isAssignableFrom(path[i].getType()) ? Realm.elementType(path[i]) : path[i].getType();
        }
        return path;
    }

    /**
     * The values at the end of the path, one for each element of every list on the way.
     */
    private static List<Object> values(Object row, Field[] path) {
        List<Object> values = Collections.singletonList(row);
        try {
            for (Field field : path) {
                List<Object> next = new ArrayList<>();
                for (Object object : values) {
                    Object value = object == null ? null : field.get(object);
                    if (value instanceof RealmList) {
                        next.addAll((RealmList<?>) value);
                    } else if (object != null) {
                        next.add(value);
                    }
                }
                values = next;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static class Condition {

        private final Field[] mPath;
        private final Object mValue;
        private final boolean mContains;
        private final Case mCasing;

        Condition(Field[] path, Object value, boolean contains, Case casing) {
            mPath = path;
            mValue = value;
            mContains = contains;
            mCasing = casing;
        }

        boolean matches(Object row) {
            if (mContains && (mValue == null || mValue.toString().isEmpty())) {
                return true;
            }
            for (Object value : values(row, mPath)) {
                if (!mContains) {
                    if (Realm.same(value, mValue)) {
                        return true;
                    }
                } else if (value instanceof String) {
                    String text = (String) value;
                    String part = (String) mValue;
                    if (mCasing == Case.INSENSITIVE) {
                        text = text.toLowerCase(Locale.ROOT);
                        part = part.toLowerCase(Locale.ROOT);
                    }
                    if (text.contains(part)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
