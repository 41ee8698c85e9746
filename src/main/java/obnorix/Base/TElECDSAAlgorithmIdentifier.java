/*
 * Models an ECDSA signature algorithm identifier that keeps an algorithm OID and a numeric
 * hash-algorithm code in step. Setting the OID derives the hash code through a table keyed on the
 * base algorithm code. Setting the hash code goes through the reverse table, except when the
 * algorithm code is 22. loadParameters and saveParameters read and write a hash OID in field 1
 * only for SB_OID_ECDSA_SPECIFIED, and for any other OID they expect or write a tag-5 field.
 */
package obnorix.Base;

public class TElECDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{

  /**
   * Hash-algorithm code paired with the OID; setAlgorithmOID sets it to 32767 when the algorithm
   * code has no entry in its table.
   */
  int FHashAlgorithm;

  public TElECDSAAlgorithmIdentifier()
  {
    super();
    setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
    // Assigned after setAlgorithmOID, so the hash code is 28929 whatever that setter's table
    // produced for this OID.
    FHashAlgorithm = 28929;
  }

  /**
   * Copies the base state first, then the hash code, reading it through the getter for a
   * TElECAlgorithmIdentifier source; any other source type throws only after the base fields have
   * been copied.
   */
  public void assign(TElAlgorithmIdentifier Source)
  {
    super.assign(Source);
    if (Source instanceof TElECDSAAlgorithmIdentifier)
      FHashAlgorithm = ((TElECDSAAlgorithmIdentifier)(Source)).FHashAlgorithm;
    else if (Source instanceof TElECAlgorithmIdentifier)
      FHashAlgorithm = ((TElECAlgorithmIdentifier)(Source)).getHashAlgorithm();
    else
      throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
  }

  /**
   * Only the SPECIFIED OID carries a hash in field 1; for other OIDs, a second field is checked
   * only when exactly two fields exist, and it must then be of tag type 5.
   */
  void loadParameters(TElASN1ConstrainedTag Tag)
  {
    if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SPECIFIED))
    {
      // The hash OID is read from field 1, so fewer than two fields leave nothing to read.
      if (Tag.getCount() < 2)
        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

      if (!Tag.getField(1).checkType((byte) 6, false))
      {
        // the hash OID may also be wrapped into a single-element SEQUENCE
        if (!Tag.getField(1).checkType((byte) 48, true) || ((TElASN1ConstrainedTag)(Tag.getField(1))).getCount() != 1 || !((TElASN1ConstrainedTag)(Tag.getField(1))).getField(0).checkType((byte) 6, false))
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

        // Takes the OID from the sole element of the wrapping SEQUENCE; both accepted shapes end
        // in the same lookup.
        FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(1)))
                 .getField(0)).getContent());
      }
      else
        FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(Tag.getField(1))).getContent());
    }
    else
    {
      if (Tag.getCount() == 2 && !Tag.getField(1).checkType((byte) 5, false))
        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }
  }

  void saveParameters(TElASN1ConstrainedTag Tag)
  {
    // The new field is addressed as index 1 below, so the tag is expected to hold exactly one
    // field before this call.
    Tag.addField(false);
    if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SPECIFIED))
    {
      // Always writes the bare OID form, never the SEQUENCE-wrapped form that loadParameters also
      // accepts.
      Tag.getField(1).setTagId((byte) 6);
      ((TElASN1SimpleTag)(Tag.getField(1))).setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
    }
    else
    {
      Tag.getField(1).setTagId((byte) 5);
    }
  }

  /**
   * Accepts every hash-specific ECDSA OID plus RECOMMENDED and SPECIFIED; any other OID gives
   * false.
   */
  boolean checkAlgorithmOID(byte[] AlgOID)
  {
    return SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA1) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA224) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA256) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA384) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA512) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA3_224_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA3_256_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA3_384_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SHA3_512_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_RECOMMENDED) || 
    SBBufferUtils.compareContent(AlgOID, SBConstants.SB_OID_ECDSA_SPECIFIED);
  }

  public void setAlgorithmOID(byte[] value)
  {
    super.setAlgorithmOID(value);
    // The base setter has just updated the algorithm code, which this table turns into a hash
    // code; several codes share one hash, e.g. 15, 22 and 27 all give 28929.
    int i = getAlgorithm();
    switch (i)
    {
    case 15:
      FHashAlgorithm = 28929;
      break;
    case 17:
      FHashAlgorithm = 28935;
      break;
    case 18:
      FHashAlgorithm = 28932;
      break;
    case 19:
      FHashAlgorithm = 28933;
      break;
    case 20:
      FHashAlgorithm = 28934;
      break;
    case 22:
      FHashAlgorithm = 28929;
      break;
    case 27:
      FHashAlgorithm = 28929;
      break;
    case 28:
      FHashAlgorithm = 28935;
      break;
    case 29:
      FHashAlgorithm = 28932;
      break;
    case 30:
      FHashAlgorithm = 28933;
      break;
    case 31:
      FHashAlgorithm = 28934;
      break;
    case 52:
      FHashAlgorithm = 28943;
      break;
    case 53:
      FHashAlgorithm = 28946;
      break;
    case 54:
      FHashAlgorithm = 28944;
      break;
    case 55:
      FHashAlgorithm = 28945;
      break;
    case 70:
      FHashAlgorithm = 28947;
      break;
    case 71:
      FHashAlgorithm = 28948;
      break;
    case 72:
      FHashAlgorithm = 28949;
      break;
    case 73:
      FHashAlgorithm = 28950;
      break;
    case 74:
      FHashAlgorithm = 28951;
      break;
    case 75:
      FHashAlgorithm = 28952;
      break;
    case 76:
      FHashAlgorithm = 28953;
      break;
    case 77:
      FHashAlgorithm = 28954;
      break;
    default:
      // Any algorithm code not listed gets 32767.
      FHashAlgorithm = 32767;
      break;
    }
  }

  /**
   * Under algorithm code 22 only the field changes; otherwise the hash code selects the algorithm
   * code, e.g. 28932 gives 18, and any hash code outside the table resets the identifier to ECDSA
   * with SHA1.
   */
  public final void setHashAlgorithm(int value)
  {
    FHashAlgorithm = value;
    if (getAlgorithm() != 22)
    {
      switch (FHashAlgorithm)
      {
      case 28929:
        setAlgorithm(15);
        break;
      case 28932:
        setAlgorithm(18);
        break;
      case 28933:
        setAlgorithm(19);
        break;
      case 28934:
        setAlgorithm(20);
        break;
      case 28935:
        setAlgorithm(17);
        break;
      case 28943:
        setAlgorithm(52);
        break;
      case 28944:
        setAlgorithm(54);
        break;
      case 28945:
        setAlgorithm(55);
        break;
      case 28946:
        setAlgorithm(53);
        break;
      case 28947:
        setAlgorithm(70);
        break;
      case 28948:
        setAlgorithm(71);
        break;
      case 28949:
        setAlgorithm(72);
        break;
      case 28950:
        setAlgorithm(73);
        break;
      case 28951:
        setAlgorithm(74);
        break;
      case 28952:
        setAlgorithm(75);
        break;
      case 28953:
        setAlgorithm(76);
        break;
      case 28954:
        setAlgorithm(77);
        break;
      default:
        // unsupported hash: fall back to ECDSA with SHA1
        FHashAlgorithm = 28929;
        // setAlgorithmOID rederives FHashAlgorithm through its own table, so the value set on the
        // line above can be replaced by that table's result.
        setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        break;
      }
    }
  }

  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }

  /**
   * Reports this identifier as a signature algorithm only, never as public-key or encryption.
   */
  public boolean getIsPublicKeyAlgorithm()
  {
    return false;
  }

  public boolean getIsSignatureAlgorithm()
  {
    return true;
  }

  public boolean getIsEncryptionAlgorithm()
  {
    return false;
  }

  public int getSignatureHashAlgorithm()
  {
    return getHashAlgorithm();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  };
}
