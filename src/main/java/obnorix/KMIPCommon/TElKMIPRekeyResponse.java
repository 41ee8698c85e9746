/*
 * Holds the reply to a rekey batch item, an object identifier plus an optional template attribute,
 * and converts it to and from a KMIP node tree. The base response class handles the batch item
 * header, and this class adds a payload only when FResultStatus is not 1. isSet enforces that such
 * a reply has a non-empty identifier. loadFromNode clears the item, lets the base class locate the
 * payload child, then reads that child's children, reporting each problem through parsingError
 * instead of stopping at the first.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyResponse extends TElKMIPResponseBatchItem 
{
	/**
	 * Used internally
	 */
	public TElKMIPRekeyResponse() {
		// FUniqueIdentifier stays null here, and isSet counts null as empty, so with a status
		// other than 1 the item is unset until an identifier is given.
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Used internally
	 */
	public TElKMIPRekeyResponse(int Operation, int ResultStatus, byte[] UniqueBatchItemID) {
		super(Operation, ResultStatus, UniqueBatchItemID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

    protected String FUniqueIdentifier;
    /**
     * Owned by this item: every constructor creates it, clear empties it, Destroy frees it, and
     * assign copies into it instead of replacing the reference.
     */
    protected TElKMIPTemplateAttribute FTemplateAttribute;

	public TElKMIPRekeyResponse(int ResultStatus, String UniqueIdentifier, byte[] UniqueBatchItemID) {
		// 4 is the Rekey operation code
		super(4, ResultStatus, UniqueBatchItemID);
        FUniqueIdentifier = UniqueIdentifier;
        FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public void Destroy() {
		// freeAndNil works on an array slot, so the field is read back to take whatever it left
		// there before the base part is destroyed.
		Object[] os = {FTemplateAttribute};
		SBUtils.freeAndNil(os);
		FTemplateAttribute = (TElKMIPTemplateAttribute) os[0];
		super.Destroy();
	}

    protected void clear()
	{
		super.clear();

		FUniqueIdentifier = "";  //[unique-identifier]
        FTemplateAttribute.clear();
	}

	public boolean isSet()
	{
		boolean result = super.isSet();
		// Example: if the base check passes with status 0 and identifier "", the item is still not
		// set; with status 1 no identifier is required.
		if (result)
			if (FResultStatus != 1 && 
				(FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0)
				result = false;
		return result;
	}

	public void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

        super.saveToNode(Node);

		// The payload is written only in the case where isSet demands an identifier.
		if (FResultStatus != 1)
        {
			int iInd = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign((SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));
			Node.getChildNode(iInd).addChildNode(
				new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier)
				);

			if (FTemplateAttribute.isSet())
            {
				// addChildNode(null) appends an empty child inside the payload and returns its
				// index, and getChildNode turns that index into the node the template attribute
				// writes itself into.
				FTemplateAttribute.saveToNode(Node.getChildNode(iInd).getChildNode(Node.getChildNode(iInd).addChildNode(null)),TSBKMIPTemplateAttributeType.tatDefault);
			}
		}
	}

	public void loadFromNode(TElKMIPNode Node, boolean LoadBody)
	{
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] is = {FLoadResult};
			String[] ss = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", LoadBody, is, ss);
			FLoadResult = is[0];
			FLoadErrorMessage = ss[0];
		}
		else
		{
			clear();
			// clear runs first so values from an earlier load do not survive; the payload is read
			// only when baseLoadFromNode gives a non-negative child index.
			int iInd = baseLoadFromNode(Node, true);

			if (iInd > -1)
            {
				TElKMIPNode Node2 = Node.getChildNode(iInd);

                boolean bUniqueIDFound = false;
                boolean bAttributeFound = false;

                for(int I = 0, stop_n = Node2.getChildNodesCount() - 1; I <= stop_n; I++)
				{
					if (SBBufferUtils.compareContent(Node2.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
                        // A repeated identifier is reported as a duplicate but still read, so the
                        // last occurrence wins.
                        if (bUniqueIDFound)
						{
							int[] is = {FLoadResult};
							String[] ss = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
							FLoadResult = is[0];
							FLoadErrorMessage = ss[0];
						}
						else
                        	bUniqueIDFound = true;
						FUniqueIdentifier = Node2.getChildNode(I).getValueAsString();
						continue;
					}

					if (SBBufferUtils.compareContent(Node2.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
                    {
						if (bAttributeFound)
						{
							int[] is = {FLoadResult};
							String[] ss = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
							FLoadResult = is[0];
							FLoadErrorMessage = ss[0];
						}
                        else
                        	bAttributeFound = true;
						try {
							FTemplateAttribute.loadFromNode(Node2.getChildNode(I));
						}
						catch(Throwable E)
						{
							int[] is = {FLoadResult};
							String[] ss = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(5, "Invalid Attribute", LoadBody, is, ss);
							FLoadResult = is[0];
							FLoadErrorMessage = ss[0];
						}
						continue;
					}

					// Any other child is reported with code 2, and the loop goes on.
					int[] is = {FLoadResult};
					String[] ss = {FLoadErrorMessage};
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", LoadBody, is, ss);
					FLoadResult = is[0];
					FLoadErrorMessage = ss[0];
				}
			}
			// Runs even when no payload was found, so a missing identifier with a status other
			// than 1 ends in "Invalid Batch Item".
			if (!isSet())
			{
				int[] is = {FLoadResult};
				String[] ss = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", LoadBody, is, ss);
				FLoadResult = is[0];
				FLoadErrorMessage = ss[0];
			}
		}
	}

	public void assign(TElKMIPResponseBatchItem Value)
	{
		if (!(Value instanceof TElKMIPRekeyResponse))
			throw new EElKMIPError("Invalid type cast");
		
        super.assign(Value);

		FUniqueIdentifier = ((TElKMIPRekeyResponse)(Value)).getUniqueIdentifier();
		// Copies into the existing template attribute rather than sharing the source's object.
		FTemplateAttribute.assign(((TElKMIPRekeyResponse)(Value)).getTemplateAttribute());
	}

	public TElKMIPTemplateAttribute getTemplateAttribute(){
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier(){
		return FUniqueIdentifier;
	}
	public void setUniqueIdentifier(String Value) {
		FUniqueIdentifier = Value;
	}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
