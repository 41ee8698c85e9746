/*
 * Represents the payload of a KMIP decrypt batch item: the target object's identifier, optional
 * cryptographic parameters, the data, an IV/counter/nonce, a correlation value and init and final
 * indicators. saveToNode lets the base class write its part, then adds a request-payload node and
 * appends each present field in a fixed order. loadFromNode resets the object, takes the payload's
 * index from the base and walks its children by tag. It reports bad tags, duplicates and failed
 * parameters through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. The request
 * owns its parameters object and frees it on clear, Destroy and replacement.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDecryptRequest extends TElKMIPRequestBatchItem 
{
    /**
     * Owned by this request: each reset and replacement frees the previous instance, and a
     * non-null value is always an instance built by setCryptographicParameters or loadFromNode.
     */
    protected TElKMIPCryptographicParameters FCryptographicParameters;
    /**
     * The two indicators are written only when true, so after loading a false value and an absent
     * tag look the same.
     */
    protected boolean FInitIndicator;
    protected boolean FFinalIndicator;
    /**
     * The three byte arrays start as empty arrays and are written only when longer than zero; null
     * is treated like empty.
     */
    protected byte[] FData;
    protected byte[] FIVCounterNonce;
    protected byte[] FCorrelationValue;
    /**
     * Written only when non-null and non-empty; clear() sets it to the empty string.
     */
    protected String FUniqueIdentifier;
	
	public TElKMIPDecryptRequest() 
	{
		super();
	}

	public TElKMIPDecryptRequest(int operation, byte[] payload) 
	{
		super(operation, payload);
	}
    
    /**
     * Passes operation code 32 and the given bytes to the base as its payload. FData itself starts
     * as an empty array and stays so until setData or loading fills it.
     */
    public TElKMIPDecryptRequest(String uniqueIdentifier, byte[] data)
    {
        super(32, data);
        FCryptographicParameters = null;
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();

        FUniqueIdentifier = uniqueIdentifier;
    }
    
    @Override
    public void Destroy() 
    {
		// Frees the owned parameters before the base class is torn down.
		if (FCryptographicParameters != null) 
		{ 
			// freeAndNil takes a one-element array so it can replace the reference; the slot is
			// read back into the field afterwards.
			Object[] t = {FCryptographicParameters}; 
			SBUtils.freeAndNil(t); 
			FCryptographicParameters = (TElKMIPCryptographicParameters)t[0]; 
		}	        
        super.Destroy();
    }
    
    @Override
    protected void clear() 
    {
    	// Every field returns to its empty state, so a reused object never carries values from an
    	// earlier load into the next one.
    	super.clear();
        
        FUniqueIdentifier = "";
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
        
		if (FCryptographicParameters != null) 
		{ 
			Object[] t = {FCryptographicParameters}; 
			SBUtils.freeAndNil(t); 
			FCryptographicParameters = (TElKMIPCryptographicParameters)t[0]; 
		}				
    }

    @Override
    public boolean isSet()
    {
        // Adds no checks of its own: whether a request may be saved or counts as loaded depends
        // only on the base class.
        boolean result = super.isSet();               
        return result;
    }
    
    @Override
    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet())    
            throw new EElKMIPError("Invalid Batch Item");
        
        // The base writes first. The payload node is then appended to the same batch-item node,
        // and i keeps its index so that later fields go under it.
        super.saveToNode(node);
        TElKMIPNode child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD));
        int i = node.addChildNode(child);        
        // Example: with identifier "k1", 16 data bytes and no parameters, the payload gets two
        // children, Unique Identifier then Data. The other fields are skipped because they are
        // empty or false.
        if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
        {
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier);
            node.getChildNode(i).addChildNode(child);
        }
        int j = 0;
        if (FCryptographicParameters != null)
        {
            // An empty child slot is appended first and then filled in place by the parameters'
            // own saveToNode, called with raiseError false.
            j = node.getChildNode(i).addChildNode(null);
			FCryptographicParameters.saveToNode(node.getChildNode(i).getChildNode(j), false);
        }        
        if ((FData != null ? FData.length : 0) > 0)
        {
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData);
            node.getChildNode(i).addChildNode(child);
        }
        if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0)
        {
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce);
            node.getChildNode(i).addChildNode(child);
        }
        if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
        {
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue);
            node.getChildNode(i).addChildNode(child);
        }
        if (FInitIndicator)
        {
            // Unlike the string and byte fields, the indicator nodes are built from the boolean
            // alone, with no type code argument.
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator);
            node.getChildNode(i).addChildNode(child);
        }
        if (FFinalIndicator)
        {
            child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator);
            node.getChildNode(i).addChildNode(child);
        }
    }
    
    @Override
    public void loadFromNode(TElKMIPNode node, boolean raiseError)
    {
        int i, j;
        
        // A node that is not a batch item is reported with code 5, and nothing is cleared or read.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError receives the current result and message in one-element arrays, together
            // with raiseError. Whatever it leaves in the slots is copied back into FLoadResult and
            // FLoadErrorMessage. Every report below follows this pattern.
            int[] ref0 = {FLoadResult};
            String[] ref1 = new String[1];
            system.fpc_initialize_array_unicodestring(ref1, 0);
            ref1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseError, ref0, ref1);
            FLoadResult = ref0[0];
            FLoadErrorMessage = ref1[0];
        }
        else
        {
            // Reset before parsing, so fields absent from the node keep their defaults instead of
            // earlier values.
            clear();
            i = baseLoadFromNode(node, true);
            // Only i > -1 is taken as the payload's index; anything lower is reported as an
            // invalid batch item.
            if (i > -1)
            {
                // One flag per known tag records whether that tag has already been seen in this
                // payload.
                boolean uid = false;
                boolean params = false;
                boolean data = false;
                boolean nonce = false;
                boolean correlation = false;
                boolean init = false;
                boolean fin = false;
                TElKMIPNode child_payload = node.getChildNode(i);        
                TElKMIPNode child;
                j = 0;
                for (final int stop = child_payload.getChildNodesCount() - 1; j <= stop; j++)
                {
                    child = child_payload.getChildNode(j);
                    if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        // A repeated tag is reported with code 3. If parsingError returns, the
                        // later value still replaces the earlier one.
                        if (!uid)
                            uid = true;
                        else
                        {

                            int[] ref2 = {FLoadResult};
                            String[] ref3 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref3, 0);
                            ref3[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref2, ref3);
                            FLoadResult = ref2[0];
                            FLoadErrorMessage = ref3[0];
                        }
                        FUniqueIdentifier = child.getValueAsString();
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
                    {
                        if (!params)
                            params = true;
                        else
                        {

                            int[] ref4 = {FLoadResult};
                            String[] ref5 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref5, 0);
                            ref5[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref4, ref5);
                            FLoadResult = ref4[0];
                            FLoadErrorMessage = ref5[0];
                        }
						// A new parameters object is built for each occurrence and parsed with
						// raiseError false. Any Throwable frees it through freeAndNil and is
						// reported with code 5 instead of propagating.
						FCryptographicParameters = new TElKMIPCryptographicParameters();
                        try
                        {
							FCryptographicParameters.loadFromNode(child, false);
                        }
                        catch (Throwable e)
                        {
							Object[] t = {FCryptographicParameters}; 
							SBUtils.freeAndNil(t); 
							FCryptographicParameters = (TElKMIPCryptographicParameters)t[0]; 

                            int[] ref6 = {FLoadResult};
                            String[] ref7 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref7, 0);
                            ref7[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", raiseError, ref6, ref7);
                            FLoadResult = ref6[0];
                            FLoadErrorMessage = ref7[0];
                        }
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {
                        if (!data)
                            data = true;
                        else
                        {

                            int[] ref8 = {FLoadResult};
                            String[] ref9 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref9, 0);
                            ref9[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref8, ref9);
                            FLoadResult = ref8[0];
                            FLoadErrorMessage = ref9[0];
                        }
                        // Byte fields are stored as the node returns them, with no length check.
                        FData = child.getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE))
                    {
                        if (!nonce)
                            nonce = true;
                        else
                        {

                            int[] ref10 = {FLoadResult};
                            String[] ref11 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref11, 0);
                            ref11[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref10, ref11);
                            FLoadResult = ref10[0];
                            FLoadErrorMessage = ref11[0];
                        }
                        FIVCounterNonce = child.getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                    {
                        if (!correlation)
                            correlation = true;
                        else
                        {

                            int[] ref12 = {FLoadResult};
                            String[] ref13 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref13, 0);
                            ref13[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref12, ref13);
                            FLoadResult = ref12[0];
                            FLoadErrorMessage = ref13[0];
                        }
                        FCorrelationValue = child.getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
                    {
                        if (!init)
                            init = true;
                        else
                        {

                            int[] ref14 = {FLoadResult};
                            String[] ref15 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref15, 0);
                            ref15[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref14, ref15);
                            FLoadResult = ref14[0];
                            FLoadErrorMessage = ref15[0];
                        }
                        FInitIndicator = child.getValueAsBoolean();
                    }
                    else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
                    {
                        if (!fin)
                            fin = true;
                        else
                        {

                            int[] ref16 = {FLoadResult};
                            String[] ref17 = new String[1];
                            system.fpc_initialize_array_unicodestring(ref17, 0);
                            ref17[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseError, ref16, ref17);
                            FLoadResult = ref16[0];
                            FLoadErrorMessage = ref17[0];
                        }
                        FFinalIndicator = child.getValueAsBoolean();
                    }  
                    else
                    {

                        // Any tag outside the seven handled above is reported with code 2, once
                        // for each unknown child.
                        int[] ref18 = {FLoadResult};
                        String[] ref19 = new String[1];
                        system.fpc_initialize_array_unicodestring(ref19, 0);
                        ref19[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseError, ref18, ref19);
                        FLoadResult = ref18[0];
                        FLoadErrorMessage = ref19[0];
                    }
                }
            }
            else
            {

                int[] ref20 = {FLoadResult};
                String[] ref21 = new String[1];
                system.fpc_initialize_array_unicodestring(ref21, 0);
                ref21[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseError, ref20, ref21);
                FLoadResult = ref20[0];
                FLoadErrorMessage = ref21[0];
            }
            // Runs whether or not the payload was found, so an item the base does not consider set
            // is reported with code 5 even after an otherwise clean parse.
            if (!isSet())
            {
                int[] ref22 = {FLoadResult};
                String[] ref23 = new String[1];
                system.fpc_initialize_array_unicodestring(ref23, 0);
                ref23[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseError, ref22, ref23);
                FLoadResult = ref22[0];
                FLoadErrorMessage = ref23[0];
            }
        }
    }
    
    @Override
    public void assign(TElKMIPRequestBatchItem source) 
    {
		// Only another decrypt request may be assigned; any other batch item type throws before
		// anything is changed.
		if (!(source instanceof TElKMIPDecryptRequest))
			throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        TElKMIPDecryptRequest c = (TElKMIPDecryptRequest)source;

        FUniqueIdentifier = c.getUniqueIdentifier();
        // Byte arrays go through the setters, which pass them to SBBufferUtils.cloneArray. The
        // parameters go through setCryptographicParameters, which builds a separate instance.
        setData(c.getData());
        setIVCounterNonce(c.getIVCounterNonce());
        setCorrelationValue(c.getCorrelationValue());
        FInitIndicator = c.getInitIndicator();
        FFinalIndicator = c.getFinalIndicator();
        setCryptographicParameters(c.getCryptographicParameters());       
    }
    
    public final void setCryptographicParameters(TElKMIPCryptographicParameters p)
    {
		// The current parameters are freed before new ones are attached, so passing null just
		// removes them.
		if (FCryptographicParameters != null) 
		{ 
			Object[] t = {FCryptographicParameters}; 
			SBUtils.freeAndNil(t); 
			FCryptographicParameters = (TElKMIPCryptographicParameters)t[0]; 
		}				
        if (p != null)
        {
			// A fresh instance receives p's contents through assign; p itself is never stored, so
			// the caller keeps it.
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(p);
        }        
    }
    
    public final void setData(byte[] value)
    {
        // Null or empty input is handed to cloneArray as is; saveToNode later skips the field when
        // the stored array is null or empty.
        FData = SBBufferUtils.cloneArray(value);
    }

    public final void setIVCounterNonce(byte[] value)
    {
        FIVCounterNonce = SBBufferUtils.cloneArray(value);
    }
    
    public final void setCorrelationValue(byte[] value)
    {
        FCorrelationValue = SBBufferUtils.cloneArray(value);
    }

	/**
	 * Getters return the stored arrays and parameters object directly, not copies, so a caller
	 * that changes them changes this request.
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	public TElKMIPCryptographicParameters getCryptographicParameters() {
		return FCryptographicParameters;
	}

	public byte[] getData() {
		return FData;
	}

	public boolean getFinalIndicator() {
		return FFinalIndicator;
	}

	public byte[] getIVCounterNonce() {
		return FIVCounterNonce;
	}

	public boolean getInitIndicator() {
		return FInitIndicator;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public void setFinalIndicator(boolean value) {
		FFinalIndicator = value;
	}

	public void setInitIndicator(boolean value) {
		FInitIndicator = value;
	}

	/**
	 * No copy or check is made; an empty or null identifier is simply left out when saving.
	 */
	public void setUniqueIdentifier(String value) {
		FUniqueIdentifier = value;
	}
	    
}
