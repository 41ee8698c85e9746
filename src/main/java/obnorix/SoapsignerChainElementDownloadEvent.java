package obnorix;

import java.util.EventObject;

/**
 * action is the only field meant to be set by the handler. Its values are not defined here.
 */
public class SoapsignerChainElementDownloadEvent extends EventObject {
  /**
   * Identifies the type of the data being retrieved.
   */
  public int kind;
  /**
   * The distinguished name of the certificate.
   */
  public String certRDN;
  /**
   * The distinguished name of the CA certificate.
   */
  public String CACertRDN;
  /**
   * The location of the downloaded data.
   */
  public String location;
  /**
   * Determines whether the chain element must be downloaded.
   */
  public int action;


  SoapsignerChainElementDownloadEvent(Object source) {
    super(source);
    kind = 0;
    certRDN = null;
    CACertRDN = null;
    location = null;
    action = 0;
  }

}
