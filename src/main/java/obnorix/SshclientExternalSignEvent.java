package obnorix;

import java.util.EventObject;

/**
 * External signing request. All strings start null, and the handler writes its result into
 * signedData.
 */
public class SshclientExternalSignEvent extends EventObject {
  /**
    Contains a code identifying the current operation.
  */
  public String operationId;
  /**
    Contains the hashing algorithm.
  */
  public String hashAlgorithm;
  /**
    Specifies the type and additional parameters of the blob being signed.
  */
  public String pars;
  /**
    Specifies the value being signed.
  */
  public String data;
  /**
    The signature created by the event handler.
  */
  public String signedData;

  SshclientExternalSignEvent(Object source) {
    super(source);
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    data = null;
    signedData = null;
  }
}
