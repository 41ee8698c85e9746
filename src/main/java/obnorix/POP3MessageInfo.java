package obnorix;

import app.signing.StampRecord;

/**
 * Read-only view of a message entry held in a StampRecord delegate.
 */
public class POP3MessageInfo implements Cloneable {

	private StampRecord delegate = null;

	POP3MessageInfo(StampRecord obj) {
		delegate = obj;
	}

	// Returns the size of the e-mail message in bytes.
	public long getSize() {
		// The message size in bytes is read from the delegate's Time value.
		return delegate.getTime();
	}

	// Returns the unique ID of the e-mail message.
	public String getUID() {
		// The UID is read from the delegate's Label.
		return delegate.getLabel();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new POP3MessageInfo((StampRecord) delegate.clone());
	}

	StampRecord getDelegate() {
		return delegate;
	}
}
