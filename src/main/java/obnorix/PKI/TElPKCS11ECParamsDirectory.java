package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECDomainParameters;

/**
 * Key sizes of the elliptic curves that PKCS#11 keys name by OID (CKA_EC_PARAMS). A size is taken
 * from the curve's domain parameters the first time an OID is asked for, and kept.
 */
public class TElPKCS11ECParamsDirectory extends TObject
{
	protected ArrayList FKnownCurves = new ArrayList();

	public TElPKCS11ECParamsDirectory()
	{
		super();
	}

	/**
	 * Field size in bits of the named curve; the OID may be given bare or DER-encoded (as
	 * CKA_EC_PARAMS holds it). 0 for a curve that is not known.
	 */
	public final synchronized int getKeyBits(byte[] curveOID)
	{
		byte[] oid = curveOID;
		int len = (oid == null) ? 0 : oid.length;
		// A DER OID with a short-form length is stripped to its content: 06 05 followed by five
		// octets gives those five octets. Long-form lengths are not recognised.
		if ((len > 2) && (oid[0] == 0x06) && ((oid[1] & 0xFF) == len - 2))
			oid = SBBufferUtils.cloneArray(oid, 2, len - 2);
		// Linear search over the curves already looked up.
		for (int i = 0; i < FKnownCurves.getCount(); i++)
		{
			TElPKCS11KnownECCurveInfo info = (TElPKCS11KnownECCurveInfo)FKnownCurves.getItem(i);
			if (SBBufferUtils.compareContent(info.FOID, oid))
				return info.FBits;
		}
		TElECDomainParameters params = new TElECDomainParameters();
		int bits;
		try
		{
			// If this throws, nothing is cached and the exception passes on, but params is still
			// freed.
			params.setCurveOID(oid);
			bits = params.getFieldBits();
		}
		finally
		{
			Object[] os = {params};
			SBUtils.freeAndNil(os);
		}
		TElPKCS11KnownECCurveInfo info = new TElPKCS11KnownECCurveInfo();
		info.FOID = SBBufferUtils.cloneArray(oid);
		info.FName = "";
		info.FBits = bits;
		// Whatever bit count came back, including 0, is cached, so the same OID is not looked up
		// again.
		FKnownCurves.add_2(info);
		return bits;
	}

	@Override
	public void Destroy()
	{
		// Each curve info is freed here, before the list itself.
		for (int i = 0; i < FKnownCurves.getCount(); i++)
			((TElPKCS11KnownECCurveInfo)FKnownCurves.getItem(i)).Free();
		Object[] os = {FKnownCurves};
		SBUtils.freeAndNil(os);
		FKnownCurves = (ArrayList)os[0];
		super.Destroy();
	}
}
