/*
 * Sets up XML property handling for XML Encryption, with the Encryption name prefix, the xmlenc
 * namespace and the xenc prefix.
 */
package obnorix.XMLSecurity;

public class TElXMLEncryptionProperties extends TElXMLProperties
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElXMLEncryptionProperties()
   {
    super();
    FNamePrefix = "Encryption";
    FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
    FPrefix = "xenc";
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
