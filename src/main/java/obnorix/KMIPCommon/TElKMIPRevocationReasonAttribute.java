/*
 * Wraps a TElKMIPRevocationReason as a named, read-only KMIP attribute and passes its code and
 * message accessors through to the owned reason object. saveToNode lets the base class write the
 * attribute header. It then appends a blank child, which the reason fills in attribute-value form.
 * loadFromNode mirrors this by parsing the child whose index loadFromBaseNode returns. The
 * attribute counts as set only when both the base attribute and the reason are set.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElKMIPRevocationReasonAttribute extends TElKMIPAttribute
{
    protected TElKMIPRevocationReason FRevocationReason;
    public TElKMIPRevocationReasonAttribute() {
        FName = "Revocation Reason";
        FReadOnly = true;
        FRevocationReason = new TElKMIPRevocationReason();
    }
    public TElKMIPRevocationReasonAttribute(int reasonCode, String message)
    {
        this();
        FRevocationReason.setReasonCode(reasonCode);
        FRevocationReason.setMessage(message);
    }
    /**
     * freeAndNil works through a one-element array so that the cleared reference can be written
     * back into the field before the base destructor runs.
     */
    public void Destroy() {
        Object[] __temp_obj__ = new Object[] { FRevocationReason };
        SBUtils.freeAndNil(__temp_obj__);
        FRevocationReason = (TElKMIPRevocationReason)__temp_obj__[0];
        super.Destroy();
    }

    protected void clear() {
        super.clear();
        FRevocationReason.clear();
    }

    public boolean isSet()
    {
        return (super.isSet()) && (FRevocationReason.isSet());
    }

    public void saveToNode(TElKMIPNode node, boolean doNotRaiseException)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
        super.saveToNode(node, doNotRaiseException);
        // addChildNode(null) returns the index of a new blank child. That child is fetched and
        // passed with isAttribute true, so it receives the attribute-value tag.
        FRevocationReason.saveToNode(node.getChildNode(node.addChildNode(null)), true);
    }

    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");
        int i;
        clear();
        i = loadFromBaseNode(node);
        // A negative index from loadFromBaseNode means that no value child was located.
        if (i < 0)
            throw new EElKMIPError("Invalid Attribute");
        FRevocationReason.loadFromNode(node.getChildNode(i), true);
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    public void assign(TElKMIPAttribute source)
    {
        if (!(source instanceof TElKMIPRevocationReasonAttribute))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        // Copies the code and message into this object's own reason instance instead of taking
        // over the source's instance.
        FRevocationReason.assign(((TElKMIPRevocationReasonAttribute)source).FRevocationReason);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int getReasonCode() {
        return FRevocationReason.getReasonCode();
    }

    public final String getMessage() {
        return FRevocationReason.getMessage();
    }

    public final void setReasonCode(int value) {
        FRevocationReason.setReasonCode(value);
    }

    public final void setMessage(String value) {
        FRevocationReason.setMessage(value);
    }
    static {
        fpc_init_typed_consts_helper();
    }
}
