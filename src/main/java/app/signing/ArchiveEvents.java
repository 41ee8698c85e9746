/*
 * Adds no methods of its own; it only inherits the callbacks of DynamicDataListener.
 */
package app.signing;

public interface ArchiveEvents extends DynamicDataListener {
}
