/*
 * Encodes and decodes a control attribute value holding an issuer name and an integer serial
 * number, as an ASN.1 SEQUENCE of the general name followed by an INTEGER. saveToBuffer builds
 * that sequence from the two fields and serializes it into the caller's buffer. loadFromBuffer
 * parses a buffer, checks its shape and fills both fields. getOID supplies the type OID that the
 * base class's loadFromTagged compares when deciding whether to decode a tagged attribute through
 * loadFromBuffer.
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
import obnorix.Base.TElGeneralName;
import obnorix.Base.TSBInteger;

public class TElConfirmCertAcceptanceAttribute extends TElControlAttribute
{
  TElGeneralName FIssuerName = null;
  int FSerialNumber = 0;
  
  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    if (FIssuerName != null)
    {
      Object[] issuerRef = { FIssuerName };
      SBUtils.freeAndNil(issuerRef);
      FIssuerName = (TElGeneralName) issuerRef[0];
    }
    super.Destroy();
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE);
  }

  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger written)
  {
    boolean result = false;
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      tag.setTagId(((byte)(0x30)));
      TElASN1SimpleTag issuerTag = (TElASN1SimpleTag) tag.getField(tag.addField(false)) ;
      // FIssuerName must be set before saving. The name is written ahead of the INTEGER, which is
      // the order loadFromBuffer requires.
      FIssuerName.saveToTag(issuerTag);
      SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)) , FSerialNumber);
      // The returned flag and the written count come from the tag's own serializer. The temporary
      // tree is freed in finally whether this succeeds or throws.
      result = tag.saveToBuffer(buffer, offset, written);
      return result;
    }
    finally
    {
      Object[] tagRef = { tag };
      SBUtils.freeAndNil(tagRef);
      tag = (TElASN1ConstrainedTag) tagRef[0];
    }

  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      if (!tag.loadFromBuffer(buffer, offset, length))
      {
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      }

      // The buffer must parse to exactly one constructed top-level element, so a second element or
      // a primitive one is rejected.
      if ((tag.getCount() != 1) || (!tag.getField(0).getIsConstrained()))
      {
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      }

      TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(0) ;
      // Example: SEQUENCE { name, INTEGER 5 } passes and yields FSerialNumber 5. A third member,
      // or a second member that is not an INTEGER, throws before either field is touched.
      if ((!seq.checkType(((byte)(0x30)), true)) || (seq.getCount() != 2) || (!seq.getField(1).checkType(((byte)(0x02)), false)))
      {
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      }

      // The field is assigned before the name is checked, so when the next check throws,
      // FIssuerName is left holding the object that failed to load.
      FIssuerName = new TElGeneralName();
      if (!FIssuerName.loadFromTag(seq.getField(0)))
      {
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      }

      FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) seq.getField(1) );
    }
    finally
    {
      Object[] tagRef = { tag };
      SBUtils.freeAndNil(tagRef);
      tag = (TElASN1ConstrainedTag) tagRef[0];
    }

  }

  final 
  /*property */public TElGeneralName getIssuerName()
  {
    return FIssuerName;
  }

  final 
  /*property */public int getSerialNumber()
  {
    return FSerialNumber;
  }

  final 
  /*property */public void setIssuerName(final TElGeneralName value)
  {
    FIssuerName = value;
  }

  final 
  /*property */public void setSerialNumber(final int value)
  {
    FSerialNumber = value;
  }

  // dispatches to the create__fpcvirtualclassmethod__ of the given class
  public static TElConfirmCertAcceptanceAttribute create(Class<? extends TElControlAttribute> cls)
  {
    // The proc var is bound to cls's create__fpcvirtualclassmethod__, deep-copied into proc,
    // invoked with no arguments, and its result is cast to this class.
    CreateProc proc = new CreateProc();
    new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TElConfirmCertAcceptanceAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
  {
    // Returns a fresh instance whatever cls is, with no issuer and serial 0.
    return new TElConfirmCertAcceptanceAttribute();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc()
    {
    }

    public CreateProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateProc(TMethod method)
    {
      super(method);
    }

    public final TElConfirmCertAcceptanceAttribute invoke()
    {
      return (TElConfirmCertAcceptanceAttribute) invokeObjectFunc(new Object[0]);
    }
  }
}
