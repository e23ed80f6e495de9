// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();

    RealmQuery<E> where();
}
