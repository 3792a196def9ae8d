/*
 * Stand-in for Realm's query: it narrows the objects of one class to those whose field of the
 * given name holds the given value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> found;

    RealmQuery(List<E> found) {
        this.found = found;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Iterator<E> it = found.iterator(); it.hasNext(); ) {
            E object = it.next();
            try {
                Field field = object.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                Object held = field.get(object);
                if (value == null ? held != null : !value.equals(held)) {
                    it.remove();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    public E findFirst() {
        return found.isEmpty() ? null : found.get(0);
    }
}
