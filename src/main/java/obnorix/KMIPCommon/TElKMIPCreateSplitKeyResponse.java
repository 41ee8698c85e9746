/*
 * Models the response batch item for a Create Split Key operation: a list of unique identifier
 * strings plus an optional template attribute, kept on top of the batch-item state it shares with
 * TElKMIPResponseBatchItem. saveToNode checks isSet and lets the base class write the common part.
 * It then appends a Response Payload node holding each identifier and, when set, the template
 * attribute. loadFromNode reverses this: it clears the object, lets baseLoadFromNode locate the
 * payload child and sorts each payload child by tag. It reports wrong, duplicate, unknown or
 * invalid fields through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPCreateSplitKeyResponse extends TElKMIPResponseBatchItem
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Identifiers in payload order: saveToNode writes them in list order and loadFromNode appends
     * them in the order it meets them, so the order round-trips.
     */
    protected TElStringList FUniqueIdentifiers;

    /**
     * Created in every constructor and released only in Destroy; clear, isSet, saveToNode and
     * assign use it without a null check.
     */
    protected TElKMIPTemplateAttribute FTemplateAttribute;

    public TElKMIPCreateSplitKeyResponse(int APayloadLocation, byte[] ABatchItem)
    {
        // 40 is the KMIP operation code of Create Split Key
        super(40, APayloadLocation, ABatchItem);
        this.FUniqueIdentifiers = new TElStringList();
        this.FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    @Override
    public void Destroy()
    {
        // The one-element array lets freeAndNil act on the reference itself, and whatever it
        // leaves in the slot is stored back in the field; the identifier list gets the same
        // treatment before the base class is destroyed.
        Object[] lvTemplateAttributeRef = {this.FTemplateAttribute};
        SBUtils.freeAndNil(lvTemplateAttributeRef);
        this.FTemplateAttribute = (TElKMIPTemplateAttribute)lvTemplateAttributeRef[0];
        Object[] lvUniqueIdentifiersRef = {this.FUniqueIdentifiers};
        SBUtils.freeAndNil(lvUniqueIdentifiersRef);
        this.FUniqueIdentifiers = (TElStringList)lvUniqueIdentifiersRef[0];
        super.Destroy();
    }

    @Override
    protected void clear()
    {
        super.clear();
        this.FUniqueIdentifiers.clear();
        TElKMIPTemplateAttribute lvTemplateAttribute = this.FTemplateAttribute;
        lvTemplateAttribute.clear();
    }

    @Override
    public boolean isSet()
    {
        // Example: status 0 with two identifiers gives true, status 0 with none gives false, and
        // status 1 with none gives true as long as the base check passes.
        boolean result;
        // result status 1 (operation failed) carries no payload
        result = super.isSet() && (this.FResultStatus == 1 || this.FUniqueIdentifiers.getCount() > 0);
        return result;
    }

    @Override
    public void saveToNode(obnorix.KMIPCommon.TElKMIPNode ABatchItem)
    {
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(ABatchItem);
        // A failed response stops after the common part, so no payload node is written even if
        // identifiers or a template were set.
        if (this.FResultStatus != 1)
        {
            int lvPayloadLocation = ABatchItem.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            int lvHighBound = this.FUniqueIdentifiers.getCount() - 1;
            if (lvHighBound >= 0)
            {
                for (int i = 0; i <= lvHighBound; i++)
                {
                    // TTLV type 7: text string
                    ABatchItem.getChildNode(lvPayloadLocation).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
                }
            }
            if (this.FTemplateAttribute.isSet())
            {
                // addChildNode(null) appends an empty child and returns its index; that child is
                // fetched back and filled by the template attribute in its default form.
                this.FTemplateAttribute.saveToNode(ABatchItem.getChildNode(lvPayloadLocation).getChildNode(ABatchItem.getChildNode(lvPayloadLocation).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
            }
        }
    }

    @Override
    public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode ABatchItem, boolean AStrict)
    {
        // A node with any other tag is only reported as a wrong tag name (code 5); the object is
        // neither cleared nor loaded in that case.
        if (!SBBufferUtils.compareContent(ABatchItem.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // The one-element arrays act as out parameters so parsingError can update the load
            // result and message, which are then copied back into the fields; every report below
            // follows this pattern.
            int[] lvLoadResult = new int[]{FLoadResult};
            String[] lvLoadErrorMessage = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, lvLoadResult, lvLoadErrorMessage);
            FLoadResult = lvLoadResult[0];
            FLoadErrorMessage = lvLoadErrorMessage[0];
        }
        else
        {
            // Clearing first means identifiers from an earlier load or from addUniqueIdentifier do
            // not carry over into the new result.
            this.clear();
            // A negative index means the base found no payload; the identifier list then stays
            // empty, so a success response fails the isSet check below.
            int lvPayloadLocation = this.baseLoadFromNode(ABatchItem, true);
            boolean lvTemplAttrsLoaded = false;
            if (lvPayloadLocation > -1)
            {
                TElKMIPNode lvPayloadNode = ABatchItem.getChildNode(lvPayloadLocation);
                int lvHighBound = lvPayloadNode.getChildNodesCount() - 1;
                if (lvHighBound >= 0)
                {
                    for (int i = 0; i <= lvHighBound; i++)
                    {
                        if (SBBufferUtils.compareContent(lvPayloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                        {
                            this.addUniqueIdentifier(lvPayloadNode.getChildNode(i).getValueAsString());
                        }
                        else
                        {
                            if (SBBufferUtils.compareContent(lvPayloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
                            {
                                // A second Template Attribute is reported as a duplicate (code 3),
                                // but the flag stays set and that node is still loaded into the
                                // same attribute object.
                                if (lvTemplAttrsLoaded)
                                {
                                    int[] lvLoadResult = new int[]{FLoadResult};
                                    String[] lvLoadErrorMessage = new String[]{FLoadErrorMessage};
                                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, lvLoadResult, lvLoadErrorMessage);
                                    FLoadResult = lvLoadResult[0];
                                    FLoadErrorMessage = lvLoadErrorMessage[0];
                                }
                                lvTemplAttrsLoaded = true;
                                try
                                {
                                    this.FTemplateAttribute.loadFromNode(lvPayloadNode.getChildNode(i));
                                }
                                catch (Throwable E)
                                {
                                    // Any exception from the template parse becomes an Invalid
                                    // Attribute report (code 5) instead of leaving this method.
                                    int[] lvLoadResult = new int[]{FLoadResult};
                                    String[] lvLoadErrorMessage = new String[]{FLoadErrorMessage};
                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, lvLoadResult, lvLoadErrorMessage);
                                    FLoadResult = lvLoadResult[0];
                                    FLoadErrorMessage = lvLoadErrorMessage[0];
                                }
                            }
                            else
                            {
                                // Any payload child that is neither a Unique Identifier nor a
                                // Template Attribute is reported as unknown (code 2).
                                int[] lvLoadResult = new int[]{FLoadResult};
                                String[] lvLoadErrorMessage = new String[]{FLoadErrorMessage};
                                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, lvLoadResult, lvLoadErrorMessage);
                                FLoadResult = lvLoadResult[0];
                                FLoadErrorMessage = lvLoadErrorMessage[0];
                            }
                        }
                    }
                }
            }
            // Runs after the loop, so a success status with no identifiers is reported once, as
            // code 5.
            if (!this.isSet())
            {
                int[] lvLoadResult = new int[]{FLoadResult};
                String[] lvLoadErrorMessage = new String[]{FLoadErrorMessage};
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, lvLoadResult, lvLoadErrorMessage);
                FLoadResult = lvLoadResult[0];
                FLoadErrorMessage = lvLoadErrorMessage[0];
            }
        }
    }

    @Override
    public void assign(TElKMIPResponseBatchItem ASource)
    {
        // Only another Create Split Key response is accepted; the base copies the shared fields
        // first, then the identifier list and the template attribute are assigned into the
        // existing members.
        if (!(ASource instanceof TElKMIPCreateSplitKeyResponse))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(ASource);
        this.FUniqueIdentifiers.assign(((TElKMIPCreateSplitKeyResponse)ASource).FUniqueIdentifiers);
        this.FTemplateAttribute.assign(((TElKMIPCreateSplitKeyResponse)(ASource)).getTemplateAttribute());
    }

    protected final String getUniqueIdentifiers(int i)
    {
        // An index at or past the count raises EElKMIPError; getUniqueIdentifier and
        // getUniqueIdentifierAt both go through here, so they share this check.
        if (this.FUniqueIdentifiers.getCount() <= i)
        {
            throw new EElKMIPError("List index out of bounds");
        }
        return this.FUniqueIdentifiers.getString(i);
    }

    public final String getUniqueIdentifier(int i)
    {
        return this.getUniqueIdentifiers(i);
    }

    public final int getUniqueIdentifiersCount()
    {
        return this.FUniqueIdentifiers.getCount();
    }

    public final void removeUniqueIdentifier(int index)
    {
        this.FUniqueIdentifiers.removeAt(index);
    }

    public final int addUniqueIdentifier(String AUniqueIdentifier)
    {
        return this.FUniqueIdentifiers.add(AUniqueIdentifier);
    }

    public final void clearUniqueIdentifiers()
    {
        this.FUniqueIdentifiers.clear();
    }

    public TElKMIPCreateSplitKeyResponse()
    {
        super();
        this.FUniqueIdentifiers = new TElStringList();
        this.FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPCreateSplitKeyResponse(int AOperation, int APayloadLocation, byte[] ABatchItem)
    {
        super(AOperation, APayloadLocation, ABatchItem);
        this.FUniqueIdentifiers = new TElStringList();
        this.FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPTemplateAttribute getTemplateAttribute()
    {
        return FTemplateAttribute;
    }

    public final String getUniqueIdentifierAt(int i)
    {
        return this.getUniqueIdentifiers(i);
    }

}
