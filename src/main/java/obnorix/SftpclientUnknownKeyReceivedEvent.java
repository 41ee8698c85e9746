package obnorix;

/**
 * Carries the same key details as the known-key event, plus a writable int action that defaults to
 * 0.
 */
public class SftpclientUnknownKeyReceivedEvent extends java.util.EventObject {

	public String algorithm = null;

	public int bits = 0;

	public String fingerprintSHA256 = null;

	public int action = 0;

	SftpclientUnknownKeyReceivedEvent(Object source) {
		super(source);
	}

}
