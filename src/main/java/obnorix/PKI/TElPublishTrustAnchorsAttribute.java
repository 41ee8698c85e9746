/*
 * Encodes and decodes a certificate request control attribute whose value is a SEQUENCE of an
 * INTEGER sequence number, a hash algorithm identifier and a SEQUENCE of OCTET STRING anchor
 * hashes. saveToBuffer builds an ASN.1 tree from the three fields in that order, and
 * loadFromBuffer validates a parsed tree and refills them. FHashAlgorithm is owned once it is set
 * or loaded and is freed in Destroy. saveToBuffer dereferences it without a null check, so it must
 * be present before saving.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

// PublishTrustAnchors ::= SEQUENCE {
//   seqNumber   INTEGER,
//   hashAlg     AlgorithmIdentifier,
//   anchorHashes SEQUENCE OF OCTET STRING
// }

public class TElPublishTrustAnchorsAttribute extends TElControlAttribute
{
	/**
	 * Written as the first, INTEGER, element; it starts at 0.
	 */
	int FSeqNumber;
	/**
	 * Null until setHashAlgorithm or loadFromBuffer supplies one.
	 */
	TElAlgorithmIdentifier FHashAlgorithm = null;
	/**
	 * Starts as an empty array, so a new instance saves an empty hash SEQUENCE.
	 */
	byte[][] FAnchorHashes;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPublishTrustAnchorsAttribute()
	{
		super();
		
		FSeqNumber = 0;
		FAnchorHashes = new byte[0][];
		system.fpc_initialize_array_dynarr( FAnchorHashes, 0 );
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
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS);
	}

	public final byte[][] getAnchorHashes()
	{
		// The empty array is overwritten at once, so callers get the field's own array rather than
		// a copy.
		byte[][] result = new byte[0][];
		system.fpc_initialize_array_dynarr( result, 0 );
		result = FAnchorHashes;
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
			// The first child is primitive (addField(false)) and holds the sequence number as an
			// INTEGER.
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(tag.getField(tag.addField(false))), FSeqNumber);
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			// The second child is constructed, and the algorithm identifier writes itself into it.
			FHashAlgorithm.saveToTag(atag);
			int i;
			TElASN1SimpleTag btag;
			atag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			atag.setTagId((byte)0x30);
			// A null array counts as empty and yields an empty SEQUENCE.
			for (i = 0; i <= (FAnchorHashes != null ? FAnchorHashes.length : 0) - 1; i++)
			{
				btag = (TElASN1SimpleTag)(atag.getField(atag.addField(false)));
				// With the header switched off, the tag emits only the bytes produced by
				// writeOctetString.
				btag.setWriteHeader(false);
				btag.setContent(SBASN1.writeOctetString(FAnchorHashes[i]));
			}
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
			// Exactly one top-level element is accepted; any other count raises the corruption
			// error.
			if (!tag.loadFromBuffer(buffer, offset, length) || tag.getCount() != 1)
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)(tag.getField(0));
			// Requires three children: a primitive INTEGER (tag 2) first and a constructed
			// SEQUENCE third; for example, a SEQUENCE of two children is rejected.
			if (!atag.checkType((byte)0x30, true) || atag.getCount() != 3 || !atag.getField(0).checkType((byte)2, false) || !atag.getField(2).checkType((byte)0x30, true))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			// The sequence number is read before the algorithm, so a later failure leaves
			// FSeqNumber already updated.
			FSeqNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(atag.getField(0)));
			FHashAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(atag.getField(1)));
			int i;
			TElASN1SimpleTag btag;
			// atag now points at the hash SEQUENCE, the outer tag is no longer needed.
			atag = (TElASN1ConstrainedTag)(atag.getField(2));
			byte[][] tempByteArrayArray3;
			tempByteArrayArray3 = FAnchorHashes;
			// Resized to the child count; an empty hash SEQUENCE gives a zero-length array.
			FAnchorHashes = new byte[atag.getCount()][];
			system.fpc_initialize_array_dynarr( FAnchorHashes, 0 );
			FAnchorHashes = (byte[][]) system.fpc_setlength_dynarr_generic( tempByteArrayArray3, FAnchorHashes, false, true );
			for (i = 0; i <= atag.getCount() - 1; i++)
			{
				btag = (TElASN1SimpleTag)(atag.getField(i));
				// Each entry must be a primitive OCTET STRING (tag 4); otherwise the exception
				// leaves the earlier fields and the resized array already changed.
				if (!btag.checkType((byte)4, false))
				{
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				}
				FAnchorHashes[i] = btag.getContent();
			}
		}
		finally
		{
			Object[] tempObjectArray1 = new Object[]{tag};
			SBUtils.freeAndNil(tempObjectArray1);
			tag = (TElASN1ConstrainedTag) tempObjectArray1[0];
		}
		
	}

	public static TElPublishTrustAnchorsAttribute create(Class<? extends TElControlAttribute> cls)
	{
		TElPublishTrustAnchorsAttribute result = null;
		// The holder is built from cls, the name of the static factory below and its single Class
		// parameter; a deep copy of it is invoked to get the instance.
		FpcBaseProcVarType tempVar0 = new CreateMethodHolder( cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } );
		CreateMethodHolder tempVar1 = (CreateMethodHolder) ( tempVar0 );
		CreateMethodHolder tempVar2 = new CreateMethodHolder();
		( (FpcBaseProcVarType) tempVar1 ).fpcDeepCopy( tempVar2 );
		result = tempVar2.invoke();
		return result;
	}

	public static TElPublishTrustAnchorsAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
	{
		// cls is ignored, and a fresh default instance is returned.
		return new TElPublishTrustAnchorsAttribute();
	}

	public static void fpc_init_typed_consts_helper(  )
	{
	}

	public final TElAlgorithmIdentifier getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final int getSeqNumber()
	{
		return FSeqNumber;
	}

	public final void setAnchorHashes(byte[][] value)
	{
		// Stores the reference as given; a null value is later saved as an empty SEQUENCE.
		FAnchorHashes = value;
	}

	public final void setHashAlgorithm(TElAlgorithmIdentifier value)
	{
		FHashAlgorithm = value;
	}

	public final void setSeqNumber(int value)
	{
		FSeqNumber = value;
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

		public final TElPublishTrustAnchorsAttribute invoke(  )
		{
			return (TElPublishTrustAnchorsAttribute) super.invokeObjectFunc( new Object[0] );
		}

	}

}
