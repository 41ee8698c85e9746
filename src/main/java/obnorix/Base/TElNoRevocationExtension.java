/*
 * Attribute-certificate extension, non-critical, with the no-revocation-available OID. Its value
 * is always an encoded ASN.1 NULL tag. getValue calls saveToBuffer twice: first with a zero size
 * to learn the length needed, then into a buffer of that length.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElNoRevocationExtension extends TElACExtension 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}	
	
    
	public TElNoRevocationExtension()
	{
		super();
		FCritical = false;
		FOID = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_NO_REV_AVAIL);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public byte [] getValue()
	{
		byte	 [] Result = new byte [0];
		TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
		try
		{
			// ASN.1 NULL
			tag.setTagId((byte)5);
			tag.setContent(SBUtils.emptyArray());
			byte	 [][]  tmpBuf = new byte [1][];
            system.fpc_initialize_array_dynarr(tmpBuf,0);
            tmpBuf[0] = Result;
			int [] tmpBufSize = new int[1];
			int [] Result_Ref = new int [] {0};
			// First pass: Result_Ref starts at 0 and receives the size the encoding needs.
			tag.saveToBuffer(tmpBuf,Result_Ref);
			Result = tmpBuf[0];
            int Result_Ref_1 = Result_Ref[0];
			Result = (byte [])system.fpc_setlength_dynarr_generic(Result,new byte [Result_Ref_1],false,true);
			tmpBufSize[0] = Result_Ref_1;
			tmpBuf[0] = Result;
			// Second pass writes into the sized buffer. tmpBufSize then holds the length actually
			// written.
			tag.saveToBuffer(tmpBuf,tmpBufSize);
			Result = tmpBuf[0];
            int tmpBufSize_1 = tmpBufSize[0];
			// The result is trimmed to the written length, which in DER is the tag byte 5 followed
			// by a zero length.
			Result = (byte [])system.fpc_setlength_dynarr_generic(Result,new byte [tmpBufSize_1],false,true);
		}
		finally
		{
			Object [] tempVar = new Object []{tag};
			SBUtils.freeAndNil(tempVar);
			tag = (TElASN1SimpleTag)tempVar[0];
		}
		return Result;
	}


    public static void fpc_init_typed_consts_helper() {

    }


}
