// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {
    interface Cond {
        boolean test(Object o);
    }

    /** Conditions OR-ed in groups of AND-ed ones. */
    private static final class Group implements Cond {
        final List<List<Cond>> ors = new ArrayList<>();

        Group() {
            ors.add(new ArrayList<>());
        }

        Group copy() {
            Group g = new Group();
            g.ors.clear();
            for (List<Cond> and : ors) g.ors.add(new ArrayList<>(and));
            return g;
        }

        @Override
        public boolean test(Object o) {
            outer:
            for (List<Cond> and : ors) {
                for (Cond c : and) if (!c.test(o)) continue outer;
                return true;
            }
            return false;
        }
    }

    final Realm realm;
    final Class<E> clazz;
    private final Collection<E> base;
    private final ArrayDeque<Group> groups = new ArrayDeque<>();
    private Group root = new Group();
    private RealmStore.Prop[][] sortPaths = new RealmStore.Prop[0][];
    private Sort[] sortOrders = new Sort[0];

    RealmQuery(Realm realm, Class<E> clazz, Collection<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        groups.push(root);
    }

    @SuppressWarnings("unchecked")
    static RealmQuery<Object> linking(Realm realm, Class<?> owner, String field, RealmObject target) {
        RealmQuery<Object> q = new RealmQuery<>(realm, (Class<Object>) owner, null);
        RealmStore.Prop p = RealmStore.meta(owner).prop(field);
        return q.add(o -> {
            Object v = RealmStore.get(p.field, o);
            if (!(v instanceof RealmList)) return v == target;
            for (Object e : ((RealmList<?>) v).items) if (e == target) return true;
            return false;
        });
    }

    private RealmQuery<E> add(Cond c) {
        List<List<Cond>> ors = groups.peek().ors;
        ors.get(ors.size() - 1).add(c);
        return this;
    }

    private RealmStore.Prop[] path(String field) {
        String[] names = field.split("\\.", -1);
        RealmStore.Prop[] path = new RealmStore.Prop[names.length];
        Class<?> c = clazz;
        for (int i = 0; i < names.length; i++) {
            if (c == null) throw new IllegalArgumentException("Invalid query: field '" + names[i - 1] + "' in '" + field + "' is not a link.");
            path[i] = RealmStore.meta(c).prop(names[i]);
            c = path[i].objects() ? path[i].type : null;
        }
        return path;
    }

    private static void values(Object o, RealmStore.Prop[] path, int i, List<Object> out) {
        Object v = RealmStore.get(path[i].field, o);
        boolean last = i == path.length - 1;
        if (v instanceof RealmList) {
            for (Object e : ((RealmList<?>) v).items) {
                if (last) out.add(e);
                else if (e != null) values(e, path, i + 1, out);
            }
        } else if (last) {
            out.add(v);
        } else if (v != null) {
            values(v, path, i + 1, out);
        }
    }

    private static List<Object> values(Object o, RealmStore.Prop[] path) {
        List<Object> out = new ArrayList<>();
        values(o, path, 0, out);
        return out;
    }

    private RealmStore.Prop[] valuePath(String field, Object value) {
        RealmStore.Prop[] path = path(field);
        RealmStore.Prop p = path[path.length - 1];
        Class<?> t = p.type;
        boolean ok = value == null
                || (p.objects() ? false
                : t == boolean.class || t == Boolean.class ? value instanceof Boolean
                : t == String.class ? value instanceof String
                : t == Date.class ? value instanceof Date
                : value instanceof Number);
        if (!ok) throw new IllegalArgumentException("Field '" + field + "': type mismatch with " + value);
        return path;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private RealmQuery<E> cmp(String field, Object value, boolean equal) {
        RealmStore.Prop[] path = valuePath(field, value);
        return add(o -> {
            for (Object v : values(o, path)) if (same(v, value) == equal) return true;
            return false;
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return cmp(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return cmp(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return cmp(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return cmp(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return cmp(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return cmp(field, value, false);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        RealmStore.Prop[] path = valuePath(field, value);
        if (path[path.length - 1].type != String.class) throw new IllegalArgumentException("Field '" + field + "' is not a string.");
        // Lowering case with Locale.ROOT folds letters of any script, while Realm's INSENSITIVE
        // mode folds only Latin letters.
        boolean anyCase = casing == Case.INSENSITIVE;
        String needle = anyCase ? value.toLowerCase(Locale.ROOT) : value;
        return add(o -> {
            for (Object v : values(o, path)) {
                if (v != null && (anyCase ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(needle)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> alwaysFalse() {
        return add(o -> false);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("Subgroup has not been opened.");
        Group g = groups.pop();
        return add(g);
    }

    public RealmQuery<E> or() {
        groups.peek().ors.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortPaths = new RealmStore.Prop[][]{path(field)};
        sortOrders = new Sort[]{order};
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        Collection<?> source = base != null ? base : realm.store.table(clazz);
        List<E> out = new ArrayList<>();
        for (Object o : source) if (o != null && root.test(o)) out.add((E) o);
        if (sortPaths.length > 0) {
            Comparator<Object> c = (a, b) -> {
                for (int i = 0; i < sortPaths.length; i++) {
                    List<Object> va = values(a, sortPaths[i]), vb = values(b, sortPaths[i]);
                    int r = compare(va.isEmpty() ? null : va.get(0), vb.isEmpty() ? null : vb.get(0));
                    if (r != 0) return sortOrders[i] == Sort.DESCENDING ? -r : r;
                }
                return 0;
            };
            out.sort(c);
        }
        return out;
    }

    private RealmQuery<E> frozen() {
        RealmQuery<E> q = new RealmQuery<>(realm, clazz, base);
        q.root = root.copy();
        q.sortPaths = sortPaths;
        q.sortOrders = sortOrders;
        return q;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, frozen(), true);
    }

    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(realm, frozen(), false);
        Realm.post(() -> results.deliver(true));
        return results;
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        RealmObject o = (RealmObject) findFirst();
        if (o == null) {
            o = (RealmObject) RealmStore.create(clazz);
            o.store = realm.store;
            o.placeholder = true;
        }
        RealmObject found = o;
        found.pendingLoad = true;
        Realm.post(() -> {
            found.pendingLoad = false;
            found.deliver(true);
        });
        return (E) found;
    }

    public long count() {
        return evaluate().size();
    }

    public Number max(String field) {
        RealmStore.Prop[] path = path(field);
        Class<?> t = path[path.length - 1].type;
        boolean floating = t == float.class || t == double.class || t == Float.class || t == Double.class;
        if (!t.isPrimitive() && !Number.class.isAssignableFrom(t) || t == boolean.class) {
            throw new IllegalArgumentException("Field '" + field + "' is not a number.");
        }
        Number max = null;
        for (E o : evaluate()) {
            for (Object v : values(o, path)) {
                if (!(v instanceof Number)) continue;
                if (max == null || compare(v, max) > 0) max = floating ? ((Number) v).doubleValue() : ((Number) v).longValue();
            }
        }
        return max;
    }
}
