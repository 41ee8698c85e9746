package obnorix.KMIPCommon;

/**
 * Holds the Cryptographic Parameters structure. Every field is optional: the numeric fields treat
 * zero as absent and are left out on save, and Random IV has its own is-set flag.
 */
public class TElKMIPCryptographicParameters extends obnorix.Base.TSBBaseObject
{
	public  TElKMIPCryptographicParameters()
	{
		super();
		clear();
	}

	/**
	 * Writes the fields into the given node as a structure. With asAttributeValue the node is the
	 * Attribute Value of a Cryptographic Parameters attribute, otherwise it is tagged as a
	 * Cryptographic Parameters structure.
	 */
	public final void saveToNode(TElKMIPNode node, boolean asAttributeValue)
	{
		if ( asAttributeValue )
			node.setTagName(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE));
		else
			node.setTagName(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS));
		// Type 1 marks a structure, so the encoder writes these children as the node's value.
		node.setTagType(1);
		// Enumerations go out as type 5 and lengths as type 2. A field at zero or below is left
		// out, so a negative value set through a setter is never written. For example, IV length
		// 12 adds an Integer child, while IV length 0 adds nothing.
		if ( FBlockCipherMode > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BLOCK_CIPHER_MODE), 5, FBlockCipherMode, null));
		if ( FPaddingMethod > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PADDING_METHOD), 5, FPaddingMethod, null));
		if ( FHashingAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM), 5, FHashingAlgorithm, null));
		if ( FKeyRoleType > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_ROLE_TYPE), 5, FKeyRoleType, null));
		if ( FDigitalSignatureAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM), 5, FDigitalSignatureAlgorithm, null));
		if ( FCryptographicAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM), 5, FCryptographicAlgorithm, null));
		// Random IV is the only boolean field. It is written whenever setRandomIV has been called,
		// so a stored false is saved as false rather than dropped.
		if ( FIsSetRandomIV )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RANDOM_IV), FRandomIV));
		if ( FIVLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IV_LENGTH), 2, FIVLength, null));
		if ( FTagLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TAG_LENGTH), 2, FTagLength, null));
		if ( FFixedFieldLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FIXED_FIELD_LENGTH), 2, FFixedFieldLength, null));
		if ( FInvocationFieldLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INVOCATION_FIELD_LENGTH), 2, FInvocationFieldLength, null));
		if ( FCounterLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_COUNTER_LENGTH), 2, FCounterLength, null));
		if ( FInitialCounterValue > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INITIAL_COUNTER_VALUE), 2, FInitialCounterValue, null));
	}

	/**
	 * Reads the structure written by saveToNode with the same asAttributeValue. Unknown child tags
	 * are ignored, and a repeated tag overwrites the earlier value.
	 */
	public final void loadFromNode(TElKMIPNode node, boolean asAttributeValue)
	{
		// The expected tag depends on asAttributeValue, so a node saved one way fails with Wrong
		// Tag Name when loaded the other way.
		if ( !obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), asAttributeValue ? SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE : SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS) )
			throw new EElKMIPError("Wrong Tag Name");

		// Clearing first leaves any field missing from the node at zero and Random IV unset,
		// instead of keeping values from an earlier load.
		clear();

		// Children may come in any order, not only the order saveToNode writes.
		for ( int i = 0, stop_1 = node.getChildNodesCount() - 1; i <= stop_1; i++ )
		{
			byte[] tag = node.getChildNode(i).getTagName();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_BLOCK_CIPHER_MODE) )
				FBlockCipherMode = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_PADDING_METHOD) )
				FPaddingMethod = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM) )
				FHashingAlgorithm = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_ROLE_TYPE) )
				FKeyRoleType = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM) )
				FDigitalSignatureAlgorithm = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM) )
				FCryptographicAlgorithm = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_IV_LENGTH) )
				FIVLength = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_TAG_LENGTH) )
				FTagLength = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_FIXED_FIELD_LENGTH) )
				FFixedFieldLength = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_INVOCATION_FIELD_LENGTH) )
				FInvocationFieldLength = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_COUNTER_LENGTH) )
				FCounterLength = node.getChildNode(i).getValueAsInteger();
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_INITIAL_COUNTER_VALUE) )
				FInitialCounterValue = node.getChildNode(i).getValueAsInteger();
			// Going through setRandomIV marks the field as present even when the decoded value is
			// false.
			if ( obnorix.Base.SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_RANDOM_IV) )
				setRandomIV(node.getChildNode(i).getValueAsBoolean());
		}
	}

	/**
	 * Every field is copied, including the Random IV flag, so the copy saves exactly the same
	 * children. The parameters argument must not be null.
	 */
	public final void assign(TElKMIPCryptographicParameters parameters)
	{
		FBlockCipherMode = parameters.FBlockCipherMode;
		FPaddingMethod = parameters.FPaddingMethod;
		FHashingAlgorithm = parameters.FHashingAlgorithm;
		FKeyRoleType = parameters.FKeyRoleType;
		FDigitalSignatureAlgorithm = parameters.FDigitalSignatureAlgorithm;
		FCryptographicAlgorithm = parameters.FCryptographicAlgorithm;
		FIVLength = parameters.FIVLength;
		FTagLength = parameters.FTagLength;
		FFixedFieldLength = parameters.FFixedFieldLength;
		FInvocationFieldLength = parameters.FInvocationFieldLength;
		FCounterLength = parameters.FCounterLength;
		FInitialCounterValue = parameters.FInitialCounterValue;
		FRandomIV = parameters.FRandomIV;
		FIsSetRandomIV = parameters.FIsSetRandomIV;
	}

	protected int FBlockCipherMode;
	protected int FPaddingMethod;
	protected int FHashingAlgorithm;
	protected int FKeyRoleType;
	protected int FDigitalSignatureAlgorithm;
	protected int FCryptographicAlgorithm;
	protected int FIVLength;
	protected int FTagLength;
	protected int FFixedFieldLength;
	protected int FInvocationFieldLength;
	protected int FCounterLength;
	protected int FInitialCounterValue;
	protected boolean FRandomIV;
	protected boolean FIsSetRandomIV;

	/**
	 * Zero means absent for every numeric field, which matches the > 0 tests in saveToNode and
	 * isSet.
	 */
	protected final void clear()
	{
		FBlockCipherMode = 0;
		FPaddingMethod = 0;
		FHashingAlgorithm = 0;
		FKeyRoleType = 0;
		FDigitalSignatureAlgorithm = 0;
		FCryptographicAlgorithm = 0;
		FIVLength = 0;
		FTagLength = 0;
		FFixedFieldLength = 0;
		FInvocationFieldLength = 0;
		FCounterLength = 0;
		FInitialCounterValue = 0;
		FRandomIV = false;
		FIsSetRandomIV = false;
	}

	/**
	 * True when at least one field is present.
	 */
	public final boolean isSet()
	{
		// A Random IV set to false still counts here, because only the flag is tested.
		return FBlockCipherMode > 0 || FPaddingMethod > 0 || FHashingAlgorithm > 0 || FKeyRoleType > 0
			|| FDigitalSignatureAlgorithm > 0 || FCryptographicAlgorithm > 0 || FIsSetRandomIV
			|| FIVLength > 0 || FTagLength > 0 || FFixedFieldLength > 0 || FInvocationFieldLength > 0
			|| FCounterLength > 0 || FInitialCounterValue > 0;
	}

	public final int getBlockCipherMode()
	{
		return FBlockCipherMode;
	}

	/**
	 * Setting this or any other numeric field to zero or below removes it from the saved
	 * structure.
	 */
	public final void setBlockCipherMode(int value)
	{
		FBlockCipherMode = value;
	}

	public final int getPaddingMethod()
	{
		return FPaddingMethod;
	}

	public final void setPaddingMethod(int value)
	{
		FPaddingMethod = value;
	}

	public final int getHashingAlgorithm()
	{
		return FHashingAlgorithm;
	}

	public final void setHashingAlgorithm(int value)
	{
		FHashingAlgorithm = value;
	}

	public final int getKeyRoleType()
	{
		return FKeyRoleType;
	}

	public final void setKeyRoleType(int value)
	{
		FKeyRoleType = value;
	}

	public final int getDigitalSignatureAlgorithm()
	{
		return FDigitalSignatureAlgorithm;
	}

	public final void setDigitalSignatureAlgorithm(int value)
	{
		FDigitalSignatureAlgorithm = value;
	}

	public final int getCryptographicAlgorithm()
	{
		return FCryptographicAlgorithm;
	}

	public final void setCryptographicAlgorithm(int value)
	{
		FCryptographicAlgorithm = value;
	}

	public final int getIVLength()
	{
		return FIVLength;
	}

	public final void setIVLength(int value)
	{
		FIVLength = value;
	}

	public final int getTagLength()
	{
		return FTagLength;
	}

	public final void setTagLength(int value)
	{
		FTagLength = value;
	}

	public final int getFixedFieldLength()
	{
		return FFixedFieldLength;
	}

	public final void setFixedFieldLength(int value)
	{
		FFixedFieldLength = value;
	}

	public final int getInvocationFieldLength()
	{
		return FInvocationFieldLength;
	}

	public final void setInvocationFieldLength(int value)
	{
		FInvocationFieldLength = value;
	}

	public final int getCounterLength()
	{
		return FCounterLength;
	}

	public final void setCounterLength(int value)
	{
		FCounterLength = value;
	}

	public final int getInitialCounterValue()
	{
		return FInitialCounterValue;
	}

	public final void setInitialCounterValue(int value)
	{
		FInitialCounterValue = value;
	}

	/**
	 * This returns false both when Random IV is unset and when it is set to false; only
	 * FIsSetRandomIV tells the two apart.
	 */
	public final boolean getRandomIV()
	{
		return FRandomIV;
	}

	/**
	 * Any call, even with false, makes the field count as present on save.
	 */
	public final void setRandomIV(boolean value)
	{
		FIsSetRandomIV = true;
		FRandomIV = value;
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
