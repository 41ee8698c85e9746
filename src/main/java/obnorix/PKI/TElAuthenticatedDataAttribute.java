/*
 * Control attribute under the CMC authenticated-data OID whose value is a single ASN.1 INTEGER
 * kept in FAuthPublish. saveToBuffer encodes that integer as one simple tag. loadFromBuffer
 * accepts only exactly one top-level INTEGER field and throws EElCertificateRequestError
 * otherwise. create goes through a procedure variable bound by name to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElAuthenticatedDataAttribute extends TElControlAttribute {
	
	int FAuthPublish;

	static {
		fpc_init_typed_consts_helper();
	}

	public byte[] getOID() {
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_AUTH_DATA);
	}

	/**
	 * Controls the publication of the authenticated data.
	 */
	public final int getAuthPublish() {
		return FAuthPublish;
	}

	public final void setAuthPublish(int value) {
		FAuthPublish = value;
	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {
		boolean tempVar;
		TElASN1SimpleTag tag;
		
		tag = TElASN1SimpleTag.createInstance();
		
		try
		{
			// The tag is created and freed on each call, so this method keeps no encoder state
			// between calls.
			SBASN1Tree.asn1WriteInteger(tag, FAuthPublish);
			tempVar = tag.saveToBuffer(buffer, offset, length);
		}
		finally
		{
			Object[] Objs = new Object[]{ tag };
			SBUtils.freeAndNil(Objs);
			tag = (obnorix.Base.TElASN1SimpleTag) Objs[0];
		}

		return tempVar;
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length) {
		TElASN1ConstrainedTag tag;
		TElASN1SimpleTag field;
		
		tag = TElASN1ConstrainedTag.createInstance();
		
		try
		{
			// A buffer that fails to parse, or one that has zero or more than one top-level field,
			// is rejected before any field is read.
			if ((!tag.loadFromBuffer(buffer, offset, length)) || (tag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			
			field = (TElASN1SimpleTag)(tag.getField(0));          
			// 0x02 is the ASN.1 INTEGER tag; any other type leaves FAuthPublish unchanged and
			// throws.
			if (!field.checkType((byte)0x02, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			
			FAuthPublish = SBASN1Tree.asn1ReadInteger(field);
		}
		finally
		{
			Object[] Objs = new Object[]{ tag };
			SBUtils.freeAndNil(Objs);
			tag = (obnorix.Base.TElASN1ConstrainedTag) Objs[0] ;
		}
	}

	public static TElAuthenticatedDataAttribute create(Class<? extends TElControlAttribute > cls)
	{
		// Binds by reflection to the method name given here on cls, so that method name must stay
		// in sync with the declaration below.
		CreateProcVar proc = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class });
		return proc.invoke();
	}
	
	/**
	 * Ignores cls and returns a new TElAuthenticatedDataAttribute.
	 */
	public static TElAuthenticatedDataAttribute  create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute > cls)
	{
		return new TElAuthenticatedDataAttribute();	
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(){}
		
		CreateProcVar(Object aCodeProvider, String aMethodName, Class[] aArgs)
		{
			super(aCodeProvider, aMethodName, aArgs);
		}
		
		CreateProcVar(TMethod method)
		{
			super(method);
		}
		
		@SuppressWarnings("ucd")
		public final TElAuthenticatedDataAttribute invoke()
		{
			return (TElAuthenticatedDataAttribute) invokeObjectFunc(new Object[]{});
		}
	}

	public static void fpc_init_typed_consts_helper() {}

}
