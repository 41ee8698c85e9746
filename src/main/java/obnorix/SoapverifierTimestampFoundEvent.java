package obnorix;

import java.util.EventObject;

/**
 * Verifier timestamp-found event: index, issuer RDN, serial and key ID bytes, and certFound,
 * validateTimestamp and validateChain flags, all false at first.
 */
public class SoapverifierTimestampFoundEvent extends EventObject {
  public int index = 0;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateTimestamp = false;
  public boolean validateChain = false;
  SoapverifierTimestampFoundEvent(Object source) {
    super(source);
  }
}
