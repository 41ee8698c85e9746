/*
 * A target-certificate entry: a required issuer/serial plus an optional target name and optional
 * object digest info. loadFromTag reads a SEQUENCE of one to three fields, where the first is
 * always the issuer/serial. Each later field is tried as a general name and, if that load returns
 * false, as digest info. saveToTag writes the issuer/serial and then each optional member that is
 * non-null. Destroy frees all three.
 */
package obnorix.Base;

public class TElACTargetCert extends TSBBaseObject
{
	protected TElACObjectDigestInfo FCertDigestInfo;
	protected TElGeneralName FTargetName;
	protected TElACIssuerSerial FTargetCertificate;
	
	public TElACTargetCert()
	{
		super();
		// Only the mandatory part is created here. The optional members stay null, so saveToTag
		// skips them until they are set or loaded.
		FTargetCertificate = new TElACIssuerSerial();
	}
	
	@Override
	public void Destroy() 
	{
		Object[] certificateHolder = {FTargetCertificate};
		SBUtils.freeAndNil(certificateHolder);
		FTargetCertificate = (TElACIssuerSerial)certificateHolder[0];
		Object[] nameHolder = {FTargetName};
		SBUtils.freeAndNil(nameHolder);
		FTargetName = (TElGeneralName)nameHolder[0];
		Object[] digestHolder = {FCertDigestInfo};
		SBUtils.freeAndNil(digestHolder);
		FCertDigestInfo = (TElACObjectDigestInfo)digestHolder[0];
		super.Destroy();
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag root) 
	{
		TElASN1ConstrainedTag constrTag;
		int i;
		boolean b;

		if (!root.checkType((byte)0x30, true))
		{
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		}
		// A sequence with zero fields or more than three is rejected.
		if ((root.getCount() == 0) || (root.getCount() > 3))
		{
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		}
		constrTag = (TElASN1ConstrainedTag )root.getField(0);
		FTargetCertificate.loadFromTag(constrTag);
		{
			i = 1;
			b = false;
			// Fields 1 and 2 are each classified on their own. For example, a three-field sequence
			// holding a name and then digest info sets both members.
			for (int _stop = root.getCount() - 1; i <= _stop; i++)
			{
				constrTag = (TElASN1ConstrainedTag )root.getField(i);
				FTargetName = new TElGeneralName();
				try
				{
					b = FTargetName.loadFromTag(constrTag);
				}
				finally
				{
					// When b is false, the new name is freed and nulled, and the field falls
					// through to the digest-info attempt below.
					if (!b)
					{
						Object[] holder = {FTargetName};
						SBUtils.freeAndNil(holder);
						FTargetName = (TElGeneralName)holder[0];
					}
				}
				if (!b)
				{
					// Digest info is the fallback. If it fails, the new object is freed and the
					// error propagates.
					FCertDigestInfo = new TElACObjectDigestInfo();
					try
					{
						FCertDigestInfo.loadFromTag(constrTag);
					}
					catch (java.lang.Throwable __ex)
					{
						Object[] holder = {FCertDigestInfo};
						SBUtils.freeAndNil(holder);
						FCertDigestInfo = (TElACObjectDigestInfo)holder[0];
						throw __ex;
					}
				}
			}
		}
	}
   
	public final void saveToTag(TElASN1ConstrainedTag  root) 
	{
		TElASN1ConstrainedTag constrTag;
		TElASN1SimpleTag simpleTag;
		root.setTagId((byte)0x30);
		{
			// The issuer/serial goes in a constructed field. The name goes in a simple field,
			// which is the form TElGeneralName.saveToTag takes.
			constrTag = (TElASN1ConstrainedTag )root.getField(root.addField(true));
			FTargetCertificate.saveToTag(constrTag);
			if (FTargetName != null)
			{
				simpleTag = (TElASN1SimpleTag )root.getField(root.addField(false));
				FTargetName.saveToTag(simpleTag);
			}
			if (FCertDigestInfo != null)
			{
				constrTag = (TElASN1ConstrainedTag )root.getField(root.addField(true));
				FCertDigestInfo.saveToTag(constrTag);
			}
		}
	}
   
	public TElACIssuerSerial getTargetCertificate() { return FTargetCertificate; }   
	public TElGeneralName getTargetName() { return FTargetName; }
	public TElACObjectDigestInfo getCertDigestInfo() { return FCertDigestInfo; }
	public void setTargetName(TElGeneralName value) { FTargetName = value; }
	public void setCertDigestInfo(TElACObjectDigestInfo value) { FCertDigestInfo = value; }
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
}
