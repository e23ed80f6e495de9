// Stand-in for Realm Java (not served here): only the members this app calls; own code.
// One open instance per file, counted; the objects live in a RealmStore that is saved to the file on each commit.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> OPEN = new HashMap<>();

    final RealmConfiguration config;
    final RealmStore store;
    private int count;

    public interface Transaction {
        void execute(Realm realm);

        /** A subtype of OnError only so that javac prefers it to executeTransactionAsync(Transaction, T). */
        interface OnSuccess extends OnError {
            void onSuccess();

            @Override
            default void onError(Throwable error) {
                throw new IllegalStateException(error);
            }
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration config) {
        this.config = config;
        this.store = new RealmStore(this, new File(config.getPath()));
    }

    public static synchronized void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    static File filesDir() {
        if (context == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return context.getFilesDir();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = defaultConfiguration;
        return getInstance(c != null ? c : new RealmConfiguration.Builder().build());
    }

    /**
     * Realm keeps a counted instance for each thread, but this stub gives every thread the same
     * counted instance for a path.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = OPEN.get(configuration.getPath());
        if (realm != null) {
            if (!realm.store.inTransaction && realm.store.fileChanged()) realm.store.load();
            realm.count++;
            return realm;
        }
        realm = new Realm(configuration);
        realm.count = 1;
        OPEN.put(configuration.getPath(), realm);
        try {
            if (realm.store.file.exists()) {
                realm.store.load();
            } else if (configuration.initialData != null) {
                realm.executeTransaction(configuration.initialData);
            } else {
                realm.store.save();
            }
        } catch (RuntimeException | Error e) {
            realm.close();
            throw e;
        }
        return realm;
    }

    /**
     * Realm rewrites the file to drop unused space, but this stub never touches the file. It only
     * returns true when no instance for the path is open.
     */
    public static synchronized boolean compactRealm(RealmConfiguration configuration) {
        return !OPEN.containsKey(configuration.getPath());
    }

    public String getPath() {
        return config.getPath();
    }

    public boolean isClosed() {
        return count <= 0;
    }

    @Override
    public void close() {
        synchronized (Realm.class) {
            if (count <= 0) return;
            if (--count > 0) return;
            if (store.inTransaction) store.cancel();
            store.open = false;
            if (OPEN.get(config.getPath()) == this) OPEN.remove(config.getPath());
        }
    }

    private void checkOpen() {
        if (isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.createObject(clazz, primaryKeyValue);
    }

    public void insert(RealmObject object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        store.checkWrite();
        store.importObject(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        store.checkWrite();
        return (E) store.importObject(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkValid(object);
        return (E) RealmStore.detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (E o : objects) {
            checkValid(o);
            copies.add((E) RealmStore.detach(o, done));
        }
        return copies;
    }

    private void checkValid(RealmObject object) {
        if (object == null || !object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.checkWrite();
        store.delete(new ArrayList<>(store.table(clazz)));
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (store.inTransaction) store.cancel();
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** Generic so that Kotlin does not take a bare lambda for it (OnSuccess extends OnError for javac's sake). */
    public <T extends Transaction.OnError> void executeTransactionAsync(Transaction transaction, T onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    /** Runs now on this thread (later if a write is open); the callbacks come on the main looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        if (store.inTransaction) {
            post(() -> {
                if (!isClosed()) executeTransactionAsync(transaction, onSuccess, onError);
            });
            return;
        }
        // Realm runs the transaction on a worker thread with its own instance. Here getInstance
        // hands back this same open instance with its count raised, so the write blocks the
        // caller, and the close below only lowers the count again.
        Realm bgRealm = getInstance(config);
        try {
            bgRealm.executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            post(() -> {
                if (onError != null) onError.onError(e);
                else throw new IllegalStateException("Async transaction failed", e);
            });
            return;
        } finally {
            bgRealm.close();
        }
        if (onSuccess != null) post(onSuccess::onSuccess);
    }
}
