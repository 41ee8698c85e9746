/*
 * Marker interface with no members of its own, adding nothing to ContainerEventListener.
 */
package app.signing;

public interface ContainerNotifier extends ContainerEventListener {
}
