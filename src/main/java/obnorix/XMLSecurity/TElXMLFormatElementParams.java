/*
 * Holds the whitespace strings placed at an element's start tag and end tag.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLFormatElementParams extends TObject
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  public String StartTagWhitespace;
  public String EndTagWhitespace;
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
