/*
 * One slot of a DataCache: the key, the cache's own CertificateWrapper, and a stale flag that lets
 * putValue refill the slot instead of growing the list.
 */
package app.signing;

class DataCacheEntry {

	protected DataCache owner;
	protected long key;
	protected CertificateWrapper value;
	protected boolean stale;

	public DataCacheEntry() {
		super();
	}

	public long getKey() {
		return key;
	}

	public void setKey(long value) {
		key = value;
	}

	public void setValue(CertificateWrapper value) {
		this.value = value;
	}

	public void setOwner(DataCache value) {
		owner = value;
	}

	public void setStale(boolean value) {
		stale = value;
	}

	public CertificateWrapper getValue() {
		return value;
	}

	public boolean isStale() {
		return stale;
	}

}
