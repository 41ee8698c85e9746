package obnorix;

import java.util.EventObject;

/* Messageverifier timestamp validated event */
@SuppressWarnings("all")
public class MessageverifierTimestampValidatedEvent extends EventObject {


  /*Issuer of the TSA signing certificate.*/
  public String issuerRDN = null;

  /*Serial number of the TSA signing certificate.*/
  public byte[] serialNumber = null;

  /*Subject Key ID of the TSA signing certificate.*/
  public byte[] subjectKeyID = null;

  /*Time of the timestamp.*/
  public String time = null;

  /*The validation result.*/
  public int validationResult = 0;

  /*The chain validation result.*/
  public int chainValidationResult = 0;

  /*The chain validation details.*/
  public int chainValidationDetails = 0;

  
  /**
   * Created only inside this package; all the fields are copied from the engine's callback.
   */
  MessageverifierTimestampValidatedEvent(Object source) {
    super(source);
  }
}
