package obnorix;

import java.util.EventObject;

public class SftpclientErrorEvent extends EventObject{

  /**
  * SFTPClient error code.
  */
  public int errorCode = 0;
  /**
  * SFTPClient error description.
  */
  public String description = null;

  
  /**
   * errorCode starts at 0 and description null until filled.
   */
  SftpclientErrorEvent(Object source)
  {  super(source);
  }
}
