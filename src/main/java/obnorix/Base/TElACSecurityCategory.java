/*
 * Holds one attribute-certificate security category as a raw type value and a raw value, and
 * converts it to and from an ASN.1 SEQUENCE tag. loadFromTag accepts only a SEQUENCE of exactly
 * two fields: a primitive context [0] whose content becomes the type, and a [1] field. That [1]
 * field is either primitive, kept as is with the simple-value flag true, or constructed,
 * re-encoded to bytes with the flag false. saveToTag writes the same two fields back and uses the
 * flag to choose whether the [1] header is written. Destroy releases both arrays before the base
 * teardown.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACSecurityCategory extends TSBBaseObject 
{
	protected byte[] FType ;
	protected byte[] FValue;
	protected boolean FSimpleValue;
	
	public TElACSecurityCategory()
	{
		super();
		// Starting with empty arrays rather than null means the getters and saveToTag have an
		// array to work with until a load or a setter replaces it.
		FType = SBUtils.emptyArray();
		FValue = SBUtils.emptyArray();
		FSimpleValue = true;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag root)
	{
		TElASN1SimpleTag simple;
		{
			// Tag 0x30 with constrained set to true is the ASN.1 SEQUENCE. Any other tag, or any
			// field count other than two, raises the same format error.
			if (!root.checkType((byte)0x30, true))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			if (root.getCount() !=2)
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			
			simple = (TElASN1SimpleTag )root.getField(0);
			if (!simple.checkType((byte)0x80, false))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			FType = simple.getContent();
			TElASN1CustomTag itemTag = root.getField(1);
			// [1] may arrive as primitive 0x81 or constructed 0xA1. The constrained flag records
			// which form it was, so that saveToTag can reproduce it.
			if (itemTag.checkType((byte)0x81, false) || itemTag.checkType((byte)0xa1, true))
			{
				if (itemTag.getIsConstrained())
				{
					FSimpleValue = false;
				}
				else
				{
					FSimpleValue = true;
				}
			}
			else
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}

			if (!itemTag.getIsConstrained())
			{
				FValue = ((TElASN1SimpleTag )itemTag).getContent();
			}
			else
			{
				// Single-slot holders let saveToBuffer replace the array and report the size by
				// reference.
				byte[][] v;
				int[] vsize;
				v = new byte[1][];
				vsize = new int[1];
				v[0] = FValue;
				vsize[0] = 0;
				
				// the first pass only reports the required buffer size
				((TElASN1ConstrainedTag )itemTag).saveToBuffer(v, 0, vsize);
				FValue = v[0];
				
				// Grows FValue to the size reported by the first pass, so the second pass has room
				// to write.
				FValue = (byte[])system.fpc_setlength_dynarr_generic(FValue, new byte[vsize[0]], false, true);
				v[0] = FValue;
				
				((TElASN1ConstrainedTag )itemTag).saveToBuffer(v, 0, vsize);
				FValue = v[0];
				
				// Trims FValue to the length the second pass actually wrote.
				FValue = (byte[])system.fpc_setlength_dynarr_generic(FValue, new byte[vsize[0]], false, true);
			}
		}
	}
	
	public final void saveToTag(TElASN1ConstrainedTag root) 
	{
		TElASN1SimpleTag simple;
		root.setTagId((byte)0x30);
		{
			int i;
			
			i = root.addField(false);
			simple = (TElASN1SimpleTag )root.getField(i);
			simple.setTagId((byte)0x80);
			simple.setContent(FType);
			i = root.addField(false);
			simple = (TElASN1SimpleTag )root.getField(i);
			simple.setTagId((byte)0x81);
			simple.setContent(FValue);
			// The header is written only for a simple value. For a constructed one, FValue already
			// holds the bytes saveToBuffer produced for the whole [1] element during loading.
			simple.setWriteHeader(FSimpleValue);
		}
	}

	//Setter and getter
	public byte[] getAType() { return FType; }
	public boolean getSimpleValue() { return FSimpleValue; }
	public byte[] getValue() { return FValue; }
	
	public void setAType(byte[] value) { FType = value; }
	public void setSimpleValue(boolean value) { FSimpleValue = value; }
	public void setValue(byte[] value) { FValue = value; }

	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy() {
		// Each array goes through a one-slot holder so that releaseArray's result can be stored
		// back into the field it came from.
		byte[][] typeHolder = new byte[1][];
		typeHolder[0] = FType;
		SBUtils.releaseArray(typeHolder);
		FType = typeHolder[0];
		byte[][] valueHolder = new byte[1][];
		valueHolder[0] = FValue;
		SBUtils.releaseArray(valueHolder);
		FValue = valueHolder[0];
		super.Destroy();
	}	
}
