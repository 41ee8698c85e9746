/*
 * Holds an OCSP responder identifier and the response production time, and converts them to and
 * from an ASN.1 SEQUENCE of two fields: a constructed responder ID tagged [1] for a name or [2]
 * for a key hash, followed by a GeneralizedTime. loadFromTag clears the object, validates the
 * outer shape and then fills whichever responder form it finds. saveToTag picks the form by
 * whether a key hash is set. clear, assign and Destroy reset, copy or free the shared responder ID
 * and time.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElOCSPResponderID;

/** 
* An object of this type is used to identify OCSP responder.
*/
public class TElCMSOCSPIdentifier extends TObject 
{
	protected TElOCSPResponderID FResponderID = new TElOCSPResponderID();
	
	/**
	 * clear restores this same default, so a freshly built object and a cleared one hold equal
	 * times.
	 */
	protected Date FTime = SBDateUtils.dateTimeFromOADate(0.0);

	/**
	* OCSP responder ID.
	*/
	public TElOCSPResponderID getResponderID()
	{
		return FResponderID;
	}
	
	/**
	* Production time of the OCSPResponse.
	* 
	*/
	public Date getTime()
	{
		return FTime;
	}
	
	/**
	* Production time of the OCSPResponse.
	* 
	*/
	public void setTime(Date Value)
	{
		FTime = Value;
	}
	
	public void Destroy()
	{
		Object[] os = {FResponderID};
		SBUtils.freeAndNil(os);
		FResponderID = (TElOCSPResponderID) os[0];
		
		super.Destroy();
	}
	
	/**
	* Clears all the structures of this object.
	* 
	*/
	public final void clear()
	{
		FResponderID.clear();
		FTime = SBDateUtils.dateTimeFromOADate(0.0);
	}
	
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag c;
		
		clear();
		
		// Only the outer layout is enforced: exactly two fields, a constructed first field and a
		// GeneralizedTime second field; anything else throws.
		if ((tag.getTagId() & 0xFF) != 48 /* SB_ASN1_SEQUENCE */ || tag.getCount() != 2 || !tag.getField(0).getIsConstrained() || !tag.getField(1).checkType((byte) /* SB_ASN1_GENERALIZEDTIME */24, false))
			throw new EElCMSError(9221, "Invalid OCSP Identifier");
		
		c = (TElASN1ConstrainedTag) (tag.getField(0));
		// ResponderID byName [1]
		if (c.checkType((byte) 0xA1, true))
		{
			// An unknown inner tag or a malformed inner layout raises no error; the responder ID
			// simply stays empty from the clear above.
			if (c.getCount() == 1 && c.getField(0).checkType((byte) /* SB_ASN1_SEQUENCE */48, true))
				FResponderID.getName().loadFromTag((TElASN1ConstrainedTag) (c.getField(0)), false);
			
		}
		// ResponderID byKey [2]
		else if (c.checkType((byte) 0xA2, true))
		{
			if (c.getCount() == 1 && c.getField(0).checkType((byte) /* SB_ASN1_OCTETSTRING */4, false))
				FResponderID.setSHA1KeyHash(((TElASN1SimpleTag) (c.getField(0))).getContent());
			
		}
		
		FTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) (tag.getField(1))).getContent()));
	}
	
	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag st;
		TElASN1ConstrainedTag c;
		
		tag.setTagId((byte) /* SB_ASN1_SEQUENCE */48);
		// ResponderID
		c = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
		// A null or empty key hash selects the byName form; any non-empty hash selects byKey, and
		// the name is then not written.
		if ((FResponderID.getSHA1KeyHash() != null ? FResponderID.getSHA1KeyHash().length : 0) <= 0)
		{
			// byName [1]
			c.setTagId((byte) 0xA1);
			c = (TElASN1ConstrainedTag) (c.getField(c.addField(true)));
			FResponderID.getName().saveToTag(c);
		}
		else 
		{
			// byKey [2]
			c.setTagId((byte) 0xA2);
			st = (TElASN1SimpleTag) (c.getField(c.addField(false)));
			st.setTagId((byte) /* SB_ASN1_OCTETSTRING */4);
			st.setContent(SBBufferUtils.cloneArray(FResponderID.getSHA1KeyHash()));
		}
		// Time
		st = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));
		st.setTagId((byte) /* SB_ASN1_GENERALIZEDTIME */24);
		st.setContent(SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FTime)));
	}
	
	public final void assign(TElCMSOCSPIdentifier value)
	{
		FResponderID.getName().assign(value.getResponderID().getName());
		FResponderID.setSHA1KeyHash(SBBufferUtils.cloneArray(value.getResponderID().getSHA1KeyHash()));
		// The Date object is shared with the source rather than copied, unlike the hash bytes.
		FTime = value.FTime;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
