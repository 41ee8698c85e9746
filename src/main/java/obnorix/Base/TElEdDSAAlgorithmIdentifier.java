/*
 * Models an EdDSA algorithm identifier that takes either a public-key OID or a signature OID, plus
 * a curve variant. For the public-key OID, loadParameters turns a one-byte tag-10 parameter into a
 * variant and an algorithm code, and saveParameters writes the variant back as that byte. The
 * signature OID carries no parameter field. The variant starts as Ed25519 and can also be set
 * directly.
 */
package obnorix.Base;

public class TElEdDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{

  /**
   * Defaults to edvEd25519; setVariant changes only this field, while loadParameters sets it
   * together with FAlgorithm.
   */
  TSBEdDSAAlgorithmVariant FVariant;

  public TElEdDSAAlgorithmIdentifier()
  {
    super();
    setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_EDDSA_PUBLIC_KEY));
    FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
  }

  /**
   * Only another EdDSA identifier is accepted, and any other type throws after the base fields
   * have been copied.
   */
  public void assign(TElAlgorithmIdentifier Source)
  {
    super.assign(Source);
    if (Source instanceof TElEdDSAAlgorithmIdentifier)
    {
      FVariant = ((TElEdDSAAlgorithmIdentifier)(Source)).FVariant;
    }
    else
    {
      throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
    }
  }

  void loadParameters(TElASN1ConstrainedTag Tag)
  {
    boolean Fail;
    byte[] data;
    // Any OID other than the two supported ones fails at once with an invalid-parameters error.
    Fail = !(SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_SIGNATURE));
    if (!Fail)
    {
      if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY))
      {
        Fail = Tag.getCount() < 2 || !Tag.getField(1).checkType((byte) 10, false);
        if (!Fail)
        {
          Fail = true;
          data = ((TElASN1SimpleTag)(Tag.getField(1))).getContent();
          // Byte to variant and code: 1 gives Ed25519 and 88, 2 gives Ed25519ph and 90, 3 gives
          // Ed448 and 89, 4 gives Ed448ph and 91; any other byte, null content or a length other
          // than one leaves Fail set.
          if ((data != null) && (data.length == 1))
          {
            switch (data[0] & 255)
            {
              case 1 : 
                FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
                FAlgorithm = 88;
                Fail = false;
              break;
              case 2 : 
                FVariant = TSBEdDSAAlgorithmVariant.edvEd25519ph;
                FAlgorithm = 90;
                Fail = false;
              break;
              case 3 : 
                FVariant = TSBEdDSAAlgorithmVariant.edvEd448;
                FAlgorithm = 89;
                Fail = false;
              break;
              case 4 : 
                FVariant = TSBEdDSAAlgorithmVariant.edvEd448ph;
                FAlgorithm = 91;
                Fail = false;
              break;
              default : 
                break;
            }
          }
          if (Fail)
            throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
      
        }
        else
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
      
      }
      else
      {
        if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_SIGNATURE))
        {
          // The signature OID must appear with no parameter field at all.
          if (Tag.getCount() != 1)
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        
        }
      }
    }
    else
      throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
  }

  void saveParameters(TElASN1ConstrainedTag Tag)
  {
    // Stays 0 only if the ordinal matches none of the cases below.
    byte param = 0;
    // For the signature OID no parameter field is added.
    if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY))
    {
      // Field 1 is configured below, so the tag is expected to hold exactly one field before this
      // call.
      Tag.addField(false);
      // maps the variant's ordinal to its encoded parameter value
      switch (FVariant.fpcOrdinal())
      {
      // Ordinals 0 to 3 give bytes 1, 3, 2 and 4; they match the loadParameters table when those
      // ordinals are Ed25519, Ed448, Ed25519ph and Ed448ph.
      case 0:
        {
          param = 1;
          break;
        }
      case 1:
        {
          param = 3;
          break;
        }
      case 2:
        {
          param = 2;
          break;
        }
      case 3:
        {
          param = 4;
          break;
        }
      }
      Tag.getField(1).setTagId((byte) 10);
      ((TElASN1SimpleTag)(Tag.getField(1))).setContent(SBBufferUtils.getByteArrayFromByte(param));
    }
  }

  boolean checkAlgorithmOID(byte[] AlgOID)
  {
    return SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY) || SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_EDDSA_SIGNATURE);
  }

  /**
   * Only forwards to the base setter; no variant or algorithm code is derived from the OID here.
   */
  public void setAlgorithmOID(byte[] value)
  {
    super.setAlgorithmOID(value);
  }

  public boolean getIsPublicKeyAlgorithm()
  {
    // True only for the public-key OID, and getIsSignatureAlgorithm only for the signature OID, so
    // exactly one of the two holds for either accepted OID.
    return SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY);
  }

  public boolean getIsSignatureAlgorithm()
  {
    return SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_SIGNATURE);
  }

  public boolean getIsEncryptionAlgorithm()
  {
    return false;
  }

  public int getSignatureHashAlgorithm()
  {
    // No hash is tied to EdDSA here, so it returns 32767, the same value the ECDSA class gives for
    // an unmatched algorithm code.
    return 32767;
  }

  public TSBEdDSAAlgorithmVariant getVariant()
  {
    return FVariant;
  }

  public final void setVariant(TSBEdDSAAlgorithmVariant value)
  {
    FVariant = value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  };
}
