/*
 * Holds the settings of a KMIP random number generator as integer codes plus a
 * prediction-resistance flag, and converts them to and from a TElKMIPNode tree. The setters for
 * the coded fields reject out-of-range values with EElKMIPError. loadFromNode feeds each
 * recognised child through those setters, so a loaded object passes the same checks as one built
 * by hand. A zero code means the field is absent: saveToNode writes only nonzero optional fields.
 * isSet, which both directions enforce, needs only the RNG algorithm.
 */
package obnorix.KMIPCommon;

public class TElKMIPRNGParameters extends obnorix.Base.TSBBaseObject
{
	/**
	 * Starts with every code at zero via clear(), so isSet() is false until an RNG algorithm is
	 * given.
	 */
	public  TElKMIPRNGParameters()
	{
		super();
		clear();
	}
	
	/**
	 * Assigns the field directly rather than through setRNGAlgorithm, so no range check runs here;
	 * passing 0 leaves isSet() false.
	 */
	public  TElKMIPRNGParameters(int rngAlgorithm)
	{
		this();
		FRNGAlgorithm = rngAlgorithm;
	}

	/**
	 * Fills the given node in place: it renames the node to the RNG-parameters tag, sets its type
	 * and appends one child per field. The RNG algorithm is always written; every other code is
	 * written only when above zero. Throws before touching the node when no RNG algorithm is set.
	 */
	public final void saveToNode(TElKMIPNode node)
	{
		if ( !isSet() )
			throw new EElKMIPError("Invalid RNG Parameters");
		
		node.setTagName(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_ALGORITHM),
			5, FRNGAlgorithm, null));
		if ( FCryptographicAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM),
				5, FCryptographicAlgorithm, null));
		if ( FCryptographicLength > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH),
				2, FCryptographicLength, null));
		if ( FHashingAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM),
				5, FHashingAlgorithm, null));
		if ( FDRBGAlgorithm > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_DRBG_ALGORITHM),
				5, FDRBGAlgorithm, null));
		if ( FRecommendedCurve > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE),
				5, FRecommendedCurve, null));
		if ( FFIPS186Variation > 0 )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_FIPS186_VARIATION),
				5, FFIPS186Variation, null));
		if ( FIsSetPredictionResistance )
			node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_PREDICTION_RESISTANCE), 
				FPredictionResistance));
	}

	/**
	 * Rejects any node whose tag is not the RNG-parameters tag, then resets all fields before
	 * reading children, so no earlier state survives. Children with unrecognised tags are skipped,
	 * and a repeated tag overwrites the earlier value. The final isSet() check makes a node with
	 * no RNG algorithm child fail, even when other fields loaded.
	 */
	public final void loadFromNode(TElKMIPNode node)
	{
		if ( !obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS) )
		throw new EElKMIPError("Wrong Tag Name");
	
	clear();

	for ( int i = 0, stop_1 = node.getChildNodesCount() - 1; i <= stop_1; i++ )
	{
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_ALGORITHM) )
		{
			// Worked example for the check below. With algo = 0, algo - 1 = -1, and its XOR with
			// the sign bit is Integer.MAX_VALUE, above the threshold, so 0 and every negative code
			// throw. With algo = 6, 5 XOR the sign bit is -2147483643, below -2147483642, so it
			// passes. With algo = 7 the result equals the threshold and throws.
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..6
			if ( ((algo - 1) ^ 0x80000000) >= -2147483642 )
				throw new EElKMIPError("Unknown RNG Algorithm");
			
			setRNGAlgorithm(algo);
		}
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM) )
		{
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..27
			if ( ((algo - 1) ^ 0x80000000) >= -2147483621 )
				throw new EElKMIPError("Unknown Cryptographic Algorithm");
			
			setCryptographicAlgorithm(algo);
		}
		
		// Cryptographic length has no range check on load or in its setter; any integer is stored,
		// and only a positive one is written back out.
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH) )
			setCryptographicLength(node.getChildNode(i).getValueAsInteger());
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM) )
		{
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..13
			if ( ((algo - 1) ^ 0x80000000) >= -2147483635 )
				throw new EElKMIPError("Unknown Hashing Algorithm");
			
			setHashingAlgorithm(algo);
		}
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_DRBG_ALGORITHM) )
		{
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..5
			if ( ((algo - 1) ^ 0x80000000) >= -2147483643 )
				throw new EElKMIPError("Unknown DRBG Algorithm");
			
			setDRBGAlgorithm(algo);
		}
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE) )
		{
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..68
			if ( ((algo - 1) ^ 0x80000000) >= -2147483580 )
				throw new EElKMIPError("Unknown Recommended Curve");
			
			setRecommendedCurve(algo);
		}
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_FIPS186_VARIATION) )
		{
			int algo = node.getChildNode(i).getValueAsInteger();
			// unsigned range check: accepts 1..7
			if ( ((algo - 1) ^ 0x80000000) >= -2147483641 )
				throw new EElKMIPError("Unknown FIPS186 Variation");
			
			setFIPS186Variation(algo);
		}
		
		if ( obnorix.Base.SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_PREDICTION_RESISTANCE) )
			setPredictionResistance(node.getChildNode(i).getValueAsBoolean());
	}
	
	if ( !isSet() )
		throw new EElKMIPError("Invalid RNG Parameters");
}

/**
 * Copies every field, including the prediction-resistance flag, by value from the source without
 * validation, so an unset source yields an unset copy; a null argument throws NullPointerException
 * at the first getter call.
 */
public final void assign(TElKMIPRNGParameters parameters)
{
	FRNGAlgorithm = parameters.getRNGAlgorithm();
	FCryptographicAlgorithm = parameters.getCryptographicAlgorithm();
	FCryptographicLength = parameters.getCryptographicLength();
	FHashingAlgorithm = parameters.getHashingAlgorithm();
	FDRBGAlgorithm = parameters.getDRBGAlgorithm();
	FRecommendedCurve = parameters.getRecommendedCurve();
	FFIPS186Variation = parameters.getFIPS186Variation();
	FPredictionResistance = parameters.getPredictionResistance();
	FIsSetPredictionResistance = parameters.getIsSetPredictionResistance();
}

protected int FRNGAlgorithm;
protected int FCryptographicAlgorithm;
/**
 * Length value; zero or less is treated as absent when saving.
 */
protected int FCryptographicLength;
protected int FHashingAlgorithm;
protected int FDRBGAlgorithm;
protected int FRecommendedCurve;
protected int FFIPS186Variation;
protected boolean FPredictionResistance;
/**
 * Records whether FPredictionResistance has been given a value; saveToNode reads this flag, not
 * the value, to decide whether to write the field.
 */
protected boolean FIsSetPredictionResistance;

/**
 * Used both by callers and by loadFromNode, with the same unsigned comparison traced there; a
 * rejected value throws and the field keeps its previous value.
 */
public final void setRNGAlgorithm(int value)
{
	// unsigned range check: accepts 1..6
	if ( ((value - 1) ^ 0x80000000) >= -2147483642 )
		throw new EElKMIPError("Unknown RNG Algorithm");
	
	FRNGAlgorithm = value;
}

public final void setCryptographicAlgorithm(int value)
{
	// unsigned range check: accepts 1..27
	if ( ((value - 1) ^ 0x80000000) >= -2147483621 )
		throw new EElKMIPError("Unknown Cryptographic Algorithm");
	
	FCryptographicAlgorithm = value;
}

public final void setHashingAlgorithm(int value)
{
	// unsigned range check: accepts 1..13
	if ( ((value - 1) ^ 0x80000000) >= -2147483635 )
		throw new EElKMIPError("Unknown Hashing Algorithm");
	
	FHashingAlgorithm = value;
}

public final void setDRBGAlgorithm(int value)
{
	// unsigned range check: accepts 1..5
	if ( ((value - 1) ^ 0x80000000) >= -2147483643 )
		throw new EElKMIPError("Unknown DRBG Algorithm");
	
	FDRBGAlgorithm = value;
}

/**
 * The widest range among the setters, 1..68; the threshold -2147483580 equals Integer.MIN_VALUE +
 * 68.
 */
public final void setRecommendedCurve(int value)
{
	// unsigned range check: accepts 1..68
	if ( ((value - 1) ^ 0x80000000) >= -2147483580 )
		throw new EElKMIPError("Unknown Recommended Curve");
	
	FRecommendedCurve = value;
}

public final void setFIPS186Variation(int value)
{
	// unsigned range check: accepts 1..7
	if ( ((value - 1) ^ 0x80000000) >= -2147483641 )
		throw new EElKMIPError("Unknown FIPS186 Variation");
	
	FFIPS186Variation = value;
}

/**
 * Zeroes every code and lowers the prediction-resistance flag without changing
 * FPredictionResistance itself, which saveToNode skips while the flag is down. Called by the
 * constructor and at the start of loadFromNode.
 */
protected final void clear()
{
	FCryptographicAlgorithm = 0;
	FCryptographicLength = 0;
	FHashingAlgorithm = 0;
	FRNGAlgorithm = 0;
	FDRBGAlgorithm = 0;
	FRecommendedCurve = 0;
	FFIPS186Variation = 0;
	FIsSetPredictionResistance = false;
}

public int getCryptographicAlgorithm()
{
	return FCryptographicAlgorithm;
}

public int getCryptographicLength()
{
	return FCryptographicLength;
}

public int getDRBGAlgorithm()
{
	return FDRBGAlgorithm;
}

public int getFIPS186Variation()
{
	return FFIPS186Variation;
}

public int getHashingAlgorithm()
{
	return FHashingAlgorithm;
}

public boolean getIsSetPredictionResistance()
{
	return FIsSetPredictionResistance;
}

public boolean getPredictionResistance()
{
	return FPredictionResistance;
}

public int getRNGAlgorithm()
{
	return FRNGAlgorithm;
}

public int getRecommendedCurve()
{
	return FRecommendedCurve;
}

public final boolean isSet()
{
	return FRNGAlgorithm > 0;
}

public final void setCryptographicLength(int value)
{
	FCryptographicLength = value;
}

/**
 * Raises the flag together with the value, so any call, even with false, makes saveToNode emit the
 * field; a value loaded from a node goes through here too.
 */
public final void setPredictionResistance(boolean value)
{
	FIsSetPredictionResistance = true;
	FPredictionResistance = value;
}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
