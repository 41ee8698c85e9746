/*
 * An attribute whose values are service auth-info entries, kept in two parallel forms. FAuthInfos
 * holds the decoded TElACSvceAuthInfo objects and the inherited FValues holds their encoded bytes,
 * at matching indexes. addAuthInfo encodes an entry and appends to both lists, and removeAuthInfo
 * deletes the same index from both. loadFromTag lets the base class fill FValues and then decodes
 * each buffer into a new object. Destroy frees the entries before the list itself.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACSvceAuthInfoBasedAttribute extends TElACAttribute 
{
	protected ArrayList FAuthInfos;
   
	/**
	 * An index that is negative or at or past the count returns null rather than throwing.
	 */
	public final TElACSvceAuthInfo getAuthInfo(int index) {
		TElACSvceAuthInfo result;
		if ((index < 0) || (FAuthInfos.getCount() <= index))
		{
			result = null;
		}
		else
		{
			result = (TElACSvceAuthInfo )FAuthInfos.getItem(index);
		}
		return result;
	}

	public final int getAuthInfoCount() {
		return FAuthInfos.getCount();
	} 
   
	public TElACSvceAuthInfoBasedAttribute() 
	{
		super();
		FAuthInfos = new ArrayList();
	}
   
	@Override
	public void Destroy() 
	{
		int i;
		{
			i = 0;
			// Entries are treated as owned: objects put here by addAuthInfo or loadFromTag are
			// freed by this loop, so a caller must not free a value after adding it.
			for (int _stop = FAuthInfos.getCount() - 1; i <= _stop; i++)
			{
				((TElACSvceAuthInfo )FAuthInfos.getItem(i)).Free();
			}
		}
		Object[] holder = {FAuthInfos};
		SBUtils.freeAndNil(holder);
		FAuthInfos = (ArrayList)holder[0];
		super.Destroy();
	}
   
	public final int addAuthInfo(TElACSvceAuthInfo value) 
	{
		int result;
		byte[][] buf;
		int[] bufsize;
		TElASN1ConstrainedTag tag;
		result = 0;
		buf = new byte[1][];
		buf[0] = new byte[0];
		bufsize = new int[1];
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The entry is encoded into a temporary tag, which the finally block frees whether or
			// not encoding throws.
			value.saveToTag(tag);
			// the first pass only reports the required buffer size
			tag.saveToBuffer(buf, 0, bufsize);
			// Sized to the length the first pass reported, then trimmed after the real write.
			buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
			tag.saveToBuffer(buf, 0, bufsize);
			buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
			// The bytes are appended before the object. If encoding throws, neither list changes,
			// so the indexes stay aligned.
			FValues.add(buf[0]);
		}
		finally
		{
			Object[] holder = {tag};
			SBUtils.freeAndNil(holder);
			tag = (TElASN1ConstrainedTag)holder[0];
		}
		// Returns the new index in FAuthInfos. It matches the position just added to FValues when
		// both lists had the same count beforehand.
		result = FAuthInfos.add_2(value);
		return result;
	}
   
	public final void removeAuthInfo(int idx) 
	{
		if ((idx < 0) || (FAuthInfos.getCount() <= idx))
		{
		  return;
		}
		// Both removals use the same index so the two lists stay parallel.
		FAuthInfos.removeAt(idx);
		FValues.delete(idx);
	}

	@Override
	public void loadFromTag(TElASN1ConstrainedTag item) 
	{
		int i;
		byte[] b;
		TElACSvceAuthInfo worker;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag field;
		super.loadFromTag(item);
		{
			i = 0;
			// Each FValues buffer must parse as a tag with at least one field. That first field is
			// read as the auth-info SEQUENCE.
			for (int _stop = FValues.getCount() - 1; i <= _stop; i++)
			{
				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					b = FValues.getItem(i);
					// A null buffer is passed with length 0.
					if (!tag.loadFromBuffer(b, 0, (b == null) ? 0 : b.length) || (tag.getCount() == 0))
					{
					  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
					}
					field = (TElASN1ConstrainedTag )tag.getField(0);
					worker = new TElACSvceAuthInfo();
					try
					{
					  worker.loadFromTag(field);
					  FAuthInfos.add_2(worker);
					}
					catch (java.lang.Throwable __ex)
					{
					  // If decoding fails, the half-built worker is freed and the error is
					  // rethrown. Entries decoded from earlier buffers stay in FAuthInfos.
					  Object[] workerHolder = {worker};
					  SBUtils.freeAndNil(workerHolder);
					  worker = (TElACSvceAuthInfo)workerHolder[0];
					  throw __ex;
					}
				}
				finally
				{
					Object[] holder = {tag};
					SBUtils.freeAndNil(holder);
					tag = (TElASN1ConstrainedTag)holder[0];
				}
			}
		}
	}
    
	@Override
	public void saveToTag(TElASN1ConstrainedTag item) 
	{
		// Only the base class writes here. FValues already holds the encoded entries, kept in step
		// by addAuthInfo and removeAuthInfo.
		super.saveToTag(item);
	}
   
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
