package obnorix;

import java.util.EventObject;

/* Messageverifier signature validated event */
@SuppressWarnings("all")
public class MessageverifierSignatureValidatedEvent extends EventObject {


  /*Issuer of the signing certificate.*/
  public String issuerRDN = null;

  /*Serial number of the signing certificate.*/
  public byte[] serialNumber = null;

  /*Subject Key ID of the signing certificate.*/
  public byte[] subjectKeyID = null;

  /*Signature validation result.*/
  public int validationResult = 0;

  
  /**
   * Created only inside this package; validationResult comes directly from the engine.
   */
  MessageverifierSignatureValidatedEvent(Object source) {
    super(source);
  }
}
