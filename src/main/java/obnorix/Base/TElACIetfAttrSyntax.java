/*
 * IETF attribute syntax: an optional policy authority given as general names, plus a list of
 * values that all share one ASN.1 type. loadFromTag takes the type from the first value and
 * decodes every value as that type into strings. saveToTag encodes the strings back using
 * FValuesType. getValues returns the live list, so callers edit it directly before saving.
 */
package obnorix.Base;

public class TElACIetfAttrSyntax extends TSBBaseObject
{
	protected TElGeneralNames FPolicyAuthority;

	protected TElStringList FValues = new TElStringList();
	/**
	 * Tag number of the values: 0x0C UTF8String by default, or 0x04 OCTET STRING or 0x06 OBJECT
	 * IDENTIFIER; any other number makes saveToTag throw when at least one value exists.
	 */
	protected int FValuesType = 12;


	public void Destroy()
	{
		Object[] tempObjects_ = new Object[1];
		tempObjects_[0] = FPolicyAuthority;
		SBUtils.freeAndNil(tempObjects_);
		FPolicyAuthority = (TElGeneralNames) tempObjects_[0];
		tempObjects_[0] = FValues;
		SBUtils.freeAndNil(tempObjects_);
		FValues = (TElStringList) tempObjects_[0];
		super.Destroy();
	}

	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i;
		boolean hasPolicyAuthority;
		TElASN1ConstrainedTag stag;
		TElASN1SimpleTag vtag;
		int j;


		if (!tag.checkType((byte) 0x30, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		// One field means values only; two fields mean the policy authority first, then the
		// values.
		if ((tag.getCount() == 0) || (tag.getCount() > 2))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		i = 0;
		if (tag.getCount() == 2)
		{
			FPolicyAuthority = new TElGeneralNames();
			try
			{
				stag = (TElASN1ConstrainedTag) tag.getField(0);
				hasPolicyAuthority = FPolicyAuthority.loadFromTag(stag, false);
			}
			catch (Throwable e)
			{
				Object[] tempObjects_ = new Object[1];
				tempObjects_[0] = FPolicyAuthority;
				SBUtils.freeAndNil(tempObjects_);
                                FPolicyAuthority = (TElGeneralNames) tempObjects_[0];
				throw e;
			}

			// When the general names report nothing loaded, the authority is freed and left null,
			// but field 0 is still skipped by i++.
			if (!hasPolicyAuthority)
			{
				Object[] tempObjects_1 = new Object[1];
				tempObjects_1[0] = FPolicyAuthority;
				SBUtils.freeAndNil(tempObjects_1);
                FPolicyAuthority = (TElGeneralNames) tempObjects_1[0];
			}

			i++;
		}

		stag = (TElASN1ConstrainedTag) tag.getField(i);
		// Values are appended, so entries already in FValues stay.
		for (j = 0; j <= stag.getCount() - 1; j++)
		{
			vtag = (TElASN1SimpleTag) stag.getField(j);
			// Only the first value sets the type, and later values are decoded as that type
			// whatever their own tag; a UTF8String followed by an OID, for example, sends both
			// through utf8ToStr.
			if (j == 0)
				FValuesType = vtag.getTagId() & 0xFF;
			switch (FValuesType)
			{
				case 0x0C:
					FValues.add(SBStrUtils.utf8ToStr(vtag.getContent()));
					break;

				case 0x04:
					FValues.add(SBUtils.stringOfBytes(vtag.getContent()));
					break;

				case 0x06:
					FValues.add(SBStrUtils.oidToStr(vtag.getContent()));
					break;

				// Values of any other type are skipped, so FValues may stay empty while
				// FValuesType keeps the unknown tag.
				default:
					break;
			}
		}
	}

	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag stag;
		TElASN1SimpleTag vtag;
		int i;


		tag.setTagId((byte) 0x30);
		// Written with whatever tag id TElGeneralNames.saveToTag gives it; loadFromTag tells this
		// field apart only by the field count.
		if (FPolicyAuthority != null)
		{
			stag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
			FPolicyAuthority.saveToTag(stag);
		}

		stag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		stag.setTagId((byte) 0x30);
		i = 0;
		// The values are written into an inner SEQUENCE inside the outer SEQUENCE, as loadFromTag
		// expects.
		while (i <= FValues.getCount() - 1)
		{
			vtag = (TElASN1SimpleTag) stag.getField(stag.addField(false));
			vtag.setTagId((byte) (FValuesType & 0xFF));
			switch (FValuesType)
			{
				case 0x0C:
					vtag.setContent(SBStrUtils.strToUTF8(FValues.getString(i)));
					break;

				case 0x04:
					vtag.setContent(SBUtils.bytesOfString(FValues.getString(i)));
					break;

				case 0x06:
					vtag.setContent(SBStrUtils.strToOID(FValues.getString(i)));
					break;

				// Thrown only when at least one value exists; an empty list saves without error
				// under any FValuesType.
				default:
					throw new EElAttrCertificateError(37379, "Wrong certificate field value");
			}
			i++;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGeneralNames getPolicyAuthority()
	{
		return FPolicyAuthority;
	}

	public TElStringList getValues()
	{
		return FValues;
	}


	public int getValuesType()
	{
		return FValuesType;
	}

	public void setPolicyAuthority(TElGeneralNames value)
	{
		FPolicyAuthority = value;
	}

	public void setValuesType(int value)
	{
		FValuesType = value;
	}

	static
	{
		TElACIetfAttrSyntax.fpc_init_typed_consts_helper();
	}
}
