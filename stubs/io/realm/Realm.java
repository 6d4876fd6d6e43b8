/*
 * Stands in for Realm's io.realm.Realm (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One in-memory store per configuration name, shared by every thread of the process. Each model
 * class has a table of rows; a row holds the model's public fields that are not static, transient
 * or {@link Ignore}d. Rows of a class named in the asset file are read from it the first time that
 * class is used. Writes happen inside {@link #executeTransaction}, which undoes them all when the
 * transaction throws. Methods lock the store, so a transaction on one thread makes the others wait.
 */
public class Realm {

    private static Context sApplicationContext;
    private static RealmConfiguration sDefaultConfiguration;
    private static final Map<String, Realm> sRealms = new HashMap<>();
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<>();

    private Map<Class<?>, List<RealmModel>> mTables = new HashMap<>();
    private Set<RealmModel> mManaged = Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
    /**
     * Asset rows by class simple name, until the class is first used.
     */
    private JSONObject mPending;
    private Thread mTransactionThread;
    /**
     * Steps that undo the open transaction's writes, in the order they were made.
     */
    private List<Runnable> mUndo;

    private Realm(RealmConfiguration configuration) {
        if (configuration.getAssetFile() != null) {
            try (InputStream in = sApplicationContext.getAssets().open(configuration.getAssetFile())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                mPending = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("Could not read the asset file " + configuration.getAssetFile(), e);
            }
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        sApplicationContext = context.getApplicationContext();
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    /**
     * The store named by the default configuration, filled from its asset file when first opened.
     */
    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = sRealms.get(sDefaultConfiguration.getName());
        if (realm == null) {
            realm = new Realm(sDefaultConfiguration);
            sRealms.put(sDefaultConfiguration.getName(), realm);
        }
        return realm;
    }

    public interface Transaction {

        void execute(Realm realm);

    }

    /**
     * Runs the transaction holding the store's lock. If it throws, every row it added is removed
     * again, what deleteAll removed comes back, and the exception is passed on.
     */
    public synchronized void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        if (mTransactionThread != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mTransactionThread = Thread.currentThread();
        mUndo = new ArrayList<>();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            for (int i = mUndo.size() - 1; i >= 0; i--) {
                mUndo.get(i).run();
            }
            throw e;
        } finally {
            mTransactionThread = null;
            mUndo = null;
        }
    }

    /**
     * The store lives as long as the process and is shared by every thread, so closing an
     * instance releases nothing.
     */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of the object and of every linked object that is not stored yet, and returns
     * the stored copy. A primary key value that is already stored is refused with an
     * IllegalArgumentException.
     */
    public synchronized <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return copy(object, new IdentityHashMap<RealmModel, RealmModel>());
    }

    /**
     * Like {@link #copyToRealm(RealmModel)} for each object; an object met twice is stored once.
     */
    public synchronized <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> copies = new ArrayList<>();
        if (objects != null) {
            Map<RealmModel, RealmModel> copied = new IdentityHashMap<>();
            for (E object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                }
                copies.add(copy(object, copied));
            }
        }
        return copies;
    }

    /**
     * Empties every table, including those the asset file has not filled yet.
     */
    public synchronized void deleteAll() {
        checkInTransaction();
        final Map<Class<?>, List<RealmModel>> tables = mTables;
        final Set<RealmModel> managed = mManaged;
        final JSONObject pending = mPending;
        mTables = new HashMap<>();
        mManaged = Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
        mPending = null;
        mUndo.add(new Runnable() {
            @Override
            public void run() {
                mTables = tables;
                mManaged = managed;
                mPending = pending;
            }
        });
    }

    /**
     * A snapshot of the class's rows in the order they were stored.
     */
    synchronized List<RealmModel> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    private void checkInTransaction() {
        if (mTransactionThread != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = mTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(clazz, table);
            JSONArray rows = mPending == null ? null : (JSONArray) mPending.remove(clazz.getSimpleName());
            if (rows != null) {
                // Asset rows belong to the store as opened, so no transaction undoes them.
                List<Runnable> undo = mUndo;
                mUndo = null;
                try {
                    for (int i = 0; i < rows.length(); i++) {
                        copy(fromJson(clazz, rows.getJSONObject(i)), new IdentityHashMap<RealmModel, RealmModel>());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Could not read the " + clazz.getSimpleName() + " rows of the asset file", e);
                } finally {
                    mUndo = undo;
                }
            }
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, Map<RealmModel, RealmModel> copied) {
        if (mManaged.contains(object)) {
            return object;
        }
        if (copied.containsKey(object)) {
            return (E) copied.get(object);
        }
        try {
            final List<RealmModel> table = table(object.getClass());
            Field primaryKey = primaryKey(object.getClass());
            if (primaryKey != null) {
                for (RealmModel row : table) {
                    if (same(primaryKey.get(row), primaryKey.get(object))) {
                        throw new IllegalArgumentException("Primary key value already exists: " + primaryKey.get(object)
                                + " in " + object.getClass().getSimpleName());
                    }
                }
            }
            final E row = (E) object.getClass().newInstance();
            copied.put(object, row);
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmModel) {
                    value = copy((RealmModel) value, copied);
                } else if (value instanceof RealmList) {
                    RealmList<RealmModel> list = new RealmList<>();
                    for (RealmModel element : (RealmList<?>) value) {
                        list.add(element == null ? null : copy(element, copied));
                    }
                    value = list;
                }
                field.set(row, value);
            }
            table.add(row);
            mManaged.add(row);
            if (mUndo != null) {
                mUndo.add(new Runnable() {
                    @Override
                    public void run() {
                        table.remove(row);
                        mManaged.remove(row);
                    }
                });
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    /**
     * A new unmanaged object from one asset row. Fields missing from the row keep the values the
     * model's constructor gave them.
     */
    private RealmModel fromJson(Class<?> clazz, JSONObject json) throws Exception {
        RealmModel object = (RealmModel) clazz.newInstance();
        for (Field field : fields(clazz)) {
            if (!json.has(field.getName())) {
                continue;
            }
            Object value = json.isNull(field.getName()) ? null : json.get(field.getName());
            if (value instanceof JSONArray && RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<RealmModel> list = new RealmList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(link(elementType(field), ((JSONArray) value).get(i)));
                }
                value = list;
            } else if (value != null && RealmModel.class.isAssignableFrom(field.getType())) {
                value = link(field.getType(), value);
            } else if (value instanceof Number) {
                value = number(field.getType(), (Number) value);
            }
            if (value != null || !field.getType().isPrimitive()) {
                field.set(object, value);
            }
        }
        return object;
    }

    private static Object number(Class<?> type, Number number) {
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number.longValue();
    }

    /**
     * A nested object becomes a new object; anything else is the primary key of a stored row.
     */
    private RealmModel link(Class<?> clazz, Object value) throws Exception {
        if (value instanceof JSONObject) {
            return fromJson(clazz, (JSONObject) value);
        }
        Field primaryKey = primaryKey(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key to link " + value + " by");
        }
        for (RealmModel row : table(clazz)) {
            if (same(primaryKey.get(row), value)) {
                return row;
            }
        }
        throw new IllegalArgumentException("No " + clazz.getSimpleName() + " with primary key " + value);
    }

    /**
     * The stored fields of the model class: its public fields and those of its superclasses below
     * RealmObject, less static, transient and ignored ones.
     */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class)) {
                        fields.add(field);
                    }
                }
            }
            sFields.put(clazz, fields);
        }
        return fields;
    }

    /**
     * The stored field of that name, or an IllegalArgumentException as Realm gives for a field
     * that its schema lacks.
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    /**
     * The element class of a RealmList field.
     */
    static Class<?> elementType(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    /**
     * Equal values, numbers compared by their long value.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

}
