/*
 * Signs and verifies data with EdDSA in two key sizes: 32-byte public keys take the Ed25519
 * routines and 57-byte keys the Ed448 routines, each over the whole message or over a prehash. A
 * caller picks the variant through the OID or algorithm constructor and setHashEdDSA, attaches key
 * material, then calls signInit or verifyInit, any number of signUpdate or verifyUpdate calls, and
 * then signFinal or verifyFinal. The init methods check key and settings with
 * validateKeyAndSettings and, for prehash over raw input, open a hash object. The update methods
 * either append to the spool buffer or feed that hash. The final methods choose the SBEdDSA
 * routine by public key length and release their temporary arrays on exit.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInEdDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
  /**
   * Context bytes passed to the Ed25519ctx, Ed448 and prehash routines; validateKeyAndSettings
   * rejects more than 255 bytes, and a null or empty array makes Ed25519 use the context-free
   * routine.
   */
  protected byte /* dynamic */ [] FContextData;
  /**
   * Streaming hash for prehash mode over raw input; the init methods create it, the final methods
   * finish and free it, and reset and Destroy free any that is left.
   */
  protected TElBuiltInHashFunction FHashFunction;
  /**
   * Signature taken in by verifyInit; verifyFinal treats any length other than 64 (32-byte key) or
   * 114 (57-byte key) as a failed check rather than an error.
   */
  protected byte /* dynamic */ [] FSignature;
  /**
   * Collects input between init and final: the whole message in pure mode, or the caller's
   * precomputed digest when FInputIsHash is set; in prehash mode over raw input it stays empty
   * because data goes to FHashFunction.
   */
  protected byte /* dynamic */ [] FSpool;
  /**
   * OID given to the OID constructor; the int and no-argument constructors leave it empty, and
   * then validateKeyAndSettings checks only the key size.
   */
  protected byte /* dynamic */ [] FOID;
  /**
   * Selects the prehash variant; the OID constructor sets it for the two prehash OIDs,
   * setHashEdDSA can change it, and reset clears it.
   */
  protected boolean FHashEdDSA;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Each array field passes through a one-element holder so SBUtils.releaseArray can replace the
   * slot, and the field takes back whatever is left there; the hash object is freed the same way
   * before the base class is destroyed.
   */
  @Override
  public void Destroy()
  {
    {
      byte /* dynamic */[][] a = new byte[1][];
      system.fpc_initialize_array_dynarr(a, 0);
      a[0] = FOID;
      SBUtils.releaseArray(a);
      FOID = a[0];
    }
    {
      byte /* dynamic */[][] a = new byte[1][];
      system.fpc_initialize_array_dynarr(a, 0);
      a[0] = FSpool;
      SBUtils.releaseArray(a);
      FSpool = a[0];
    }
    {
      byte /* dynamic */[][] a = new byte[1][];
      system.fpc_initialize_array_dynarr(a, 0);
      a[0] = FSignature;
      SBUtils.releaseArray(a);
      FSignature = a[0];
    }
    if (FHashFunction != null)
    {
      Object[] o = {FHashFunction};
      SBUtils.freeAndNil(o);
      FHashFunction = (TElBuiltInHashFunction)o[0];
    }
    super.Destroy();
  }

  // Hash algorithm of the prehash variant, taken from the OID or else from the public key size
  protected final int getUsedHashFunction()
  {
    int result = 0;
    int KL = 0;
    byte /* dynamic */ [] PubKeyBlob = null;
    // A prehash OID fixes the hash; otherwise the key length decides, so a 32-byte key maps to the
    // same id as Ed25519ph and a 57-byte key to the same id as Ed448ph.
    if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH))
    {
      result = 28934;
    }
    else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH))
    {
      result = 28956;
    }
    else
    {
      PubKeyBlob = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
      if (PubKeyBlob != null)
      {
        KL = PubKeyBlob.length;
      }
      else
      {
        KL = 0;
      }
      if (KL == 32)
      {
        result = 28934;
      }
      else if (KL == 57)
      {
        result = 28956;
      }
      else
      {
        // Any other length, including a missing key, yields 32767 without throwing; when called
        // from the init methods, validateKeyAndSettings has already run.
        result = 32767;
      }
    }
    return result;
  }

  @Override
  public void setKeyMaterial(TElCustomCryptoKey value)
  {
    // Only key material whose algorithm id is 29707 is accepted, the same id
    // isAlgorithmSupported__fpcvirtualclassmethod__(int) accepts; the field keeps a reference to
    // the caller's key object.
    if (value.getAlgorithm() != 29707)
    {
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    }
    FKeyMaterial = value;
  }

  /**
   * Accepts the plain and prehash OIDs of Ed25519 and Ed448, compared by content.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls, byte[] oid)
  {
    return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH) ||
      SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH);
  }

  @Override
  protected void writeToOutput(byte[] buffer, int offset, int size)
  {
    super.writeToOutput(buffer, offset, size);
  }

  @Override
  protected void reset()
  {
    // Clears the per-operation state: spool, OID, the hash-input and prehash flags, and any open
    // hash object; context data and the stored signature are left as they are.
    super.reset();
    FSpool = new byte [] { };
    FOID = SBUtils.emptyArray();
    FInputIsHash = false;
    FHashEdDSA = false;
    if (FHashFunction != null)
    {
      Object[] o = {FHashFunction};
      SBUtils.freeAndNil(o);
      FHashFunction = (TElBuiltInHashFunction)o[0];
    }
  }

  public TElBuiltInEdDSAPublicKeyCrypto(byte[] oid) throws ClassNotFoundException
  {
    super();
    reset();
    // reset must run first, since it empties FOID and clears FHashEdDSA, which are then set from
    // the given OID.
    FOID = SBBufferUtils.cloneArray(oid);
    if (!isAlgorithmSupported(getClass(), oid))
    {
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
    }
    // Prehash OIDs switch on prehash mode; for the plain OIDs the flag stays false from reset.
    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH))
    {
      FHashEdDSA = true;
    }
  }

  public TElBuiltInEdDSAPublicKeyCrypto(int algorithm)
  {
    super();
    reset();
    // FOID stays empty here, so validateKeyAndSettings later accepts either a 32- or a 57-byte
    // key.
    if (!isAlgorithmSupported(getClass(), algorithm))
    {
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
    }
  }

  /**
   * Leaves FOID empty like the int constructor, so the key size alone selects Ed25519 or Ed448.
   */
  public TElBuiltInEdDSAPublicKeyCrypto()
  {
    super();
    reset();
  }

  /**
   * Checks, before signing or verifying, that the public key length matches the OID and that the
   * mode flags fit it. For example, an Ed25519 OID with a 57-byte key throws bad key material, an
   * Ed25519ph OID after setHashEdDSA(false) throws invalid property value, and a plain OID with
   * FInputIsHash set throws as well, since plain OIDs take no precomputed digest.
   */
  protected final void validateKeyAndSettings()
  {
    byte /* dynamic */ [] PubKeyBlob = null;
    int PL = 0;
    PubKeyBlob = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
    if (PubKeyBlob != null)
    {
      PL = PubKeyBlob.length;
    }
    else
    {
      PL = 0;
    }
    byte[] a = FOID;
    if ((a != null ? a.length : 0) > 0)
    {
      if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519))
      {
        if (PL != 32)
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        else if (FInputIsHash || FHashEdDSA)
        {
          throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
      }
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH))
      {
        if (PL != 32)
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        else if (!FHashEdDSA)
        {
          throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
      }
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448))
      {
        if (PL != 57)
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        else if (FInputIsHash || FHashEdDSA)
        {
          throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
      }
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH))
      {
        if (PL != 57)
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        else if (!FHashEdDSA)
        {
          throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
      }
    }
    else
    {
      // Without an OID either key size passes, and a precomputed digest is allowed only together
      // with prehash mode.
      if (PL != 32 && PL != 57)
      {
        throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
      }
      else if (!FHashEdDSA && FInputIsHash)
      {
        throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
      }
    }
    // A context longer than 255 bytes is refused whatever the OID; a null or empty context passes.
    if (FContextData != null && FContextData.length > 255)
    {
      throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
    }
  }

  @Override
  public void signInit(boolean hash)
  {
    // Signing needs key material that reports both a public and a secret part.
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic() || !FKeyMaterial.getIsSecret())
    {
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    }
    // Clearing the spool drops data left from an earlier operation on the same object.
    FSpool = new byte [] { };
    validateKeyAndSettings();
    // Only prehash over raw input needs a hash object; with FInputIsHash set, the caller's digest
    // goes to the spool instead.
    if (getHashEdDSA() && !FInputIsHash)
    {
      FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
    }
  }

  @Override
  public void signUpdate(byte[] buffer, int offset, int size)
  {
    int SpoolOldLen = 0;
    // Pure mode, or a caller-supplied digest, is buffered; otherwise the bytes feed the hash that
    // signInit created, so signInit must run first.
    if (!FHashEdDSA || FInputIsHash)
    {
      byte[] b = FSpool;
      SpoolOldLen = (b != null ? b.length : 0);
      // Grows the spool and appends; e.g. a 10-byte spool and a 5-byte update give 15 bytes, with
      // the new data at offset 10.
      FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte [SpoolOldLen + size], false, true);
      SBBufferUtils.sbMove(buffer, offset, FSpool, SpoolOldLen, size);
    }
    else
    {
      FHashFunction.update(buffer, offset, size);
    }
  }

  /**
   * Signs the collected input with the key pair, choosing the routine by public key length, and
   * hands the signature to writeToOutput; buffer and size are one-element holders through which
   * the caller receives the copied output and its length.
   */
  @Override
  public void signFinal(byte[][] buffer, int offset, int[] size)
  {
    byte /* dynamic */ [] Signature = new byte[0];
    byte /* dynamic */ [] PubKeyBlob = new byte[0];
    byte /* dynamic */ [] KeyBlob = new byte[0];
    byte /* dynamic */ [] HashVal = new byte[0];
    try
    {
      // once finished, only the already produced output is returned
      if (!FFinished)
      {
        PubKeyBlob = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
        KeyBlob = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);
        // Public and secret blobs must have the same length, so a 32-byte public key paired with a
        // 57-byte secret key is rejected before any signing.
        if ((PubKeyBlob != null ? PubKeyBlob.length : 0) != (KeyBlob != null ? KeyBlob.length : 0))
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        if (!FHashEdDSA)
        {
          if (PubKeyBlob != null && PubKeyBlob.length == 32)
          {
            int sl = 64;
            Signature = (byte[])system.fpc_setlength_dynarr_generic(Signature, new byte [sl], false, true);
            // A non-empty context selects the ctx routine and an empty one the plain routine;
            // verifyFinal makes the same choice, so signer and verifier must agree on the context.
            if ((FContextData != null ? FContextData.length : 0) != 0)
            {
              byte[] b = FSpool;
              SBEdDSA.ed25519ctx_Sign(FSpool, 0, b != null ? b.length : 0, FContextData, PubKeyBlob, KeyBlob, Signature);
            }
            else
            {
              byte[] b = FSpool;
              SBEdDSA.ed25519_Sign(FSpool, 0, b != null ? b.length : 0, PubKeyBlob, KeyBlob, Signature);
            }
          }
          else if (PubKeyBlob != null && PubKeyBlob.length == 57)
          {
            int sl = 114;
            Signature = (byte[])system.fpc_setlength_dynarr_generic(Signature, new byte [sl], false, true);
            byte[] b = FSpool;
            // Ed448 always takes the context argument, even when it is null or empty.
            SBEdDSA.ed448_Sign(FSpool, 0, b != null ? b.length : 0, FContextData, PubKeyBlob, KeyBlob, Signature);
          }
          else
          {
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
          }
        }
        else
        {
          // The hash object is finished and freed, so the next signInit makes a fresh one; with
          // FInputIsHash set, the spool is taken as the digest as it stands.
          if (!FInputIsHash)
          {
            HashVal = FHashFunction.finish();
            Object[] o = {FHashFunction};
            SBUtils.freeAndNil(o);
            FHashFunction = (TElBuiltInHashFunction)o[0];
          }
          else
          {
            HashVal = (byte[])system.fpc_setlength_dynarr_generic(HashVal, new byte [FSpool != null ? FSpool.length : 0], false, true);
            SBBufferUtils.sbMove(FSpool, 0, HashVal, 0, HashVal != null ? HashVal.length : 0);
          }
          if (PubKeyBlob != null && PubKeyBlob.length == 32)
          {
            int sl = 64;
            Signature = (byte[])system.fpc_setlength_dynarr_generic(Signature, new byte [sl], false, true);
            SBEdDSA.ed25519ph_Sign(HashVal, 0, HashVal != null ? HashVal.length : 0, true, FContextData, PubKeyBlob, KeyBlob, Signature);
          }
          else if (PubKeyBlob != null && PubKeyBlob.length == 57)
          {
            int sl = 114;
            Signature = (byte[])system.fpc_setlength_dynarr_generic(Signature, new byte [sl], false, true);
            SBEdDSA.ed448ph_Sign(HashVal, 0, HashVal != null ? HashVal.length : 0, true, FContextData, PubKeyBlob, KeyBlob, Signature);
          }
          else
          {
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
          }
        }
        if ((Signature != null ? Signature.length : 0) == 0)
        {
          throw new EElBuiltInCryptoProviderError("Signing failed");
        }
        // FFinished is set only after the signature reaches writeToOutput, so an exception before
        // this point leaves it false.
        writeToOutput(Signature, 0, Signature != null ? Signature.length : 0);
        FFinished = true;
      }
      if (!FOutputIsStream)
      {
        // An empty buffer[0] is a size query: size[0] receives the output length and nothing is
        // copied.
        if ((buffer[0] != null ? buffer[0].length : 0) == 0)
        {
          size[0] = FOutput != null ? FOutput.length : 0;
        }
        else
        {
          // size[0] holds the capacity on entry; if FOutput holds 64 bytes and 100 are free, 64
          // bytes are copied at offset and size[0] becomes 64, while a capacity of 32 throws
          // buffer too small.
          if ((FOutput != null ? FOutput.length : 0) <= size[0])
          {
            size[0] = FOutput != null ? FOutput.length : 0;
            SBBufferUtils.sbMove(FOutput, 0, buffer[0], offset, size[0]);
          }
          else
          {
            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
          }
        }
      }
    }
    finally
    {
      {
        // The local key blobs, signature and digest are released on every exit, including
        // exceptions.
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = PubKeyBlob;
        SBUtils.releaseArray(a);
        PubKeyBlob = a[0];
      }
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = KeyBlob;
        SBUtils.releaseArray(a);
        KeyBlob = a[0];
      }
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = Signature;
        SBUtils.releaseArray(a);
        Signature = a[0];
      }
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = HashVal;
        SBUtils.releaseArray(a);
        HashVal = a[0];
      }
    }
  }

  /**
   * Stores the expected signature and prepares the same input path as signInit; only a public key
   * is required here.
   */
  @Override
  public void verifyInit(boolean hash, byte[] signature, int offset, int size)
  {
    byte /* dynamic */ [] SigCopy = new byte[0];
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
    {
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    }
    try
    {
      FSpool = new byte [] { };
      // size bytes from offset are moved into FSignature through the SigCopy temporary, which the
      // finally block releases.
      SigCopy = (byte[])system.fpc_setlength_dynarr_generic(SigCopy, new byte [size], false, true);
      SBBufferUtils.sbMove(signature, offset, SigCopy, 0, size);
      FSignature = (byte[])system.fpc_setlength_dynarr_generic(FSignature, new byte [size], false, true);
      SBBufferUtils.sbMove(SigCopy, 0, FSignature, 0, size);
      validateKeyAndSettings();
      // The hash object for prehash over raw input is created only after validation passes.
      if (getHashEdDSA() && !FInputIsHash)
      {
        FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
      }
    }
    finally
    {
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = SigCopy;
        SBUtils.releaseArray(a);
        SigCopy = a[0];
      }
    }
  }

  @Override
  public void verifyUpdate(byte[] buffer, int offset, int size)
  {
    int SpoolOldLen = 0;
    // Routes input like signUpdate, appending to the spool or feeding the hash that verifyInit
    // created.
    if (!FHashEdDSA || FInputIsHash)
    {
      byte[] b = FSpool;
      SpoolOldLen = (b != null ? b.length : 0);
      FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte [SpoolOldLen + size], false, true);
      SBBufferUtils.sbMove(buffer, offset, FSpool, SpoolOldLen, size);
    }
    else
    {
      FHashFunction.update(buffer, offset, size);
    }
  }

  /**
   * Returns 0 when the signature checks and 1 when it does not; an unusable key length throws
   * instead. The routine is chosen by public key length and FHashEdDSA, mirroring signFinal, so
   * both sides must use the same mode and context.
   */
  @Override
  public int verifyFinal()
  {
    int result = 0;
    byte /* dynamic */ [] HashVal = new byte[0];
    byte /* dynamic */ [] PubKeyBlob = new byte[0];
    if (!FKeyMaterial.getIsPublic())
    {
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    }
    try
    {
      PubKeyBlob = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
      if (!FHashEdDSA)
      {
        if (PubKeyBlob != null && PubKeyBlob.length == 32)
        {
          // A 32-byte key needs a 64-byte signature; any other length counts as a failed check,
          // not an error.
          if (FSignature == null || FSignature.length != 64)
          {
            result = 1;
            return result;
          }
          boolean res = false;
          // An empty context selects the plain routine, matching the choice in signFinal.
          if ((FContextData != null ? FContextData.length : 0) != 0)
          {
            byte[] b = FSpool;
            res = SBEdDSA.ed25519ctx_Verify(FSpool, 0, b != null ? b.length : 0, FContextData, PubKeyBlob, FSignature);
          }
          else
          {
            byte[] b = FSpool;
            res = SBEdDSA.ed25519_Verify(FSpool, 0, b != null ? b.length : 0, PubKeyBlob, FSignature);
          }
          if (res)
          {
            result = 0;
          }
          else
          {
            result = 1;
          }
        }
        else if (PubKeyBlob != null && PubKeyBlob.length == 57)
        {
          if (FSignature == null || FSignature.length != 114)
          {
            result = 1;
            return result;
          }
          byte[] b = FSpool;
          if (SBEdDSA.ed448_Verify(FSpool, 0, b != null ? b.length : 0, FContextData, PubKeyBlob, FSignature))
          {
            result = 0;
          }
          else
          {
            result = 1;
          }
        }
        else
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
      }
      else
      {
        // The hash is finished before the signature length is checked, so the hash object is freed
        // even when the signature is rejected for its length.
        if (!FInputIsHash)
        {
          HashVal = FHashFunction.finish();
          Object[] o = {FHashFunction};
          SBUtils.freeAndNil(o);
          FHashFunction = (TElBuiltInHashFunction)o[0];
        }
        else
        {
          HashVal = (byte[])system.fpc_setlength_dynarr_generic(HashVal, new byte [FSpool != null ? FSpool.length : 0], false, true);
          SBBufferUtils.sbMove(FSpool, 0, HashVal, 0, HashVal != null ? HashVal.length : 0);
        }
        if (PubKeyBlob != null && PubKeyBlob.length == 32)
        {
          if (FSignature == null || FSignature.length != 64)
          {
            result = 1;
            return result;
          }
          if (SBEdDSA.ed25519ph_Verify(HashVal, 0, HashVal != null ? HashVal.length : 0, true, FContextData, PubKeyBlob, FSignature))
          {
            result = 0;
          }
          else
          {
            result = 1;
          }
        }
        else if (PubKeyBlob != null && PubKeyBlob.length == 57)
        {
          // A 57-byte key needs a 114-byte signature, as produced by signFinal.
          if (FSignature == null || FSignature.length != 114)
          {
            result = 1;
            return result;
          }
          if (SBEdDSA.ed448ph_Verify(HashVal, 0, HashVal != null ? HashVal.length : 0, true, FContextData, PubKeyBlob, FSignature))
          {
            result = 0;
          }
          else
          {
            result = 1;
          }
        }
        else
        {
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
      }
    }
    finally
    {
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = PubKeyBlob;
        SBUtils.releaseArray(a);
        PubKeyBlob = a[0];
      }
      {
        byte /* dynamic */[][] a = new byte[1][];
        system.fpc_initialize_array_dynarr(a, 0);
        a[0] = HashVal;
        SBUtils.releaseArray(a);
        HashVal = a[0];
      }
    }
    return result;
  }

  /**
   * Reports the signature size for the current key: 64 bytes for a 32-byte public key and 114 for
   * a 57-byte one.
   */
  @Override
  public long estimateOutputSize(byte[] inputData, long offset, long size, TSBBuiltInPublicKeyOperation operation)
  {
    int DataLen = 0;
    byte [] KeyBlobDummy = null;
    // operations with ordinals 0 and 1 are not supported
    if (Integer.compareUnsigned(operation.fpcOrdinal(), 2) < 0)
    {
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    }
    else if (operation.fpcOrdinal() == 4)
    {
      // Ordinal 4 returns 0 before any key check.
      return 0;
    }
    else
    {
      // Ordinal 2 also requires the secret part; ordinal 3 and those above 4 need only a public
      // key of a known length.
      if (operation.fpcOrdinal() == 2 && !FKeyMaterial.getIsSecret())
      {
        throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
      }
      KeyBlobDummy = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
      if (KeyBlobDummy != null)
      {
        DataLen = KeyBlobDummy.length;
      }
      else
      {
        DataLen = 0;
      }
      if (DataLen == 32)
      {
        return 64L;
      }
      else if (DataLen == 57)
      {
        return 114L;
      }
      else
      {
        throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
      }
    }
  }

  /**
   * Looks up the static create__fpcvirtualclassmethod__ overload on _cls through
   * FpcBaseProcVarType, copies that binding into ref and invokes it; for this class the overload
   * calls the matching constructor.
   */
  public static TElBuiltInEdDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    VirtualClassMethodNoArg proc = new VirtualClassMethodNoArg(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    VirtualClassMethodNoArg ref = new VirtualClassMethodNoArg();
    proc.fpcDeepCopy(ref);
    return ref.invoke();
  }

  public static TElBuiltInEdDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> _cls, int algorithm)
  {
    VirtualClassMethodInt proc = new VirtualClassMethodInt(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
    VirtualClassMethodInt ref = new VirtualClassMethodInt();
    proc.fpcDeepCopy(ref);
    return ref.invoke(algorithm);
  }

  public static TElBuiltInEdDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> _cls, byte /* dynamic */[] oid) throws ClassNotFoundException
  {
    // Class.forName("[B") names byte[] so the lookup matches the byte-array overload, and it is
    // why this method declares ClassNotFoundException.
    VirtualClassMethodByteArray proc = new VirtualClassMethodByteArray(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")});
    VirtualClassMethodByteArray ref = new VirtualClassMethodByteArray();
    proc.fpcDeepCopy(ref);
    return ref.invoke(oid);
  }

  public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    return new TElBuiltInEdDSAPublicKeyCrypto();
  }

  public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls, int algorithm)
  {
    return new TElBuiltInEdDSAPublicKeyCrypto(algorithm);
  }

  public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls, byte[] oid) throws ClassNotFoundException
  {
    return new TElBuiltInEdDSAPublicKeyCrypto(oid);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    return TElBuiltInPublicKeyCrypto.getDescription(_cls);
  }

  protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    return "Implements EdDSA signing functionality";
  }

  protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    return TElBuiltInPublicKeyCrypto.getName(_cls);
  }

  protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls)
  {
    return "EdDSA";
  }

  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> _cls, int algorithm)
  {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_cls, algorithm);
  }

  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> _cls, byte[] oid) throws ClassNotFoundException
  {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_cls, oid);
  }

  /**
   * Accepts only algorithm id 29707, the id setKeyMaterial requires of key material.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> _cls, int algorithm)
  {
    return algorithm == 29707;
  }

  public byte /* dynamic */[] getContextData()
  {
    byte /* dynamic */[] result = null;
    result = FContextData;
    return result;
  }

  public boolean getHashEdDSA()
  {
    boolean result = false;
    result = FHashEdDSA;
    return result;
  }

  /**
   * Only signing and verification are offered, so encryption is reported as unsupported.
   */
  @Override
  public boolean getSupportsEncryption()
  {
    boolean result = false;
    result = false;
    return result;
  }

  @Override
  public boolean getSupportsSigning()
  {
    boolean result = false;
    result = true;
    return result;
  }

  /**
   * Stores the caller's array itself, so later changes to it affect the next sign or verify; the
   * 255-byte limit is checked at init, not here.
   */
  public void setContextData(byte /* dynamic */[] value)
  {
    FContextData = value;
  }

  /**
   * Must stay unchanged from init to final, because the update and final methods branch on it and
   * the hash object exists only if it was set at init.
   */
  public void setHashEdDSA(boolean value)
  {
    FHashEdDSA = value;
  }

  /**
   * Typed wrappers used by the create methods; each invoke passes its arguments to
   * invokeObjectFunc and casts the result to this class.
   */
  private static final class VirtualClassMethodByteArray extends FpcBaseProcVarType
  {
    public VirtualClassMethodByteArray()
    {
    }

    public VirtualClassMethodByteArray(Object o, String m, Class[] args)
    {
      super(o, m, args);
    }

    public VirtualClassMethodByteArray(TMethod source)
    {
      super(source);
    }

    public final TElBuiltInEdDSAPublicKeyCrypto invoke(byte /* dynamic */[] oid)
    {
      return (TElBuiltInEdDSAPublicKeyCrypto) invokeObjectFunc(new Object[]{oid});
    }
  }

  private static final class VirtualClassMethodInt extends FpcBaseProcVarType
  {
    public VirtualClassMethodInt()
    {
    }

    public VirtualClassMethodInt(Object o, String m, Class[] args)
    {
      super(o, m, args);
    }

    public VirtualClassMethodInt(TMethod source)
    {
      super(source);
    }

    public final TElBuiltInEdDSAPublicKeyCrypto invoke(int algorithm)
    {
      return (TElBuiltInEdDSAPublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm});
    }
  }

  private static final class VirtualClassMethodNoArg extends FpcBaseProcVarType
  {
    public VirtualClassMethodNoArg()
    {
    }

    public VirtualClassMethodNoArg(Object o, String m, Class[] args)
    {
      super(o, m, args);
    }

    public VirtualClassMethodNoArg(TMethod source)
    {
      super(source);
    }

    public final TElBuiltInEdDSAPublicKeyCrypto invoke()
    {
      return (TElBuiltInEdDSAPublicKeyCrypto) invokeObjectFunc(new Object[0]);
    }
  }

}
