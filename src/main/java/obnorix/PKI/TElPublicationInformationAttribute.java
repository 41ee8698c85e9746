/*
 * Encodes and decodes a certificate request control attribute whose value is a SEQUENCE of three
 * parts: a hash algorithm identifier, a SEQUENCE of OCTET STRING certificate hashes and a
 * publication info structure. saveToBuffer builds an ASN.1 tag tree from the three fields and
 * writes it out. loadFromBuffer parses a tree, checks its shape and refills the same fields. The
 * instance owns FPubInfo from construction and FHashAlgorithm once it is set or loaded, and
 * Destroy frees both. saveToBuffer dereferences FHashAlgorithm without a null check, so it must be
 * set or loaded first.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

// PublicationInfo ::= SEQUENCE {
//   hashAlg             AlgorithmIdentifier,
//   certHashes          SEQUENCE SIZE (0..MAX) OF OCTET STRING,
//   pubInfo             PKIPublicationInfo
// }

public class TElPublicationInformationAttribute extends TElControlAttribute
{
	/**
	 * Null until setHashAlgorithm or loadFromBuffer supplies one; Destroy frees it only when it is
	 * non-null.
	 */
	TElAlgorithmIdentifier FHashAlgorithm = null;
	/**
	 * Starts empty; its entries are written in order as the OCTET STRING elements of the second
	 * field.
	 */
	byte[][] FCertHashes;
	TElPKIPublicationInfo FPubInfo;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPublicationInformationAttribute()
	{
		super();
		
		FCertHashes = new byte[0][];
		system.fpc_initialize_array_dynarr( FCertHashes, 0 );
		// Created here so loadFromBuffer can fill it in place and Destroy can free it without a
		// null check.
		FPubInfo = new TElPKIPublicationInfo();
	}

	public void Destroy()
	{
		if (FHashAlgorithm != null)
		{
			// The one-element array lets freeAndNil replace the reference, and the element is read
			// back into the field.
			Object[] tempObjectArray0 = new Object[]{FHashAlgorithm};
			SBUtils.freeAndNil(tempObjectArray0);
			FHashAlgorithm = (TElAlgorithmIdentifier) tempObjectArray0[0];
		}
		Object[] tempObjectArray1 = new Object[]{FPubInfo};
		SBUtils.freeAndNil(tempObjectArray1);
		FPubInfo = (TElPKIPublicationInfo) tempObjectArray1[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_PUBLISH_CERT);
	}

	public final byte[][] getCertHashes()
	{
		// The empty array is overwritten at once, so callers get the field's own array rather than
		// a copy.
		byte[][] result = new byte[0][];
		system.fpc_initialize_array_dynarr( result, 0 );
		result = FCertHashes;
		return result;
	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
	{
		boolean result = false;
		TElASN1ConstrainedTag tag = null;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)0x30);
			// Passing true to addField makes a constructed child; the algorithm identifier writes
			// itself into this first child.
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			FHashAlgorithm.saveToTag(atag);
			int i;
			TElASN1SimpleTag btag;
			atag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			atag.setTagId((byte)0x30);
			// A null array counts as empty and gives an empty SEQUENCE.
			for (i = 0; i <= (FCertHashes != null ? FCertHashes.length : 0) - 1; i++)
			{
				btag = (TElASN1SimpleTag)(atag.getField(atag.addField(false)));
				// With the header switched off, the tag emits only its content, which is the
				// output of writeOctetString.
				btag.setWriteHeader(false);
				btag.setContent(SBASN1.writeOctetString(FCertHashes[i]));
			}
			atag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			FPubInfo.saveToTag(atag);
			result = tag.saveToBuffer(buffer, offset, length);
		}
		finally
		{
			// Runs on success and on exception, so the temporary tree is freed either way.
			Object[] tempObjectArray0 = new Object[]{tag};
			SBUtils.freeAndNil(tempObjectArray0);
			tag = (TElASN1ConstrainedTag) tempObjectArray0[0];
		}
		
		return result;
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
		TElASN1ConstrainedTag tag = null;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Exactly one top-level element is accepted; a buffer holding two elements gives a
			// count of 2 and is rejected.
			if (!tag.loadFromBuffer(buffer, offset, length) || tag.getCount() != 1)
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)(tag.getField(0));
			// Requires a constructed SEQUENCE with exactly three children whose first two are
			// constructed SEQUENCEs; for example, a SEQUENCE with two children is rejected.
			if (!atag.checkType((byte)0x30, true) || atag.getCount() != 3 || !atag.getField(0).checkType((byte)0x30, true) || !atag.getField(1).checkType((byte)0x30, true))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			// Replaces FHashAlgorithm with a new instance built from the first child.
			FHashAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(atag.getField(0)));
			int i;
			TElASN1SimpleTag btag;
			TElASN1ConstrainedTag hashesTag = (TElASN1ConstrainedTag)(atag.getField(1));
			byte[][] tempByteArrayArray3;
			tempByteArrayArray3 = FCertHashes;
			// Resized to the child count before the loop fills it; three hashes give length 3.
			FCertHashes = new byte[hashesTag.getCount()][];
			system.fpc_initialize_array_dynarr( FCertHashes, 0 );
			FCertHashes = (byte[][]) system.fpc_setlength_dynarr_generic( tempByteArrayArray3, FCertHashes, false, true );
			for (i = 0; i <= hashesTag.getCount() - 1; i++)
			{
				btag = (TElASN1SimpleTag)(hashesTag.getField(i));
				// Each entry must be a primitive OCTET STRING (tag 4); otherwise the exception
				// leaves FHashAlgorithm and the resized array already changed.
				if (!btag.checkType((byte)4, false))
				{
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				}
				FCertHashes[i] = btag.getContent();
			}
			atag = (TElASN1ConstrainedTag)(atag.getField(2));
			// FPubInfo is refilled in place and keeps the object created by the constructor.
			FPubInfo.loadFromTag(atag);
		}
		finally
		{
			Object[] tempObjectArray1 = new Object[]{tag};
			SBUtils.freeAndNil(tempObjectArray1);
			tag = (TElASN1ConstrainedTag) tempObjectArray1[0];
		}
		
	}

	public static TElPublicationInformationAttribute create(Class<? extends TElControlAttribute> cls)
	{
		TElPublicationInformationAttribute result = null;
		// The holder is built from cls, the name of the static factory below and its single Class
		// parameter; a deep copy of it is invoked to get the instance.
		FpcBaseProcVarType tempVar0 = new CreateMethodHolder( cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } );
		CreateMethodHolder tempVar1 = (CreateMethodHolder) ( tempVar0 );
		CreateMethodHolder tempVar2 = new CreateMethodHolder();
		( (FpcBaseProcVarType) tempVar1 ).fpcDeepCopy( tempVar2 );
		result = tempVar2.invoke();
		return result;
	}

	public static TElPublicationInformationAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
	{
		// cls is ignored, and a fresh default instance is returned.
		return new TElPublicationInformationAttribute();
	}

	public static void fpc_init_typed_consts_helper(  )
	{
	}

	public final TElAlgorithmIdentifier getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final TElPKIPublicationInfo getPubInfo()
	{
		return FPubInfo;
	}

	public final void setCertHashes(byte[][] value)
	{
		// Stores the reference as given; a null value is later saved as an empty SEQUENCE.
		FCertHashes = value;
	}

	public final void setHashAlgorithm(TElAlgorithmIdentifier value)
	{
		FHashAlgorithm = value;
	}

	private static final class CreateMethodHolder extends FpcBaseProcVarType
	{
		public CreateMethodHolder(  )
		{
		}

		public CreateMethodHolder( Object data, String method, Class[] argTypes )
		{
			super( data, method, argTypes );
		}

		public CreateMethodHolder( TMethod method )
		{
			super( method );
		}

		public final TElPublicationInformationAttribute invoke(  )
		{
			return (TElPublicationInformationAttribute) super.invokeObjectFunc( new Object[0] );
		}

	}

}
