/* SKELETON (issue 3): stand-in for the Realm database. */
package io.realm;

import android.content.Context;

public class Realm {
    public static Realm getInstance(Context context) {
        return new Realm();
    }
}
