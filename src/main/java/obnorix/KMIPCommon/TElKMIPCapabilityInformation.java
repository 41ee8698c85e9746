/*
 * Holds a set of server capability flags and enumerated settings and converts them to and from a
 * TElKMIPNode tree. Each of the three boolean capabilities has a companion flag recording whether
 * it was set, and each integer setting uses 0 for unset. saveToNode writes only the children that
 * have been given a value. loadFromNode clears the object and then routes each child to the
 * matching setter, which enforces the allowed range. isSet returns true unconditionally, so the
 * validity checks in saveToNode and loadFromNode never throw.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCapabilityInformation extends TSBBaseObject 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * This value is meaningful only when FIsSetStreamingCapability is true. The same pairing holds
     * for the asynchronous and attestation fields below.
     */
    protected boolean FStreamingCapability;
    protected boolean FIsSetStreamingCapability;
    protected boolean FAsynchronousCapability;
    protected boolean FIsSetAsynchronousCapability;
    protected boolean FAttestationCapability;
    protected boolean FIsSetAttestationCapability;
    /**
     * The integer settings below use 0 for unset. Their setters accept only 1 to 3, except
     * setDestroyAction, which accepts 1 to 7.
     */
    protected int FUnwrapMode;
    protected int FDestroyAction;
    protected int FShreddingAlgorithm;
    protected int FRNGMode;

    public TElKMIPCapabilityInformation() 
    {
        // Starts with all flags false and all integer settings 0, so a fresh object saves as a
        // capability node with no children.
        this.clear();
    }

    public final void saveToNode(TElKMIPNode node) 
    {
        if (!this.isSet()) 
        {
            throw new EElKMIPError("Invalid Capability Information");
        } 
        else 
        {
            // The node's tag and type are overwritten, so any node can be passed in. Children are
            // then appended in a fixed order.
            node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION));
            node.setTagType(1);
            // A boolean is written only when its set flag is true. A false value that was set
            // explicitly is still written.
            if (this.getIsSetStreamingCapability()) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STREAMING_CAPABILITY), this.getStreamingCapability()));
            }

            if (this.getIsSetAsynchronousCapability()) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY), this.getAsynchronousCapability()));
            }

            if (this.getIsSetAttestationCapability()) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABILITY), this.getAttestationCapability()));
            }

            // Settings still at 0 are skipped. The setters never store 0, so a positive value
            // means one was assigned.
            if (this.FUnwrapMode > 0) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNWRAP_MODE), 5, this.FUnwrapMode, null));
            }

            if (this.FDestroyAction > 0) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DESTROY_ACTION), 5, this.FDestroyAction, null));
            }

            if (this.FShreddingAlgorithm > 0) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SHREDDING_ALGORITHM), 5, this.FShreddingAlgorithm, null));
            }

            if (this.FRNGMode > 0) 
            {
                node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_MODE), 5, this.FRNGMode, null));
            }

        }
    }

    public final void loadFromNode(TElKMIPNode node) 
    {
        // A wrong tag throws immediately, before clear, so the current values are kept.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION)) 
        {
            throw new EElKMIPError("Wrong Tag Name");
        } 
        else 
        {
            // clear resets the flags and integer settings, so only children present in this node
            // end up set.
            this.clear();
            int i = -1;
            // For a node with no children, last is -1 and the loop is skipped, leaving everything
            // unset.
            int last = node.getChildNodesCount() - 1;
            if (last >= 0) {
                do {
                    ++i;
                    // Each tag is tested on its own rather than in an else-if chain. Unrecognised
                    // tags match nothing and are ignored, and a repeated tag overwrites the
                    // earlier value.
                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_STREAMING_CAPABILITY)) 
                    {
                        this.setStreamingCapability(node.getChildNode(i).getValueAsBoolean());
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY)) 
                    {
                        this.setAsynchronousCapability(node.getChildNode(i).getValueAsBoolean());
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABILITY)) 
                    {
                        this.setAttestationCapability(node.getChildNode(i).getValueAsBoolean());
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNWRAP_MODE)) 
                    {
                        int val = node.getChildNode(i).getValueAsInteger();
                        // The range is checked here and again in setUnwrapMode. For example, a
                        // value of 4 throws Unknown Unwrap Mode and stops the load, while children
                        // handled earlier stay applied.
                        if (val < 1 || val > 3) 
                        {
                            throw new EElKMIPError("Unknown Unwrap Mode");
                        }

                        this.setUnwrapMode(val);
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DESTROY_ACTION)) 
                    {
                        int val = node.getChildNode(i).getValueAsInteger();
                        // Destroy actions span 1 to 7, a wider range than the other settings.
                        if (val < 1 || val > 7) 
                        {
                            throw new EElKMIPError("Unknown Destroy Action");
                        }

                        this.setDestroyAction(val);
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
                        int val = node.getChildNode(i).getValueAsInteger();
                        // A shredding algorithm outside 1 to 3 throws, and children handled
                        // earlier keep their values.
                        if (val < 1 || val > 3) 
                        {
                            throw new EElKMIPError("Unknown Shredding Algorithm");
                        }

                        this.setShreddingAlgorithm(val);
                    }

                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_MODE)) {
                        int val = node.getChildNode(i).getValueAsInteger();
                        // An RNG mode outside 1 to 3 throws here, before setRNGMode is reached.
                        if (val < 1 || val > 3) 
                        {
                            throw new EElKMIPError("Unknown RNG Mode");
                        }

                        this.setRNGMode(val);
                    }
                } while (last > i);
            }

            // This check always passes, because isSet returns true.
            if (!this.isSet()) 
            {
                throw new EElKMIPError("Invalid Capability Information");
            }
        }
    }

    public final void assign(TElKMIPCapabilityInformation source) 
    {
        // Values and set flags are copied separately, so a value is copied even when its flag is
        // false.
        this.FStreamingCapability = source.getStreamingCapability();
        this.FAsynchronousCapability = source.getAsynchronousCapability();
        this.FAttestationCapability = source.getAttestationCapability();
        this.FUnwrapMode = source.getUnwrapMode();
        this.FDestroyAction = source.getDestroyAction();
        this.FShreddingAlgorithm = source.getShreddingAlgorithm();
        this.FRNGMode = source.getRNGMode();
        this.FIsSetStreamingCapability = source.getIsSetStreamingCapability();
        this.FIsSetAsynchronousCapability = source.getIsSetAsynchronousCapability();
        this.FIsSetAttestationCapability = source.getIsSetAttestationCapability();
    }

    public final void setUnwrapMode(int mode) 
    {
        // Values outside 1 to 3 throw and leave the current mode unchanged.
        switch (mode) 
        {
            case 1:
            case 2:
            case 3:
                this.FUnwrapMode = mode;
                return;
            default:
                throw new EElKMIPError("Unknown Unwrap Mode");
        }
    }

    public final void setDestroyAction(int action) 
    {
        // Values outside 1 to 7 throw; 0 is rejected, so clear is the only way back to the unset
        // state.
        switch (action) 
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                this.FDestroyAction = action;
                return;
            default:
                throw new EElKMIPError("Unknown Destroy Action");
        }
    }

    public final void setShreddingAlgorithm(int algorithm) 
    {
        switch (algorithm) 
        {
            case 1:
            case 2:
            case 3:
                this.FShreddingAlgorithm = algorithm;
                return;
            default:
                throw new EElKMIPError("Unknown Shredding Algorithm");
        }
    }

    public final void setRNGMode(int mode) 
    {
        switch (mode) 
        {
            case 1:
            case 2:
            case 3:
                this.FRNGMode = mode;
                return;
            default:
                throw new EElKMIPError("Unknown RNG Mode");
        }
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Only the set flags and integer settings are reset. The three boolean values keep their old
     * contents, but saveToNode ignores them while their flags are false.
     */
    protected final void clear() 
    {
        this.FIsSetStreamingCapability = false;
        this.FIsSetAsynchronousCapability = false;
        this.FIsSetAttestationCapability = false;
        this.FUnwrapMode = 0;
        this.FDestroyAction = 0;
        this.FShreddingAlgorithm = 0;
        this.FRNGMode = 0;
    }

    public boolean getAsynchronousCapability() {
        return FAsynchronousCapability;
    }

    public boolean getAttestationCapability() {
        return FAttestationCapability;
    }

    public int getDestroyAction() {
        return FDestroyAction;
    }

    public boolean getIsSetAsynchronousCapability() {
        return FIsSetAsynchronousCapability;
    }

    public boolean getIsSetAttestationCapability() {
        return FIsSetAttestationCapability;
    }

    public boolean getIsSetStreamingCapability() {
        return FIsSetStreamingCapability;
    }

    public int getRNGMode() {
        return FRNGMode;
    }

    public int getShreddingAlgorithm() {
        return FShreddingAlgorithm;
    }

    public boolean getStreamingCapability() {
        return FStreamingCapability;
    }

    public int getUnwrapMode() {
        return FUnwrapMode;
    }

    /**
     * No field is examined, so every state counts as complete.
     */
    public final boolean isSet() 
    {
        boolean result = true;
        return result;
    }

    public final void setAsynchronousCapability(boolean value) 
    {
        // Setting any boolean marks it as present, so even false is later written by saveToNode.
        this.FIsSetAsynchronousCapability = true;
        this.FAsynchronousCapability = value;
    }

    public final void setAttestationCapability(boolean value) 
    {
        this.FIsSetAttestationCapability = true;
        this.FAttestationCapability = value;
    }

    public final void setStreamingCapability(boolean value) 
    {
        this.FIsSetStreamingCapability = true;
        this.FStreamingCapability = value;
    }
}
