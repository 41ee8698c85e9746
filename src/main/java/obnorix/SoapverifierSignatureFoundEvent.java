/*
 * Verifier signature-found event: index, issuer RDN, serial number and subject key ID bytes, and
 * three booleans, all false at construction.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierSignatureFoundEvent extends EventObject {
  public int index = 0;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateSignature = false;
  public boolean validateChain = false;
  SoapverifierSignatureFoundEvent(Object source) {
    super(source);
  }
}
