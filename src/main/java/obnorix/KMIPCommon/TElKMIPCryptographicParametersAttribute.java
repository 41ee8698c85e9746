package obnorix.KMIPCommon;

/**
 * Cryptographic Parameters attribute. Its Attribute Value is the parameters structure itself, and
 * the attribute owns the parameters object, which Destroy frees.
 */
public class TElKMIPCryptographicParametersAttribute extends TElKMIPAttribute
{
	public  TElKMIPCryptographicParametersAttribute()
	{
		super();
		FName = "Cryptographic Parameters";
		FCryptographicParameters = new TElKMIPCryptographicParameters();
	}

	public void Destroy()
	{
		// The field is passed in a one-element array and read back, because freeAndNil works on a
		// slot rather than on a variable.
		Object[] holder = {FCryptographicParameters};
		obnorix.Base.SBUtils.freeAndNil(holder);
		FCryptographicParameters = (TElKMIPCryptographicParameters) holder[0];
		super.Destroy();
	}

	protected TElKMIPCryptographicParameters FCryptographicParameters;

	protected void clear()
	{
		super.clear();
		FCryptographicParameters.clear();
	}

	public boolean isSet()
	{
		// Both the base attribute fields and at least one parameter field are needed. Empty
		// parameters make both save and load throw.
		return super.isSet() && FCryptographicParameters.isSet();
	}

	public void saveToNode(TElKMIPNode node, boolean useIndex)
	{
		if ( !isSet() )
			throw new EElKMIPError("Invalid Attribute");

		super.saveToNode(node, useIndex);
		// A new empty child is added, and the index returned by addChildNode selects it. It is
		// then filled as the Attribute Value structure.
		FCryptographicParameters.saveToNode(node.getChildNode(node.addChildNode(null)), true);
	}

	public void loadFromNode(TElKMIPNode node)
	{
		if ( !obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE) )
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		int valueIndex = loadFromBaseNode(node);
		if ( valueIndex < 0 )
			throw new EElKMIPError("Invalid Attribute");

		// The child is read as an Attribute Value, matching what saveToNode writes.
		FCryptographicParameters.loadFromNode(node.getChildNode(valueIndex), true);

		if ( !isSet() )
			throw new EElKMIPError("Invalid Attribute");
	}

	public void assign(TElKMIPAttribute attribute)
	{
		if ( !(attribute instanceof TElKMIPCryptographicParametersAttribute) )
			throw new EElKMIPError("Invalid type cast");

		super.assign(attribute);
		// Fields are copied into this attribute's own parameters object rather than sharing the
		// other instance, so each attribute frees only its own object.
		FCryptographicParameters.assign(((TElKMIPCryptographicParametersAttribute) attribute).FCryptographicParameters);
	}

	public final int getBlockCipherMode()
	{
		return FCryptographicParameters.getBlockCipherMode();
	}

	public final int getPaddingMethod()
	{
		return FCryptographicParameters.getPaddingMethod();
	}

	public final int getHashingAlgorithm()
	{
		return FCryptographicParameters.getHashingAlgorithm();
	}

	public final int getKeyRoleType()
	{
		return FCryptographicParameters.getKeyRoleType();
	}

	public final int getDigitalSignatureAlgorithm()
	{
		return FCryptographicParameters.getDigitalSignatureAlgorithm();
	}

	public final int getCryptographicAlgorithm()
	{
		return FCryptographicParameters.getCryptographicAlgorithm();
	}

	public final boolean getRandomIV()
	{
		return FCryptographicParameters.getRandomIV();
	}

	public final int getIVLength()
	{
		return FCryptographicParameters.getIVLength();
	}

	public final int getTagLength()
	{
		return FCryptographicParameters.getTagLength();
	}

	public final int getFixedFieldLength()
	{
		return FCryptographicParameters.getFixedFieldLength();
	}

	public final int getInvocationFieldLength()
	{
		return FCryptographicParameters.getInvocationFieldLength();
	}

	public final int getCounterLength()
	{
		return FCryptographicParameters.getCounterLength();
	}

	public final int getInitialCounterValue()
	{
		return FCryptographicParameters.getInitialCounterValue();
	}

	/**
	 * Hashing algorithm is the only parameter this attribute lets callers change.
	 */
	public final void setHashingAlgorithm(int value)
	{
		FCryptographicParameters.setHashingAlgorithm(value);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
