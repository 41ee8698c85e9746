/*
 * One slot of EntryCache: a byte array stored under a numeric key and a name, plus a flag that
 * marks the slot reusable.
 */
package app.signing;

class CacheEntry
{
  protected long key;
  protected String name;
  protected byte[] data;
  /**
   * Set when the slot holds no live value; lookups skip it, but its buffer stays for reuse.
   */
  protected boolean free;
  protected EntryCache owner;
  
  public CacheEntry() {}
  
  public long getKey() { return key; }
  
  public void setKey(long value)
  {
    key = value;
  }
  
  public void setOwner(EntryCache newData) {
    owner = newData;
  }
  
  public void setName(String newData) {
    name = newData;
  }
  
  public void setFree(boolean newData) {
    free = newData;
  }
  
  public void setData(byte[] newData) {
    data = newData;
  }
  
  public String getName() { return name; }
  
  public byte[] getData()
  {
    return data;
  }
  
  public boolean isFree() { return free; }
  
}
