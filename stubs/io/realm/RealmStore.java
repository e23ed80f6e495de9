// Stand-in for Realm Java (not served here): only the members this app calls; own code.
// The object store of one Realm file: the managed objects themselves, kept in memory and saved as JSON.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {
    static final int VALUE = 0, LINK = 1, LIST = 2;

    static final class Prop {
        final Field field;
        final int kind;
        final Class<?> type;

        Prop(Field field, int kind, Class<?> type) {
            this.field = field;
            this.kind = kind;
            this.type = type;
        }

        boolean objects() {
            return kind == LINK || (kind == LIST && RealmObject.class.isAssignableFrom(type));
        }
    }

    static final class Meta {
        final List<Prop> props = new ArrayList<>();
        final Map<String, Prop> byName = new HashMap<>();
        final List<Field> linking = new ArrayList<>();
        final String name;
        Prop pk;

        Meta(Class<?> c) {
            name = c.getSimpleName();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    if (f.isAnnotationPresent(LinkingObjects.class)) {
                        linking.add(f);
                        continue;
                    }
                    Class<?> t = f.getType();
                    Prop p;
                    if (t == RealmList.class) {
                        p = new Prop(f, LIST, (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]);
                    } else if (RealmObject.class.isAssignableFrom(t)) {
                        p = new Prop(f, LINK, t);
                    } else if (t.isPrimitive() || t == String.class || t == Date.class || t == Boolean.class
                            || Number.class.isAssignableFrom(t)) {
                        p = new Prop(f, VALUE, t);
                    } else {
                        throw new IllegalArgumentException("Field type not supported: " + c.getName() + "." + f.getName());
                    }
                    props.add(p);
                    byName.put(f.getName(), p);
                    if (f.isAnnotationPresent(PrimaryKey.class)) pk = p;
                }
            }
        }

        Prop prop(String field) {
            Prop p = byName.get(field);
            if (p == null) throw new IllegalArgumentException("Invalid field name: '" + field + "' not found in class '" + name + "'.");
            return p;
        }
    }

    private static final Map<Class<?>, Meta> METAS = new HashMap<>();

    static synchronized Meta meta(Class<?> c) {
        Meta m = METAS.get(c);
        if (m == null) {
            m = new Meta(c);
            METAS.put(c, m);
        }
        return m;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        if (v == null && f.getType().isPrimitive()) return;
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance: the no-arg constructor, else a Kotlin constructor whose parameters all have defaults. */
    @SuppressWarnings("unchecked")
    static <T> T create(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (NoSuchMethodException e) {
            for (Constructor<?> k : c.getDeclaredConstructors()) {
                Class<?>[] ps = k.getParameterTypes();
                if (ps.length < 3 || !ps[ps.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker")) continue;
                int n = 1;
                while (n < ps.length && n + (n + 31) / 32 + 1 != ps.length) n++;
                Object[] args = new Object[ps.length];
                for (int i = 0; i < ps.length - 1; i++) args[i] = i < n ? zero(ps[i]) : -1;
                try {
                    k.setAccessible(true);
                    return (T) k.newInstance(args);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // a parameter without a default value: try the next constructor
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
        throw new IllegalArgumentException("Class " + c.getName() + " must have a public constructor with no arguments.");
    }

    private static Object zero(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return (char) 0;
        return convert(t, 0);
    }

    static Object convert(Class<?> t, Object v) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == short.class || t == Short.class) return n.shortValue();
        if (t == byte.class || t == Byte.class) return n.byteValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        return v;
    }

    // ---- the store ----

    final Realm realm;
    final File file;
    final Map<Class<?>, ArrayList<RealmObject>> tables = new LinkedHashMap<>();
    boolean open = true;
    boolean inTransaction;
    long version;
    private long stamp = -1, length = -1;
    private final List<Object> watched = new ArrayList<>();
    private boolean deliveryPosted;
    private Map<Class<?>, ArrayList<RealmObject>> undoTables;
    private IdentityHashMap<RealmObject, Object[]> undo;

    RealmStore(Realm realm, File file) {
        this.realm = realm;
        this.file = file;
    }

    ArrayList<RealmObject> table(Class<?> c) {
        ArrayList<RealmObject> t = tables.get(c);
        if (t == null) {
            meta(c);
            t = new ArrayList<>();
            tables.put(c, t);
        }
        return t;
    }

    void checkWrite() {
        if (!open) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    void changed() {
        version++;
    }

    // ---- transactions ----

    void begin() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        inTransaction = true;
        undoTables = new LinkedHashMap<>();
        undo = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : tables.entrySet()) {
            undoTables.put(e.getKey(), new ArrayList<>(e.getValue()));
            List<Prop> props = meta(e.getKey()).props;
            for (RealmObject o : e.getValue()) {
                Object[] values = new Object[props.size() * 2];
                for (int i = 0; i < props.size(); i++) {
                    Object v = get(props.get(i).field, o);
                    values[2 * i] = v;
                    if (v instanceof RealmList) values[2 * i + 1] = new ArrayList<>(((RealmList<?>) v).items);
                }
                undo.put(o, values);
            }
        }
    }

    void commit() {
        if (!inTransaction) throw new IllegalStateException("Changes cannot be committed outside of a write transaction.");
        normalize();
        inTransaction = false;
        undo = null;
        undoTables = null;
        changed();
        save();
        postDelivery();
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        if (!inTransaction) throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        for (ArrayList<RealmObject> t : tables.values()) {
            for (RealmObject o : t) if (!undo.containsKey(o)) o.deleted = true;
        }
        tables.clear();
        tables.putAll(undoTables);
        for (Map.Entry<RealmObject, Object[]> e : undo.entrySet()) {
            RealmObject o = e.getKey();
            List<Prop> props = meta(o.getClass()).props;
            Object[] values = e.getValue();
            for (int i = 0; i < props.size(); i++) {
                set(props.get(i).field, o, values[2 * i]);
                if (values[2 * i] instanceof RealmList) {
                    RealmList<Object> l = (RealmList<Object>) values[2 * i];
                    l.items.clear();
                    l.items.addAll((List<Object>) values[2 * i + 1]);
                }
            }
            o.deleted = false;
        }
        inTransaction = false;
        undo = null;
        undoTables = null;
        changed();
    }

    // ---- writes ----

    RealmObject findByPk(Class<?> c, Prop pk, Object key) {
        for (RealmObject o : table(c)) {
            if (RealmQuery.same(get(pk.field, o), key)) return o;
        }
        return null;
    }

    void attach(RealmObject o, Meta m) {
        o.store = this;
        o.deleted = false;
        for (Field f : m.linking) {
            Class<?> owner = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            set(f, o, RealmQuery.linking(realm, owner, f.getAnnotation(LinkingObjects.class).value(), o).findAll());
        }
    }

    <E> E createObject(Class<E> c, Object key) {
        checkWrite();
        Meta m = meta(c);
        if (m.pk == null) throw new IllegalStateException(m.name + " has no primary key defined.");
        if (findByPk(c, m.pk, convert(m.pk.type, key)) != null) {
            // Realm reports a duplicate primary key with RealmPrimaryKeyConstraintException, while
            // this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
        }
        E o = create(c);
        set(m.pk.field, o, convert(m.pk.type, key));
        fixLists((RealmObject) o, m);
        table(c).add((RealmObject) o);
        attach((RealmObject) o, m);
        changed();
        return o;
    }

    /** Copies an unmanaged graph into the store and returns the managed object (update: replace by primary key). */
    @SuppressWarnings("unchecked")
    RealmObject importObject(RealmObject src, boolean update, IdentityHashMap<RealmObject, RealmObject> done) {
        if (src == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (src.store == this && !src.deleted && !src.placeholder) return src;
        RealmObject target = done.get(src);
        if (target != null) return target;
        Class<?> c = src.getClass();
        Meta m = meta(c);
        Object key = m.pk == null ? null : get(m.pk.field, src);
        if (m.pk != null) {
            target = findByPk(c, m.pk, key);
            if (target != null && !update) {
                // Realm throws RealmPrimaryKeyConstraintException when it copies in an object
                // whose primary key already exists, while this stub throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
            }
        }
        if (target == null) {
            target = (RealmObject) create(c);
            if (m.pk != null) set(m.pk.field, target, key);
            table(c).add(target);
            attach(target, m);
        }
        done.put(src, target);
        for (Prop p : m.props) {
            Object v = get(p.field, src);
            if (p.kind == VALUE) {
                set(p.field, target, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            } else if (p.kind == LINK) {
                set(p.field, target, v == null ? null : importObject((RealmObject) v, update, done));
            } else {
                List<Object> items = v == null ? new ArrayList<>() : new ArrayList<>(((RealmList<Object>) v).items);
                RealmList<Object> list = (RealmList<Object>) get(p.field, target);
                if (list == null || list == v || (list.owner != null && list.owner != target)) list = new RealmList<>();
                list.items.clear();
                for (Object e : items) list.items.add(p.objects() && e != null ? importObject((RealmObject) e, update, done) : e);
                list.manage(this, target, p.type);
                set(p.field, target, list);
            }
        }
        changed();
        return target;
    }

    /** Gives a new object's list fields managed lists. */
    @SuppressWarnings("unchecked")
    private void fixLists(RealmObject o, Meta m) {
        for (Prop p : m.props) {
            if (p.kind != LIST) continue;
            RealmList<Object> l = (RealmList<Object>) get(p.field, o);
            if (l == null) l = new RealmList<>();
            l.manage(this, o, p.type);
            set(p.field, o, l);
        }
    }

    /** At commit: objects that were linked by plain field assignment are brought in, deleted ones dropped. */
    @SuppressWarnings("unchecked")
    private void normalize() {
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : new ArrayList<>(tables.entrySet())) {
            Meta m = meta(e.getKey());
            for (RealmObject o : new ArrayList<>(e.getValue())) {
                if (o.deleted) continue;
                for (Prop p : m.props) {
                    Object v = get(p.field, o);
                    if (p.kind == LINK && v != null) {
                        RealmObject r = (RealmObject) v;
                        if (r.store != this || r.placeholder) set(p.field, o, importObject(r, true, done));
                        else if (r.deleted) set(p.field, o, null);
                    } else if (p.kind == LIST) {
                        RealmList<Object> l = (RealmList<Object>) v;
                        if (l == null || l.owner != o) {
                            RealmList<Object> n = new RealmList<>();
                            if (l != null) n.items.addAll(l.items);
                            set(p.field, o, l = n);
                        }
                        if (p.objects()) {
                            for (int i = l.items.size() - 1; i >= 0; i--) {
                                RealmObject r = (RealmObject) l.items.get(i);
                                if (r == null || (r.store == this && r.deleted)) l.items.remove(i);
                                else if (r.store != this || r.placeholder) l.items.set(i, importObject(r, true, done));
                            }
                        }
                        l.manage(this, o, p.type);
                    }
                }
            }
        }
    }

    void delete(Collection<? extends RealmObject> objects) {
        checkWrite();
        IdentityHashMap<RealmObject, Boolean> dead = new IdentityHashMap<>();
        for (RealmObject o : objects) if (o.store == this && !o.deleted && !o.placeholder) dead.put(o, true);
        if (dead.isEmpty()) return;
        for (ArrayList<RealmObject> t : tables.values()) t.removeIf(dead::containsKey);
        for (RealmObject o : dead.keySet()) o.deleted = true;
        for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : tables.entrySet()) {
            for (Prop p : meta(e.getKey()).props) {
                if (!p.objects()) continue;
                for (RealmObject o : e.getValue()) {
                    Object v = get(p.field, o);
                    if (p.kind == LINK && v != null && dead.containsKey(v)) set(p.field, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).items.removeIf(dead::containsKey);
                }
            }
        }
        changed();
    }

    // ---- detached copies ----

    @SuppressWarnings("unchecked")
    static RealmObject detach(RealmObject o, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject c = done.get(o);
        if (c != null) return c;
        Meta m = meta(o.getClass());
        c = create(o.getClass());
        done.put(o, c);
        for (Prop p : m.props) {
            Object v = get(p.field, o);
            if (p.kind == VALUE) {
                set(p.field, c, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            } else if (p.kind == LINK) {
                set(p.field, c, v == null ? null : detach((RealmObject) v, done));
            } else {
                RealmList<Object> l = new RealmList<>();
                if (v != null) for (Object e : ((RealmList<Object>) v).items) l.items.add(p.objects() ? detach((RealmObject) e, done) : e);
                set(p.field, c, l);
            }
        }
        return c;
    }

    // ---- change notifications ----

    static Object sig(RealmObject o) {
        List<Object> s = new ArrayList<>();
        s.add(o.isValid());
        if (!o.isValid() || o.store == null) return s;
        for (Prop p : meta(o.getClass()).props) {
            Object v = get(p.field, o);
            if (p.kind == LINK) s.add(v == null ? null : System.identityHashCode(v));
            else if (p.kind == LIST) s.add(v == null ? null : sig(((RealmList<?>) v).items, false));
            else s.add(v instanceof Date ? ((Date) v).getTime() : v);
        }
        return s;
    }

    static Object sig(Collection<?> items, boolean deep) {
        List<Object> s = new ArrayList<>();
        for (Object e : items) {
            if (!(e instanceof RealmObject)) s.add(e);
            else s.add(deep ? Arrays.asList(System.identityHashCode(e), sig((RealmObject) e)) : System.identityHashCode(e));
        }
        return s;
    }

    void watch(Object w) {
        for (Object x : watched) if (x == w) return;
        watched.add(w);
    }

    void unwatch(Object w) {
        watched.removeIf(x -> x == w);
    }

    private void postDelivery() {
        if (deliveryPosted || watched.isEmpty()) return;
        deliveryPosted = true;
        Realm.post(() -> {
            deliveryPosted = false;
            if (!open) return;
            for (Object w : new ArrayList<>(watched)) {
                if (w instanceof RealmResults) ((RealmResults<?>) w).deliver(false);
                else if (w instanceof RealmList) ((RealmList<?>) w).deliver();
                else ((RealmObject) w).deliver(false);
            }
        });
    }

    // ---- the file ----

    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    boolean fileChanged() {
        return file.exists() && (file.lastModified() != stamp || file.length() != length);
    }

    /**
     * Each commit rewrites the whole store as a single JSON file, unlike Realm, which keeps its
     * data in its own binary file format.
     */
    void save() {
        IdentityHashMap<RealmObject, Integer> index = new IdentityHashMap<>();
        for (ArrayList<RealmObject> t : tables.values()) for (int i = 0; i < t.size(); i++) index.put(t.get(i), i);
        JsonObject classes = new JsonObject();
        for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : tables.entrySet()) {
            List<Prop> props = meta(e.getKey()).props;
            JsonArray rows = new JsonArray();
            for (RealmObject o : e.getValue()) {
                JsonObject row = new JsonObject();
                for (Prop p : props) {
                    Object v = get(p.field, o);
                    if (p.kind == LIST) {
                        JsonArray a = new JsonArray();
                        if (v != null) for (Object x : ((RealmList<?>) v).items) a.add(p.objects() ? encode(index.get(x)) : encode(x));
                        row.add(p.field.getName(), a);
                    } else {
                        row.add(p.field.getName(), encode(p.kind == LINK ? index.get(v) : v));
                    }
                }
                rows.add(row);
            }
            classes.add(e.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", realm.config.schemaVersion);
        root.add("classes", classes);
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(root, w);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) throw new IllegalStateException("Cannot write " + file);
        stamp = file.lastModified();
        length = file.length();
    }

    private static JsonElement encode(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Date) return new JsonPrimitive(((Date) v).getTime());
        return new JsonPrimitive(v.toString());
    }

    private static Object decode(Class<?> t, JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (t == boolean.class || t == Boolean.class) return e.getAsBoolean();
        if (t == String.class) return e.getAsString();
        if (t == Date.class) return new Date(e.getAsLong());
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return convert(t, e.getAsDouble());
        return convert(t, e.getAsLong());
    }

    /** Replaces the contents with the file's; objects held from before become invalid. */
    @SuppressWarnings("unchecked")
    void load() {
        for (ArrayList<RealmObject> t : tables.values()) for (RealmObject o : t) o.deleted = true;
        tables.clear();
        JsonObject root;
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        stamp = file.lastModified();
        length = file.length();
        Map<Class<?>, JsonArray> rowsOf = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
            Class<?> c;
            try {
                c = Class.forName(e.getKey(), true, RealmStore.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                continue;
            }
            JsonArray rows = e.getValue().getAsJsonArray();
            ArrayList<RealmObject> t = table(c);
            for (int i = 0; i < rows.size(); i++) t.add((RealmObject) create(c));
            rowsOf.put(c, rows);
        }
        for (Map.Entry<Class<?>, JsonArray> e : rowsOf.entrySet()) {
            Meta m = meta(e.getKey());
            ArrayList<RealmObject> t = table(e.getKey());
            for (int i = 0; i < t.size(); i++) {
                RealmObject o = t.get(i);
                JsonObject row = e.getValue().get(i).getAsJsonObject();
                for (Prop p : m.props) {
                    JsonElement v = row.get(p.field.getName());
                    if (p.kind == VALUE) {
                        if (v != null) set(p.field, o, decode(p.type, v));
                    } else if (p.kind == LINK) {
                        set(p.field, o, v == null || v.isJsonNull() ? null : row(p.type, v.getAsInt()));
                    } else {
                        RealmList<Object> l = new RealmList<>();
                        if (v != null) for (JsonElement x : v.getAsJsonArray()) {
                            Object item = p.objects() ? (x.isJsonNull() ? null : row(p.type, x.getAsInt())) : decode(p.type, x);
                            if (item != null || !p.objects()) l.items.add(item);
                        }
                        l.manage(this, o, p.type);
                        set(p.field, o, l);
                    }
                }
                attach(o, m);
            }
        }
        changed();
    }

    private RealmObject row(Class<?> c, int i) {
        ArrayList<RealmObject> t = table(c);
        return i >= 0 && i < t.size() ? t.get(i) : null;
    }
}
