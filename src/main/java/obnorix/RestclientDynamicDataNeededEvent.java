package obnorix;

import java.util.EventObject;

/**
 * bytesNeeded gives how many bytes the handler is asked to supply.
 */
public class RestclientDynamicDataNeededEvent extends EventObject {
  /**
   *  The number of bytes needed.
   */
  public int bytesNeeded = 0;
	
	RestclientDynamicDataNeededEvent(Object source) {
		super(source);
	}
}
