/*
 * One slot of CacheStore: owner id, key, stored SftpFileInfo and a dirty flag that CacheStore
 * treats as released, so get skips the slot and put reuses it.
 */
package app.signing;

class CacheStoreEntry {
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public CacheStoreEntry() {
	}
	protected long id;
	protected CacheStore cache;
	public void setCache(CacheStore cache) {
		this.cache = cache;
	}
	protected SftpFileInfo value;
	public void setValue(SftpFileInfo value) {
		this.value = value;
	}
	protected String key;
	public void setKey(String key) {
		this.key = key;
	}
	protected boolean dirty;
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	public String getKey() {
		return key;
	}
	  public SftpFileInfo getValue() {
		  return value;
	  }
	  public boolean isDirty() {
		  return dirty;
	  }

	  };
