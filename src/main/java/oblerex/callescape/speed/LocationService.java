package oblerex.callescape.speed;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import oblerex.callescape.R;
import oblerex.callescape.oncall.SimpleWindow;

/**
 * Watches the speed while SimpleWindow is bound to it. Above DRIVING_SPEED it shows the speed panel
 * of the window, whose yes button sends msg to the caller.
 */
public class LocationService extends Service implements LocationListener {

    /** km/h above which the user is taken to be driving. */
    static final float DRIVING_SPEED = 20f;

    public static String msg = "";

    LocationManager locationManager;

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        msg = getString(R.string.driving_reply);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A bound-only service lives from the first bind to the last unbind.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // getSpeed() is in m/s.
        float kmh = location.getSpeed() * 3.6f;
        if (kmh > DRIVING_SPEED && SimpleWindow.needcheckspeed) {
            SimpleWindow.speed.setText(getString(R.string.speed_kmh, Math.round(kmh)));
            SimpleWindow.speed.setVisibility(View.VISIBLE);
            SimpleWindow.linearLayoutdropy.setVisibility(View.GONE);
            SimpleWindow.linearLayoutspeed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
