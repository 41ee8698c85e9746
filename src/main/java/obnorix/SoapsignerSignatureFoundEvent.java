/*
 * Signature-found event: index and signer identification by issuer RDN, serial number bytes and
 * subject key ID bytes, plus three booleans that all start false.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerSignatureFoundEvent extends EventObject {
  public int index = 0;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateSignature = false;
  public boolean validateChain = false;
  SoapsignerSignatureFoundEvent(Object source) {
    super(source);
  }
}
