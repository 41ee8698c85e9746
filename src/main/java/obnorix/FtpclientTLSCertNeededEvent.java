package obnorix;

import java.util.EventObject;

/**
 * The TLSCertNeeded event fires when an FTP server initiates a secure connection and requires provision of a client certificate for authentication.
 */
public class FtpclientTLSCertNeededEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSCertNeededEvent(Object source) {
    // Package-private constructor; CANames lists the authorities the server will accept.
    super(source);
  }
  //@endcond

  /**
   * Contains remote server hostname.
   */
  public String host = null;
  /**
   * This parameter contains a list of distinguished names of server-supported certificate authorities.
   */
  public String CANames = null;
}
