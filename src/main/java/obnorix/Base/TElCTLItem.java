/*
 * Holds one trust list entry: its hash, the raw attribute set in FProps, and two values pulled out
 * of that set, the key identifier and the subject-name MD5 hash. TElCTL fills FHash and FProps
 * directly and then calls extractKnownProps to derive the other two. Destroy frees FProps and,
 * when set, FCert.
 */
package obnorix.Base;

public class TElCTLItem extends TSBBaseObject
{
	protected byte[] FHash;
	protected TElX509Certificate FCert;
	protected TElRelativeDistinguishedName FProps;
	protected byte[] FSubjectMD5Hash;
	protected byte[] FKeyID;
	protected final void extractKnownProps()
	{
		// Both are reset first, so an attribute missing from FProps leaves its field empty instead
		// of keeping an older value.
		FSubjectMD5Hash = SBUtils.emptyArray();
		FKeyID = SBUtils.emptyArray();
		for (int lastIndex = FProps.getCount() - 1, index = 0; index <= lastIndex; index++)
		{
			// Each attribute is compared against the two known OIDs; when an OID repeats, the last
			// occurrence wins.
			if (SBBufferUtils.compareContent(FProps.getOID(index), SBConstants.SB_OID_CERT_KEY_IDENTIFIER_PROP_ID))
			{
				FKeyID = FProps.getValue(index);
			}
			else if (SBBufferUtils.compareContent(FProps.getOID(index), SBConstants.SB_OID_CERT_SUBJECT_NAME_MD5_HASH_PROP_ID))
			{
				FSubjectMD5Hash = FProps.getValue(index);
			}

		}

	}

	public TElCTLItem()
	{
		super();
		FHash = SBUtils.emptyArray();
		FCert = null;
		// Created here and owned by the item; Destroy frees it.
		FProps = new TElRelativeDistinguishedName();
		FSubjectMD5Hash = SBUtils.emptyArray();
		FKeyID = SBUtils.emptyArray();

	}

	@Override public void Destroy()
	{
		Object[] tempVar = new Object[1];
		tempVar[0] = FProps;
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FProps = (TElRelativeDistinguishedName) tempVar[0];
		// FCert starts null and is freed only when something has set it.
		if (FCert != null)
		{
			Object[] tempVar2 = new Object[1];
			tempVar2[0] = FCert;
			obnorix.Base.SBUtils.freeAndNil(tempVar2);
			FCert = (TElX509Certificate) tempVar2[0];
		}

		super.Destroy();
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                    Init Object Constants                                    
	// -------------------------------------------------------------------------------------------------

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                 <<Getters and Setters>>                                     
	// -------------------------------------------------------------------------------------------------

	public TElX509Certificate getCert()
	{
		return FCert;
	}

	public byte[] getHash()
	{
		return FHash;
	}

	public byte[] getKeyID()
	{
		return FKeyID;
	}

	public TElRelativeDistinguishedName getProps()
	{
		return FProps;
	}

	public byte[] getSubjectMD5Hash()
	{
		return FSubjectMD5Hash;
	}

	public void setHash(byte[] value)
	{
		// Stores the caller's array without copying, unlike TElCTL, which clones the hash before
		// storing it.
		FHash = value;
	}
}
