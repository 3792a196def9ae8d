/*
 * Stand-in for Realm's model base class: a model is a plain serializable object, so that Realm
 * (the stand-in) can keep it in its file.
 */
package io.realm;

import java.io.Serializable;

public class RealmObject implements Serializable {
}
