/*
 * Holds one of three request forms (a tagged certification request, raw CertReqMsg bytes, or an
 * externally defined request) and moves it to and from an ASN.1 constrained tag. loadFromTag picks
 * the form from the tag's type and fills the matching field. saveToTag writes the first form that
 * is set, in a fixed order: tagged request, then CertReqMsg bytes, then external request. getType
 * reports the form using the same order, so when several fields are set the tagged request takes
 * precedence.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.TElASN1ConstrainedTag;

public class TElTaggedRequest extends obnorix.Base.TSBBaseObject
{
	/**
	 * Destroy frees whatever object sits here, including one handed in through
	 * setTaggedCertificationRequest.
	 */
	TElTaggedCertificationRequest FTaggedCertificationRequest = null;
	/**
	 * An empty array means this form is absent; getType and saveToTag test it by length.
	 */
	byte[] FCertReqMsg = new byte[0];
	TElExternallyDefinedCertificationRequest FExternallyDefinedCertificationRequest = null;

	public TElTaggedRequest()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element holder so it can replace the field, and the value is
		// copied back from the holder.
		if (FTaggedCertificationRequest != null)
		{
			Object[] tempVar = new Object[] { FTaggedCertificationRequest };
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			FTaggedCertificationRequest = (TElTaggedCertificationRequest)tempVar[0];
		}

		if (FExternallyDefinedCertificationRequest != null)
		{
			Object[] tempVar2 = new Object[] { FExternallyDefinedCertificationRequest };
			obnorix.Base.SBUtils.freeAndNil(tempVar2);
			FExternallyDefinedCertificationRequest = (TElExternallyDefinedCertificationRequest)tempVar2[0];
		}

		super.Destroy();
	}

	/**
	 * Tests the fields in priority order. A tagged request gives trtPKCS10; otherwise non-empty
	 * CertReqMsg bytes give trtCRMF; otherwise an external request gives trtExternal; otherwise
	 * the result is trtUnknown.
	 */
	final TSBTaggedRequestType getType()
	{
		TSBTaggedRequestType result = TSBTaggedRequestType.trtUnknown;

		if (FTaggedCertificationRequest == null)
		{
			if ((FCertReqMsg == null ? 0 : FCertReqMsg.length) > 0)
				result = TSBTaggedRequestType.trtCRMF;
			else
				if (getExternallyDefinedCertificationRequest() == null)
					result = TSBTaggedRequestType.trtUnknown;
				else
					result = TSBTaggedRequestType.trtExternal;
		}
		else
			result = TSBTaggedRequestType.trtPKCS10;

		return result;
	}

	public final void setCertReqMsg(byte[] Value)
	{
		// Goes through cloneArray, unlike the object setters, which store the reference as given.
		FCertReqMsg = obnorix.Base.SBBufferUtils.cloneArray(Value);
	}

	/**
	 * Only the field for the detected form is set, and the other fields are left as they were.
	 */
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		// parsing
		if (tag.checkType((byte)0xA0, true))
		{
			FTaggedCertificationRequest = new TElTaggedCertificationRequest();
			FTaggedCertificationRequest.loadFromTag(tag);
		}
		else
			if (tag.checkType((byte)0xA1, true))
			{
				// Serializes the whole tag back to bytes in two steps. The first saveToBuffer
				// call, on an empty buffer, yields the needed size in sz. The buffer is then
				// resized to sz and the second call fills it, and the last resize trims it to the
				// size that call reports.
				FCertReqMsg = new byte[0];
				int[] sz = new int[] { 0 };

				byte[][] tempVar = new byte[][] { FCertReqMsg };
				tag.saveToBuffer(tempVar, 0, sz);
				FCertReqMsg = tempVar[0];
				FCertReqMsg = (byte[])system.fpc_setlength_dynarr_generic(FCertReqMsg, new byte[sz[0]], false, true);

				byte[][] tempVar2 = new byte[][] { FCertReqMsg };
				tag.saveToBuffer(tempVar2, 0, sz);
				FCertReqMsg = tempVar2[0];

				FCertReqMsg = (byte[])system.fpc_setlength_dynarr_generic(FCertReqMsg, new byte[sz[0]], false, true);
			}
			else
				if (tag.checkType((byte)0xA2, true))
				{
					FExternallyDefinedCertificationRequest = new TElExternallyDefinedCertificationRequest();
					FExternallyDefinedCertificationRequest.loadFromTag(tag);
				}
				else
					throw new EElCertificateRequestError("Invalid full PKI request data");
	}

	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		// If the raw bytes fail to load into the tag, or no form is set at all, the method throws.
		// After a successful load, the tag id is overwritten to mark the CertReqMsg form.
		if (FTaggedCertificationRequest != null)
			FTaggedCertificationRequest.saveToTag(tag);
		else
			if (((FCertReqMsg == null ? 0 : FCertReqMsg.length) != 0) && ((FCertReqMsg == null ? 0 : FCertReqMsg.length) > 0))
			{
				int sz = (FCertReqMsg == null ? 0 : FCertReqMsg.length);
				if (tag.loadFromBuffer(FCertReqMsg, 0, sz))
					tag.setTagId((byte)0xA1);
				else
					throw new EElCertificateRequestError("Wrong parameters set");
			}
			else
				if (FExternallyDefinedCertificationRequest != null)
					FExternallyDefinedCertificationRequest.saveToTag(tag);
				else
					throw new EElCertificateRequestError("Wrong parameters set");
	}

	public final byte[] getCertReqMsg()
	{
		return FCertReqMsg;
	}

	public final TElExternallyDefinedCertificationRequest getExternallyDefinedCertificationRequest()
	{
		return FExternallyDefinedCertificationRequest;
	}

	/**
	 * Returns the same value as getType, through a public accessor.
	 */
	public final TSBTaggedRequestType getRequestType()
	{
		TSBTaggedRequestType result = TSBTaggedRequestType.trtUnknown;
		result = getType();
		return result;
	}

	public final TElTaggedCertificationRequest getTaggedCertificationRequest()
	{
		return FTaggedCertificationRequest;
	}

	/**
	 * The previous object is not freed here, and the new one is freed later by Destroy.
	 */
	public final void setExternallyDefinedCertificationRequest(TElExternallyDefinedCertificationRequest Value)
	{
		FExternallyDefinedCertificationRequest = Value;
	}

	public final void setTaggedCertificationRequest(TElTaggedCertificationRequest Value)
	{
		FTaggedCertificationRequest = Value;
	}
}
