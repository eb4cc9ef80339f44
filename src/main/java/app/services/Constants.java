/*
 * Holds one shared constant, the boxed Boolean.FALSE instance.
 */
package app.services;

public final class Constants {
    public static final Boolean FALSE = Boolean.FALSE;
}
