// Stand-in for Google Play services' LocationCallback (Play services is a host app these machines lack).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
