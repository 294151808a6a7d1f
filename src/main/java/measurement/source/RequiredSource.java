/*
 * Lists the sources a measurement may need switched on; location is the only one.
 */
package measurement.source;

/**
 * A source a measurement needs switched on before it can read.
 */
public enum RequiredSource {
   LOCATION
}
