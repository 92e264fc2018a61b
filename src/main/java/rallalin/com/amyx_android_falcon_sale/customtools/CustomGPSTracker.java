package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Reads the device position once, when built. canGetLocation() tells whether a location provider
 * (GPS or network) is switched on. The position is the newest last known fix of those providers;
 * without one the latitude and longitude stay 0, which callers treat as "no position yet", and a
 * one-off update is requested, for at most a minute, so that a later tracker finds a fix.
 */
public class CustomGPSTracker implements LocationListener {
    private static final String LOG_TAG = "CustomGPSTracker";

    private final Context context;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;
    private Location location;
    private double latitude = 0;
    private double longitude = 0;

    public CustomGPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = isGPSEnabled || isNetworkEnabled;

            if (!canGetLocation || !hasLocationPermission()) {
                return;
            }

            if (isGPSEnabled) {
                takeNewest(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
            if (isNetworkEnabled) {
                takeNewest(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }

            if (location == null) {
                String provider = isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                new Handler(Looper.getMainLooper()).postDelayed(() -> locationManager.removeUpdates(this), 60000);
            }
        } catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "getLocation");
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void takeNewest(Location candidate) {
        if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
            location = candidate;
            latitude = candidate.getLatitude();
            longitude = candidate.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to switch the location on and opens the location settings when accepted. It
     * needs an Activity context to show; with any other context the dialog throws, and callers
     * then show their own "turn it on manually" message.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.customGpsTracker_msg_gps));
        builder.setMessage(context.getString(R.string.customGpsTracker_msg_gpsNotActiveGoToSettings));
        builder.setPositiveButton(context.getString(R.string.customGpsTracker_msg_settingsBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(context.getString(R.string.customGpsTracker_msg_cancelBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        takeNewest(newLocation);
        try {
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "onLocationChanged");
        }
    }

    // Abstract in LocationListener before API 30: provider changes are read again by the next
    // tracker, so nothing is done here.
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
