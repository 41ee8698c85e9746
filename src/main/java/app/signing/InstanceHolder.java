/*
 * Keeps the shared RuntimeContext that RuntimeContext.getInstance creates and returns.
 */
package app.signing;

class InstanceHolder {
    public static RuntimeContext instance;
}
