package obnorix;

import java.util.EventObject;

/**
 * Carries the engine's opCode, text and object to the supercoreIntercept handler.
 */
public class MessageencryptorSupercoreInterceptEvent extends EventObject {
  /** The id of operation. */
  public int opId = 0;

  /** The associated textual data if any. */
  public String id = null;

  /** The associated object if any. */
  public Object obj = null;

  /** Constructor. */
  MessageencryptorSupercoreInterceptEvent(Object source) { super(source); }
}
