// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {
    transient RealmStore store;
    transient boolean deleted;
    transient boolean placeholder;
    transient boolean pendingLoad;
    transient List<RealmChangeListener<Object>> listeners;
    transient Object lastSig;

    public boolean isValid() {
        if (placeholder) return false;
        return store == null || (store.open && !deleted);
    }

    public boolean isManaged() {
        return store != null;
    }

    public boolean isLoaded() {
        return !pendingLoad;
    }

    public void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (!isValid()) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        store.checkWrite();
        List<RealmObject> one = new ArrayList<>();
        one.add(this);
        store.delete(one);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (store == null) throw new IllegalArgumentException("Cannot add change listener to an unmanaged RealmObject.");
        // The same listener can be added more than once here, while Realm keeps each listener only
        // once.
        if (listeners == null) listeners = new ArrayList<>();
        if (listeners.isEmpty()) {
            lastSig = RealmStore.sig(this);
            store.watch(this);
        }
        listeners.add((RealmChangeListener<Object>) (RealmChangeListener<?>) listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listeners == null) return;
        listeners.remove(listener);
        if (listeners.isEmpty() && store != null) store.unwatch(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        return Flowable.create(emitter -> {
            RealmChangeListener<E> listener = o -> emitter.onNext(o);
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            if (isLoaded() && isValid()) emitter.onNext((E) this);
        }, BackpressureStrategy.LATEST);
    }

    void deliver(boolean force) {
        if (listeners == null || listeners.isEmpty()) return;
        Object sig = RealmStore.sig(this);
        if (!force && sig.equals(lastSig)) return;
        lastSig = sig;
        for (RealmChangeListener<Object> l : new ArrayList<>(listeners)) l.onChange(this);
    }
}
