package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorErrorEvent class.
 */
public class XmldecryptorErrorEvent extends EventObject {
  XmldecryptorErrorEvent(Object source) {
    super(source);
  }

  /**
   * @brief Error code.
   *  
   * An integer value that indicates the kind of error that has occurred (if any). 
   */
  public int errorCode = 0;
  

  /**
   * @brief Error message.
   *  
   * A human-readable description of the error. 
   */
  public String description = null;

}
