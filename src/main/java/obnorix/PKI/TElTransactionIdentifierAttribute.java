/*
 * Control attribute that carries one integer transaction identifier under the OID returned by
 * getOID. saveToBuffer encodes the integer as a single ASN.1 simple tag into the caller's buffer.
 * loadFromBuffer parses a constrained tag that must hold exactly one integer field and stores that
 * value. The create pair builds an instance from a class reference by looking up a static factory
 * method by name.
 */
package obnorix.PKI;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElTransactionIdentifierAttribute extends TElControlAttribute
{
	/**
	 * Written by saveToBuffer and replaced by loadFromBuffer; it defaults to 0.
	 */
	int FTransactionId = 0;

	public TElTransactionIdentifierAttribute()
	{
		super();
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRANSACTION_ID);
	}

	@Override
	public boolean saveToBuffer(byte[] buf, int offset, TSBInteger len)
	{
		boolean result = false;
		// The temporary tag is freed in finally, even when encoding or writing throws.
		TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
		try
		{
			obnorix.Base.SBASN1Tree.asn1WriteInteger(tag, FTransactionId);

			// Both the boolean result and the len value come directly from the tag's own
			// saveToBuffer.
			result = tag.saveToBuffer(buf, offset, len);
		}
		finally
		{
			Object[] tempVar = new Object[] { tag };
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			tag = (TElASN1SimpleTag)tempVar[0];
		}

		return result;
	}

	@Override
	public void loadFromBuffer(byte[] buf, int offset, int len)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Rejects input that fails to parse or whose outer tag holds zero or several fields,
			// for example two integers.
			if (!tag.loadFromBuffer(buf, offset, len) || (tag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");

			TElASN1SimpleTag subTag = (TElASN1SimpleTag)tag.getField(0);
			// The cast above assumes the field is a simple tag. It must also be of type 2, the
			// type asn1ReadInteger then reads.
			if (!subTag.checkType((byte)2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");

			FTransactionId = obnorix.Base.SBASN1Tree.asn1ReadInteger(subTag);
		}
		finally
		{
			Object[] tempVar = new Object[] { tag };
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			tag = (TElASN1ConstrainedTag)tempVar[0];
		}
	}

	private static final class CreateProcVarType extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public CreateProcVarType()
		{
		}

		public CreateProcVarType(Object self, String procName, Class[] procArgs)
		{
			super(self, procName, procArgs);
		}

		public CreateProcVarType(org.freepascal.rtl.TMethod m)
		{
			super(m);
		}

		public final TElTransactionIdentifierAttribute invoke()
		{
			return (TElTransactionIdentifierAttribute)invokeObjectFunc(new Object[0]);
		}

	}

	/**
	 * The invoke result is cast to this class, so the factory found on the given class must return
	 * a TElTransactionIdentifierAttribute.
	 */
	public static TElTransactionIdentifierAttribute create(Class<? extends TElControlAttribute> __fpcvirtualclassmethod__)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
		CreateProcVarType method = new CreateProcVarType();
		new CreateProcVarType(__fpcvirtualclassmethod__, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}

	/**
	 * Ignores self and always returns a new instance of this class.
	 */
	public static TElTransactionIdentifierAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> self)
	{
		return new TElTransactionIdentifierAttribute();
	}

	public final int getTransactionId()
	{
		return FTransactionId;
	}

	public final void setTransactionId(int Value)
	{
		FTransactionId = Value;
	}
}
