/*
 * One attribute-certificate target, stored as exactly one of three choices: a target name [0], a
 * target group [1] or a target certificate [2]. loadFromTag picks the branch from the context tag
 * number, creates the matching member and frees it again if loading throws. saveToTag writes the
 * first non-null member in the order name, group, cert. All three members start null, and Destroy
 * frees whichever of them exist.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACTarget extends TSBBaseObject 
{
	protected TElGeneralName FTargetName;
	protected TElGeneralName FTargetGroup;
	protected TElACTargetCert FTargetCert;
	
	public TElACTarget() 
	{
		super();
		FTargetName = null;
		FTargetGroup = null;
		FTargetCert = null;
	}
	
	public final void loadFromTag(TElASN1CustomTag constrTag) 
	{
		byte id;
		// Subtracting 0xA0 maps tags A0, A1 and A2 to 0, 1 and 2, and each later decrement steps
		// to the next case. For example, A2 gives 2, then 1, then 0 at the cert branch. Any other
		// byte, including ones below A0 that wrap around, ends in the format error.
		id = (byte )((byte )((constrTag.getTagId() & 0xFF) - 0xA0) & 0xFF);
		if (id == 0)
		{
			FTargetName = new TElGeneralName();
			try
			{
			  FTargetName.loadFromTag((TElASN1SimpleTag )constrTag);
			}
			catch (java.lang.Throwable __ex)
			{
			  // On failure the partly loaded name is freed and the field is nulled, so it does not
			  // point at a broken object. The error then propagates.
			  Object[] holder = {FTargetName};
			  SBUtils.freeAndNil(holder);
			  FTargetName = (TElGeneralName)holder[0];
			  throw __ex;
			}
		}
		else
		{
			id = (byte )((byte )(id - 1) & 0xFF);
			if (id == 0)
			{
				FTargetGroup = new TElGeneralName();
				try
				{
				  FTargetGroup.loadFromTag((TElASN1SimpleTag )constrTag);
				}
				catch (java.lang.Throwable __ex)
				{
				  Object[] holder = {FTargetGroup};
				  SBUtils.freeAndNil(holder);
				  FTargetGroup = (TElGeneralName)holder[0];
				  throw __ex;
				}
			}
			else
			{
				id = (byte )((byte )(id - 1) & 0xFF);
				if (id == 0)
				{
					FTargetCert = new TElACTargetCert();
					try
					{
					  FTargetCert.loadFromTag((TElASN1ConstrainedTag )constrTag);
					}
					catch (java.lang.Throwable __ex)
					{
					  Object[] holder = {FTargetCert};
					  SBUtils.freeAndNil(holder);
					  FTargetCert = (TElACTargetCert)holder[0];
					  throw __ex;
					}
				}
				else
				{
				  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
				}
			}
		}
	}
   
	public final void saveToTag(TElASN1SimpleTag  root) 
	{
		TElASN1ConstrainedTag cTag;
		byte[][] buf;
		int[] bufsize;
		
		buf = new byte[1][];
		buf[0] = new byte[0];
		bufsize = new int[1];
		
		// A set name wins over the group and the cert. The mandatory-field error is thrown only
		// when all three are null.
		if (FTargetName == null)
		{
			if (FTargetGroup == null)
			{
				if (FTargetCert == null)
				{
				  throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
				}
				else
				{
					cTag = TElASN1ConstrainedTag.createInstance();
					try
					{
						FTargetCert.saveToTag(cTag);
						// The cert is encoded as a SEQUENCE and then retagged as [2].
						cTag.setTagId((byte)0xa2);	
						// the first pass only reports the required buffer size
						cTag.saveToBuffer(buf, bufsize);
						// Two-pass sizing: the buffer grows to the reported size, is written, then
						// is trimmed to the written length.
						buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
						cTag.saveToBuffer(buf, bufsize);
						buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
						
						// With the header suppressed, root's content is the whole encoded [2]
						// element.
						root.setWriteHeader(false);
						root.setContent(buf[0]);
					}
					finally
					{
						Object[] holder = {cTag};
						SBUtils.freeAndNil(holder);
						cTag = (TElASN1ConstrainedTag)holder[0];
					}
				}
			}
			else
			{
				// For a name or a group, root itself is retagged and handed to
				// TElGeneralName.saveToTag.
				root.setTagId((byte)0xa1);	            
				FTargetGroup.saveToTag(root);
			}
		}
		else
		{
			root.setTagId((byte)0xa0);	            
			FTargetName.saveToTag(root);
		}
	}
   
	public TElGeneralName getTargetName() { return FTargetName; }
	/**
	 * Destroy frees whatever object is stored in each member at that time, so a value passed to a
	 * setter becomes owned by this target.
	 */
	public void setTargetName(TElGeneralName value) { FTargetName = value; }
	
	public TElGeneralName getTargetGroup() { return FTargetGroup; }
	public void setTargetGroup(TElGeneralName value) { FTargetGroup = value; }
	
	public TElACTargetCert getTargetCert() { return FTargetCert; }
	public void setTargetCert(TElACTargetCert value) { FTargetCert = value; }
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy() 
	{
		Object[] nameHolder = {FTargetName};
		SBUtils.freeAndNil(nameHolder);
		FTargetName = (TElGeneralName)nameHolder[0];
		Object[] groupHolder = {FTargetGroup};
		SBUtils.freeAndNil(groupHolder);
		FTargetGroup = (TElGeneralName)groupHolder[0];
		Object[] certHolder = {FTargetCert};
		SBUtils.freeAndNil(certHolder);
		FTargetCert = (TElACTargetCert)certHolder[0];
		super.Destroy();
	}	
}
