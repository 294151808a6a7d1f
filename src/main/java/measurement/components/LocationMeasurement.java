/*
 * Declares LOCATION as its required source and turns one Location into five columns: coordinates,
 * accuracy, provider and time.
 */
package measurement.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import measurement.CompositeColumn;
import measurement.api.RequiredSourcesProvider;
import measurement.source.RequiredSource;

import java.util.Collections;
import java.util.Set;

/**
 * The newest last known location of the location providers.
 */
public class LocationMeasurement extends Component implements RequiredSourcesProvider {
   public static class State extends ComponentState {
   }

   @Override
   public Set<RequiredSource> getRequiredSources() {
      return Collections.singleton(RequiredSource.LOCATION);
   }

   @Override
   public ComponentState read(Context context) {
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      Location newest = null;
      // getProviders(true) lists only enabled providers.
      for (String provider : manager.getProviders(true)) {
         Location location = manager.getLastKnownLocation(provider);
         // Only a strictly newer fix replaces the current one, so on equal times the first
         // provider stays; a fix at 1000 ms loses to one at 1500 ms.
         if (location != null && (newest == null || location.getTime() > newest.getTime())) {
            newest = location;
         }
      }

      // When no enabled provider has a fix, there is no state.
      if (newest == null) {
         return null;
      }

      // ComponentState.put stores the float accuracy as a double.
      return new State().put(CompositeColumn.LOC_LATITUDE, newest.getLatitude()).put(CompositeColumn.LOC_LONGITUDE, newest.getLongitude())
              .put(CompositeColumn.LOC_ACCURACY, newest.getAccuracy()).put(CompositeColumn.LOC_PROVIDER, newest.getProvider()).put(CompositeColumn.LOC_TIME, newest.getTime());
   }
}
