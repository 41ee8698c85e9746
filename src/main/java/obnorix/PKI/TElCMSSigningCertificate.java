/*
 * Builds and parses the CMS signing-certificate attribute: a SEQUENCE whose first element is a
 * SEQUENCE of certificate identifiers. FCertIDs owns TElCMSSignerIdentifier objects, and its add,
 * remove and clear methods set FRecalculateValue. getValue re-encodes from the list while that
 * flag is set. The ordinal of FSigningCertificateType picks both the attribute OID and the
 * identifier form used for every entry. setValue clears the list, parses the DER, loads one
 * identifier per element, then clears the flag so the parsed value is served as given.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElX509Certificate;

public class TElCMSSigningCertificate extends TElCMSProperty
{
	/**
	 * Entries are owned here: clear, clearCertIDs and removeCertID call Free on each before
	 * dropping it.
	 */
	protected ArrayList FCertIDs = null;
	protected TSBCMSSigningCertificateType FSigningCertificateType = TSBCMSSigningCertificateType.sctESSSigningCertificate;
	
	public TElCMSSigningCertificate()
	{
		super();
		FCertIDs = new ArrayList();
		FSigningCertificateType = TSBCMSSigningCertificateType.sctESSSigningCertificate;
	}
	
	@Override
	public void Destroy()
	{
		clear();
		Object[] os = { FCertIDs };
		SBUtils.freeAndNil(os);
		FCertIDs = (ArrayList)os[0];
		super.Destroy();
	}
	
	/**
	 * Same effect as clearCertIDs; Destroy and setValue call this one.
	 */
	public final void clear()
	{
		int i;
		
		for (i = 0; i <= FCertIDs.getCount() - 1; ++i)
		{
			((TElCMSSignerIdentifier)FCertIDs.getItem(i)).Free();
		}
		FCertIDs.clear();
		FRecalculateValue = true;
	}
	
	/**
	 * Ordinal 0 selects the plain OID, and any other ordinal selects the V2 OID.
	 */
	@Override
	protected byte[] getObjectID()
	{
		if (FSigningCertificateType.fpcOrdinal() != 0){
            return TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2);
        }
		else{
            return TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE);
        }
	}
	
	/**
	 * Writes an outer SEQUENCE holding one inner SEQUENCE of identifier encodings. With no entries
	 * the inner SEQUENCE is empty, and no second element is ever written.
	 */
	@Override
	protected byte[] getValue()
	{
		byte LTBuf[];
		if (FRecalculateValue)
		{
			TElASN1ConstrainedTag root, Tag;
			TElASN1SimpleTag aux;
			byte[] Buf = new byte[0];
			byte[] buf2;
			byte[] aRef[];
			int[] sizeRef;
			int LTBufSize, i;
			
			root = TElASN1ConstrainedTag.createInstance();
			try
			{
				root.setTagId((byte)48);
				
				Tag = (TElASN1ConstrainedTag)root.getField(root.addField(true));
				Tag.setTagId((byte)48);
				
				for (i = 0; i <= getCertIDCount() - 1; ++i)
				{
					// Before saving, each entry's type is overwritten from the property's ordinal:
					// 0 gives sitESSCertID, 2 gives sitESSCertIDV2, and any other value gives
					// sitOtherCertID.
					if (FSigningCertificateType.fpcOrdinal() != 0){
                        if (FSigningCertificateType.fpcOrdinal() != 2){
                            getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
                        }
                        else{
                            getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
                        }
                    }
					else{
                        getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
                    }
					buf2 = getCertID(i).save();
					aux = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					// The save() output is inserted unchanged with no extra header, and buf2 is
					// released after setContent.
					aux.setWriteHeader(false);
					aux.setContent(buf2);
					aRef = new byte[][] { buf2 };
					SBUtils.releaseArray(aRef);
				}
				// the first pass only reports the required buffer size
				aRef = new byte[][] { Buf };
				sizeRef = new int[] { 0 };
				root.saveToBuffer(aRef, sizeRef);
				LTBufSize = sizeRef[0];
				// Sized from the first pass; after the second pass it is trimmed to the byte count
				// actually written.
				LTBuf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[LTBufSize], false, true);
				aRef = new byte[][] { LTBuf };
				root.saveToBuffer(aRef, sizeRef);
				LTBuf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
			}
			finally
			{
				Object[] os = { root };
				SBUtils.freeAndNil(os);
			}
			FValue = SBBufferUtils.cloneArray(LTBuf);
		}
		else
		{
			LTBuf = SBBufferUtils.cloneArray(FValue);
		}
		return LTBuf;
	}
	
	/**
	 * Accepts only one outer SEQUENCE whose root has one or two elements, the first being a
	 * SEQUENCE; anything else raises EElCMSError with the signing-certificate message. A second
	 * root element is accepted but never read.
	 */
	@Override
	protected void setValue(byte[] value)
	{
		TElASN1ConstrainedTag outer;
		TElASN1ConstrainedTag root;
		byte[] Buf = new byte[0];
		TElASN1CustomTag atag;
		TElASN1ConstrainedTag aTag;
		int i, certIndex;
		int[] sizeRef;
		byte[][] aRef;
		
		clear();
		
		super.setValue(value);
		
		outer = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!outer.loadFromBuffer(value))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			if ((outer.getCount() != 1) || !outer.getField(0).checkType((byte)48, true))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			root = (TElASN1ConstrainedTag)outer.getField(0);
			if (root.getCount() < 1 || root.getCount() > 2 || !root.getField(0).checkType((byte)48, true))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			aTag = (TElASN1ConstrainedTag)root.getField(0);
			for (i = 0; i <= aTag.getCount() - 1; ++i)
			{
				// Each child is re-serialized with its header through the two-pass saveToBuffer,
				// and that full encoding is what load receives.
				atag = aTag.getField(i);
				aRef = new byte[][] { Buf };
				sizeRef = new int[] { 0 };
				atag.saveToBuffer(aRef, sizeRef);
				Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
				aRef = new byte[][] { Buf };
				atag.saveToBuffer(aRef, sizeRef);
				Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
				certIndex = addCertID();
				// The type is set on the field directly, using the same ordinal mapping as
				// getValue, before load runs.
				if (getSigningCertificateType().fpcOrdinal() != 0){
                    if (getSigningCertificateType().fpcOrdinal() != 2){
                        getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitOtherCertID;
                    }
                    else{
                        getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertIDV2;
                    }
                }
				else{
                    getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertID;
                }
				try
				{
					getCertID(certIndex).load(Buf);
				}
				catch (Exception e)
				{
					// If defaultExceptionHandler returns true the error propagates. Otherwise the
					// entry just added is removed and the loop continues, so a failing identifier
					// leaves no entry behind.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
					{
						throw e;
					}
					else
					{
						removeCertID(certIndex);
					}
				}
				aRef = new byte[][] { Buf };
				SBUtils.releaseArray(aRef);
				Buf = aRef[0];
			}
		}
		finally
		{
			Object[] os = { outer };
			SBUtils.freeAndNil(os);
		}
		// Clearing the flag after addCertID set it makes getValue return FValue instead of
		// re-encoding the loaded entries.
		FRecalculateValue = false;
	}
	
	public final TElCMSSignerIdentifier getCertID(int index)
	{
		return (TElCMSSignerIdentifier)FCertIDs.getItem(index);
	}
	
	public final int getCertIDCount()
	{
		return FCertIDs.getCount();
	}
	
	public final int addCertID()
	{
		int result = FCertIDs.add_2(new TElCMSSignerIdentifier());
		FRecalculateValue = true;
		return result;
	}
	
	public final void removeCertID(int index)
	{
		((TElCMSSignerIdentifier)FCertIDs.getItem(index)).Free();
		FCertIDs.removeAt(index);
		FRecalculateValue = true;
	}
	
	public final void clearCertIDs()
	{
		int i;
		
		for (i = 0; i <= FCertIDs.getCount() - 1; ++i)
		{
			((TElCMSSignerIdentifier)FCertIDs.getItem(i)).Free();
		}
		FCertIDs.clear();
		FRecalculateValue = true;
	}
	
	/**
	 * Checks only the first identifier; an empty list yields false.
	 */
	public final boolean corresponds(TElX509Certificate cert)
	{
		boolean result;
		result = FCertIDs.getCount() > 0 ? ((TElCMSSignerIdentifier)FCertIDs.getItem(0)).corresponds(cert) : false;
		return result;
	}
	
	public TSBCMSSigningCertificateType getSigningCertificateType() {
		return FSigningCertificateType;
	}
	
	public void setSigningCertificateType(TSBCMSSigningCertificateType Value) {
		FSigningCertificateType = Value;
	}
	
}
