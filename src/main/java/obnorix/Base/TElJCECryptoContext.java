/*
 * Wraps Java Cryptography Architecture engines (Cipher, Signature, MessageDigest, Mac) behind the
 * TElCustomCryptoContext interface. A constructor resolves the algorithm id and calls init, which
 * sorts the id into symmetric, public key, MAC or hash and maps it to a JCA algorithm name. init
 * then creates the engine, either through the default provider lookup or through the JCE provider
 * held by the TElJCECryptoProvider. For public key ids the signature name depends on FHashOID, so
 * init reads the hash OID from the parameters before building the engine. It then replays every
 * parameter through setContextProp, which can rebuild the Signature; getters and setters switch on
 * FContextType to pick the engine that exists.
 */
package obnorix.Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

import org.freepascal.rtl.system;

/**
 * The algorithm, mode, padding and sizes are fixed once built: the setters for key size, block
 * size, digest size and mode always throw, setPadding accepts only 0, and clone is refused.
 */
class TElJCECryptoContext extends TElCustomCryptoContext
{

  
  /**
   * Set when the chosen signature name contains RSA; it decides between NONEwithRSA and
   * NONEwithDSA for hashed input, and whether an RSA cipher is created.
   */
  protected boolean FRSA;
  /**
   * True once INPUT_IS_HASH has been set; the Signature is then a NONEwith engine that takes a
   * ready digest instead of raw data.
   */
  protected boolean FInputIsHash;
  protected int FAlgorithm;
  protected Cipher FCipher;
  protected Signature FSignature;
  protected MessageDigest FHashFunction;
  protected Mac FMac;
  protected byte[] FBuf;
  protected byte[] FSpool;
  /**
   * Says which engine field is populated; estimateOutputSize, getBlockSize, getDigestSize, getMode
   * and the property methods branch on it.
   */
  protected TSBJCECryptoContextType FContextType;
  protected TSBJCECryptoContextOperation FOperation;
  protected TElCPParameters FParams;
  protected boolean FUseAlgorithmPrefix;
  protected int FMode;
  /**
   * Starts as the SHA1 OID and may be replaced from the parameters. It is read when the signature
   * name is chosen for ids 0, 29697, 4, 5 and 29698, and overwritten by the fixed-hash RSA ids.
   */
  protected byte[] FHashOID;
  /**
   * Cast from the key passed to init, which rejects any other key type; it may be null.
   */
  protected TElJCECryptoKey FKey;

/**
 * FProvider must be assigned before init, because init checks its type and takes the JCE provider
 * from it.
 */
public TElJCECryptoContext(int algorithm, int mode, TElCustomCryptoKey key, TElCustomCryptoProvider provider, TElCPParameters parameters)
  {
    super();
    FProvider = provider;
    init(algorithm, mode, key, parameters);
  }
public TElJCECryptoContext(byte[] oid, byte[] param, int mode, TElCustomCryptoKey key, TElCustomCryptoProvider provider, TElCPParameters parameters)
  {
    super();
    int alg;
    FProvider = provider;
    // The lookup result 32767 is treated as unsupported, so the constructor throws before any
    // state is set.
    alg = SBConstants.getAlgorithmByOID(oid, true);
    if (alg == 32767)
      throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(oid) }));
    init(alg, mode, key, parameters);
  }

/**
 * Leaves the context without an engine; init is not called.
 */
public TElJCECryptoContext()
  {
    super();
  }

/**
 * Resets state, selects and creates one engine by algorithm category, then applies all parameters;
 * checked JCA lookup exceptions leave as unchecked ones.
 */
protected final void init(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
  {
    try
    {
    String friendlyAlg = "";
    // The provider must be the JCE provider type, while a null key passes this check.
    if (
      (!(FProvider instanceof TElJCECryptoProvider)) || 
      ((key != null) && (!(key instanceof TElJCECryptoKey)))
        )
      throw new EElJCECryptoProviderError("Invalid cryptographic provider");
    FBuf = new byte[0];
    FContextType = TSBJCECryptoContextType.cctUndefined;
    FOperation = TSBJCECryptoContextOperation.ccoUndefined;
    FInputIsHash = false;
    FRSA = false;
    FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
    FUseAlgorithmPrefix = true;
    FKey = (TElJCECryptoKey)key;
    FAlgorithm = algorithm;
    FMode = mode;
    FParams = parameters;
    // Both hash entries are read before the engine is built because initForPublicKeyAlgorithm
    // needs FHashOID. If both are present the HASH_ALGORITHM value wins, since it is assigned
    // last; empty values keep SHA1.
    if (parameters != null)
    {
      byte[] hashOID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID));
      if (((hashOID != null ? hashOID.length : 0) > 0))
        FHashOID = hashOID;
      hashOID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
      if (((hashOID != null ? hashOID.length : 0) > 0))
        FHashOID = hashOID;
    }
    if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
    {
      // The block ciphers all use CBC with NoPadding, so callers supply whole blocks; the three
      // ids 28677 to 28679 share one AES name.
      switch (algorithm)
      {
        case 28674: 
        {
          friendlyAlg = "DES/CBC/NoPadding";
          break;
        }
        case 28675: 
        {
          friendlyAlg = "DESede/CBC/NoPadding";
          break;
        }
        case 28677: case 28678: case 28679: 
        {
          friendlyAlg = "AES/CBC/NoPadding";
          break;
        }
        case 28688: 
        {
          friendlyAlg = "Blowfish/CBC/NoPadding";
          break;
        }
        case 28673: 
        {
          friendlyAlg = "ARCFOUR";
          break;
        }
        default: 
        {
          throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { algorithm }));
        }
      }
      FContextType = TSBJCECryptoContextType.cctSymCrypto;
      // A null JCE provider means the platform's default provider search; the same rule is used
      // for every engine created here.
      if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        FCipher = Cipher.getInstance(friendlyAlg);
      else
        FCipher = Cipher.getInstance(friendlyAlg, ((TElJCECryptoProvider)FProvider).getJCEProvider());
    }
    else if (SBConstants.isPublicKeyAlgorithm(algorithm))
    {
      // initForPublicKeyAlgorithm also enforces the provider's maximum public key size before any
      // engine is created.
      initForPublicKeyAlgorithm();
      FContextType = TSBJCECryptoContextType.cctPKICrypto;
    }
    else if (SBConstants.isMACAlgorithm(algorithm))
    {
      switch (algorithm)
      {
        case 29441: 
        {
          friendlyAlg = "HmacSHA1";
          break;
        }
        case 29443: 
        {
          friendlyAlg = "HmacSHA256";
          break;
        }
        case 29444: 
        {
          friendlyAlg = "HmacSHA384";
          break;
        }
        case 29445: 
        {
          friendlyAlg = "HmacSHA512";
          break;
        }
        case 29446: 
        {
          friendlyAlg = "HmacMD5";
          break;
        }
        default: 
        {
          throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { algorithm }));
        }
      }
      if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        FMac = Mac.getInstance(friendlyAlg);
      else
        FMac = Mac.getInstance(friendlyAlg, ((TElJCECryptoProvider)FProvider).getJCEProvider());
      FContextType = TSBJCECryptoContextType.cctMac;
      // Only MAC and hash contexts fix FOperation here; symmetric and public key contexts leave it
      // ccoUndefined.
      FOperation = TSBJCECryptoContextOperation.ccoMac;
    }
    else if (SBConstants.isHashAlgorithm(algorithm))
    {
      switch (algorithm)
      {
        case 28931: 
        {
          friendlyAlg = "MD2";
          break;
        }
        case 28930: 
        {
          friendlyAlg = "MD5";
          break;
        }
        case 28929: 
        {
          friendlyAlg = "SHA1";
          break;
        }
        case 28932: 
        {
          friendlyAlg = "SHA-256";
          break;
        }
        case 28933: 
        {
          friendlyAlg = "SHA-384";
          break;
        }
        case 28934: 
        {
          friendlyAlg = "SHA-512";
          break;
        }
        default: 
        {
          throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { algorithm }));
        }
      }
      if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        FHashFunction = MessageDigest.getInstance(friendlyAlg);
      else
        FHashFunction = MessageDigest.getInstance(friendlyAlg, ((TElJCECryptoProvider)FProvider).getJCEProvider());
      FContextType = TSBJCECryptoContextType.cctHash;
      FOperation = TSBJCECryptoContextOperation.ccoHash;
    }
    else
      throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { algorithm }));
    // Runs after FContextType is set, because setContextProp honours INPUT_IS_HASH only in a
    // public key context. Hash entries are copied again here without rebuilding the Signature.
    if (parameters != null)
    {
      for (int index = 0, stop = parameters.getCount() - 1; index <= stop; index++)
        this.setContextProp(parameters.getOID(index), parameters.getValue(index));
    }
    }
    catch (NoSuchAlgorithmException | NoSuchPaddingException e)
    {
      // rethrowUnchecked throws by itself; the throw keyword only tells the compiler this path
      // ends.
      throw rethrowUnchecked(e);
    }
  }

protected final void initForPublicKeyAlgorithm() throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    int algorithm = FAlgorithm;
    String friendlyAlg = "";
    // Runs first, so an oversized key fails before any Signature or Cipher lookup.
    checkKeyLength(FKey);
    switch (algorithm)
    {
      // plain RSA: the signature algorithm follows the hash function in FHashOID
      case 0: case 29697: 
      {
        if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_MD2))
          friendlyAlg = "MD2withRSA";
        else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_MD5))
          friendlyAlg = "MD5withRSA";
        else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA1))
          friendlyAlg = "SHA1withRSA";
        else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA256))
          friendlyAlg = "SHA256withRSA";
        else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA384))
          friendlyAlg = "SHA384withRSA";
        else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA512))
          friendlyAlg = "SHA512withRSA";
        else
          throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { getAlgorithm() }));
        break;
      }
      // The fixed-hash RSA ids overwrite FHashOID, so getContextProp reports the hash actually
      // used rather than the parameter value.
      case 1: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_MD2);
        friendlyAlg = "MD2withRSA";
        break;
      }
      case 2: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_MD5);
        friendlyAlg = "MD5withRSA";
        break;
      }
      case 3: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
        friendlyAlg = "SHA1withRSA";
        break;
      }
      case 8: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA256);
        friendlyAlg = "SHA256withRSA";
        break;
      }
      case 9: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA384);
        friendlyAlg = "SHA384withRSA";
        break;
      }
      case 10: 
      {
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA512);
        friendlyAlg = "SHA512withRSA";
        break;
      }
      // DSA is only supported with SHA1
      case 4: case 5: case 29698: 
      {
        if ((!SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA1)))
          throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { FAlgorithm }));
        friendlyAlg = "SHA1withDSA";
        break;
      }
      default: 
      {
        throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { FAlgorithm }));
      }
    }
    // The signature engine is recreated on every call, which lets setContextProp rerun this method
    // to switch back from a NONEwith engine.
    if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
      FSignature = Signature.getInstance(friendlyAlg);
    else
      FSignature = Signature.getInstance(friendlyAlg, ((TElJCECryptoProvider)FProvider).getJCEProvider());
    // Pos is 1-based and returns 0 when absent; for "SHA256withRSA" it returns 11, and for
    // "SHA1withDSA" it returns 0, so FRSA is false.
    FRSA = system.Pos("RSA", friendlyAlg) > 1;
    // RSA contexts also get a PKCS#1 v1.5 cipher, which estimateOutputSize queries. DSA leaves
    // FCipher as it was, which is null after the first init.
    if (FRSA)
    {
      if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      else
        FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", ((TElJCECryptoProvider)FProvider).getJCEProvider());
    }
  }

@Override
public void Destroy()
  {
    // Drops the engine and key references before the base class cleanup.
    FCipher = null;
    FSignature = null;
    FHashFunction = null;
    FMac = null;
    FKey = null;
    super.Destroy();
  }

@Override
public int getAlgorithm()
  {
    return FAlgorithm;
  }

@Override
public int getAlgorithmClass()
  {
    // The provider, not this context, decides the class for the algorithm id.
    return FProvider.getAlgorithmClass(FAlgorithm);
  }

@Override
public long estimateOutputSize(long size)
  {
    // Symmetric and public key contexts ask the cipher, with size narrowed to int. Hash and MAC
    // contexts ignore size and return the fixed output length, so a SHA-256 context gives 32 for
    // any input.
    long result = 0L;
    switch (FContextType)
    {
      case cctSymCrypto: 
      {
        result = FCipher.getOutputSize((int)size);
        break;
      }
      case cctHash: 
      {
        result = FHashFunction.getDigestLength();
        break;
      }
      case cctMac: 
      {
        result = FMac.getMacLength();
        break;
      }
      case cctPKICrypto: 
      {
        result = FCipher.getOutputSize((int)size);
        break;
      }
      default: 
        throw new EElJCECryptoProviderError("Invalid context");
    }
    return result;
  }

@Override
public int getKeySize()
  {
    // The result is in bits. A symmetric key whose encoding is 16 bytes yields 128, a null
    // encoding yields 0, and DSA keys report the bit length of the prime p. Other context types
    // return 0.
    int result = 0;
    if ((FContextType == TSBJCECryptoContextType.cctSymCrypto) && (FKey != null))
    {
      byte[] key = FKey.getSecretKey().getEncoded();
      result = ((key != null) ? key.length : 0);
      result *= 8;
    }
    if ((FContextType == TSBJCECryptoContextType.cctPKICrypto) && (FKey != null))
    {
      switch (getAlgorithm())
      {
        case 0: case 1: case 2: case 3: case 8: case 9: case 10: case 29697: 
        {
          // The key size is the bit length of the modulus, so a 2048-bit modulus reports 2048.
          result = ((RSAPublicKey)FKey.getPublicKey()).getModulus().bitLength();
          break;
        }
        case 4: case 5: case 29698: 
        {
          result = ((DSAPublicKey)FKey.getPublicKey()).getParams().getP().bitLength();
          break;
        }
        default: 
          result = 0;
      }
    }
    return result;
  }

@Override
public void setKeySize(int value)
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

@Override
public int getBlockSize()
  {
    switch (FContextType)
    {
      case cctSymCrypto: 
      {
        // Whatever the JCA cipher reports is returned as is, including for the stream cipher
        // mapped from 28673.
        return FCipher.getBlockSize();
      }
      default: 
      {
        throw new EElJCECryptoProviderError("Not a symmetric cipher context");
      }
    }
  }

@Override
public void setBlockSize(int value)
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

@Override
public int getDigestSize()
  {
    switch (FContextType)
    {
      case cctHash: 
      {
        // Hash and MAC contexts both answer; for MACs this is the tag length.
        return FHashFunction.getDigestLength();
      }
      case cctMac: 
      {
        return FMac.getMacLength();
      }
      default: 
      {
        throw new EElJCECryptoProviderError("Not a hash context");
      }
    }
  }

@Override
public void setDigestSize(int value)
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

@Override
public int getMode()
  {
    if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
      throw new EElJCECryptoProviderError("Not a symmetric cipher context");
    // Returns 0 for 28673, the id mapped to ARCFOUR, and 2 for every other symmetric id.
    return (FAlgorithm == 28673) ? 0 : 2;
  }

@Override
public void setMode(int value)
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

@Override
public int getPadding()
  {
    if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
      throw new EElJCECryptoProviderError("Not a symmetric cipher context");
    // Matches the NoPadding transformations chosen in init.
    return 0;
  }

@Override
public void setPadding(int value)
  {
    if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
      throw new EElJCECryptoProviderError("Not a symmetric cipher context");
    // Setting 0 changes nothing; any other value throws, so padding cannot be switched on.
    if (value != 0)
      throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
  }

@Override
public byte[] getContextProp(byte[] propOID, byte[] s)
  {
    // Unknown OIDs return s unchanged, so the caller's s works as a default. Both hash properties
    // return the FHashOID array itself.
    if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
    {
      // Reading INPUT_IS_HASH outside a public key context throws, whereas setting it there is
      // silently ignored.
      if (FContextType != TSBJCECryptoContextType.cctPKICrypto)
        throw new EElJCECryptoProviderError("Not a public key operation context");
      s = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
    {
      s = FHashOID;
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
    {
      s = FHashOID;
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
    {
      s = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
    }
    return s;
  }

@Override
public void setContextProp(byte[] propOID, byte[] value)
  {
    try
    {
    String friendlyAlg = "";
    // Changing a hash OID here only stores a copy; the Signature picks it up only when
    // initForPublicKeyAlgorithm runs again.
    if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
    {
      // ignored outside of public key contexts
      if (FContextType == TSBJCECryptoContextType.cctPKICrypto)
      {
        FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        // False rebuilds the full Signature and RSA cipher from FHashOID, which also repeats the
        // key length check.
        if (!FInputIsHash)
          initForPublicKeyAlgorithm();
        else
        {
          // True swaps in a NONEwith Signature that treats its input as a finished digest. FCipher
          // is kept, and the hash OID no longer affects signing.
          if (!FRSA)
            friendlyAlg = "NONEwithDSA";
          else
            friendlyAlg = "NONEwithRSA";
          if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
            FSignature = Signature.getInstance(friendlyAlg);
          else
            FSignature = Signature.getInstance(friendlyAlg, ((TElJCECryptoProvider)FProvider).getJCEProvider());
        }
      }
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
    {
      FHashOID = SBStrUtils.sbCopy(value);
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
    {
      FHashOID = SBStrUtils.sbCopy(value);
    }
    else if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
    {
      // Anything other than a true buffer is read with a default of true.
      FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, true);
    }
    }
    catch (NoSuchAlgorithmException | NoSuchPaddingException e)
    {
      throw rethrowUnchecked(e);
    }
  }

@Override
public TElCustomCryptoContext clone(TElCPParameters parameters)
  {
    throw new EElJCECryptoProviderError("Cannot clone a context");
  }

protected final void checkKeyLength(TElCustomCryptoKey key)
  {
    // A limit of 0 or less, or a missing provider, disables the check. With a limit of 4096, an
    // 8192-bit key throws.
    if ((FProvider != null && FProvider.getOptions().getMaxPublicKeySize() > 0) && FProvider.getOptions().getMaxPublicKeySize() < key.getBits())
      throw new EElJCECryptoProviderError("Public key is too long");
  }

// passes a checked exception on without declaring or wrapping it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call, so no throws clause is needed. The cast is
    // erased, so the original checked exception propagates unchanged, and the RuntimeException
    // return type lets callers write throw.
    throw (T) thrown;
  }

}
