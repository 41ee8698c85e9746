package obnorix;

import java.util.EventObject;

/**
 * <p>Fired before sending an attachment.</p>
 */
public class SoapclientBeforeSendAttachmentEvent extends EventObject {
	/**
	 * Package-private constructor; lastAttachment stays false for every attachment except the
	 * final one.
	 */
	SoapclientBeforeSendAttachmentEvent(Object source) {
		super(source);
	}

	/**
	 * <i>Flag indicating whether this is the last attachment.</i>
	 */
	public boolean lastAttachment = false;
}
