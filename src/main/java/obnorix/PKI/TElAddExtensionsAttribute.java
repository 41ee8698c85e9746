/*
 * Encodes and decodes a control attribute value as an ASN.1 SEQUENCE holding an integer data
 * reference, a SEQUENCE of integer certificate references, and a SEQUENCE of extensions.
 * saveToBuffer first serializes FExtensions with TElExtensionWriter, then assembles the outer
 * SEQUENCE around that ready-made encoding. loadFromBuffer walks the parsed tree, checks every tag
 * type, throws EElCertificateRequestError on any mismatch, and refills the three fields in that
 * order. Instances come from create, which dispatches by name through CreateProcVar to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TSBInteger;

public class TElAddExtensionsAttribute extends TElControlAttribute {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Written and read as the first INTEGER of the SEQUENCE; defaults to 0.
	 */
	int FPKIDataReference = 0;

	/**
	 * Defaults to empty, which encodes as an empty inner SEQUENCE; getCertReferences returns this
	 * array itself.
	 */
	int[] FCertReferences = new int[0];

	/**
	 * Owned by this object and freed in Destroy; loadFromBuffer clears and refills it.
	 */
	TElCertificateExtensions FExtensions = new TElCertificateExtensions();

	@Override
	public void Destroy() {
		// freeAndNil takes an array slot, so the field is read back from Ref[0] to pick up
		// whatever it left there.
		Object[] Ref = new Object[] { FExtensions };
		SBUtils.freeAndNil(Ref);
		FExtensions = (TElCertificateExtensions) Ref[0];
		super.Destroy();
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_ADD_EXTENSIONS);
	}

	public final void setCertReferences(int[] value) {
		FCertReferences = SBBufferUtils.cloneArray(value);
	}

	@Override
	public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
		boolean Result;
		byte[] Data;
		TElASN1ConstrainedTag Tag;
		int I;
		TElASN1SimpleTag Tag1;
		Data = new byte[0];
		{
			TElExtensionWriter Writer = new TElExtensionWriter(FExtensions, false);
			try {
				// Data now holds the complete encoded extension list, embedded verbatim further
				// down.
				Data = Writer.writeExtensions();
			}
			finally {
				SBUtils.freeAndNil(new Object[] { Writer });
			}
		}
		Tag = TElASN1ConstrainedTag.createInstance();
		try {
			// 48 is 0x30, the universal constructed SEQUENCE tag.
			Tag.setTagId((byte)(48));
			// Add PKIDataReference
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(Tag.getField(Tag.addField(false))), FPKIDataReference);
			// Add Sequence of CertReferences
			{
				// addField(true) creates a constrained child, unlike the simple INTEGER child
				// added just above.
				I = Tag.addField(true);
				TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) Tag.getField(I);
				field.setTagId((byte)(48));
				// A null or empty array runs zero iterations, giving an empty SEQUENCE.
				for(I = 0; I <= (FCertReferences == null? 0 : FCertReferences.length-0) - 1; I++) {
					SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(field.getField(field.addField(false))), FCertReferences[I]);
				}
			}
			// Add Extensions as nonparsed 
			// sequence tag
			{
				Tag1 = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
				// With no header of its own, this tag emits Data as is, so the writer's output
				// supplies the extensions' own SEQUENCE header.
				Tag1.setWriteHeader(false);
				Tag1.setContent(Data);
				SBUtils.releaseArray(new byte[][] { Data });
			}
			Result = Tag.saveToBuffer(Buffer, Offset, Size);
		}
		finally {
			SBUtils.freeAndNil(new Object[] { Tag });
		}
		return Result;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
		int I;
		TElASN1ConstrainedTag Tag;
		Tag = TElASN1ConstrainedTag.createInstance();
		try {
			// The outer tag is only a container; the attribute value is expected as its field 0.
			if (!Tag.loadFromBuffer(Buffer, Offset, Size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			if (!Tag.getField(0).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			TElASN1ConstrainedTag SequenceTag = (TElASN1ConstrainedTag) Tag.getField(0);
			// Exactly three elements are required, matching the three parts written by
			// saveToBuffer.
			if (!SequenceTag.checkType((byte)(48), true) || SequenceTag.getCount() != 3)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Get PKIDataReference 
			TElASN1SimpleTag Tag1 = (TElASN1SimpleTag)(SequenceTag.getField(0));
			// 2 is the INTEGER tag.
			if (!Tag1.checkType((byte)(2), false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FPKIDataReference = SBASN1Tree.asn1ReadInteger(Tag1);
			// Get CertReferences
			{
				if (!SequenceTag.getField(1).getIsConstrained())
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				TElASN1ConstrainedTag Tag2 = (TElASN1ConstrainedTag) SequenceTag.getField(1);
				if (!Tag2.checkType((byte)(48), true))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				// Sizes the array to the child count; each element is then overwritten from its
				// INTEGER.
				FCertReferences = (int[]) system.fpc_setlength_dynarr_generic(FCertReferences, new int[Tag2.getCount()], false, true);
				for(I = 0; I <= Tag2.getCount() - 1; I++) {
					{
						TElASN1SimpleTag field1 = (TElASN1SimpleTag)(Tag2.getField(I));
						if (!field1.checkType((byte)(2), false))
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						FCertReferences[I] = SBASN1Tree.asn1ReadInteger(field1);
					}
				}
			}
			// Get Extensions 
			if (!SequenceTag.getField(2).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			TElASN1ConstrainedTag AttributeTag = (TElASN1ConstrainedTag) SequenceTag.getField(2);
			if (!AttributeTag.checkType((byte)(48), true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Cleared before parsing, so a failure later in this loop leaves FExtensions partly
			// filled while the two reference fields already hold new values.
			FExtensions.clearExtensions();
			TElExtensionReader Reader = new TElExtensionReader(FExtensions, false);
			try {
				for(I = 0; I <= AttributeTag.getCount() - 1; I++) {
					if (!AttributeTag.getField(I).getIsConstrained())
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					TElASN1ConstrainedTag ExtensionTag = (TElASN1ConstrainedTag) AttributeTag.getField(I);
					if (!ExtensionTag.checkType((byte)(48), true))
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					if (ExtensionTag.getField(0).getIsConstrained())
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					TElASN1SimpleTag field2 = (TElASN1SimpleTag)(ExtensionTag.getField(0));
					// 6 is the OBJECT IDENTIFIER tag.
					if (!field2.checkType((byte)(6), false))
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					byte[] extnID = field2.getContent();
					try {
						boolean critical = false;
						int extValIdx = 1;
						// The BOOLEAN is optional: for [OID, BOOLEAN TRUE, OCTET STRING] critical
						// becomes true and the value is read at index 2; for [OID, OCTET STRING]
						// critical stays false and index 1 is used.
						if (ExtensionTag.getField(1).getIsConstrained())
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						TElASN1SimpleTag field4 = (TElASN1SimpleTag)(ExtensionTag.getField(1));
						if (!field4.checkType((byte)(1), false)) {
							extValIdx = 1;
						}
						else {
							critical = SBASN1Tree.asn1ReadBoolean(field4);
							extValIdx = 2;
						}
						if (ExtensionTag.getField(extValIdx).getIsConstrained())
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						TElASN1SimpleTag field5 = (TElASN1SimpleTag)(ExtensionTag.getField(extValIdx));
						// 4 is the OCTET STRING tag holding the raw extension value.
						if (!field5.checkType((byte)(4), false))
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						byte[] extnValue = field5.getContent();
						try {
							// Passes the raw OID, flag and value to the reader bound to
							// FExtensions.
							Reader.parseExtension(extnID, critical, extnValue);
						}
						finally {
							SBUtils.releaseArray(new byte[][] { extnValue });
						}
					}
					finally {
						SBUtils.releaseArray(new byte[][] { extnID });
					}
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[] { Reader });
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[] { Tag });
		}
	}

	public static TElAddExtensionsAttribute create(Class<? extends TElControlAttribute> cls){
		// Binds the method named create__fpcvirtualclassmethod__ on cls with a Class parameter and
		// invokes it.
		return ((new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }))).invoke();
	}

	/**
	 * Ignores cls and constructs this class.
	 */
	public static TElAddExtensionsAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls){ return new TElAddExtensionsAttribute(); }

	public static void fpc_init_typed_consts_helper() {
	}

	public final int[] getCertReferences() {
		return FCertReferences;
	}

	/**
	 * Package-private accessor; getExtensions returns this same object, not a separate one.
	 */
	final TElCertificateExtensions getCertificateExtensions() {
		return FExtensions;
	}

	public final TElCertificateExtensions getExtensions() { return getCertificateExtensions(); } /* property getter */

	public final int getPKIDataReference() {
		return FPKIDataReference;
	}

	public final void setPKIDataReference(int value) { /* property setter */ 
		FPKIDataReference = value;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar(){ super(); }
		public CreateProcVar(Object _self, String methodName, java.lang.Class[] args){ super(_self, methodName, args); }
		public CreateProcVar(TMethod method){ super(method); }

		/**
		 * Calls the bound method with an empty argument array and casts the result.
		 */
		public final TElAddExtensionsAttribute invoke(){ return (TElAddExtensionsAttribute)invokeObjectFunc(new Object[0]); }
	}
}
