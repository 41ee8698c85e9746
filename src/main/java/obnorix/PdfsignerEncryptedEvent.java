package obnorix;

import java.util.EventObject;

/**
 * Created inside obnorix only; it reaches listeners through the encrypted callback.
 */
public class PdfsignerEncryptedEvent extends EventObject {
  public boolean certUsed;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public boolean needCredential;
  public boolean skipThis;

  PdfsignerEncryptedEvent(Object source) {
    super(source);
  }
}
