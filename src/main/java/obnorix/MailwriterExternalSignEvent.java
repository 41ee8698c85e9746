package obnorix;

/**
 * The handler reads the first four fields and sets signedData, which Mailwriter copies back to the
 * caller.
 */
public class MailwriterExternalSignEvent extends java.util.EventObject {
  /**
  * The operation identifier.
  */
  public String operationId = null;

  /**
  * The hash algorithm.
  */
  public String hashAlgorithm = null;

  /**
  * Additional parameters.
  */
  public String pars = null;

  /**
  * The data to be signed.
  */
  public String data = null;

  /**
  * The signature.
  */
  public String signedData = null;

  MailwriterExternalSignEvent(Object source) {
    super(source);
  }
}
