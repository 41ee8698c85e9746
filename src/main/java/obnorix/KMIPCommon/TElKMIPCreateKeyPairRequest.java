/*
 * Models a request that asks for a key pair, built from three attribute templates: a common one, a
 * private-key one and a public-key one. isSet checks the templates: the common template must hold
 * an algorithm, and a usage mask must be in the common template or in both key templates.
 * saveToNode refuses to write unless isSet holds, then writes each non-empty template into a
 * request payload node. loadFromNode reverses this: it reports wrong tags, duplicates, unknown
 * fields and template failures through parsingError, then runs isSet again on the loaded data.
 * Callers change the templates in place through the getters.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateKeyPairRequest extends TElKMIPRequestBatchItem {

	/**
	 * loadFromNode and saveToNode match the common template to the common template tag, and
	 * saveToNode writes it with the tatCommon type.
	 */
	protected TElKMIPTemplateAttribute FCommonTemplateAttribute;
	/**
	 * isSet compares this template's algorithm and length attributes with the public template's,
	 * so a change here can make the request invalid.
	 */
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates all three templates empty and passes the fixed operation code 2 to the base class.
	 */
	public TElKMIPCreateKeyPairRequest(byte[] OperationData) {
		super(2, OperationData);
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Adding the algorithm and usage mask to the common template meets the first rule of isSet, so
	 * the request can be saved once the base item is set.
	 */
	public TElKMIPCreateKeyPairRequest(int Algorithm, int UsageMask, byte[] OperationData)		 {
		this(OperationData);
		FCommonTemplateAttribute.addCryptographicAlgorithm(Algorithm);
		FCommonTemplateAttribute.addCryptographicUsageMask(UsageMask);
	}

	/**
	 * Creates all three templates empty.
	 */
	public TElKMIPCreateKeyPairRequest() {
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Like the no-argument constructor, this one creates all three templates empty.
	 */
	public TElKMIPCreateKeyPairRequest(int Operation, byte[] OperationData) {
		super(Operation, OperationData);
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil takes a one-element array so that it can replace the slot. Reading the slot
		// back leaves each field holding whatever freeAndNil stored there. The base class is
		// destroyed last, after all three templates.
		Object[] CommonRef = {FCommonTemplateAttribute};
		SBUtils.freeAndNil(CommonRef);
		FCommonTemplateAttribute = (TElKMIPTemplateAttribute) CommonRef[0];
		Object[] PrivateRef = {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(PrivateRef);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) PrivateRef[0];
		Object[] PublicRef = {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(PublicRef);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) PublicRef[0];
		super.Destroy();
	}

	@Override
	protected void clear() {
		// Clears the base state first, then empties each template in place, so the template
		// objects stay the same.
		super.clear();
		FCommonTemplateAttribute.clear();
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	@Override
	public boolean isSet() {
		boolean result = false;
	
		result = super.isSet();
	
		// Example: if the common template has an algorithm but no usage mask, the private and
		// public templates must both have a usage mask, or the result is false.
		result = result && ((FCommonTemplateAttribute.getItemByName("Cryptographic Algorithm", 0) != null) && 
			      ((FCommonTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0) != null) ||  ((FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0) != null) && (FPublicKeyTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0) != null))));
	
		if (result) {
			// Runs only when the private template has its own algorithm. The public template must
			// then hold an algorithm with the same value. If only the public template has one,
			// nothing is compared.
			TElKMIPAttribute a1 = FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Algorithm", 0);
			if (a1 != null) {
				int Code1 = ((TElKMIPCryptographicAlgorithmAttribute)(a1)).getValue();
				a1 = FPublicKeyTemplateAttribute.getItemByName("Cryptographic Algorithm", 0);
				result = result && ((a1 != null) && (((TElKMIPCryptographicAlgorithmAttribute)(a1)).getValue() == Code1));
			}
		}
	
		if (result) {
			// Same rule for length. Example: private length 2048 with public length 1024, or with
			// no public length, makes isSet false.
			TElKMIPAttribute a1 = FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Length", 0);
			if (a1 != null) {
			    int Code1 = ((TElKMIPCryptographicLengthAttribute)(a1)).getValue();
			    a1 = FPublicKeyTemplateAttribute.getItemByName("Cryptographic Length", 0);
			    result = result && ((a1 != null) && (((TElKMIPCryptographicLengthAttribute)(a1)).getValue() == Code1));
			}
		}
		return result;
	}

	@Override
	public void saveToNode(TElKMIPNode BatchItemNode){
		int RequestPayload = 0;
		if (!isSet()) 
			throw new EElKMIPError("Invalid Batch Item");
	
		super.saveToNode(BatchItemNode);
		// The payload node is appended after the base fields. addChildNode returns an index, and
		// getChildNode reads it back to reach the new node.
		RequestPayload = BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// Empty templates are skipped. Each set template gets a new child of the payload, made by
		// addChildNode(null). The templates are written in a fixed order: common, private, public.
		if (FCommonTemplateAttribute.isSet())
			FCommonTemplateAttribute.saveToNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(BatchItemNode.getChildNode(RequestPayload).addChildNode(null)), TSBKMIPTemplateAttributeType.tatCommon);
		
		if (FPrivateKeyTemplateAttribute.isSet())
			FPrivateKeyTemplateAttribute.saveToNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(BatchItemNode.getChildNode(RequestPayload).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPrivate);
		
		if (FPublicKeyTemplateAttribute.isSet())
			FPublicKeyTemplateAttribute.saveToNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(BatchItemNode.getChildNode(RequestPayload).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPublic);
	}

	@Override
	public void loadFromNode(TElKMIPNode BatchItemNode , boolean Strict) {
		int RequestPayload = 0;
		int i = 0;
		int j = 0;
		boolean CommonAttributeFound = false;
		boolean PrivateAttributeFound = false;
		boolean PublicAttributeFound = false;
		// parsingError receives the load result and error message in one-element arrays so it can
		// update them. They are copied back into the fields right after each call.
		if (!SBBufferUtils.compareContent(BatchItemNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
		    int[] LoadResult = {FLoadResult};
		    String[] LoadErrorMessage = {FLoadErrorMessage};
		    SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, LoadResult, LoadErrorMessage);
		    FLoadResult = LoadResult[0];
		    FLoadErrorMessage = LoadErrorMessage[0];
		}
		else {
		    // Clears old data before loading, so templates from an earlier load do not survive.
		    clear();
		    // A negative value means the base loader found no request payload, and this is
		    // reported as an invalid batch item.
		    RequestPayload = baseLoadFromNode(BatchItemNode, true);
		    if (RequestPayload > -1 ) {
		    	i = -1;
		    	// j is the last child index. The do-while raises i before each check, so it visits
		    	// indexes 0..j. Example: three children give j=2 and i=0,1,2, after which j>i
		    	// fails. No children means the loop never runs.
		    	j = BatchItemNode.getChildNode(RequestPayload).getChildNodesCount() - 1;
		    	if (j >= 0) {
		    		do {
		    			i = i + 1;
		    			if (SBBufferUtils.compareContent(BatchItemNode.getChildNode(RequestPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) {
		    				// A second common template is reported as a duplicate (code 3). The
		    				// flag stays set and the node is still loaded into the same template.
		    				if (CommonAttributeFound) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    				CommonAttributeFound = true;
		    				try {
		    					FCommonTemplateAttribute.loadFromNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(i));
		    				}catch (Throwable E) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    			}
		    			else  if (SBBufferUtils.compareContent(BatchItemNode.getChildNode(RequestPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) {
		    				if (PrivateAttributeFound) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    				PrivateAttributeFound = true;
		    				try {
		    					FPrivateKeyTemplateAttribute.loadFromNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(i));
		    				}catch (Throwable E) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    			}
		    			else if (SBBufferUtils.compareContent(BatchItemNode.getChildNode(RequestPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)) {
		    				if (PublicAttributeFound) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    				PublicAttributeFound = true;
		    				try {
		    					FPublicKeyTemplateAttribute.loadFromNode(BatchItemNode.getChildNode(RequestPayload).getChildNode(i));
		    				}catch (Throwable E) {
		    					int[] LoadResult = {FLoadResult};
		    					String[] LoadErrorMessage = {FLoadErrorMessage};
		    					SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, LoadResult, LoadErrorMessage);
		    					FLoadResult = LoadResult[0];
		    					FLoadErrorMessage = LoadErrorMessage[0];
		    				}
		    			}
		    			else {
		    				// Any child that is not one of the three template tags is reported as
		    				// an unknown field with code 2.
		    				int[] LoadResult = {FLoadResult};
		    				String[] LoadErrorMessage = {FLoadErrorMessage};
		    				SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, LoadResult, LoadErrorMessage);
		    				FLoadResult = LoadResult[0];
		    				FLoadErrorMessage = LoadErrorMessage[0];
		    			}
		    		} while (j > i);
		    	}//if
		    }//if
		    else {
		    	int[] LoadResult = {FLoadResult};
		    	String[] LoadErrorMessage = {FLoadErrorMessage};
		    	SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, LoadResult, LoadErrorMessage);
		    	FLoadResult = LoadResult[0];
		    	FLoadErrorMessage = LoadErrorMessage[0];
		    }
	
		    // This check runs after a missing payload too, so one bad item can report twice. It
		    // also catches loads whose attributes fail the algorithm, usage-mask or length rules
		    // of isSet.
		    if (!isSet()) {
		    	int[] LoadResult = {FLoadResult};
		    	String[] LoadErrorMessage = {FLoadErrorMessage};
		    	SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, LoadResult, LoadErrorMessage);
		    	FLoadResult = LoadResult[0];
		    	FLoadErrorMessage = LoadErrorMessage[0];
		    }
		} //else
	}

	@Override
	public void assign(TElKMIPRequestBatchItem Source) {
		// Only another create-key-pair request is accepted. Any other type throws before anything
		// is copied.
		if (!(Source instanceof TElKMIPCreateKeyPairRequest)) 
			throw new EElKMIPError("Invalid type cast");
	
		super.assign(Source);
		// Each template's own assign copies the source's contents into it. The fields keep their
		// own objects and are not shared with the source.
		FCommonTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest)Source).getCommonTemplateAttribute());
		FPrivateKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest)Source).getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest)Source).getPublicKeyTemplateAttribute());
	}

	/**
	 * Returns the live template object. Callers add or remove attributes in place, which changes
	 * what isSet accepts and what saveToNode writes.
	 */
	public TElKMIPTemplateAttribute getCommonTemplateAttribute()
	{
	    return FCommonTemplateAttribute;
	}

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute()
	{
	    return FPrivateKeyTemplateAttribute;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute()
	{
	    return FPublicKeyTemplateAttribute;
	}

}
