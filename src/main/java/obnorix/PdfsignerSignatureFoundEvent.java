package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners receive it through the signatureFound callback.
 */
public class PdfsignerSignatureFoundEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public boolean certFound;
  public boolean validateSignature;
  public boolean validateChain;

  PdfsignerSignatureFoundEvent(Object source) {
    super(source);
  }
}
