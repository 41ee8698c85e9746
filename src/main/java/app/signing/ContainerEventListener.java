package app.signing;

/**
 * Container callbacks. The array parameters are in/out values.
 */
public interface ContainerEventListener extends ChainEvents {
  void fireFileExtractionStart(String name, long size, String path, boolean[] skip, String[] reason);
  void fireContainerLoaded(boolean[] valid);
}
