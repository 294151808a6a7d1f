/*
 * Lets a component name the sources it needs, as a set.
 */
package measurement.api;

import measurement.source.RequiredSource;

import java.util.Set;

public interface RequiredSourcesProvider {
   Set<RequiredSource> getRequiredSources();
}
