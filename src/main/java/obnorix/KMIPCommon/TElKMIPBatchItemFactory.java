/*
 * Turns a numeric operation code into a new request or response batch item object of the matching
 * class. Request codes 1 to 41 each have their own case. Response codes 1 to 25 and 29 to 41 each
 * have a case, so response codes 26, 27 and 28 go to the default branch. In both methods an
 * unlisted code throws EElKMIPError unless allowUnknown is set. The response method checks the
 * status before it checks that flag. The factory has no fields, so calls do not affect one another
 * and may come in any order.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public class TElKMIPBatchItemFactory extends TSBBaseObject
{
	
	/**
	 * Runs the class's helper once, when the class loads. The helper body is empty, so nothing is
	 * actually set up here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * There are no fields to release, so teardown only passes on to the base object.
	 */
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Returns a new request item for the operation code. Each constructor gets empty strings,
	 * nulls or zero as its arguments. Every call builds a new object, and nothing is cached. Any
	 * code outside 1 to 41, including zero and negative values, reaches the default branch.
	 */
	public final TElKMIPRequestBatchItem createRequestInstance(int operation, boolean allowUnknown)
	{
		TElKMIPRequestBatchItem result;
		switch (operation)
		{
			case 1:
			{
				result = new TElKMIPCreateRequest(null);
				break;
			}
			case 2:
			{
				result = new TElKMIPCreateKeyPairRequest(null);
				break;
			}
			case 3:
			{
				result = new TElKMIPRegisterRequest(null);
				break;
			}
			case 4:
			{
				result = new TElKMIPRekeyRequest("", null);
				break;
			}
			case 5:
			{
				result = new TElKMIPDeriveKeyRequest(null);
				break;
			}
			case 6:
			{
				result = new TElKMIPCertifyRequest("", null);
				break;
			}
			case 7:
			{
				result = new TElKMIPReCertifyRequest("", null);
				break;
			}
			case 8:
			{
				result = new TElKMIPLocateRequest(null);
				break;
			}
			case 9:
			{
				result = new TElKMIPCheckRequest("", null);
				break;
			}
			case 10:
			{
				result = new TElKMIPGetRequest("", null);
				break;
			}
			case 11:
			{
				result = new TElKMIPGetAttributesRequest("", null);
				break;
			}
			case 12:
			{
				result = new TElKMIPGetAttributeListRequest("", null);
				break;
			}
			case 13:
			{
				result = new TElKMIPAddAttributeRequest("", null, null);
				break;
			}
			case 14:
			{
				result = new TElKMIPModifyAttributeRequest("", null, null);
				break;
			}
			case 15:
			{
				result = new TElKMIPDeleteAttributeRequest("", "", null);
				break;
			}
			case 16:
			{
				result = new TElKMIPObtainLeaseRequest("", null);
				break;
			}
			case 17:
			{
				// This constructor is the only one here that takes a long zero, 0L, as its first
				// argument.
				result = new TElKMIPGetUsageAllocationRequest(0L, "", null);
				break;
			}
			case 18:
			{
				result = new TElKMIPActivateRequest("", null);
				break;
			}
			case 19:
			{
				result = new TElKMIPRevokeRequest(null);
				break;
			}
			case 20:
			{
				result = new TElKMIPDestroyRequest("", null);
				break;
			}
			case 21:
			{
				result = new TElKMIPArchiveRequest("", null);
				break;
			}
			case 22:
			{
				result = new TElKMIPRecoverRequest("", null);
				break;
			}
			case 23:
			{
				result = new TElKMIPValidateRequest(null);
				break;
			}
			case 24:
			{
				result = new TElKMIPQueryRequest(null);
				break;
			}
			case 25:
			{
				result = new TElKMIPCancelRequest(null, null);
				break;
			}
			case 26:
			{
				result = new TElKMIPPollRequest(null, null);
				break;
			}
			case 27:
			{
				result = new TElKMIPNotifyRequest("", null);
				break;
			}
			case 28:
			{
				result = new TElKMIPPutRequest(null);
				break;
			}
			case 29:
			{
				result = new TElKMIPRekeyKeyPairRequest("", null);
				break;
			}
			case 30:
			{
				result = new TElKMIPDiscoverVersionsRequest(null);
				break;
			}
			case 31:
			{
				result = new TElKMIPEncryptRequest("", null);
				break;
			}
			case 32:
			{
				result = new TElKMIPDecryptRequest("", null);
				break;
			}
			case 33:
			{
				result = new TElKMIPSignRequest("", null);
				break;
			}
			case 34:
			{
				result = new TElKMIPSignatureVerifyRequest("", null);
				break;
			}
			case 35:
			{
				result = new TElKMIPMACRequest("", null);
				break;
			}
			case 36:
			{
				result = new TElKMIPMACVerifyRequest("", null);
				break;
			}
			case 37:
			{
				result = new TElKMIPRNGRetrieveRequest(0, null);
				break;
			}
			case 38:
			{
				result = new TElKMIPRNGSeedRequest(null, null);
				break;
			}
			case 39:
			{
				result = new TElKMIPHashRequest(null);
				break;
			}
			case 40:
			{
				result = new TElKMIPCreateSplitKeyRequest(null);
				break;
			}
			case 41:
			{
				result = new TElKMIPJoinSplitKeyRequest(null);
				break;
			}
			// For example, createRequestInstance(42, true) yields a plain TElKMIPRequestBatchItem
			// built with 42. createRequestInstance(42, false) throws "Unknown Operation". The same
			// split applies to -1 or 0.
			default:
			{
				// unknown operations get a generic item when allowed
				if (!allowUnknown)
				{
					throw new EElKMIPError("Unknown Operation");
				}
				result = new TElKMIPRequestBatchItem(operation, null);
				break;
			}
		}
		return result;
	}

	/**
	 * Returns a new response item for the operation code. The caller's status is passed to every
	 * constructor, including the failed-message item and the generic item in the default branch.
	 * The other arguments are empty strings, nulls or zero, as on the request side.
	 */
	public final TElKMIPResponseBatchItem createResponseInstance(int operation, int status, boolean allowUnknown)
	{
		TElKMIPResponseBatchItem result;
		switch (operation)
		{
			case 1:
			{
				result = new TElKMIPCreateResponse(status, null);
				break;
			}
			case 2:
			{
				result = new TElKMIPCreateKeyPairResponse(status, "", "", null);
				break;
			}
			case 3:
			{
				result = new TElKMIPRegisterResponse(status, "", null);
				break;
			}
			case 4:
			{
				result = new TElKMIPRekeyResponse(status, "", null);
				break;
			}
			case 5:
			{
				result = new TElKMIPDeriveKeyResponse(status, "", null);
				break;
			}
			case 6:
			{
				result = new TElKMIPCertifyResponse(status, "", null);
				break;
			}
			case 7:
			{
				result = new TElKMIPReCertifyResponse(status, "", null);
				break;
			}
			case 8:
			{
				result = new TElKMIPLocateResponse(status, null);
				break;
			}
			case 9:
			{
				result = new TElKMIPCheckResponse(status, "", null);
				break;
			}
			case 10:
			{
				result = new TElKMIPGetResponse(status, null);
				break;
			}
			case 11:
			{
				result = new TElKMIPGetAttributesResponse(status, "", null);
				break;
			}
			case 12:
			{
				result = new TElKMIPGetAttributeListResponse(status, "", null);
				break;
			}
			case 13:
			{
				result = new TElKMIPAddAttributeResponse(status, "", null, null);
				break;
			}
			case 14:
			{
				result = new TElKMIPModifyAttributeResponse(status, "", null, null);
				break;
			}
			case 15:
			{
				result = new TElKMIPDeleteAttributeResponse(status, "", null, null);
				break;
			}
			case 16:
			{
				result = new TElKMIPObtainLeaseResponse(status, null);
				break;
			}
			case 17:
			{
				result = new TElKMIPGetUsageAllocationResponse(status, "", null);
				break;
			}
			case 18:
			{
				result = new TElKMIPActivateResponse(status, "", null);
				break;
			}
			case 19:
			{
				result = new TElKMIPRevokeResponse(status, "", null);
				break;
			}
			case 20:
			{
				result = new TElKMIPDestroyResponse(status, "", null);
				break;
			}
			case 21:
			{
				result = new TElKMIPArchiveResponse(status, "", null);
				break;
			}
			case 22:
			{
				result = new TElKMIPRecoverResponse(status, "", null);
				break;
			}
			case 23:
			{
				result = new TElKMIPValidateResponse(status, null);
				break;
			}
			case 24:
			{
				result = new TElKMIPQueryResponse(status, null);
				break;
			}
			case 25:
			{
				result = new TElKMIPCancelResponse(status, null);
				break;
			}
			// The cases jump from 25 to 29. Response codes 26, 27 and 28 are handled only by the
			// default branch, even though the request method has its own classes for them.
			case 29:
			{
				result = new TElKMIPRekeyKeyPairResponse(status, "", "", null);
				break;
			}
			case 30:
			{
				result = new TElKMIPDiscoverVersionsResponse(status, null);
				break;
			}
			case 31:
			{
				result = new TElKMIPEncryptResponse(status, "", null);
				break;
			}
			case 32:
			{
				result = new TElKMIPDecryptResponse(status, "", null);
				break;
			}
			case 33:
			{
				result = new TElKMIPSignResponse(status, "", null);
				break;
			}
			case 34:
			{
				result = new TElKMIPSignatureVerifyResponse(status, null);
				break;
			}
			case 35:
			{
				result = new TElKMIPMACResponse(status, "", null);
				break;
			}
			case 36:
			{
				result = new TElKMIPMACVerifyResponse(status, null);
				break;
			}
			case 37:
			{
				result = new TElKMIPRNGRetrieveResponse(status, null, null);
				break;
			}
			case 38:
			{
				result = new TElKMIPRNGSeedResponse(status, 0, null);
				break;
			}
			case 39:
			{
				result = new TElKMIPHashResponse(status, null);
				break;
			}
			case 40:
			{
				result = new TElKMIPCreateSplitKeyResponse(status, null);
				break;
			}
			case 41:
			{
				result = new TElKMIPJoinSplitKeyResponse(status, "", null);
				break;
			}
			// Status 1 is tested before allowUnknown, so an unlisted code with status 1 gives a
			// TElKMIPMessageFailedResponse and never throws. For example, (26, 1, false) returns
			// that failed response. (26, 0, false) throws "Unknown Operation". (26, 0, true)
			// returns a generic TElKMIPResponseBatchItem built with 26 and status 0.
			default:
			{
				if (status == 1)
				{
					result = new TElKMIPMessageFailedResponse(status, "", null);
				}
				else
				{
					// unknown operations get a generic item when allowed
					if (!allowUnknown)
					{
						throw new EElKMIPError("Unknown Operation");
					}
					result = new TElKMIPResponseBatchItem(operation, status, null);
				}
				break;
			}
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
