/*
 * One slot of a ValueCache: the key, the cache's own CertRequest, and a stale flag marking the
 * slot free for reuse by putValue.
 */
package app.signing;

class ValueEntry {

	protected ValueCache owner;
	protected long key;
	protected CertRequest value;
	protected boolean stale;

	public ValueEntry() {
		super();
	}

	public long getKey() {
		return key;
	}

	public void setKey(long value) {
		key = value;
	}

	public void setValue(CertRequest value) {
		this.value = value;
	}

	public void setOwner(ValueCache value) {
		owner = value;
	}

	public void setStale(boolean value) {
		stale = value;
	}

	public CertRequest getValue() {
		return value;
	}

	public boolean isStale() {
		return stale;
	}

}
