/*
 * Response batch item whose payload lists protocol versions, converted to and from a KMIP node
 * tree the same way as the matching request. saveToNode writes the base fields and, unless the
 * result status is 1, a payload with one child per version. loadFromNode reads Protocol Version
 * children into the list and reports every problem through SBKMIPCommon.parsingError, passing
 * FLoadResult and FLoadErrorMessage in one-element arrays and copying them back. Every constructor
 * creates the list that clear, saveToNode and assign use.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDiscoverVersionsResponse extends TElKMIPResponseBatchItem
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPDiscoverVersionsResponse(int resultStatus, byte[] payload)
    {
        // Fixes the operation argument at 30, where the three-argument constructor takes it from
        // operationID.
        super(30, resultStatus, payload);
        // Each constructor creates the list.
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }

    public TElKMIPDiscoverVersionsResponse()
    {
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }

    @Override
    public void Destroy()
    {
        // The list goes to freeAndNil through a one-element array, and the field takes back
        // whatever it leaves before the base teardown.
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
        // Adds no condition on the version list, so an empty list still counts as set.
        result = super.isSet();
        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        int pidx, ChildIndex;
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // With a result status of 1, no payload node is written at all, even if the list holds
        // entries. Any other status writes one, possibly empty.
        if (this.FResultStatus != 1) {
            ChildIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            pidx = this.FProtocolVersions.getCount() - 1;
            if (pidx >= 0) {
                for (int i = 0; i <= pidx; i++) {
                    // The index that addChildNode returns picks the new child the version item
                    // saves into.
                    this.FProtocolVersions.getItem(i).saveToNode(node.getChildNode(ChildIndex).getChildNode(node.getChildNode(ChildIndex).addChildNode((TElKMIPNode)null)));
                }
            }
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean batchItem)
    {
        int BaseLoadFromNode_Unsigned, lastIdx, idx;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", batchItem, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        } else {
            this.clear();
            BaseLoadFromNode_Unsigned = this.baseLoadFromNode(node, true);
            // Unlike the request, a negative base result is not reported by itself here; only the
            // isSet check below can flag it.
            if (BaseLoadFromNode_Unsigned > -1) {
                lastIdx = node.getChildNode(BaseLoadFromNode_Unsigned).getChildNodesCount() - 1;
                if (lastIdx >= 0) {
                    for (idx = 0; idx <= lastIdx; idx++) {
                        // Any child that is not a Protocol Version is reported with code 2 and
                        // skipped.
                        if (!SBBufferUtils.compareContent(node.getChildNode(BaseLoadFromNode_Unsigned).getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION)) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", batchItem, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            try {
                                // A Throwable from loading one version is caught and reported with
                                // code 5. If parsingError returns, the loop continues with the
                                // next child.
                                this.FProtocolVersions.getItem(this.FProtocolVersions.add()).loadFromNode(node.getChildNode(BaseLoadFromNode_Unsigned).getChildNode(idx));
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
            // Runs whether or not a payload was found.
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
    public void assign(TElKMIPResponseBatchItem Source)
    {
        if (!(Source instanceof TElKMIPDiscoverVersionsResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        // The base fields are copied first, then the list is assigned from the source's list.
        this.FProtocolVersions.assign(((TElKMIPDiscoverVersionsResponse) Source).getProtocolVersions());
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElKMIPDiscoverVersionsResponse(int operationID, int resultStatus, byte[] payload)
    {
        super(operationID, resultStatus, payload);
        this.FProtocolVersions = new TElKMIPProtocolVersionList();
    }
    
    protected TElKMIPProtocolVersionList FProtocolVersions;

    public TElKMIPProtocolVersionList getProtocolVersions() {
        return FProtocolVersions;
    }

}
