/*
 * Holds a key reference, made of a unique identifier and optional cryptographic parameters, and
 * writes or reads it as either an encryption-key or a MAC/signature-key information node. The
 * identifier is the only required part: isSet rejects a null or empty one, and so do saveToNode
 * and loadFromNode. The parameters belong to this object: setCryptographicParameters and assign
 * copy into a new instance, while clear, the setter and Destroy release the old one.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPKeyInformation extends TSBBaseObject
{
    /**
     * Null or empty means unset; the no-argument constructor leaves it null.
     */
    protected String FUniqueIdentifier;
    protected TElKMIPCryptographicParameters FCryptographicParameters = null;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Empties the identifier and releases the parameters; loadFromNode and assign call it before
     * filling.
     */
    protected final void clear()
    {
        FUniqueIdentifier = "";
        Object parameters = FCryptographicParameters;
        if (FCryptographicParameters != null)
        {
            Object[] parametersHolder = new Object[] { parameters };
            SBUtils.freeAndNil(parametersHolder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)parametersHolder[0];
        }
    }

    public final boolean isSet()
    {
        return !(FUniqueIdentifier == null || FUniqueIdentifier.length() == 0);
    }

    /**
     * kiType chooses the tag: ordinal 0 gives the encryption tag and 1 the MAC/signature tag; any
     * other ordinal leaves the node's tag name as it was.
     */
    public final void saveToNode(TElKMIPNode node, TSBKMIPKeyInformationType kiType)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Key information");

        switch (kiType.fpcOrdinal())
        {
            case 0:
                node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION));
                break;
            case 1:
                node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION));
                break;
            default:
                break;
        }

        node.setTagType(1);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        // Parameters are written only if present and set, so an empty parameters object is
        // dropped. The false flag matches the one loadFromNode passes.
        if ((FCryptographicParameters != null) && FCryptographicParameters.isSet())
            FCryptographicParameters.saveToNode(node.getChildNode(node.addChildNode(null)), false);
    }

    public final void loadFromNode(TElKMIPNode node)
    {
        // Either tag is accepted, but which one was read is not recorded, so a caller saving again
        // must supply kiType.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION) && !SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))
            throw new EElKMIPError("Wrong Tag Name");

        clear();
        // Two separate ifs rather than else-if; a repeated identifier overwrites the earlier one,
        // and other children are ignored.
        for (int i = 0; i <= node.getChildNodesCount() - 1; i++)
        {
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                FUniqueIdentifier = node.getChildNode(i).getValueAsString();
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
            {
                FCryptographicParameters = new TElKMIPCryptographicParameters();
                FCryptographicParameters.loadFromNode(node.getChildNode(i), false);
            }
        }

        // A node without an identifier fails here, after clear has already emptied this object.
        if (!isSet())
            throw new EElKMIPError("Invalid Key information");
    }

    /**
     * Copies the identifier and builds new parameters from the source; Information must not be
     * null.
     */
    public final void assign(TElKMIPKeyInformation Information)
    {
        clear();
        FUniqueIdentifier = Information.getUniqueIdentifier();
        setCryptographicParameters(Information.getCryptographicParameters());
    }

    /**
     * No validation; null or empty makes the object unset.
     */
    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }

    public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
    {
        Object parameters = FCryptographicParameters;
        if (FCryptographicParameters != null)
        {
            Object[] parametersHolder = new Object[] { parameters };
            SBUtils.freeAndNil(parametersHolder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)parametersHolder[0];
        }
        if (value != null)
        {
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            FCryptographicParameters.assign(value);
        }
    }

    /**
     * Neither validates the identifier nor calls clear; the parameters start out absent.
     */
    public TElKMIPKeyInformation(String uniqueIdentifier)
    {
        super();
        FUniqueIdentifier = uniqueIdentifier;
        FCryptographicParameters = null;
    }

    public TElKMIPKeyInformation()
    {}

    /**
     * Releases the held parameters before the base teardown.
     */
    public void Destroy()
    {
        if (getCryptographicParameters() != null)
        {
            Object parameters = FCryptographicParameters;
            Object[] parametersHolder = new Object[] { parameters };
            SBUtils.freeAndNil(parametersHolder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)parametersHolder[0];
        }
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {}

    // <editor-fold defaultstate="collapsed" desc="Property accessors">
    public TElKMIPCryptographicParameters getCryptographicParameters() {
        // Returns the held instance itself, not a copy.
        return FCryptographicParameters;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }
    // </editor-fold>
}
