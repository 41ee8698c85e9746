/*
 * Presets the inherited properties for XML-DSig elements: the signature namespace, the ds prefix
 * and Signature as name prefix.
 */
package obnorix.XMLSecurity;

public class TElXMLSignatureProperties extends TElXMLProperties {
	public TElXMLSignatureProperties() {
		super();
		FNamePrefix = "Signature";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
	}

   // initialization / finalization
   public static void fpc_init_typed_consts_helper() {
   }
   static {fpc_init_typed_consts_helper();}
}
