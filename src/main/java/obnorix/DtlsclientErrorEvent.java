package obnorix;

/**
 * Carries the code and text for an error from the core or from a failing event handler.
 */
public class DtlsclientErrorEvent extends java.util.EventObject {

  // -- Fields --
  public int errorCode = 0;   // the error code
  public String description = null;   // a text description of the error


  // -- Constructors --
  DtlsclientErrorEvent(Object source) {
    super(source);
  }


}
