package obnorix.KMIPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPActivateResponse;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 * Client side of a KMIP exchange. It checks responses against their requests, keeps response batch
 * items in FResponses, and reports each completed operation through its own event.
 */
public class TElKMIPClient extends TSBBaseObject {
    /**
     * Each event field is created with the object and is never null, so the dispatch methods test
     * only whether a handler is assigned.
     */
    protected TSBKMIPMessageFailedEvent FOnMessageFailed = new TSBKMIPMessageFailedEvent();
    protected TSBKMIPCreateObjectCompletedEvent FOnCreateObjectCompleted = new TSBKMIPCreateObjectCompletedEvent();
    protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted = new TSBKMIPCreateKeyPairCompletedEvent();
    protected TSBKMIPRegisterObjectCompletedEvent FOnRegisterObjectCompleted = new TSBKMIPRegisterObjectCompletedEvent();
    protected TSBKMIPRekeyCompletedEvent FOnRekeyCompleted = new TSBKMIPRekeyCompletedEvent();
    protected TSBKMIPRekeyKeyPairCompletedEvent FOnRekeyKeyPairCompleted = new TSBKMIPRekeyKeyPairCompletedEvent();
    protected TSBKMIPDeriveKeyCompletedEvent FOnDeriveKeyCompleted = new TSBKMIPDeriveKeyCompletedEvent();
    protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted = new TSBKMIPCertifyCompletedEvent();
    protected TSBKMIPReCertifyCompletedEvent FOnReCertifyCompleted = new TSBKMIPReCertifyCompletedEvent();
    protected TSBKMIPLocateCompletedEvent FOnLocateCompleted = new TSBKMIPLocateCompletedEvent();
    protected TSBKMIPCheckCompletedEvent FOnCheckCompleted = new TSBKMIPCheckCompletedEvent();
    protected TSBKMIPGetObjectCompletedEvent FOnGetObjectCompleted = new TSBKMIPGetObjectCompletedEvent();
    protected TSBKMIPGetAttributesCompletedEvent FOnGetAttributesCompleted = new TSBKMIPGetAttributesCompletedEvent();
    protected TSBKMIPGetAttributeListCompletedEvent FOnGetAttributeListCompleted = new TSBKMIPGetAttributeListCompletedEvent();
    protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted = new TSBKMIPAddAttributeCompletedEvent();
    protected TSBKMIPModifyAttributeCompletedEvent FOnModifyAttributeCompleted = new TSBKMIPModifyAttributeCompletedEvent();
    protected TSBKMIPDeleteAttributeCompletedEvent FOnDeleteAttributeCompleted = new TSBKMIPDeleteAttributeCompletedEvent();
    protected TSBKMIPObtainLeaseCompletedEvent FOnObtainLeaseCompleted = new TSBKMIPObtainLeaseCompletedEvent();
    protected TSBKMIPGetUsageAllocationCompletedEvent FOnGetUsageAllocationCompleted = new TSBKMIPGetUsageAllocationCompletedEvent();
    protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted = new TSBKMIPActivateObjectCompletedEvent();


    /**
     * Holds TElKMIPResponseBatchItem objects. Every item must be a TObject, because clearResponses
     * frees each one.
     */
    protected ArrayList FResponses = new ArrayList();


    /**
     * Validates a response against the request that produced it, then hands it on. Any mismatch
     * throws EElKMIPError and nothing is handed on.
     */
    public final void processResponse(TElKMIPRequestMessage request, TElKMIPResponseMessage response) {
        // search for original request
        int i, j;
        boolean found;

        // Unequal batch counts are rejected before any matching, so a response with extra or
        // missing items never reaches the per-item checks.
        if (response.getBatchCount() != request.getBatchCount()) {
            throw new EElKMIPError("Invalid Message");
        }

        // Every request item must find a response item with an equal unique ID, so a response that
        // drops or renames an item fails here even when the counts match.
        for (i = 0; i <= request.getBatchCount() - 1; ++i) {
            found = false;
            for (j = 0; j <= response.getBatchCount() - 1; ++j) {
                // Only the first response item with an equal ID is checked; the search stops
                // there, and the same response item may match more than one request item.
                if (SBBufferUtils.compareContent(request.getBatchItems(i).getUniqueID(), response.getBatchItems(j).getUniqueID())) {
                    // a request with operation 26 may be answered with a different operation
                    if ((response.getBatchItems(j).getOperation() != request.getBatchItems(i).getOperation()) && (request.getBatchItems(i).getOperation() != 26)) {
                        throw new EElKMIPError("Invalid Message");
                    }
                    found = true;
                    break;
                }
            }
            // No response item carried this request item's ID.
            if (!found) {
                throw new EElKMIPError("Invalid Message");
            }
        }
        // Reached only after every request item has a matching response item, so the
        // single-argument overload never sees a response that failed these checks.
        processResponse(response);
    }

    /**
     * Returns null for an index at or past the end instead of failing. A negative index is not
     * checked here and goes straight to the list.
     */
    protected final TElKMIPResponseBatchItem getResponses(int index) {
        return (FResponses.getCount() <= index) ? null : (TElKMIPResponseBatchItem)FResponses.getItem(index);
    }

    public final TElKMIPResponseBatchItem getResponse(int index) {
        return getResponses(index);
    }

    /**
     * The list owns its items: each one is freed before the list is emptied. Any reference taken
     * earlier from getResponse is invalid after this call.
     */
    protected final void clearResponses() {
        int i;

        for (i = 0; i <= FResponses.getCount() - 1; ++i) {
            ((TObject) FResponses.getItem(i)).Free();
        }
        FResponses.clear();
    }

    /**
     * Every do... method below follows the same rule: the event fires only when a handler is
     * assigned, and otherwise the response is dropped without error. The handler receives this
     * client as the sender.
     */
    protected final void doMessageFailed(TElKMIPMessageFailedResponse response) {
        if (FOnMessageFailed.method.code != null) {
            FOnMessageFailed.invoke(this, response);
        }
    }

    protected final void doCreateObjectCompleted(TElKMIPCreateResponse response) {
        if (FOnCreateObjectCompleted.method.code != null) {
            FOnCreateObjectCompleted.invoke(this, response);
        }
    }

    protected final void doCreateKeyPairCompleted(TElKMIPCreateKeyPairResponse response) {
        if (FOnCreateKeyPairCompleted.method.code != null) {
            FOnCreateKeyPairCompleted.invoke(this, response);
        }
    }

    protected final void doRegisterObjectCompleted(TElKMIPRegisterResponse response) {
        if (FOnRegisterObjectCompleted.method.code != null) {
            FOnRegisterObjectCompleted.invoke(this, response);
        }
    }

    protected final void doRekeyCompleted(TElKMIPRekeyResponse response) {
        if (FOnRekeyCompleted.method.code != null) {
            FOnRekeyCompleted.invoke(this, response);
        }
    }

    protected final void doRekeyKeyPairCompleted(TElKMIPRekeyKeyPairResponse response) {
        if (FOnRekeyKeyPairCompleted.method.code != null) {
            FOnRekeyKeyPairCompleted.invoke(this, response);
        }
    }

    protected final void doDeriveKeyCompleted(TElKMIPDeriveKeyResponse response) {
        if (FOnDeriveKeyCompleted.method.code != null) {
            FOnDeriveKeyCompleted.invoke(this, response);
        }
    }

    protected final void doCertifyCompleted(TElKMIPCertifyResponse response) {
        if (FOnCertifyCompleted.method.code != null) {
            FOnCertifyCompleted.invoke(this, response);
        }
    }

    protected final void doReCertifyCompleted(TElKMIPReCertifyResponse response) {
        if (FOnReCertifyCompleted.method.code != null) {
            FOnReCertifyCompleted.invoke(this, response);
        }
    }

    protected final void doLocateCompleted(TElKMIPLocateResponse response) {
        if (FOnLocateCompleted.method.code != null) {
            FOnLocateCompleted.invoke(this, response);
        }
    }

    protected final void doCheckCompleted(TElKMIPCheckResponse response) {
        if (FOnCheckCompleted.method.code != null) {
            FOnCheckCompleted.invoke(this, response);
        }
    }

    protected final void doGetObjectCompleted(TElKMIPGetResponse response) {
        if (FOnGetObjectCompleted.method.code != null) {
            FOnGetObjectCompleted.invoke(this, response);
        }
    }

    protected final void doGetAttributesCompleted(TElKMIPGetAttributesResponse response) {
        if (FOnGetAttributesCompleted.method.code != null) {
            FOnGetAttributesCompleted.invoke(this, response);
        }
    }

    protected final void doGetAttributeListCompleted(TElKMIPGetAttributeListResponse response) {
        if (FOnGetAttributeListCompleted.method.code != null) {
            FOnGetAttributeListCompleted.invoke(this, response);
        }
    }

    protected final void doAddAttributeCompleted(TElKMIPAddAttributeResponse response) {
        if (FOnAddAttributeCompleted.method.code != null) {
            FOnAddAttributeCompleted.invoke(this, response);
        }
    }

    protected final void doModifyAttributeCompleted(TElKMIPModifyAttributeResponse response) {
        if (FOnModifyAttributeCompleted.method.code != null) {
            FOnModifyAttributeCompleted.invoke(this, response);
        }
    }

    protected final void doDeleteAttributeCompleted(TElKMIPDeleteAttributeResponse response) {
        if (FOnDeleteAttributeCompleted.method.code != null) {
            FOnDeleteAttributeCompleted.invoke(this, response);
        }
    }

    protected final void doObtainLeaseCompleted(TElKMIPObtainLeaseResponse response) {
        if (FOnObtainLeaseCompleted.method.code != null) {
            FOnObtainLeaseCompleted.invoke(this, response);
        }
    }

    protected final void doGetUsageAllocationCompleted(TElKMIPGetUsageAllocationResponse response) {
        if (FOnGetUsageAllocationCompleted.method.code != null) {
            FOnGetUsageAllocationCompleted.invoke(this, response);
        }
    }

    protected final void doActivateObjectCompleted(TElKMIPActivateResponse response) {
        if (FOnActivateObjectCompleted.method.code != null) {
            FOnActivateObjectCompleted.invoke(this, response);
        }
    }
}
