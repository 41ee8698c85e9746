package obnorix;

import java.util.EventObject;

/**
  This event is fired when a notification (such as 'warning', 'connection established' or 'connection closed') has arrived from the server.
*/
public class TspserverNotificationEvent extends EventObject {
  /**
   * eventID can have one of the following values:
   *   <TABLE>
   *     <TR>
   *        <TD><CODE>secureSessionStarting</CODE></TD>
   *        <TD><PRE>Component reported that the secure session is starting.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>secureSessionEstablished</CODE></TD>
   *        <TD><PRE>The secure session has been established and is active now.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>logonAttemptFailed</CODE></TD>
   *        <TD><PRE>Logon attempt failed.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>logonSuccessful</CODE></TD>
   *        <TD><PRE>Logon attempt was successful and the connection was authenticated.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>secureSessionClosed</CODE></TD>
   *        <TD><PRE>The session is being closed.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>cipherSuiteSupported</CODE></TD>
   *        <TD><PRE>Cipher suite is supported.</PRE></TD>
   *      </TR>
   *    </TABLE>
   *
   *    <TABLE>
   *     <TR>
   *        <TD><CODE>cipherSuiteNotSupported</CODE></TD>
   *        <TD><PRE>Cipher suite is not supported.</PRE></TD>
   *      </TR>
   *    </TABLE>
   */
  public String eventID;

  /**
   * A brief description of the event (if applicable). For <i>cipherSuiteSupported</i> and <i>cipherSuiteNotSupported</i> messages, this contains the name of the corresponding cipher suite. 
   *
   */
  public String eventParam;


  /**
   * Both fields start null. The eventParam field carries the cipher suite name only for the
   * cipherSuiteSupported and cipherSuiteNotSupported notifications.
   */
  TspserverNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;

  }
}
