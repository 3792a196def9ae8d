package oblerex.callescape.speed;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** SKELETON (issue 11): watches the speed while bound. */
public class LocationService extends Service {
    public static String msg = "";

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
