/*
 * Checked exception the location provider throws when location permission is missing.
 */
package app.location;

public class LocationException extends Exception {
    public LocationException() { super(); }
    public LocationException(String message) { super(message); }
}
