/*
 * Stores one WebDAV listing entry's properties in an app.signing.ClaimInfo under fixed field
 * pairings. ATime goes in description, ContentType in source, CTime in kind, Directory in enabled,
 * DisplayName in title and ETag in target. FullURL goes in reference, MTime in author, ParentURL
 * in tag, Size in timestamp, SupportsExclusiveLock in required, SupportsSharedLock in readOnly and
 * URL in note. The public constructor starts from a new ClaimInfo. Package code can instead wrap
 * an existing one and read it back through getEntry.
 */
package obnorix;

/**
 * Public wrapper over a ClaimInfo. Every getter and setter goes straight to that entry. Setters
 * turn XmlSecurityException into ObnoRixException.
 */
public class WebDAVListEntry implements Cloneable {

	/**
	 * When supplied through the package constructor, this is the caller's own object, so setters
	 * here change that caller's entry too.
	 */
	private app.signing.ClaimInfo entry = null;

	public WebDAVListEntry() {
		entry = new app.signing.ClaimInfo();
	}

	/**
	 * The argument must be non-null, because every accessor dereferences it.
	 */
	WebDAVListEntry(app.signing.ClaimInfo entry) {
		this.entry = entry;
	}

	public String getATime() {
		return entry.getDescription();
	}

	public void setATime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setDescription(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getContentType() {
		return entry.getSource();
	}

	public void setContentType(String value) throws obnorix.ObnoRixException {
		try{
			entry.setSource(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getCTime() {
		return entry.getKind();
	}

	public void setCTime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setKind(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getDirectory() {
		return entry.isEnabled();
	}

	public void setDirectory(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setEnabled(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getDisplayName() {
		return entry.getTitle();
	}

	public void setDisplayName(String value) throws obnorix.ObnoRixException {
		try{
			entry.setTitle(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getETag() {
		return entry.getTarget();
	}

	public void setETag(String value) throws obnorix.ObnoRixException {
		try{
			entry.setTarget(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getFullURL() {
		return entry.getReference();
	}

	public void setFullURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setReference(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getMTime() {
		return entry.getAuthor();
	}

	public void setMTime(String value) throws obnorix.ObnoRixException {
		try{
			entry.setAuthor(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getParentURL() {
		return entry.getTag();
	}

	public void setParentURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setTag(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Size is a long, the same type as the timestamp field that holds it, so no narrowing happens
	 * here.
	 */
	public long getSize() {
		return entry.getTimestamp();
	}

	public void setSize(long value) throws obnorix.ObnoRixException {
		try{
			entry.setTimestamp(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getSupportsExclusiveLock() {
		return entry.isRequired();
	}

	public void setSupportsExclusiveLock(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setRequired(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getSupportsSharedLock() {
		return entry.isReadOnly();
	}

	public void setSupportsSharedLock(boolean value) throws obnorix.ObnoRixException {
		try{
			entry.setReadOnly(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getURL() {
		return entry.getNote();
	}

	public void setURL(String value) throws obnorix.ObnoRixException {
		try{
			entry.setNote(value);
		} catch(app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	// object support

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Wraps the result of entry.clone() in a new wrapper through the package constructor. How
		// deep that copy goes is up to ClaimInfo, and super.clone is not used.
		return new obnorix.WebDAVListEntry((app.signing.ClaimInfo)entry.clone());
	}

	// end of object support


	app.signing.ClaimInfo getEntry() {
		// Returns the live entry rather than a copy, so changes made through it show up in this
		// wrapper's getters.
		return entry;
	}

}
