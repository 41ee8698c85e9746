package obnorix;

import java.util.EventObject;

/**
 * Password change request. The handler answers by setting newPassword, or by setting cancel, which
 * starts false.
 */
public class SshclientPasswordChangeRequestEvent extends EventObject {
  /**
    Informs the user about password prompt that server displays.
  */
  public String prompt;
  /**
    Used to set up new password by the application.
  */
  public String newPassword;
  /**
    Cancels the password change request.
  */
  public boolean cancel;

  SshclientPasswordChangeRequestEvent(Object source) {
    super(source);
    prompt = null;
    newPassword = null;
    cancel = false;
  }
}
