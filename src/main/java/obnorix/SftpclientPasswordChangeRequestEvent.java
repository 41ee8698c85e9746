package obnorix;

/**
 * Carries a prompt and lets a handler set newPassword or cancel, which defaults to false.
 */
public class SftpclientPasswordChangeRequestEvent extends java.util.EventObject {

	public String prompt = null;

	public String newPassword = null;

	public boolean cancel = false;

	SftpclientPasswordChangeRequestEvent(Object source) {
		super(source);
	}

}
