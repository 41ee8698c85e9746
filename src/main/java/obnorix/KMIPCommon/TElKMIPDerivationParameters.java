/*
 * Holds optional KMIP key-derivation inputs (nested cryptographic parameters, initialization
 * vector, derivation data, salt and iteration count) and converts them to and from a structure
 * node. saveToNode writes only the fields that have content. loadFromNode clears the object, reads
 * whichever known children it finds and ignores the rest. Byte arrays are cloned on set and on
 * load, and the nested parameters object is rebuilt by copy and freed when replaced. A separate
 * flag records whether the iteration count was set, so any int value, zero included, can be
 * written.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPDerivationParameters extends TSBBaseObject 
{
	/**
	 * Calling clear here leaves the arrays empty rather than null and the iteration flag false.
	 */
	public TElKMIPDerivationParameters()
	{
		clear();
	}

	static 
	{
		TElKMIPDerivationParameters.fpc_init_typed_consts_helper();
	}
	
    protected TElKMIPCryptographicParameters FCryptographicParameters = null;
    protected int FIterationCount;
    protected boolean FIsSetIterationCount;
    protected byte[] FInitializationVector;
    protected byte[] FDerivationData;
    protected byte[] FSalt;

	public final void clear()
    {
    	if (getCryptographicParameters() != null)
    	{
        	Object[] tempObject = new Object[] {FCryptographicParameters};
			SBUtils.freeAndNil(tempObject);
	    	FCryptographicParameters = (TElKMIPCryptographicParameters) tempObject[0];
    	}
 
		// Only the flag is reset; FIterationCount keeps its old value, but it is not written while
		// the flag is false.
		FIsSetIterationCount = false;

        FInitializationVector = SBUtils.emptyArray();
        FDerivationData = SBUtils.emptyArray();
        FSalt = SBUtils.emptyArray();
    }
    
    
    /**
     * Returns true in every case because each field is optional, so the isSet checks in saveToNode
     * and loadFromNode cannot throw.
     */
    public final boolean isSet()
    {
		return true;
    }
        
	public final void saveToNode(TElKMIPNode ANode)
	{
		byte[] buf;
	
		/*
	    * Cryptographic Parameters, Cryptographic Parameters Structure, Optional
		Initialization Vector, Byte String, Optional
		Derivation Data, Byte String, Optional
		Salt, Byte String, Optional
		Iteration Count, Integer, Optional
		*/
		
        if (!isSet())
        	throw new EElKMIPError("Invalid Derivation Parameters");
        
    	ANode.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS));
    	// item types: 1 structure, 2 integer, 8 byte string
        ANode.setTagType(1);

    	// The nested parameters are written only when present and set; the false argument is
    	// forwarded to their saveToNode.
    	if (FCryptographicParameters != null)
        {
        	if (FCryptographicParameters.isSet())
            	FCryptographicParameters.saveToNode(ANode.getChildNode(ANode.addChildNode(null)), false);
        }

		buf = FInitializationVector;
        
        // Null and zero-length arrays are both skipped; an empty salt, for example, produces no
        // Salt child.
        if (((buf != null) ? buf.length : 0) > 0)
        	ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR), 8, FInitializationVector));
        
        buf = FDerivationData;

        if (((buf != null) ? buf.length : 0) > 0)
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA), 8, FDerivationData));
        
        buf = FSalt;

        if (((buf != null) ? buf.length : 0) > 0)
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SALT), 8, FSalt));

        // Written whenever the flag is set, including for a count of 0.
        if (FIsSetIterationCount)
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT), 2, FIterationCount, null));
	}
	
	public final void loadFromNode(TElKMIPNode ANode)
	{
        int I;
        				
        // A wrong tag throws here, rather than being recorded as a load result.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS))
        	throw new EElKMIPError("Wrong Tag Name");

        clear();

	    I = ANode.getChildNodesCount() - 1;

        // Unrecognised tags are ignored, and a repeated tag overwrites the value read earlier.
        for (int i = 0; i <= I; i ++)
		{
        	if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) // Cryptographic Parameters, Optional
            {
            	FCryptographicParameters = new TElKMIPCryptographicParameters();
            	FCryptographicParameters.loadFromNode(ANode.getChildNode(i), false);
        	} else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR)) // Initialization Vector, Optional
            {
            	// Cloned so that later changes to the array returned by the node do not reach this
            	// object.
            	FInitializationVector = SBBufferUtils.cloneArray(ANode.getChildNode(i).getValueAsByteArray());
            } else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA)) // Derivation Data, Optional
            {
            	FDerivationData = SBBufferUtils.cloneArray(ANode.getChildNode(i).getValueAsByteArray());
            } else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SALT)) // Salt, Optional
            {
            	FSalt = SBBufferUtils.cloneArray(ANode.getChildNode(i).getValueAsByteArray());
            } else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT)) // Iteration Count, Optional
            {
            	// Goes through setIterationCount so that the presence flag is raised as well.
            	setIterationCount(ANode.getChildNode(i).getValueAsInteger());
            }
        }
        
    	if (!isSet())
    		throw new EElKMIPError("Invalid Derivation Parameters");
	}
    

    /**
     * AValue must be non-null; arrays go through the cloning setters, the count and its flag are
     * copied directly, and the nested parameters are rebuilt by copy.
     */
    public final void assign(TElKMIPDerivationParameters AValue)
    {
    	clear();

	    setInitializationVector(AValue.getInitializationVector());
	    setDerivationData(AValue.getDerivationData());
	    setSalt(AValue.getSalt());
	    FIterationCount = AValue.getIterationCount();
	    FIsSetIterationCount = AValue.getIsSetIterationCount();
	    
    	setCryptographicParameters(AValue.getCryptographicParameters());
    }
  
	/**
	 * Frees any held parameters, then, for a non-null Value, creates a new instance and assigns
	 * Value into it, so the caller's object is never stored; null only clears.
	 */
	public final void setCryptographicParameters(TElKMIPCryptographicParameters Value)
	{
    	if (getCryptographicParameters() != null)
    	{
        	Object[] tempObject = new Object[] {FCryptographicParameters};
			SBUtils.freeAndNil(tempObject);
	    	FCryptographicParameters = (TElKMIPCryptographicParameters) tempObject[0];
    	}
    	
        if (Value != null)
        {
	        FCryptographicParameters = new TElKMIPCryptographicParameters();
	        FCryptographicParameters.assign(Value);
        }
    }
    
    public final void setInitializationVector(byte[] Value)
    {
    	FInitializationVector = SBBufferUtils.cloneArray(Value);
    }
    
    public final void setDerivationData(byte[] Value)
    {
    	FDerivationData = SBBufferUtils.cloneArray(Value);
    }
    
    public final void setSalt(byte[] Value)
    {
    	FSalt = SBBufferUtils.cloneArray(Value);
    }
    
    public static void fpc_init_typed_consts_helper() {
		
	}

	public TElKMIPCryptographicParameters getCryptographicParameters() { return FCryptographicParameters; }
    public byte[] getDerivationData() { return FDerivationData; }
    public byte[] getInitializationVector() { return FInitializationVector; }
    public boolean getIsSetIterationCount() { return FIsSetIterationCount; }
    public int getIterationCount() { return FIterationCount; }
    public byte[] getSalt() { return FSalt; }
    
    /**
     * Setting any value, 0 included, marks the count as present for saveToNode.
     */
    public final void setIterationCount(int value) 
    {
    	FIsSetIterationCount = true;
    	FIterationCount = value; 
	}
}
