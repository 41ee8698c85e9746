package obnorix;

import java.util.EventObject;

public class SmtpclientCommandReplyEvent extends EventObject {
	/**
	 * Package-private constructor; cmd and reply are public fields that start as null until the
	 * component fills them in before firing.
	 */
	SmtpclientCommandReplyEvent(Object source) {
		super(source);
	}

	/**
	 * <i>This event is fired after a reply to a command is received from the server.
	 *
	 * cmd holds an SMTP protocol command.</i>
	 */
	public String cmd = null;
	/**
	 * <i>This event is fired after a reply to a command is received from the server.
	 *
	 * reply is an SMTP protocol response to cmd.</i>
	 */
	public String reply = null;
}
