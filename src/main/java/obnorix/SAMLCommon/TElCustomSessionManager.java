/*
 * Base session manager whose collection methods are stubs that return 0 or null or do nothing,
 * leaving storage to subclasses. It keeps a lock flag and a cached metadata buffer.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElCustomSessionManager extends TSBBaseObject
{
  /**
   * Set and cleared by lock and unlock. In this class it is only a flag and blocks nothing.
   */
  protected boolean FLocked;
  protected byte[] FCachedMetadata;

	public void Destroy()
	{
		super.Destroy();
	}

	public void lock()
	{
		FLocked = true;
	}

	public void unlock()
	{
		FLocked = false;
	}

	public int add(TElSAMLSession Session)
	{
		int result = 0;
		return result;
	}

	public TElSAMLSession remove(int Index)
	{
		TElSAMLSession result = null;
		return result;
	}

	public TElSAMLSession remove(String SessionID)
	{
		TElSAMLSession result = null;
		return result;
	}

	public TElSAMLSession find(String SessionID)
	{
		TElSAMLSession result = null;
		return result;
	}

	public TElSAMLSession getSession(int Index)
	{
		TElSAMLSession result = null;
		return result;
	}

  public int getCount()
  {
    int result;
    result = 0;
    return result;
  }

	public void clear()
	{
	}

	public byte[] getCachedMetadata()
	{
		return FCachedMetadata;
	}

	public void setCachedMetadata(byte[] value)
	{
		FCachedMetadata = SBBufferUtils.cloneArray(value);
	}

  public void resetCachedMetadata()
  {
    // Resets to an empty array rather than null, so callers that read after a reset get a
    // zero-length buffer.
    FCachedMetadata = new byte[0];
  }

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{

	}

}
