package obnorix;

import java.util.EventObject;

public class SftpclientBannerEvent extends EventObject{

  /**
  * The banner text.
  */
  public byte[] text = null;
  /**
  * The language used in the banner.
  */
  public byte[] language = null;

  
  /**
   * Text and language are raw bytes, not strings.
   */
  SftpclientBannerEvent(Object source)
  {  super(source);
  }
}
