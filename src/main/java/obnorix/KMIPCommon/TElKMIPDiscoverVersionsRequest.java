/*
 * Request batch item that carries a list of protocol versions in its payload and converts it to
 * and from a KMIP node tree. saveToNode writes the base fields, then one payload child per list
 * entry. loadFromNode checks the tag, clears state, lets the base class find the payload, and
 * loads each Protocol Version child into a fresh list entry. Load problems go to
 * SBKMIPCommon.parsingError with FLoadResult and FLoadErrorMessage, and the updated values are
 * copied back each time. Every constructor creates the list that clear, saveToNode and assign use.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDiscoverVersionsRequest extends TElKMIPRequestBatchItem
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPDiscoverVersionsRequest(byte[] uid)
    {
        // Passes 30 in the position where the constructor below passes operationID.
        super(30, uid);
        // The list is created here; clear, saveToNode and assign rely on it being
        // non-null.
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }

    public TElKMIPDiscoverVersionsRequest()
    {
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil receives the list through a one-element array, and whatever it leaves there
        // is written back to the field before the base teardown runs.
        Object[] holder = {this.FProtocolVersions};
        SBUtils.freeAndNil(holder);
        this.FProtocolVersions = (TElKMIPProtocolVersionList) holder[0];
        super.Destroy();
    }

    @Override
    protected void clear()
    {
        super.clear();
        this.FProtocolVersions.clear();
    }

    @Override
    public boolean isSet()
    {
        boolean result;
        // An empty version list still counts as set; only the base class conditions decide.
        result = super.isSet();
        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        int ChildIndex, lastIdx, idx;
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // The payload node is added after the base fields and is written even when the list is
        // empty.
        ChildIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        lastIdx = this.FProtocolVersions.getCount() - 1;
        if (lastIdx >= 0) {
            for (idx = 0; idx <= lastIdx; idx++) {
                // addChildNode returns the index of the new child, which is fetched so the version
                // item can fill that node.
                this.FProtocolVersions.getItem(idx).saveToNode(node.getChildNode(ChildIndex).getChildNode(node.getChildNode(ChildIndex).addChildNode((TElKMIPNode)null)));
            }
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean batchItem)
    {
        int BaseLoadFromNode, lastIdx, idx;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // parsingError takes the load result and message through one-element arrays, and
            // copying them back keeps the fields in step with what it recorded. Code 5 marks
            // structural errors here and code 2 marks unknown fields.
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", batchItem, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        } else {
            this.clear();
            // A negative return means the base class found no usable payload; the payload index is
            // used only on the other branch.
            BaseLoadFromNode = this.baseLoadFromNode(node, true);
            if (BaseLoadFromNode <= -1) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", batchItem, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            } else {
                lastIdx = node.getChildNode(BaseLoadFromNode).getChildNodesCount() - 1;
                if (lastIdx >= 0) {
                    for (idx = 0; idx <= lastIdx; idx++) {
                        // Every payload child must be a Protocol Version. Any other tag is
                        // reported with code 2, and the loop moves on to the next child.
                        if (!SBBufferUtils.compareContent(node.getChildNode(BaseLoadFromNode).getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION)) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", batchItem, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            try {
                                // add returns the new entry's index. Any Throwable from loading
                                // the entry is reported as an invalid protocol version instead of
                                // being rethrown.
                                this.FProtocolVersions.getItem(this.FProtocolVersions.add()).loadFromNode(node.getChildNode(BaseLoadFromNode).getChildNode(idx));
                            } catch (Throwable E) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(5, "Invalid Protocol Version", batchItem, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }
                        }
                    }
                }
            }
            // Runs after the payload branch and also after a base failure, so both problems can be
            // reported.
            if (!this.isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", batchItem, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
        }
    }

    @Override
    public void assign(TElKMIPRequestBatchItem Source)
    {
        if (!(Source instanceof TElKMIPDiscoverVersionsRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        // The base fields are copied first, then the list takes its contents from the source's
        // list.
        this.FProtocolVersions.assign(((TElKMIPDiscoverVersionsRequest) Source).getProtocolVersions());
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElKMIPDiscoverVersionsRequest(int operationID, byte[] data)
    {
        super(operationID, data);
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }
    
    protected TElKMIPProtocolVersionList FProtocolVersions;

    public TElKMIPProtocolVersionList getProtocolVersions() {
        return FProtocolVersions;
    }

}
