package obnorix;

/**
 * Has only a skip flag, false by default, for a handler to set.
 */
public class SftpclientPrivateKeyNeededEvent extends java.util.EventObject {

	public boolean skip = false;

	SftpclientPrivateKeyNeededEvent(Object source) {
		super(source);
	}

}
