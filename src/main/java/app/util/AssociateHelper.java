package app.util;

/**
 * Held by AssociateAdapter; the adapter calls nothing on it.
 */
public class AssociateHelper {
}
