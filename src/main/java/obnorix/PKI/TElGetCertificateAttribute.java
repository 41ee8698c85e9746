/*
 * Encodes and decodes a certificate-request control attribute that names a certificate by an
 * issuer general name and an integer serial number. getOID supplies the attribute identifier.
 * saveToBuffer writes the two values as an ASN.1 SEQUENCE. loadFromBuffer parses that same shape
 * back into FIssuerName and FSerialNumber, throwing EElCertificateRequestError on any mismatch.
 */
package obnorix.PKI;

import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TSBInteger;

public class TElGetCertificateAttribute extends TElControlAttribute {
    /**
     * Must be set before saveToBuffer, which dereferences it with no null check; loadFromBuffer
     * replaces it with a new instance.
     */
    TElGeneralName FIssuerName = null;
    int FSerialNumber = 0;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		FIssuerName = null;
		super.Destroy();
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CERT);
	}
	
	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
	{
		TElASN1ConstrainedTag tag;
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
        {		
			// 0x30 is the ASN.1 SEQUENCE tag; the issuer goes first and the serial second, which
			// is the order loadFromBuffer checks for.
			tag.setTagId((byte) 0x30);
			
			FIssuerName.saveToTag((TElASN1SimpleTag)tag.getField(tag.addField(false)));
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)tag.getField(tag.addField(false)), FSerialNumber);

			return tag.saveToBuffer(buffer, offset, size);
        }
        finally
        {
            // freeAndNil takes a one-slot array so it can release the tag and clear the slot;
            // copying the slot back leaves the local nulled, even while an exception is
            // propagating.
            Object[] os = {tag};
            SBUtils.freeAndNil(os);
            tag = (TElASN1ConstrainedTag) os[0];
        }
	}
		
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag subtag;
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
        {				
		   if (!tag.loadFromBuffer(buffer, offset, size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			

   			// The parsed root holds the top-level elements, so exactly one constructed element is
   			// accepted; extra elements or a primitive one are rejected.
   			if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			subtag = (TElASN1ConstrainedTag) tag.getField(0);

			// Requires a SEQUENCE with exactly two children whose second child is an INTEGER
			// (0x02); the shape of the first child is left to TElGeneralName.loadFromTag.
			if (!subtag.checkType((byte) 0x30, true) || subtag.getCount() != 2 || !subtag.getField(1).checkType((byte) 0x02, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");

			// The new name is assigned before it is loaded, so if loadFromTag fails the field
			// already refers to the new object.
			FIssuerName = new TElGeneralName();
			if (!FIssuerName.loadFromTag(subtag.getField(0)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");

			FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)subtag.getField(1));
        }
        finally
        {
            Object[] os = {tag};
            SBUtils.freeAndNil(os);
            tag = (TElASN1ConstrainedTag) os[0];
        }
	}
	
	/**
	 * Binds a proc-var to the static create__fpcvirtualclassmethod__ found on cls by reflection
	 * and invokes it, so the factory that runs is the one declared by the class passed in.
	 */
	public static TElGetCertificateAttribute create(Class<? extends TElControlAttribute> cls) {
		__fpc_virtualclassmethod_pv_t785 v = new TElGetCertificateAttribute.__fpc_virtualclassmethod_pv_t785();
		new __fpc_virtualclassmethod_pv_t785(cls, "create__fpcvirtualclassmethod__", (new Class[] {Class.class})).fpcDeepCopy(v); 
		return v.invoke();
	}
	
	public static TElGetCertificateAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls) {
		return(new TElGetCertificateAttribute());
	}
	
	public final TElGeneralName getIssuerName()
	{
		return FIssuerName;
	}
	public final int getSerialNumber()
	{
		return FSerialNumber;
	}
	public final void setIssuerName(TElGeneralName value)
	{
		FIssuerName = value;
	}
	public final void setSerialNumber(int value)
	{
		FSerialNumber = value;
	}
		
	private static final class __fpc_virtualclassmethod_pv_t785 extends org.freepascal.rtl.FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t785() {}
		public __fpc_virtualclassmethod_pv_t785(Object obj, String methodName, Class[] paramTypes) { super(obj, methodName, paramTypes); }
		public __fpc_virtualclassmethod_pv_t785(TMethod aMethod) { super(aMethod); }
		public final TElGetCertificateAttribute invoke() { return (TElGetCertificateAttribute)invokeObjectFunc(new Object[] {}); }
	}
	
	public static void fpc_init_typed_consts_helper() { }
}
