/* SKELETON (issue 3): stand-in for Realm's model base class. */
package io.realm;

public class RealmObject {
}
