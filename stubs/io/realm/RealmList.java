// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final ArrayList<E> items = new ArrayList<>();
    RealmStore store;
    RealmObject owner;
    Class<?> type;
    private final List<RealmChangeListener<RealmList<E>>> listeners = new ArrayList<>();
    private Object lastSig;

    public RealmList() {
    }

    void manage(RealmStore store, RealmObject owner, Class<?> type) {
        this.store = store;
        this.owner = owner;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    private E write(E element) {
        if (store == null) return element;
        store.checkWrite();
        store.changed();
        if (element instanceof RealmObject) {
            return (E) store.importObject((RealmObject) element, true, new IdentityHashMap<>());
        }
        return element;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, write(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, write(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        if (store != null) {
            store.checkWrite();
            store.changed();
        }
        modCount++;
        return items.remove(index);
    }

    @Override
    public boolean isValid() {
        return store == null || (store.open && owner.isValid());
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    private void checkManaged() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
    }

    @Override
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        checkManaged();
        return new RealmQuery<>(store.realm, (Class<E>) type, this);
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field).findAll();
    }

    public boolean deleteAllFromRealm() {
        checkManaged();
        store.checkWrite();
        if (items.isEmpty()) return false;
        List<RealmObject> all = new ArrayList<>();
        for (E e : items) all.add((RealmObject) e);
        store.delete(all);
        return true;
    }

    /**
     * Unlike Realm, this stub accepts a null listener and adds the same listener again on each
     * call, while Realm keeps each listener once.
     */
    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        checkManaged();
        if (listeners.isEmpty()) {
            lastSig = RealmStore.sig(items, true);
            store.watch(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && store != null) store.unwatch(this);
    }

    void deliver() {
        if (listeners.isEmpty() || !isValid()) return;
        Object sig = RealmStore.sig(items, true);
        if (sig.equals(lastSig)) return;
        lastSig = sig;
        for (RealmChangeListener<RealmList<E>> l : new ArrayList<>(listeners)) l.onChange(this);
    }
}
