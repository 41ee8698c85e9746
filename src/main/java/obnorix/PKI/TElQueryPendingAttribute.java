/*
 * Holds a certificate request control attribute whose value is a single OCTET STRING, kept as raw
 * bytes. saveToBuffer encodes the bytes and copies the encoding into the caller's buffer only when
 * it fits, and it reports the needed size through length either way. loadFromBuffer reads one
 * simple ASN.1 value back into the field, and Destroy releases the bytes.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

// QueryPending ::= OCTET STRING

public class TElQueryPendingAttribute extends TElControlAttribute
{
	/**
	 * Starts as the array from emptyArray, and setQueryPending or loadFromBuffer replaces it.
	 */
	byte[] FQueryPending;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElQueryPendingAttribute()
	{
		super();
		
		FQueryPending = SBUtils.emptyArray();
	}

	public void Destroy()
	{
		// The one-element array lets releaseArray replace the reference, and the element is read
		// back into the field.
		byte[][] tempByteArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr( tempByteArray0, 0 );
		tempByteArray0[0] = FQueryPending;
		SBUtils.releaseArray(tempByteArray0);
		FQueryPending = tempByteArray0[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_QUERY_PENDING);
	}

	public final void setQueryPending(byte[] value)
	{
		// The value is passed through cloneArray before it is stored.
		FQueryPending = SBBufferUtils.cloneArray(value);
	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
	{
		boolean result = false;
		byte[] encoded = null;
		encoded = SBASN1.writeOctetString(FQueryPending);
		try
		{
			// The copy happens only when the encoding fits. With a 34-byte encoding and length 40,
			// 34 bytes are moved and length becomes 34. With length 20, nothing is moved, length
			// still becomes 34 and false is returned.
			if (!TSBInteger.greater(TSBInteger.assign((encoded != null ? encoded.length : 0)), length))
			{
				(TSBInteger.assign((encoded != null ? encoded.length : 0))).fpcDeepCopy(length);
				// length now equals the encoding size, so exactly the encoded bytes are moved to
				// buffer at offset.
				SBBufferUtils.sbMove(encoded, 0, buffer, offset, TSBInteger.assign(length));
				result = true;
			}
			else
			{
				(TSBInteger.assign((encoded != null ? encoded.length : 0))).fpcDeepCopy(length);
			}
		}
		finally
		{
			// The temporary encoding is released in finally, on success and on exception.
			byte[][] tempByteArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr( tempByteArray1, 0 );
			tempByteArray1[0] = encoded;
			SBUtils.releaseArray(tempByteArray1);
			encoded = tempByteArray1[0];
		}
		
		return result;
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
		// Works on a copy of the given slice, so pos counts from 0 in that copy.
		byte[] data = SBStrUtils.sbCopy(buffer, offset, length);
		int[] pos = new int[]{0};
		int[] tt = new int[1];
		byte[] value = SBASN1Tree.asn1ReadSimpleValue(data, pos);
		tt[0] = pos[0];
		// An empty value is rejected, as is any read after which pos, copied into tt, is not 4.
		if ((value != null ? value.length : 0) == 0 || tt[0] != 4)
		{
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
		// Stores the array returned by asn1ReadSimpleValue as it is.
		FQueryPending = value;
	}

	public static TElQueryPendingAttribute create(Class<? extends TElControlAttribute> cls)
	{
		TElQueryPendingAttribute result = null;
		// The holder is built from cls, the name of the static factory below and its single Class
		// parameter; a deep copy of it is invoked to get the instance.
		FpcBaseProcVarType tempVar0 = new CreateMethodHolder( cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } );
		CreateMethodHolder tempVar1 = (CreateMethodHolder) ( tempVar0 );
		CreateMethodHolder tempVar2 = new CreateMethodHolder();
		( (FpcBaseProcVarType) tempVar1 ).fpcDeepCopy( tempVar2 );
		result = tempVar2.invoke();
		return result;
	}

	public static TElQueryPendingAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
	{
		// cls is ignored, and a fresh default instance is returned.
		return new TElQueryPendingAttribute();
	}

	public static void fpc_init_typed_consts_helper(  )
	{
	}

	public final byte[] getQueryPending()
	{
		// Returns the field's own array, so changes to its bytes reach saveToBuffer.
		return FQueryPending;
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

		public final TElQueryPendingAttribute invoke(  )
		{
			return (TElQueryPendingAttribute) super.invokeObjectFunc( new Object[0] );
		}

	}

}
