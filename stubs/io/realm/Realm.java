/*
 * Stand-in for the Realm database: it keeps the objects in a list, saved by Java serialization in
 * a file under the app's files dir, so that they survive a new instance. Writes made between
 * beginTransaction and commitTransaction are saved by commitTransaction.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private final File file;
    private List<RealmObject> objects = new ArrayList<>();

    private Realm(File file) {
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public static Realm getInstance(Context context) {
        Realm realm = new Realm(new File(context.getFilesDir(), "default.realm"));
        if (realm.file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(realm.file))) {
                realm.objects = (List<RealmObject>) in.readObject();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return realm;
    }

    public void beginTransaction() {
    }

    /** Nothing stays open between calls: every write is saved by commitTransaction. */
    public void close() {
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(objects);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            objects.add(object);
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (object.getClass() == clazz) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(found);
    }
}
