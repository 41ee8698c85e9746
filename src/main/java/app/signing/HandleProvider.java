/*
 * Maps any object to a long handle value for callers that need one.
 */
package app.signing;

public interface HandleProvider {

    long getHandle(Object object);

}
