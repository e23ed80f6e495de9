// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Live results: the query runs again when the store has changed since it last ran. */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private boolean loaded;
    private List<E> cache;
    private long cacheVersion;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private Object lastSig;

    RealmResults(Realm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
    }

    private List<E> data() {
        if (!loaded) return Collections.emptyList();
        RealmStore store = realm.store;
        if (store.open && (cache == null || store.inTransaction || cacheVersion != store.version)) {
            cache = query.evaluate();
            cacheVersion = store.version;
        }
        return cache == null ? Collections.<E>emptyList() : cache;
    }

    @Override
    public E get(int index) {
        return data().get(index);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(data())).iterator();
    }

    public E first() {
        List<E> d = data();
        if (d.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return d.get(0);
    }

    public E last() {
        List<E> d = data();
        if (d.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return d.get(d.size() - 1);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, query.clazz, this);
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field).findAll();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return where().sort(field, order).findAll();
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkWrite();
        List<E> d = data();
        if (d.isEmpty()) return false;
        List<RealmObject> all = new ArrayList<>();
        for (E e : d) all.add((RealmObject) e);
        realm.store.delete(all);
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (listeners.contains(listener)) return; // Realm adds a listener once
        if (listeners.isEmpty()) {
            if (loaded) lastSig = RealmStore.sig(data(), true);
            realm.store.watch(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener is ignored here, while Realm throws IllegalArgumentException when asked
        // to remove a null listener.
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.store.unwatch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.store.unwatch(this);
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            RealmChangeListener<RealmResults<E>> listener = emitter::onNext;
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            if (loaded) emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }

    /** After a commit (fires when the contents changed) or when an async query has loaded (always fires). */
    void deliver(boolean load) {
        if (load) loaded = true;
        if (!loaded || (!load && listeners.isEmpty()) || !realm.store.open) return;
        Object sig = RealmStore.sig(data(), true);
        if (!load && sig.equals(lastSig)) return;
        lastSig = sig;
        for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) l.onChange(this);
    }
}
