/*
 * Wraps one TElKMIPRNGParameters object as a read-only KMIP attribute named "Random Number
 * Generator" and delegates every getter and setter to it. The base attribute class handles the
 * attribute header, and this class nests the parameters under an attribute-value child. Validity
 * needs both the base attribute and the inner RNG algorithm to be set, and both saving and loading
 * check it.
 */
package obnorix.KMIPCommon;

/*
* TElKMIPRNGParametersAttribute
* Represents an RNG Parameters attribute
*/
public class TElKMIPRNGParametersAttribute extends TElKMIPAttribute
{
        public  TElKMIPRNGParametersAttribute()
        {
            super();
            FName = "Random Number Generator";
            FReadOnly = true;
            // The inner object is owned by this attribute and released in Destroy; the other
            // methods use it without a null check.
            FPRNGParameters = new TElKMIPRNGParameters();
        }
        
	public  TElKMIPRNGParametersAttribute(int rngAlgorithm)
	{
		this();
		FPRNGParameters.setRNGAlgorithm(rngAlgorithm);
	}

	
	public void Destroy()
	{
		// freeAndNil receives a one-element array so the call can replace the slot, and the result
		// is copied back to the field before the base destructor runs.
		Object[] holder = {FPRNGParameters};
		obnorix.Base.SBUtils.freeAndNil(holder);
		FPRNGParameters = (TElKMIPRNGParameters) holder[0];
		super.Destroy();
	}

	protected TElKMIPRNGParameters FPRNGParameters;

	protected void clear()
	{
		super.clear();
		FPRNGParameters.clear();
	}

	public boolean isSet()
	{
		return super.isSet() && FPRNGParameters.isSet();
	}

	public void saveToNode(TElKMIPNode node, boolean partialSerialization)
	{
		if ( !isSet() )
			throw new EElKMIPError("Invalid Attribute");
		
		super.saveToNode(node, partialSerialization);
		int index = node.addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		// Adds a child with addChildNode(null) under the attribute-value node, fetches it back by
		// its index and lets the parameters object set its tag, type and children in place.
		FPRNGParameters.saveToNode(node.getChildNode(index).getChildNode(node.getChildNode(index).addChildNode(null)));
	}

	public void loadFromNode(TElKMIPNode node)
	{
		if ( !obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE) )
			throw new EElKMIPError("Wrong Tag Name");
		
		clear();

		// The base loader reads the header fields and returns the index of the value child; a
		// negative result is treated as an invalid attribute.
		int valueIndex = loadFromBaseNode(node);
		if ( valueIndex < 0 )
			throw new EElKMIPError("Invalid Attribute");
		
		TElKMIPNode valueNode = node.getChildNode(valueIndex);

		// Every RNG-parameters child is loaded in turn, and each load clears first, so the last
		// one wins; other children are ignored.
		for ( int i = 0, stop_1 = valueNode.getChildNodesCount() - 1; i <= stop_1; i++ )
		{
			if ( obnorix.Base.SBBufferUtils.compareContent(valueNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS) )
				FPRNGParameters.loadFromNode(valueNode.getChildNode(i));
		}
		
		if ( !isSet() )
			throw new EElKMIPError("Invalid Attribute");
	}

	public void assign(obnorix.KMIPCommon.TElKMIPAttribute attribute)
	{
		if ( !(attribute instanceof obnorix.KMIPCommon.TElKMIPRNGParametersAttribute) )
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(attribute);
		// Copies field values into this attribute's own inner object rather than sharing the
		// source's instance.
		FPRNGParameters.assign(((TElKMIPRNGParametersAttribute) attribute).FPRNGParameters);
	}

	public final int getRNGAlgorithm()
	{
		return FPRNGParameters.getRNGAlgorithm();
	}

	public final int getCryptographicAlgorithm()
	{
		return FPRNGParameters.getCryptographicAlgorithm();
	}

	public final int getCryptographicLength()
	{
		return FPRNGParameters.getCryptographicLength();
	}

	public final int getHashingAlgorithm()
	{
		return FPRNGParameters.getHashingAlgorithm();
	}

	public final int getDRBGAlgorithm()
	{
		return FPRNGParameters.getDRBGAlgorithm();
	}

	public final int getRecommendedCurve()
	{
		return FPRNGParameters.getRecommendedCurve();
	}

	public final int getFIPS186Variation()
	{
		return FPRNGParameters.getFIPS186Variation();
	}

	public final boolean getPredictionResistance()
	{
		return FPRNGParameters.getPredictionResistance();
	}

	public final void setRNGAlgorithm(int value)
	{
		FPRNGParameters.setRNGAlgorithm(value);
	}

	public final void setCryptographicAlgorithm(int value)
	{
		FPRNGParameters.setCryptographicAlgorithm(value);
	}

	public final void setCryptographicLength(int value)
	{
		FPRNGParameters.setCryptographicLength(value);
	}

	public final void setHashingAlgorithm(int value)
	{
		FPRNGParameters.setHashingAlgorithm(value);
	}

	public final void setDRBGAlgorithm(int value)
	{
		FPRNGParameters.setDRBGAlgorithm(value);
	}

	public final void setRecommendedCurve(int value)
	{
		FPRNGParameters.setRecommendedCurve(value);
	}

	public final void setFIPS186Variation(int value)
	{
		FPRNGParameters.setFIPS186Variation(value);
	}

	public final void setPredictionResistance(boolean value)
	{
		FPRNGParameters.setPredictionResistance(value);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
