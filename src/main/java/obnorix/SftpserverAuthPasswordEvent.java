/*
 * Exposes the supplied username and password; a handler can set accept and forceChangePassword,
 * both false by default.
 */
package obnorix;

public class SftpserverAuthPasswordEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String username = null;

	public String password = null;

	public boolean accept = false;

	public boolean forceChangePassword = false;

	SftpserverAuthPasswordEvent(Object source) {
		super(source);
	}

}
