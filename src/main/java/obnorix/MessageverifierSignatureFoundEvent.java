package obnorix;

import java.util.EventObject;

/* Messageverifier signature found event */
@SuppressWarnings("all")
public class MessageverifierSignatureFoundEvent extends EventObject {


  /*Issuer of the signing certificate.*/
  public String issuerRDN = null;

  /*Serial number of the signing certificate.*/
  public byte[] serialNumber = null;

  /*Subject Key ID of the signing certificate.*/
  public byte[] subjectKeyID = null;

  /*Certificate has been found by the serial number and issuer RDN.*/
  public boolean certFound = false;

  /*Defines if the signature will be validated.*/
  public boolean validateSignature = false;

  /*Defines if the certificate will be validated or not.*/
  public boolean validateChain = false;

  
  /**
   * The validateSignature and validateChain fields start with the engine's values and may be
   * changed by the handler.
   */
  MessageverifierSignatureFoundEvent(Object source) {
    super(source);
  }
}
