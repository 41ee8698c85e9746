package obnorix;

/**
 * Public wrapper over a ClaimInfo. Every getter and setter goes straight to that entry. Setters
 * turn XmlSecurityException into ObnoRixException.
 */
public class WebDAVListEntry implements Cloneable {

	/**
	 * Never null after either constructor, unless the package-private constructor is given null.
	 */
	private app.signing.ClaimInfo entry = null;

	/**
	 * Starts with a fresh, empty ClaimInfo.
	 */
	public WebDAVListEntry() {
		entry = new app.signing.ClaimInfo();
	}

	/**
	 * Keeps the given entry itself, not a copy. Changes made through this wrapper show up in
	 * whoever else holds that entry.
	 */
	WebDAVListEntry(app.signing.ClaimInfo entry) {
		this.entry = entry;
	}

	public String getATime() {
		return entry.getATime();
	}

	public void setATime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setATime(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getContentType() {
		return entry.getContentType();
	}

	public void setContentType(String value) throws obnorix.ObnoRixException {
		try{
			entry.setContentType(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getCTime() {
		return entry.getCTime();
	}

	public void setCTime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setCTime(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getDirectory() {
		return entry.getDirectory();
	}

	public void setDirectory(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setDirectory(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getDisplayName() {
		return entry.getDisplayName();
	}

	public void setDisplayName(String value) throws obnorix.ObnoRixException {
		try{
			entry.setDisplayName(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getETag() {
		return entry.getETag();
	}

	public void setETag(String value) throws obnorix.ObnoRixException {
		try{
			entry.setETag(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getFullURL() {
		return entry.getFullURL();
	}

	public void setFullURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setFullURL(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getMTime() {
		return entry.getMTime();
	}

	public void setMTime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setMTime(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getParentURL() {
		return entry.getParentURL();
	}

	public void setParentURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setParentURL(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Size is a long, so it is not capped at int range.
	 */
	public long getSize() {
		return entry.getSize();
	}

	public void setSize(long value) throws obnorix.ObnoRixException {
		try{
			entry.setSize(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getSupportsExclusiveLock() {
		return entry.getSupportsExclusiveLock();
	}

	public void setSupportsExclusiveLock(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setSupportsExclusiveLock(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getSupportsSharedLock() {
		return entry.getSupportsSharedLock();
	}

	public void setSupportsSharedLock(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setSupportsSharedLock(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getURL() {
		return entry.getURL();
	}

	public void setURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setURL(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	// object support

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around entry.clone(), so the clone does not share the wrapper with
		// the original. Whether the fields are deep-copied depends on ClaimInfo.clone.
		return new obnorix.WebDAVListEntry((app.signing.ClaimInfo)entry.clone());
	}

	// end of object support


	app.signing.ClaimInfo getEntry() {
		// Returns the live entry, not a copy, for use inside the package.
		return entry;
	}

}
