/*
 * Collects the options that steer creation of a JAdES signature: version, algorithm, header
 * content flags, digest algorithms, signed-data kind, timestamp clients and several optional
 * header objects. Scalar options are plain fields, and reset restores them to the same defaults as
 * the field initializers. The policy id, production place, signer attributes, signer commitments
 * and both header JSON objects are created lazily by their getters and freed by reset, so the next
 * get after a reset returns a new empty object. Timestamp clients live in two lists, and only
 * those added as owned are freed by this object. Destroy calls reset before freeing the remaining
 * members.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBJWSignAlgorithm;

// Parameter set for signing JAdES signatures.
public class TElJAdESSignatureSettings extends TObject
{
	short FJAdESVersion = 1;
	TSBJWSignAlgorithm FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
	
	String FObjectType = SBStrUtils.EmptyString;
	String FContentType = SBStrUtils.EmptyString;
	boolean FPayloadBase64 = true;
	TSBJAdESSignedDataType FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
	Date FClaimedSigningTime = SBDateUtils.emptyDateTime();
	/**
	 * Default digest algorithm code; it is also the fallback for both certificate digest getters
	 * while their own fields stay unset.
	 */
	int FHashAlgorithm = 28932;
	boolean FUsePSS = false;
	boolean FSigningCertIncludeValue = true;
	boolean FSigningCertIncludeThumbprint = false;
	boolean FSigningCertIncludeIssuerSerial = false;
	boolean FSigningChainIncludeValues = true;
	boolean FSigningChainIncludeThumbprints = false;
	/**
	 * 0x7FFF marks the digest as not chosen, and the getters then return FHashAlgorithm instead.
	 */
	int FSigningCertDigestAlgorithm = 0x7FFF;
	int FSigningChainDigestAlgorithm = 0x7FFF;
	String FSigningCertURL = SBStrUtils.EmptyString;
	String FCustomKeyId = SBStrUtils.EmptyString;
	/**
	 * Every timestamp client added, owned or not.
	 */
	ArrayList FSignedDataTSPClients = new ArrayList();
	/**
	 * The subset of FSignedDataTSPClients that this object frees; each entry here is also in the
	 * main list.
	 */
	ArrayList FSignedDataOwnedTSPClients = new ArrayList();
	/**
	 * These four stay null until their getter first runs.
	 */
	TElJAdESSignerCommitments FSignerCommitments = null;
	TElJAdESSigProductionPlace FProductionPlace = null;
	TElJAdESSignerAttrs FSignerAttrs = null;
	TElJAdESSigPolicyId FPolicyId = null;
	/**
	 * Created together with the object and kept for its whole life; reset only clears it, and only
	 * Destroy frees it.
	 */
	TElJAdESSigData FSignedData = new TElJAdESSigData();
	TElJsonObject FProtectedHeader = null;
	TElJsonObject FUnprotectedHeader = null;
	
	// Version of JAdES to create the signature
	public short getJAdESVersion()
	{
		return FJAdESVersion;
	}
	
	public void setJAdESVersion(short value)
	{
		FJAdESVersion = value;
	}
	
	// Signature algorithm
	public TSBJWSignAlgorithm getAlgorithm()
	{
		TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
		result = FAlgorithm;
		return result;
	}
	
	public void setAlgorithm(TSBJWSignAlgorithm value)
	{
		FAlgorithm = value;
	}
	
	public String getObjectType()
	{
		return FObjectType;
	}
	
	public void setObjectType(String value)
	{
		FObjectType = value;
	}
	
	public String getContentType()
	{
		return FContentType;
	}
	
	public void setContentType(String value)
	{
		FContentType = value;
	}
	
	// True if the payload object must be base64url-encoded
	public boolean getPayloadBase64()
	{
		return FPayloadBase64;
	}
	
	public void setPayloadBase64(boolean value)
	{
		FPayloadBase64 = value;
	}
	
	// The type of signed data
	public TSBJAdESSignedDataType getSignedDataType()
	{
		TSBJAdESSignedDataType result = TSBJAdESSignedDataType.jasdtPayload;
		result = FSignedDataType;
		return result;
	}
	
	public final void setSignedDataType(TSBJAdESSignedDataType value)
	{
		// Setting the type it already has does nothing, so the mechanism id on the signed data is
		// not rewritten in that case.
		if (value.fpcOrdinal() != FSignedDataType.fpcOrdinal())
		{
			FSignedDataType = value;
			// Ordinal 0 clears the mechanism id and ordinals 1 to 3 set a fixed ETSI URI; any
			// other ordinal stores the new type but leaves the id as it was.
			switch (FSignedDataType.fpcOrdinal())
			{
				case 0: getSignedData().setMechId("");
					break;
				case 1: FSignedData.setMechId("http://uri.etsi.org/19182/HttpHeaders");
					break;
				case 2: FSignedData.setMechId("http://uri.etsi.org/19182/ObjectIdByURI");
					break;
				case 3: FSignedData.setMechId("http://uri.etsi.org/19182/ObjectIdByURIHash");
					break;
			}
		}
	}
	
	// Claimed signing time.
	public Date getClaimedSigningTime()
	{
		return FClaimedSigningTime;
	}
	
	public void setClaimedSigningTime(Date value)
	{
		FClaimedSigningTime = value;
	}
	
	// The algorithm to use for digests
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}
	
	// True if PSS padding must be used for RSA signatures
	public boolean getUsePSS()
	{
		return FUsePSS;
	}
	
	public void setUsePSS(boolean value)
	{
		FUsePSS = value;
	}
	
	// Specifies whether the signing certificate will be included into header
	public boolean getSigningCertIncludeValue()
	{
		return FSigningCertIncludeValue;
	}
	
	public void setSigningCertIncludeValue(boolean value)
	{
		FSigningCertIncludeValue = value;
	}
	
	// Specifies whether the signing certificate thumbprint will be included into header
	public boolean getSigningCertIncludeThumbprint()
	{
		return FSigningCertIncludeThumbprint;
	}
	
	public void setSigningCertIncludeThumbprint(boolean value)
	{
		FSigningCertIncludeThumbprint = value;
	}
	
	// Specifies whether the signing certificate Issuer and Serial Number will be included into header
	public boolean getSigningCertIncludeIssuerSerial()
	{
		return FSigningCertIncludeIssuerSerial;
	}
	
	public void setSigningCertIncludeIssuerSerial(boolean value)
	{
		FSigningCertIncludeIssuerSerial = value;
	}
	
	// Specifies whether chain certificates will be included into header / unprotected header.
	public boolean getSigningChainIncludeValues()
	{
		return FSigningChainIncludeValues;
	}
	
	public void setSigningChainIncludeValues(boolean value)
	{
		FSigningChainIncludeValues = value;
	}
	
	// Specifies whether the chain certificate thumbprints will be included into unprotected header
	public boolean getSigningChainIncludeThumbprints()
	{
		return FSigningChainIncludeThumbprints;
	}
	
	public void setSigningChainIncludeThumbprints(boolean value)
	{
		FSigningChainIncludeThumbprints = value;
	}
	
	// Specifies the digest algorithm for signing certificates and their thumbprints;
	// falls back to the hash algorithm while unset (0x7FFF)
	public final int getSigningCertDigestAlgorithm()
	{
		// The sentinel cast to short is still 32767, so the compare matches the int field. For
		// example, with FHashAlgorithm h and this field never set, the result is h; after
		// setSigningCertDigestAlgorithm(d) the result is d whatever the hash algorithm is.
		return (FSigningCertDigestAlgorithm == (short) 0x7FFF) ? FHashAlgorithm : FSigningCertDigestAlgorithm;
	}
	
	public void setSigningCertDigestAlgorithm(int value)
	{
		FSigningCertDigestAlgorithm = value;
	}
	
	// Specifies the digest algorithm for certificates and their thumbprints;
	// falls back to the hash algorithm while unset (0x7FFF)
	public final int getSigningChainDigestAlgorithm()
	{
		// Same fallback as the signing certificate digest but on its own field, so setting one
		// leaves the other unchanged.
		return (FSigningChainDigestAlgorithm == (short) 0x7FFF) ? FHashAlgorithm : FSigningChainDigestAlgorithm;
	}
	
	public void setSigningChainDigestAlgorithm(int value)
	{
		FSigningChainDigestAlgorithm = value;
	}
	
	// Signing certificate's URL
	public String getSigningCertURL()
	{
		return FSigningCertURL;
	}
	
	public void setSigningCertURL(String value)
	{
		FSigningCertURL = value;
	}
	
	// Custom key identifier
	public String getCustomKeyId()
	{
		return FCustomKeyId;
	}
	
	public void setCustomKeyId(String value)
	{
		FCustomKeyId = value;
	}
	
	public TElJAdESSigData getSignedData()
	{
		return FSignedData;
	}
	
	public final void addSignedDataTimestamp(TElCustomTSPClient tspCli)
	{
		// Clients added this way are not owned and are never freed here.
		FSignedDataTSPClients.add_2(tspCli);
	}
	
	public final void addSignedDataTimestamp(TElCustomTSPClient tspCli, boolean ownedClient)
	{
		// An owned client goes into both lists: the main list keeps it in use, and the owned list
		// marks it for freeing in clearSignedDataTSPClients.
		if (ownedClient)
			FSignedDataOwnedTSPClients.add_2(tspCli);
		FSignedDataTSPClients.add_2(tspCli);
	}
	
	public final void clearSignedDataTSPClients()
	{
		int Index;
		TElCustomTSPClient tspCli = null;
		// The main list is emptied first; the loop below then frees only owned clients, leaving
		// clients the caller still owns untouched.
		FSignedDataTSPClients.clear();
		int tmpStep28 = 0;
		int tmpTo28 = FSignedDataOwnedTSPClients.getCount() - 1;
		// Pascal-style loop from 0 to count-1. With no owned clients tmpTo28 is -1, Index starts
		// at -1 and the method returns at once; with two owned clients Index runs 0 and then 1.
		Index = tmpStep28 - 1;
		if (Index == tmpTo28)
			return;
		do
		{
			Index++;
			tspCli = ((TElCustomTSPClient)(FSignedDataOwnedTSPClients.getItem(Index)));
			// The slot is set to null before freeing, so the list never holds a freed client.
			FSignedDataOwnedTSPClients.setItem(Index, null);
			{
				Object[] tempVar = {tspCli};
				SBUtils.freeAndNil(tempVar);
				tspCli = (TElCustomTSPClient)tempVar[0];
			}
		}
		while (!(Index == tmpTo28));
		FSignedDataOwnedTSPClients.clear();
	}
	
	public TElJAdESSignatureSettings() {
		super();
	}
	
	@Override
	public void Destroy()
	{
		// reset must run first because it uses FSignedData and both client lists, which are freed
		// just below.
		reset();
		{
			Object[] tempVar = {FSignedData};
			SBUtils.freeAndNil(tempVar);
			FSignedData = (TElJAdESSigData)tempVar[0];
		}
		{
			Object[] tempVar = {FSignedDataTSPClients};
			SBUtils.freeAndNil(tempVar);
			FSignedDataTSPClients = (ArrayList)tempVar[0];
		}
		{
			Object[] tempVar = {FSignedDataOwnedTSPClients};
			SBUtils.freeAndNil(tempVar);
			FSignedDataOwnedTSPClients = (ArrayList)tempVar[0];
		}
		super.Destroy();
	}
	
	/**
	 * Signature policy identifier, created on first access
	 */
	public final TElJAdESSigPolicyId getPolicyId()
	{
		// After reset frees the policy id, the next call creates a new instance, so references
		// taken before reset point to the freed one.
		if (FPolicyId == null)
			FPolicyId = new TElJAdESSigPolicyId();
		return FPolicyId;
	}
	
	public final TElJAdESSigProductionPlace getProductionPlace()
	{
		// Same lazy creation as getPolicyId; the production place stays null until it is first
		// asked for.
		if (FProductionPlace == null)
			FProductionPlace = new TElJAdESSigProductionPlace();
		return FProductionPlace;
	}
	
	public final TElJsonObject getProtectedHeader()
	{
		// The protected header exists only once requested, and reset frees it along with the
		// unprotected header.
		if (FProtectedHeader == null)
			FProtectedHeader = new TElJsonObject();
		return FProtectedHeader;
	}
	
	/**
	 * Signer Attributes
	 */
	public final TElJAdESSignerAttrs getSignerAttrs()
	{
		if (FSignerAttrs == null)
			FSignerAttrs = new TElJAdESSignerAttrs();
		return FSignerAttrs;
	}
	
	public final TElJAdESSignerCommitments getSignerCommitments()
	{
		if (FSignerCommitments == null)
			FSignerCommitments = new TElJAdESSignerCommitments();
		return FSignerCommitments;
	}
	
	public final TElJsonObject getUnprotectedHeader()
	{
		if (FUnprotectedHeader == null)
			FUnprotectedHeader = new TElJsonObject();
		return FUnprotectedHeader;
	}
	
	public final void reset()
	{
		// These values match the field initializers, so a reset object is in the same state as a
		// new one, apart from FSignedData, which is cleared rather than replaced.
		FJAdESVersion = (short)1;
		FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FObjectType = SBStrUtils.EmptyString;
		FContentType = SBStrUtils.EmptyString;
		FPayloadBase64 = true;
		FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
		FClaimedSigningTime = SBDateUtils.emptyDateTime();
		FHashAlgorithm = 28932;
		FUsePSS = false;
		FSigningCertIncludeValue = true;
		FSigningCertIncludeThumbprint = false;
		FSigningCertIncludeIssuerSerial = false;
		FSigningChainIncludeValues = true;
		FSigningChainIncludeThumbprints = false;
		FSigningCertDigestAlgorithm = 0x7FFF;
		FSigningChainDigestAlgorithm = 0x7FFF;
		FSigningCertURL = SBStrUtils.EmptyString;
		FCustomKeyId = SBStrUtils.EmptyString;
		// Owned timestamp clients are freed and both lists emptied before the lazily created
		// objects are released.
		clearSignedDataTSPClients();
		{
			Object[] tempVar = {FSignerCommitments};
			SBUtils.freeAndNil(tempVar);
			FSignerCommitments = (TElJAdESSignerCommitments)tempVar[0];
		}
		{
			Object[] tempVar = {FProductionPlace};
			SBUtils.freeAndNil(tempVar);
			FProductionPlace = (TElJAdESSigProductionPlace)tempVar[0];
		}
		{
			Object[] tempVar = {FSignerAttrs};
			SBUtils.freeAndNil(tempVar);
			FSignerAttrs = (TElJAdESSignerAttrs)tempVar[0];
		}
		{
			Object[] tempVar = {FPolicyId};
			SBUtils.freeAndNil(tempVar);
			FPolicyId = (TElJAdESSigPolicyId)tempVar[0];
		}
		// FSignedData is cleared, not freed, because getSignedData and setSignedDataType use it
		// without a null check.
		FSignedData.clear();
		{
			Object[] tempVar = {FProtectedHeader};
			SBUtils.freeAndNil(tempVar);
			FProtectedHeader = (TElJsonObject)tempVar[0];
		}
		{
			Object[] tempVar = {FUnprotectedHeader};
			SBUtils.freeAndNil(tempVar);
			FUnprotectedHeader = (TElJsonObject)tempVar[0];
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
