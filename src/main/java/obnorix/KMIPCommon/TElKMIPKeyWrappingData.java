/*
 * Holds Key Wrapping Data: a wrapping method code, optional encryption and MAC/signature key
 * information, MAC signature bytes, IV/counter/nonce bytes and an encoding option. loadFromNode
 * fills it from a Key Wrapping Data node and saveToNode writes one, and both require a wrapping
 * method so that isSet holds. The two key information objects belong to this instance: the setters
 * build private instances through TElKMIPKeyInformation.assign, and clear and Destroy release them
 * through SBUtils.freeAndNil. loadFromNode and assign call clear before refilling, so no earlier
 * field survives.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPKeyWrappingData extends TSBBaseObject 
{
    
    /**
     * 0 means unset and keeps isSet false; valid codes are 1 to 5.
     */
    protected int FWrappingMethod;
    protected TElKMIPKeyInformation FEncryptionKeyInformation = null;
    protected TElKMIPKeyInformation FMACSignatureKeyInformation = null;
    protected byte[] FMACSignature;
    protected byte[] FIVCounterNonce;
    /**
     * 0 means no encoding option, and saveToNode then omits it; valid codes are 1 and 2.
     */
    protected int FEncodingOption;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override public void Destroy() {
        
        if (FEncryptionKeyInformation != null)
        {
			// freeAndNil receives the field inside a one-element array, and the field is then read
			// back from that slot, so it holds whatever freeAndNil left there.
			Object[] keyInformationRef = {FEncryptionKeyInformation};
            
			SBUtils.freeAndNil(keyInformationRef);
			FEncryptionKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
        
        if (FMACSignatureKeyInformation != null)
        {
			Object[] keyInformationRef = {FMACSignatureKeyInformation};
            
			SBUtils.freeAndNil(keyInformationRef);
			FMACSignatureKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
            super.Destroy();
    }
    
    /**
     * Leaves the object unset: both codes return to 0, both key information objects are released,
     * and the byte fields become empty arrays rather than null.
     */
    public final void clear() 
    {
        FWrappingMethod = 0;
        FEncodingOption = 0;
        
        if (FEncryptionKeyInformation != null)
        {
			Object[] keyInformationRef = {FEncryptionKeyInformation};
            
			SBUtils.freeAndNil(keyInformationRef);
			FEncryptionKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
        
        if (FMACSignatureKeyInformation != null)
        {
			Object[] keyInformationRef = {FMACSignatureKeyInformation};
            
            SBUtils.freeAndNil(keyInformationRef);
			FMACSignatureKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
        FMACSignature = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();
    }
    
    public final void saveToNode(TElKMIPNode node) 
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Key Wrapping Data");
        
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA));
        node.setTagType(1);
        
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD), 5, FWrappingMethod, null));
        // Key information is written only when present and itself set, so an empty object leaves
        // no child behind.
        if (FEncryptionKeyInformation != null && FEncryptionKeyInformation.isSet()) 
        {
            // A new child slot is added first, and the key information then writes into the node
            // at that index, tagged by the kind passed in.
            int idx = node.addChildNode(null);
            FEncryptionKeyInformation.saveToNode(node.getChildNode(idx), TSBKMIPKeyInformationType.kitEncryption);
        }
        if (FMACSignatureKeyInformation != null && FMACSignatureKeyInformation.isSet()) 
        {
            int idx = node.addChildNode(null);
            FMACSignatureKeyInformation.saveToNode(node.getChildNode(idx), TSBKMIPKeyInformationType.kitMACSignature);
        }
		// The null guard treats a null array like a zero-length one, so neither produces a
		// byte-string child.
		if ((FMACSignature != null ? FMACSignature.length : 0) > 0) 
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE), 8, FMACSignature));
		if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0) 
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
		if (FEncodingOption > 0) 
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION), 5, FEncodingOption, null));
    }
    
    public final void loadFromNode(TElKMIPNode node) 
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA))
            throw new EElKMIPError("Wrong Tag Name");
        
        // Clearing first means that fields absent from the node end up unset instead of keeping
        // old values.
        clear();
        
        int i = node.getChildNodesCount() - 1;
		if (i >= 0) 
        {
            int j = -1;
			while (true) 
            {
                j++;
				// Each child is tested against every known tag, so unknown tags are skipped and a
				// repeated tag replaces the earlier value.
				if (SBBufferUtils.compareContent(node
								.getChildNode(j).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD)) 
                {
                    int method = node.getChildNode(j).getValueAsInteger();
					// Out-of-range codes throw here, before the setter, which checks the same 1 to
					// 5 range.
					if (!(method >= 1 && method <= 5)) 
                        throw new EElKMIPError("Unknown Wrapping Method");
                    
                    setWrappingMethod(method);
                }
                if (SBBufferUtils.compareContent(node
                        .getChildNode(j).getTagName(),
				SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION)) 
                {
                    // A new key information object is built here and fills itself from the child
                    // node.
                    FEncryptionKeyInformation = new TElKMIPKeyInformation("");
                    FEncryptionKeyInformation.loadFromNode(node.getChildNode(j));
                }
                if (SBBufferUtils.compareContent(node
                        .getChildNode(j).getTagName(),
				SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION)) 
                {
                    FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
                    FMACSignatureKeyInformation.loadFromNode(node.getChildNode(j));
                }
                if (SBBufferUtils.compareContent(node
                        .getChildNode(j).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE)) 
					FMACSignature = SBBufferUtils.cloneArray(node.getChildNode(j).getValueAsByteArray());
                if (SBBufferUtils.compareContent(node
								.getChildNode(j).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)) 
                    FIVCounterNonce = SBBufferUtils.cloneArray(node.getChildNode(j).getValueAsByteArray());
                if (SBBufferUtils.compareContent(node
								.getChildNode(j).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION)) 
                {
                    int value = node.getChildNode(j).getValueAsInteger();
                    if (!(value >= 1 && value <= 2))
                        throw new EElKMIPError("Unknown Encoding Option");
                    
                    setEncodingOption(value);
                }
                if (i <= j) {break;}
            }
        }
        // Only the wrapping method is mandatory. A node holding method 3 and a 12-byte nonce loads
        // with encoding option 0, while one holding only a nonce throws here.
        if (!isSet())
            throw new EElKMIPError("Invalid Key Wrapping Data");
    }
    
    /**
     * source must not be null. The two codes are taken over without range checks, while the byte
     * arrays and key information pass through their setters, so this object gets its own key
     * information instances.
     */
    public final void assign(TElKMIPKeyWrappingData source) 
    {
        clear();
        
        FWrappingMethod = source.getWrappingMethod();
        FEncodingOption = source.getEncodingOption();
        setMACSignature(source.getMACSignature());
        setIVCounterNonce(source.getIVCounterNonce());
        setEncryptionKeyInformation(source.getEncryptionKeyInformation());
        setMACSignatureKeyInformation(source.getMACSignatureKeyInformation());
    }
    
	public TElKMIPKeyWrappingData() 
    {
        super();
        clear();
    }
    
    /**
     * A method outside 1 to 5 throws during construction.
     */
    public TElKMIPKeyWrappingData(int wrappingMethod) 
    {
        this();
        setWrappingMethod(wrappingMethod);
    }
    
    public final boolean isSet() 
    {
        return FWrappingMethod > 0;
    }
    
    public final void setWrappingMethod(int method) 
    {
		if (!(method >= 1 && method <= 5)) 
            throw new EElKMIPError("Unknown Wrapping Method");
        FWrappingMethod = method;
    }
    
    /**
     * Releases any current key information first. Passing null leaves the field null; otherwise a
     * new instance is filled from the argument through assign, so the caller's object stays with
     * the caller.
     */
    public final void setEncryptionKeyInformation(TElKMIPKeyInformation keyInformation) 
    {
		if (FEncryptionKeyInformation != null) 
        {
			Object[] keyInformationRef = {FEncryptionKeyInformation};
			SBUtils.freeAndNil(keyInformationRef);
			FEncryptionKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
        
		if (keyInformation != null) 
        {
            FEncryptionKeyInformation = new TElKMIPKeyInformation("");
            FEncryptionKeyInformation.assign(keyInformation);
        }
    }
    
    public final void setMACSignatureKeyInformation(TElKMIPKeyInformation MACSignatureKeyInformation) 
    {
		if (FMACSignatureKeyInformation != null) 
        {
			Object[] keyInformationRef = {FMACSignatureKeyInformation};
			SBUtils.freeAndNil(keyInformationRef);
			FMACSignatureKeyInformation = (TElKMIPKeyInformation) keyInformationRef[0];
        }
        
		if (MACSignatureKeyInformation != null) 
        {
            FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
            FMACSignatureKeyInformation.assign(MACSignatureKeyInformation);
        }
    }
    
    /**
     * Stores the result of SBBufferUtils.cloneArray on the argument. saveToNode skips this field
     * when it is null or empty.
     */
    public final void setMACSignature(byte[] MACSignature) 
    {
        FMACSignature = SBBufferUtils.cloneArray(MACSignature);
    }
    
    public final void setIVCounterNonce(byte[] ivCounterNonce) 
    {
        FIVCounterNonce = SBBufferUtils.cloneArray(ivCounterNonce);
    }
    
    public final void setEncodingOption(int encodingOption) {
        if (!(encodingOption >= 1 && encodingOption <= 2)) 
            throw new EElKMIPError("Unknown Encoding Option");
        
        FEncodingOption = encodingOption;
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
    public int getEncodingOption() {
        return FEncodingOption;
    }

    
    public TElKMIPKeyInformation getEncryptionKeyInformation() {
        return FEncryptionKeyInformation;
    }

    
    /**
     * Returns the held array reference itself, not a new array.
     */
    public byte[] getIVCounterNonce() {
        return FIVCounterNonce;
    }

    
    public byte[] getMACSignature() {
        return FMACSignature;
    }

    
    public TElKMIPKeyInformation getMACSignatureKeyInformation() {
        return FMACSignatureKeyInformation;
    }

    
    public int getWrappingMethod() {
        return FWrappingMethod;
    }

}
