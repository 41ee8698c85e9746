/*
 * Holds an integer body part id, the raw content bytes of an OBJECT IDENTIFIER naming the message
 * type, and the encoded bytes of the message value. loadFromTag requires a constructed tag with
 * exactly three fields: an INTEGER, an OBJECT IDENTIFIER and a constructed value. saveToTag writes
 * those three back into a SEQUENCE. The getters return the stored arrays themselves. Destroy hands
 * both arrays to releaseArrays.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElOtherMsg extends TObject
{
	int FBodyPartId;
	byte[] FMsgType;
	byte[] FMsgValue;
	
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag CTag;
		byte[][] Buffer;
		int[] Size;
		// Tag 2 is INTEGER and tag 6 is OBJECT IDENTIFIER. The third field's type is checked
		// separately below.
		if (!tag.getIsConstrained() || tag.getCount() != 3 || !tag.getField(0).checkType((byte)2, false)
				|| !tag.getField(1).checkType((byte)6, false))
			throw new EElCertificateRequestError("Invalid full PKI request data");
		FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));
		// The OID is kept as its encoded content bytes, not converted to text.
		FMsgType = ((TElASN1SimpleTag)tag.getField(1)).getContent();
		if (!tag.getField(2).getIsConstrained())
			throw new EElCertificateRequestError("Invalid full PKI request data");
		CTag = (TElASN1ConstrainedTag)tag.getField(2);
		// first call obtains the required size, second one writes the data
		FMsgValue = new byte[0];
		Size = new int[] {0};
		Buffer = new byte[][] {FMsgValue};
		// With an empty buffer, this call only reports through Size how many bytes the encoding
		// needs.
		CTag.saveToBuffer(Buffer, 0, Size);
		FMsgValue = Buffer[0];
		// The array is sized to the reported length so the second call has room.
		FMsgValue = (byte[])system.fpc_setlength_dynarr_generic(FMsgValue, new byte[Size[0]], false, true);
		Buffer = new byte[][] {FMsgValue};
		CTag.saveToBuffer(Buffer, 0, Size);
		FMsgValue = Buffer[0];
		// The array is trimmed to the length written by the second call.
		FMsgValue = (byte[])system.fpc_setlength_dynarr_generic(FMsgValue, new byte[Size[0]], false, true);
	}
	
	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag STag;
		TElASN1CustomTag CTag;
		tag.setTagId((byte)48);
		// addField(false) adds a simple field, which is cast to a simple tag and filled by
		// asn1WriteInteger.
		SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)tag.getField(tag.addField(false)), FBodyPartId);
		STag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		STag.setTagId((byte)6);
		STag.setContent(FMsgType);
		CTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		CTag.setWriteHeader(false);
		// FMsgValue must parse as a constructed ASN.1 value, or the call throws.
		if (!CTag.loadFromBuffer(FMsgValue, 0, FMsgValue != null ? FMsgValue.length : 0))
			throw new EElCertificateRequestError("Wrong parameters set");
	}
	
	protected int getBodyPartId()
	{
		int result;
		result = FBodyPartId;
		return result;
	}
	
	protected void setBodyPartId(int value)
	{
		FBodyPartId = value;
	}
	
	/**
	 * The stored array is returned without copying, so changes made by the caller affect this
	 * object.
	 */
	public byte[] getMsgType()
	{
		byte[] result;
		result = FMsgType;
		return result;
	}
	
	public byte[] getMsgValue()
	{
		byte[] result;
		result = FMsgValue;
		return result;
	}
	
	public final void setMsgType(byte[] value)
	{
		FMsgType = SBBufferUtils.cloneArray(value);
	}
	
	public final void setMsgValue(byte[] value)
	{
		FMsgValue = SBBufferUtils.cloneArray(value);
	}
	
    public TElOtherMsg() {
    	super();
    	FBodyPartId = 0;
    	FMsgType = SBUtils.emptyArray();
    	FMsgValue = SBUtils.emptyArray();
    }
	
	@Override
	public void Destroy()
	{
		// The fields are passed through one-slot arrays so that what releaseArrays leaves in each
		// slot is copied back.
		byte[][] MsgType = {FMsgType};
		byte[][] MsgValue = {FMsgValue};
		SBUtils.releaseArrays(MsgType, MsgValue);
		FMsgType = MsgType[0];
		FMsgValue = MsgValue[0];
		super.Destroy();
	}
	
}
