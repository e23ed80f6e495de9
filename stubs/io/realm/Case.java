// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
