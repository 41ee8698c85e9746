/*
 * Event object for a found timestamp: its index, the certificate identifiers (issuer name, serial
 * number and key ID), and three flags (certFound and two validate switches). All fields start at
 * zero, null or false.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTimestampFoundEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public boolean certFound;
  public boolean validateTimestamp;
  public boolean validateChain;

  PdfverifierTimestampFoundEvent(Object source) {
    super(source);
    index = 0;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    certFound = false;
    validateTimestamp = false;
    validateChain = false;
  }
}
