package obnorix;

import java.util.EventObject;

/* Messageverifier recipient found event */
@SuppressWarnings("all")
public class MessageverifierRecipientFoundEvent extends EventObject {


  /*Issuer of the recipient certificate.*/
  public String issuerRDN = null;

  /*Serial number of the recipient certificate.*/
  public byte[] serialNumber = null;

  /*Subject Key ID of the recipient certificate.*/
  public byte[] subjectKeyID = null;

  /*Certificate has been found by the serial number and issuer RDN.*/
  public boolean certFound = false;

  
  /**
   * Created only inside this package; the byte arrays are passed on without copying.
   */
  MessageverifierRecipientFoundEvent(Object source) {
    super(source);
  }
}
