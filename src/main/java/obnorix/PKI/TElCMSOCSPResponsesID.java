package obnorix.PKI;

import java.util.Objects;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

/** 
* An object of this type is used to identify OCSP response.
*/
public class TElCMSOCSPResponsesID extends TObject 
{
	
	/**
	 * Both members are created with the object and replaced only in Destroy(), so the getters
	 * never return null while it is alive.
	 */
	protected TElCMSOCSPIdentifier FOCSPIdentifier = new TElCMSOCSPIdentifier();
	
	protected TElCMSHash FOCSPHash = new TElCMSHash();

	/**
	* Hash of the OCSP response.
	*/
	public TElCMSHash getOCSPHash()
	{
		
		return FOCSPHash;
	}
	
	/**
	* OCSP responder's ID.
	*/
	public TElCMSOCSPIdentifier getOCSPIdentifier()
	{
		
		return FOCSPIdentifier;
	}
	
	public void Destroy()
	{
		Object[] os = {FOCSPIdentifier};
		SBUtils.freeAndNil(os);
		FOCSPIdentifier = (TElCMSOCSPIdentifier) os[0];
		Object[] os1 = {FOCSPHash};
		SBUtils.freeAndNil(os1);
		FOCSPHash = (TElCMSHash) os1[0];
		
		super.Destroy();
	}
	
	/**
	* Clears the structure of this object.
	* 
	*/
	public final void clear()
	{
		FOCSPIdentifier.clear();
		
		FOCSPHash.clear();
	}
	
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		clear();
		
		// One or two fields are accepted; the first has to be a SEQUENCE holding the OCSP
		// identifier.
		if ((tag.getTagId() & 0xFF) != 48 /* SB_ASN1_SEQUENCE */ || tag.getCount() < 1 || tag.getCount() > 2 || !tag.getField(0).checkType((byte) /* SB_ASN1_SEQUENCE */48, true))
			throw new EElCMSError(9221, "Invalid OCSP responses ID");
		
		// OCSPIdentifier
		FOCSPIdentifier.loadFromTag((TElASN1ConstrainedTag) (tag.getField(0)));
		// The hash may be a SEQUENCE or a bare OCTET STRING; any other second field, or none,
		// leaves the hash cleared.
		if (tag.getCount() == 2 && tag.getField(1).checkType((byte) /* SB_ASN1_SEQUENCE */48, true))
			FOCSPHash.loadFromTag((TElASN1ConstrainedTag) (tag.getField(1)));
		else if (tag.getCount() == 2 && tag.getField(1).checkType((byte) /* SB_ASN1_OCTETSTRING */4, false))
			// hash stored as a bare octet string
			FOCSPHash.loadFromTag(tag.getField(1));
		
	}
	
	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag c;
		
		tag.setTagId((byte) /* SB_ASN1_SEQUENCE */48);
		// OCSPIdentifier
		c = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
		FOCSPIdentifier.saveToTag(c);
		// OCSPHash
		c = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
		// The hash is always written as a second constructed field, even when it was never set.
		FOCSPHash.saveToTag(c);
	}
	
	/**
	* Fills the object with data imported from an OCSP response.
	* @param AOCSPResponse OCSP response.
	* @param AHashAlgorithmID Indicates the algorithm used to generate hashes.
	* 
	*/
	public final void import_(TElOCSPResponse AOCSPResponse, int AHashAlgorithmID)
	{
		byte [] o = new byte[0];
		
		try
		{
			TSBInteger olen = new TSBInteger();
			
			// fillin OCSPIdentifier.Value fields
			FOCSPIdentifier.FResponderID.getName().assign(AOCSPResponse.getResponderID().getName());
			FOCSPIdentifier.FResponderID.setSHA1KeyHash(SBBufferUtils.cloneArray(AOCSPResponse.getResponderID().getSHA1KeyHash()));
			FOCSPIdentifier.FTime = AOCSPResponse.getProducedAt();
			
			// save basic OCSP response and calculate hash 
			TSBInteger.assign(0).fpcDeepCopy(olen);
			// The first call, with an empty buffer, only reports the needed size in olen; the
			// second call fills the buffer once it has that size.
			AOCSPResponse.saveBasic(o, 0, olen);
			
			o = (byte[]) system.fpc_setlength_dynarr_generic(o, new byte[TSBInteger.assign(olen)], false, true);
			AOCSPResponse.saveBasic(o, 0, olen);
			
			TElHashFunction hf = new TElHashFunction(AHashAlgorithmID, (TElCustomCryptoProvider) null);
			try
			{
				hf.update(o, 0, TSBInteger.assign(olen));
				
				// The hash fields are set directly, without going through setters of TElCMSHash.
				FOCSPHash.FHashValue = hf.finish();
			}
			finally
			{
				Object[] os = {hf};
				SBUtils.freeAndNil(os);
				hf = (TElHashFunction) os[0];
			}
			FOCSPHash.FHashAlgorithm = AHashAlgorithmID;
			FOCSPHash.FHashAlgorithmParams = SBUtils.emptyArray();
		}
		finally
		{
			byte[][] bufs = new byte[1][];
			system.fpc_initialize_array_dynarr(bufs, 0);
			bufs[0] = o;
			SBUtils.releaseArray(bufs);
			o = bufs[0];
		}
	}
	
	/**
	* Checks if the properties of this object correspond to the OCSP response.
	* @param AOCSPResponse OCSP response.
	* @return True if the properties of this object correspond to the response and False otherwise.
	* 
	*/
	public final boolean ocspResponseMatches(TElOCSPResponse AOCSPResponse)
	{
		boolean result;
		byte [] o = new byte[0];
		byte [] h = new byte[0];
		
		result = false;
		// check Identifier fields
		if (SBRDN.compareRDN(AOCSPResponse.getResponderID().getName(), FOCSPIdentifier.FResponderID.getName()) && SBBufferUtils.compareContent(AOCSPResponse.getResponderID().getSHA1KeyHash(), FOCSPIdentifier.FResponderID.getSHA1KeyHash()) && Objects.equals(AOCSPResponse.getProducedAt(), FOCSPIdentifier.FTime))
		{
			try
			{
				// save basic OCSP response and calculate hash 
				TSBInteger olen = new TSBInteger();
				
				TSBInteger.assign(0).fpcDeepCopy(olen);
				AOCSPResponse.saveBasic(o, 0, olen);
				
				o = (byte[]) system.fpc_setlength_dynarr_generic(o, new byte[TSBInteger.assign(olen)], false, true);
				AOCSPResponse.saveBasic(o, 0, olen);
				
				// Uses the stored algorithm, so a hash that was loaded can be checked with the
				// algorithm recorded alongside it.
				TElHashFunction hf = new TElHashFunction(FOCSPHash.FHashAlgorithm, (TElCustomCryptoProvider) null);
				try
				{
					hf.update(o, 0, TSBInteger.assign(olen));
					
					h = hf.finish();
				}
				finally
				{
					Object[] os = {hf};
					SBUtils.freeAndNil(os);
					hf = (TElHashFunction) os[0];
				}
				
				result = SBBufferUtils.compareContent(FOCSPHash.FHashValue, h);
			}
			finally
			{
				byte[][] bufs = new byte[1][];
				system.fpc_initialize_array_dynarr(bufs, 0);
				bufs[0] = o;
				SBUtils.releaseArray(bufs);
				o = bufs[0];
				byte[][] bufs1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bufs1, 0);
				bufs1[0] = h;
				SBUtils.releaseArray(bufs1);
				h = bufs1[0];
			}
		}
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
