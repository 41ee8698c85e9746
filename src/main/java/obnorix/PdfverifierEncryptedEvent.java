/*
 * Event object that names a certificate by issuer name, serial number and key ID. It also has
 * three public flags that a handler may set. All fields start at null or false.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierEncryptedEvent extends EventObject {
  public boolean certUsed;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public boolean needCredential;
  public boolean skipThis;

  PdfverifierEncryptedEvent(Object source) {
    super(source);
    certUsed = false;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    needCredential = false;
    skipThis = false;
  }
}
