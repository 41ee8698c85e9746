package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

public abstract class TElKMIPBaseServer extends TSBBaseObject 
{
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    protected ArrayList FRequests = new ArrayList();

    public void initServer(int MajorVersion, int MinorVersion, TElKMIPNonce Nonce)
    {
        // Logging runs only when a dumper exists and its level is not the lowest ordinal, so all
        // string building below costs nothing when dumping is off.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");

            String[] versionText = new String[1];
            system.fpc_initialize_array_unicodestring(versionText, 0);
            versionText[0] = "";
            String[] versionParts = new String[4];
            system.fpc_initialize_array_unicodestring(versionParts, 0);
            versionParts[0] = "Protocol Version: ";
            versionParts[1] = SBStrUtils.intToStr(MajorVersion);
            versionParts[2] = ".";
            versionParts[3] = SBStrUtils.intToStr(MinorVersion);
            system.fpc_unicodestr_concat_multi(versionText, versionParts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", versionText[0]);

            if (Nonce != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
                // Length falls back to 0 for a null ID, so writeBinary is never asked to read from
                // a null array with a nonzero length.
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Nonce.getID(), 0, Nonce.getID() != null ? (int) ((byte[])Nonce.getID()).length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Nonce.getValue(), 0, Nonce.getValue() != null ? (int) ((byte[])Nonce.getValue()).length : 0);
            }
        }

        // The version is written into the shared response message, so every batch item added later
        // goes out under this protocol version.
        FResponseMessage.getProtocolVersion().setMajor(MajorVersion);
        FResponseMessage.getProtocolVersion().setMinor(MinorVersion);
        // A null Nonce keeps the nonce already held by the response; an existing nonce is not
        // cleared.
        if (Nonce != null)
        {
            // The nonce is assigned into the response's own object instead of storing the caller's
            // reference.
            FResponseMessage.getNonce().assign(Nonce);
        }
    }

    public final void addAttestationType(int AttestationType)
    {
        FResponseMessage.addAttestationType(AttestationType);
    }

    public final void clearAttestationTypes()
    {
        FResponseMessage.clearAttestationTypes();
    }

    public final void joinSplitKey(int ResultStatus, String UniqueIdentifier, TElKMIPTemplateAttribute TemplateAttribute, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");

            String[] resultStatusText = new String[1];
            system.fpc_initialize_array_unicodestring(resultStatusText, 0);
            resultStatusText[0] = "";
            system.fpc_unicodestr_concat(resultStatusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", resultStatusText[0]);

            String[] identifierText = new String[1];
            system.fpc_initialize_array_unicodestring(identifierText, 0);
            identifierText[0] = "";
            system.fpc_unicodestr_concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", identifierText[0]);

            // A null or empty template writes no header line at all.
            if (TemplateAttribute != null && TemplateAttribute.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
                {
                    int lastIndex = TemplateAttribute.getCount() - 1;
                    int i = 0;
                    // The guard stops the do-while from running once with i = 0 when the list is
                    // empty; the post-increment test ends the loop after i reaches lastIndex, e.g.
                    // count 3 visits 0, 1, 2.
                    if (0 <= lastIndex)
                    do
                    {
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", TemplateAttribute.getAttributeItem(i));
                    } while (!(i++ >= lastIndex));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", UniqueID, 0, UniqueID != null ? ((int)((byte[])UniqueID).length) : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? ((int)((byte[])AsynchronousCorrelationValue).length) : 0);
        }

        // 41 is the operation code of the Join Split Key response
        int Index = FResponseMessage.addBatchItem(41, ResultStatus);
        // Index is the position returned by addBatchItem and stays valid only until another item
        // is added or removed; every setter below goes through it.
        FResponseMessage.getBatchItem(Index).setUniqueID(UniqueID);
        ((TElKMIPJoinSplitKeyResponse)FResponseMessage.getBatchItem(Index)).setUniqueIdentifier(UniqueIdentifier);
        // A null TemplateAttribute leaves the item's own attribute container empty rather than
        // cleared or replaced.
        if (TemplateAttribute != null)
        {
            ((TElKMIPJoinSplitKeyResponse)FResponseMessage.getBatchItem(Index)).getTemplateAttribute().assign(TemplateAttribute);
        }
        // A null MessageExtension keeps whatever extension the new item was created with.
        if (MessageExtension != null)
        {
            FResponseMessage.getBatchItem(Index).setMessageExtension(MessageExtension);
        }
        FResponseMessage.getBatchItem(Index).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
        // The batch item is added before its fields are validated, so it must be removed again
        // when isSet fails; otherwise a half-filled item would stay in the response and be sent
        // with the next message.
        if (!FResponseMessage.getBatchItem(Index).isSet())
        {
            // Removal happens before the throw so the caller sees an exception and an unchanged
            // batch list.
            FResponseMessage.removeBatchItem(Index);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * The list owns its request items: each is freed before clear, and clearing alone would leak
     * them.
     */
    protected final void clearRequests() 
    {
        {
            int lastIndex = (int) FRequests.getCount() - 1;
            int i = 0;
            // Same empty-list guard as above, since a do-while always runs its body at least once.
            if (0 <= lastIndex)
            do
            {
                ((TObject)FRequests.getItem(i)).Free();
            } while (!(i++ >= lastIndex));
        }
        FRequests.clear();
    }

    protected final TElKMIPRequestBatchItem getRequests(int Index)
    {
        // Indexes at or past the count return null instead of failing; a negative index is not
        // checked here and goes straight to getItem.
        if (FRequests.getCount() <= Index) 
            return null;

        return (TElKMIPRequestBatchItem)FRequests.getItem(Index);
    }

    /**
     * Public read access to the request list, with the same null result for an index past the end.
     */
    public final TElKMIPRequestBatchItem getRequest(int Index)
    {
        return getRequests(Index);
    }

}
