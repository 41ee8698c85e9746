/*
 * Adds callbacks for the start of a file extraction and for a loaded container to the ChainEvents
 * contract.
 */
package app.signing;

public interface ContainerEventListener extends ChainEvents {
  void fireFileExtractionStart(String fileName, long fileSize, String modDate, boolean[] extract, String[] destinationFile);
  void fireContainerLoaded(boolean[] cancel);
}
