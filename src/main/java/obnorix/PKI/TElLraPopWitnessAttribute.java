/*
 * A CMC LRA proof-of-possession witness control attribute that holds a body part ID and a list of
 * body IDs and converts them to and from ASN.1. saveToBuffer writes a SEQUENCE made of the INTEGER
 * body part ID and a nested SEQUENCE of INTEGER body IDs, and loadFromBuffer parses the same shape
 * back into the two fields. create builds instances through a virtual class method that it calls
 * by name.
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
import obnorix.Base.TSBInteger;

public class TElLraPopWitnessAttribute extends TElControlAttribute {
	int FBodyPartId = 0;
	/**
	 * Load and setBodyIds store a fresh array, but getBodyIds returns this array without copying,
	 * so changes made to the returned array reach this attribute.
	 */
	int[] FBodyIds = new int[0];

	public final void setBodyIds(int[] value) {
		FBodyIds = SBBufferUtils.cloneArray(value);
	}

	@Override
	public byte[] getOID() {
		byte[] result = new byte[]{};
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_LRA_POP_WITNESS);
		return result;
	}

	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size) {
		TElASN1ConstrainedTag values = null;
		TElASN1ConstrainedTag idsTag = null;
		int I = 0;
		;
		values = TElASN1ConstrainedTag.createInstance();
		try {
			// Tag 48 is the ASN.1 SEQUENCE tag. addField(false) adds the primitive INTEGER field,
			// and addField(true) adds the constructed field that holds the nested ID list.
			values.setTagId((byte)(48));
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)values.getField(values.addField(false)), FBodyPartId);
			;
			idsTag = (TElASN1ConstrainedTag)values.getField(values.addField(true));
			idsTag.setTagId((byte)(48));
			for (I =0; I <= ((FBodyIds != null ? FBodyIds.length : 0)-1); I++) {
				SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)idsTag.getField(idsTag.addField(false)), FBodyIds[I]);
			}
			;
			// The tag tree does the serialization, and its result is returned after the finally
			// block has freed the tree.
			return values.saveToBuffer(buffer, offset, size);
		}
		finally {
			Object[] valuesHolder = {values};
			SBUtils.freeAndNil(valuesHolder);
			values = (TElASN1ConstrainedTag)valuesHolder[0];
		}
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int size) {
		TElASN1ConstrainedTag values = null;
		TElASN1ConstrainedTag idsTag = null;
		int lastIndex = 0;
		int J = 0;
		;
		values = TElASN1ConstrainedTag.createInstance();
		try {
			if (!values.loadFromBuffer(buffer, offset, size)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			;
			// The parsed tree must hold exactly one top-level element. That element must be a
			// SEQUENCE of exactly two fields, an INTEGER (tag 2) followed by a SEQUENCE, and any
			// other shape throws.
			if ((values.getCount() != 1)  || !values.getField(0).getIsConstrained()) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			;
			idsTag = (TElASN1ConstrainedTag)values.getField(0);
			if (!Boolean.valueOf((idsTag.checkType((byte)(48), true)) && (idsTag.getCount() == 2) && (idsTag.getField(0).checkType((byte)(2), false)) && (idsTag.getField(1).checkType((byte)(48), true))).booleanValue()) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			;
			FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)idsTag.getField(0));
			;
			idsTag = (TElASN1ConstrainedTag)idsTag.getField(1);
			// The ID array is sized to the number of inner elements. The loop skips constructed
			// elements, so their slots are not assigned from the data.
			this.FBodyIds = (int[])system.fpc_setlength_dynarr_generic(this.FBodyIds,new int[idsTag.getCount()],false,true);
			lastIndex = idsTag.getCount() - 1;
			if (0 <= lastIndex) {
				do {
					J += 1;
					if (!idsTag.getField(J - 1).getIsConstrained()) {
						FBodyIds[J - 1] = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)idsTag.getField(J - 1));
					}
				}
				while (!(J - 1 == lastIndex));
			}
		}
		finally {
			Object[] valuesHolder = {values};
			SBUtils.freeAndNil(valuesHolder);
			values = (TElASN1ConstrainedTag)valuesHolder[0];
		}
	}

	public static TElLraPopWitnessAttribute create(Class<? extends TElControlAttribute> selfType) {
		// Binds a procedure variable by name to create__fpcvirtualclassmethod__ on selfType and
		// invokes it. The variant declared in this class returns a new TElLraPopWitnessAttribute.
		VirtualCreateProcVar proc = new VirtualCreateProcVar();
		new VirtualCreateProcVar(selfType, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TElLraPopWitnessAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> selftype) {
		return  new TElLraPopWitnessAttribute();
	}

	@Override
	public void Destroy() {
		// Releases the ID array through a one-element holder before the base class finishes
		// destruction.
		int[][] idsHolder = new int[1][];
		system.fpc_initialize_array_dynarr(idsHolder,0);
		idsHolder[0] = FBodyIds;
		SBUtils.releaseArray(idsHolder);
		FBodyIds = idsHolder[0];
		super.Destroy();
	}

	public final int[] getBodyIds() {
		return FBodyIds;
	}

	public final int getBodyPartId() {
		return FBodyPartId;
	}

	public final void setBodyPartId(int value) {
		FBodyPartId = value;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
		public VirtualCreateProcVar() {
			super();
		}

		public VirtualCreateProcVar(Object selfType, String methodName, Class[] paramTypes) {
			super(selfType, methodName, paramTypes);
		}

		public VirtualCreateProcVar(TMethod proc) {
			super(proc);
		}

		public final TElLraPopWitnessAttribute invoke() {
			return (TElLraPopWitnessAttribute)invokeObjectFunc(new Object[0]);
		}
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
