/*
 * Holds the parts shared by KMIP request and response messages: a protocol version, a list of
 * integer attestation types, a list of batch items and the load status. Subclasses supply the node
 * conversion through the abstract loadFromNode and saveToNode. This class manages list ownership,
 * freeing batch items when the list is cleared or the message is destroyed. isSet treats a message
 * as complete only when its protocol version is set and at least one batch item is present.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

// An abstract base used to create request and response
// messages holding batch items.
public abstract class TElKMIPMessage extends TSBBaseObject {
    protected TElKMIPProtocolVersion FProtocolVersion;
    protected ArrayList FAttestationTypes;
    protected ArrayList FBatchItems;
    protected boolean FIsSetTimeStamp;
    protected Date FTimeStamp;
    /**
     * Starts at 1, and clear resets it to 1 along with an empty FLoadErrorMessage.
     */
    protected int FLoadResult;
    protected String FLoadErrorMessage;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPMessage() {
        super();
        FProtocolVersion = new TElKMIPProtocolVersion(0, 0);
        FAttestationTypes = new ArrayList();
        FBatchItems = new ArrayList();
        FLoadResult = 1;
        FLoadErrorMessage = "";
    }

    /**
     * Creates the default 0.0 version first and then sets its major and minor parts.
     */
    public TElKMIPMessage(int protocolMajorVersion, int protocolMinorVersion) {
        this();
        FProtocolVersion.setMajor(protocolMajorVersion);
        FProtocolVersion.setMinor(protocolMinorVersion);
    }

    /**
     * Batch items are freed one by one before the list is released. The one-element arrays let
     * freeAndNil replace each field with the value it leaves in the array.
     */
    public void Destroy() {
        if (FBatchItems.getCount() > 0)
            this.clearBatchItems();
        Object[] FBatchItems_arr = new Object[]{FBatchItems};
        SBUtils.freeAndNil(FBatchItems_arr);
        FBatchItems = (ArrayList) FBatchItems_arr[0];
        Object[] FAttestationTypes_arr = new Object[]{FAttestationTypes};
        SBUtils.freeAndNil(FAttestationTypes_arr);
        FAttestationTypes = (ArrayList) FAttestationTypes_arr[0];
        Object[] FProtocolVersion_arr = new Object[]{FProtocolVersion};
        SBUtils.freeAndNil(FProtocolVersion_arr);
        FProtocolVersion = (TElKMIPProtocolVersion) FProtocolVersion_arr[0];
        super.Destroy();
    }

    public boolean isSet() {
        return FProtocolVersion.isSet()
                && FBatchItems.getCount() > 0;
    }

    /**
     * Resets contents but keeps the list and version objects allocated for reuse; the timestamp is
     * set to the empty date value and marked unset.
     */
    public void clear() {
        FAttestationTypes.clear();
        if (FBatchItems.getCount() > 0)
            this.clearBatchItems();
        FProtocolVersion.clear();
        FTimeStamp = SBDateUtils.emptyDateTime();
        FIsSetTimeStamp = false;
        FLoadResult = 1;
        FLoadErrorMessage = "";
    }

    public abstract void loadFromNode(obnorix.KMIPCommon.TElKMIPNode node, boolean raiseErrors);

    public abstract void saveToNode(TElKMIPNode node);

    protected final int getAttestationTypes(int index) {
        // Attestation types are stored as boxed Integer values and unboxed by this cast.
        return (Integer) FAttestationTypes.getItem(index);
    }

    public final int getAttestationType(int index) {
        return getAttestationTypes(index);
    }

    public final int getAttestationTypeCount() {
        return FAttestationTypes.getCount();
    }

    public final int getBatchCount() {
        return FBatchItems.getCount();
    }

    public final void removeAttestationType(int index) {
        FAttestationTypes.removeAt(index);
    }

    /**
     * Returns whatever add_2 reports for the added value; nothing here checks for duplicates.
     */
    public final int addAttestationType(int value) {
        return FAttestationTypes.add_2(value);
    }

    public final void clearAttestationTypes() {
        FAttestationTypes.clear();
    }

    public final void clearBatchItems() {
        int i;
        // The message owns every batch item and frees each one here before the list is emptied, so
        // callers must not keep using items after clearBatchItems, clear or Destroy.
        for (int stop = FBatchItems.getCount() - 1, i_pas = 0; i_pas <= stop; i_pas++) {
            i = i_pas;
            ((TObject) FBatchItems.getItem(i)).Free();
        }
        FBatchItems.clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getIsSetTimeStamp() {
        return FIsSetTimeStamp;
    }

    public java.lang.String getLoadErrorMessage() {
        return FLoadErrorMessage;
    }

    public int getLoadResult() {
        return FLoadResult;
    }

    public obnorix.KMIPCommon.TElKMIPProtocolVersion getProtocolVersion() {
        return FProtocolVersion;
    }

    public void setLoadResult(int value) {
        FLoadResult = value;
    }

    public final int getAttestationTypesAt(int index) {
        return getAttestationTypes(index);
    }
}
