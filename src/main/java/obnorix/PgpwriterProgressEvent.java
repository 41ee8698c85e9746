/*
 * Reports progress as current of total; a cancel set by the handler is copied back to the core.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterProgressEvent extends EventObject {

  public long current = 0;
  public long total = 0;
  public boolean cancel = false;

  PgpwriterProgressEvent(Object eventSrc) {
    super(eventSrc);
  }
}
