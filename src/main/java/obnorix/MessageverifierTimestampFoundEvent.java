package obnorix;

import java.util.EventObject;

/* Messageverifier timestamp found event */
@SuppressWarnings("all")
public class MessageverifierTimestampFoundEvent extends EventObject {


  /*Issuer of the TSA signing certificate.*/
  public String issuerRDN = null;

  /*Serial number of the TSA signing certificate.*/
  public byte[] serialNumber = null;

  /*Subject Key ID of the TSA signing certificate.*/
  public byte[] subjectKeyID = null;

  /*Certificate has been found by the serial number and issuer RDN.*/
  public boolean certFound = false;

  /*This parameter indicates whether the timestamp will be validated.*/
  public boolean validateTimestamp = false;

  /*This parameter defines whether the timestamp's chain will be validated.*/
  public boolean validateChain = false;

  
  /**
   * The validateTimestamp and validateChain fields start with the engine's values and are read
   * back once the handler returns.
   */
  MessageverifierTimestampFoundEvent(Object source) {
    super(source);
  }
}
