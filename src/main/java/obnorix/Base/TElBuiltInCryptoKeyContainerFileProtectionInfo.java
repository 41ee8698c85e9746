/*
 * Manages the protection settings of one element in a built-in key container file, which take one
 * of three forms: none (type 0), inherited from a parent's settings (type 1), or a password (type
 * 2). Under password protection, a random master key is wrapped with HMAC-checked CBC encryption.
 * The wrapping key comes from the password through the primary S2K parameters. getKey then derives
 * per-context cipher keys, IVs and MAC keys from the unwrapped master key through the secondary
 * parameters. Type 1 objects forward unlock, lock, forget, getKey and the state queries to their
 * parent, so unlocking the parent serves every element that points at it. The owner file supplies
 * passwords when asked, and loadFromTag/saveToTag read and write the ASN.1 form, locking first on
 * save when the master key has not been wrapped yet.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * A type 2 object counts as unlocked exactly when FDecryptedMasterKey is non-empty. An empty
 * FEncryptedMasterKey data array means the key has not been wrapped since the last init, which
 * saveToTag checks before writing.
 */
class TElBuiltInCryptoKeyContainerFileProtectionInfo extends TSBBaseObject
{
  
  /**
   * 0 means no protection, 1 means follow FInheritedProtection, and 2 means this object holds its
   * own password-wrapped master key. Most methods throw "Unsupported protection" for any other
   * value.
   */
  protected int FProtType;
  
  /**
   * Used only for the password-to-master-key step in lockPassword and unlockPassword. initPassword
   * gives it the full default iteration count.
   */
  protected TElBuiltInCryptoKeyContainerFileProtectionS2KParams FPrimaryS2KParams;
  
  /**
   * Used by getKey to derive content keys from the master key. initPassword gives it the reduced
   * iteration count.
   */
  protected TElBuiltInCryptoKeyContainerFileProtectionS2KParams FSecondaryS2KParams;
  
  /**
   * OID bytes of the cipher. They are mapped back to an algorithm id for length lookups and passed
   * directly to createInstance for CBC work.
   */
  protected byte[] FEncryptionAlgorithm;
  
  /**
   * Built by initPassword as an OCTET STRING and written out with the cipher's algorithm
   * identifier.
   */
  protected byte[] FEncryptionAlgorithmParams;
  
  /**
   * OID of the hash. Its digest size sets the length of every MAC key and HMAC tag in this class,
   * for example 32 bytes for a 256-bit digest.
   */
  protected byte[] FHashAlgorithm;
  
  /**
   * Holds the wrapped master key together with the salt used to wrap it. Its data is empty after
   * init and reset until lockPassword fills it.
   */
  protected TElBuiltInCryptoKeyContainerFileProtectedData FEncryptedMasterKey;
  
  /**
   * Saved only when non-empty.
   */
  protected String FPasswordHint;
  
  /**
   * Plaintext master key. It is emptied by reset and forget, and refilled by initPassword, assign
   * and a successful unlockPassword.
   */
  protected byte[] FDecryptedMasterKey;
  
  /**
   * Followed only while FProtType is 1. For other types it may still hold a reference, but no
   * method consults it.
   */
  protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;
  
  /**
   * Asked for passwords and for the auto-lock setting. When it is null, every password request
   * reports refusal.
   */
  protected TElBuiltInCryptoKeyContainerFile FOwner;
  
  /**
   * Passed along with each request to the owner. The constructors shown set it to null.
   */
  protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FOwnerElement;
  
  /**
   * Given to every key object created here. It is also cast to TElBuiltInCryptoProvider to read
   * the hardware policy used for HMAC instances.
   */
  protected TElCustomCryptoProvider FCryptoProvider;

  /**
   * The helper objects must exist before reset runs, because reset calls reset on each of them.
   */
  public  TElBuiltInCryptoKeyContainerFileProtectionInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner)
  {
    super();
    FCryptoProvider = ACryptoProvider;
    FOwner = AOwner;
    FOwnerElement = null;
    FEncryptedMasterKey = new TElBuiltInCryptoKeyContainerFileProtectedData();
    FPrimaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
    FSecondaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
    reset();
  }

  /**
   * Same as the first constructor, but records a parent. The assignment comes after reset because
   * reset sets FInheritedProtection to null. FProtType stays 0, so the reference is not followed
   * until the type becomes 1.
   */
  public  TElBuiltInCryptoKeyContainerFileProtectionInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner, TElBuiltInCryptoKeyContainerFileProtectionInfo AInheritedProtection)
  {
    super();
    FCryptoProvider = ACryptoProvider;
    FOwner = AOwner;
    FOwnerElement = null;
    FEncryptedMasterKey = new TElBuiltInCryptoKeyContainerFileProtectedData();
    FPrimaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
    FSecondaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
    reset();
    FInheritedProtection = AInheritedProtection;
  }

  /**
   * reset runs before the helper objects are freed, since it calls into them. Each free goes
   * through a one-element array so that freeAndNil can replace the field's value, which is then
   * copied back.
   */
  @Override
  public void Destroy() {
    reset();
    Object[] os = {FEncryptedMasterKey};
    SBUtils.freeAndNil(os);
    FEncryptedMasterKey = (TElBuiltInCryptoKeyContainerFileProtectedData) os[0];
    Object[] os1 = {FPrimaryS2KParams};
    SBUtils.freeAndNil(os1);
    FPrimaryS2KParams = (TElBuiltInCryptoKeyContainerFileProtectionS2KParams) os1[0];
    Object[] os2 = {FSecondaryS2KParams};
    SBUtils.freeAndNil(os2);
    FSecondaryS2KParams = (TElBuiltInCryptoKeyContainerFileProtectionS2KParams) os2[0];
    super.Destroy();
  }

  /**
   * Returns the object to type 0 with empty algorithm, key and hint data and no parent. FOwner,
   * FOwnerElement and FCryptoProvider are left as they are, so a reset object can be
   * re-initialised in place.
   */
  public final void reset() {
    FProtType = 0;
    FPrimaryS2KParams.reset();
    FSecondaryS2KParams.reset();
    FEncryptionAlgorithm = SBUtils.emptyArray();
    FEncryptionAlgorithmParams = SBUtils.emptyArray();
    FHashAlgorithm = SBUtils.emptyArray();
    FEncryptedMasterKey.reset();
    FPasswordHint = "";
    FDecryptedMasterKey = SBUtils.emptyArray();
    FInheritedProtection = null;
  }

  /**
   * Byte arrays are copied with cloneArray, and the S2K and encrypted-key objects copy through
   * their own assign. The parent is shared by reference. Because the decrypted master key is
   * copied too, a copy of an unlocked source is itself unlocked. Owner, owner element and provider
   * are not copied. reset runs first, which is why callers check this != Source.
   */
  public final void assign(TElBuiltInCryptoKeyContainerFileProtectionInfo Source) {
    reset();
    
    FProtType = Source.FProtType;
    FPrimaryS2KParams.assign(Source.FPrimaryS2KParams);
    FSecondaryS2KParams.assign(Source.FSecondaryS2KParams);
    FEncryptionAlgorithm = SBBufferUtils.cloneArray(Source.FEncryptionAlgorithm);
    FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(Source.FEncryptionAlgorithmParams);
    FHashAlgorithm = SBBufferUtils.cloneArray(Source.FHashAlgorithm);
    FPasswordHint = Source.FPasswordHint;
    FEncryptedMasterKey.assign(Source.FEncryptedMasterKey);
    FDecryptedMasterKey = SBBufferUtils.cloneArray(Source.FDecryptedMasterKey);
    FInheritedProtection = Source.FInheritedProtection;
  }

  /**
   * Results come back through the first slot of each array argument. All three are emptied first,
   * so type 0 returns three empty arrays, and any exception leaves them empty.
   */
  public final void getKey(byte[] Context, byte[][] EncryptionKey, byte[][] EncryptionIV, byte[][] MacKey)
  {
    byte[] Key = new byte[0];
    TElBuiltInSymmetricCryptoFactory cf = null;
    int KeyBits = 0;
    int BlockBits = 0;
    
    EncryptionKey[0] = SBUtils.emptyArray();
    EncryptionIV[0] = SBUtils.emptyArray();
    MacKey[0] = SBUtils.emptyArray();
    
    switch (FProtType)
    {
      case 1: 
      {
        if (FInheritedProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
        }
        
         // Fresh one-element holders are passed to the parent and their contents copied back, so
         // the outputs equal what the parent derives for the same Context.
         byte[][] InPassRef1 = new byte[1][];
         system.fpc_initialize_array_dynarr(InPassRef1,0);
         InPassRef1[0] = EncryptionKey[0];
         byte[][] InPassRef2 = new byte[1][];
         system.fpc_initialize_array_dynarr(InPassRef2,0);
         InPassRef2[0] = EncryptionIV[0];
         byte[][] InPassRef3 = new byte[1][];
         system.fpc_initialize_array_dynarr(InPassRef3,0);
         InPassRef3[0] = MacKey[0];
        FInheritedProtection.getKey(Context, InPassRef1, InPassRef2, InPassRef3);
        EncryptionKey[0] = InPassRef1[0];
        EncryptionIV[0] = InPassRef2[0];
        MacKey[0] = InPassRef3[0];
        
        break;
      }
      
      case 2: 
      {
        // Deriving needs the plaintext master key, so a locked password protection cannot serve
        // keys.
        if (!isUnlocked())
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
        }

        {
        
        
          // The factory is only used to look up the cipher's default key and block lengths, and it
          // is freed in the finally block whether or not the lookup succeeds.
          cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
          try {
          
            int[] KeyBitsRef = {0};
            int[] BlockBitsRef = {0};
            boolean LengthsKnown = cf.getDefaultKeyAndBlockLengths(SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false), KeyBitsRef, BlockBitsRef);
            KeyBits = KeyBitsRef[0];
            BlockBits = BlockBitsRef[0];
            
            if (!LengthsKnown)
            {
              throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
            }
          } finally {
            Object[] os = {cf};
            SBUtils.freeAndNil(os);
            cf = (TElBuiltInSymmetricCryptoFactory) os[0];
          }
          
          // A single derivation of KeyBits + BlockBits bytes is split in two. With lengths 32 and
          // 16, it yields 48 bytes: bytes 0–31 become the key and bytes 32–47 the IV. The master
          // key serves as the KDF password and Context as extra data.
          Key = deriveKeyMaterial(FSecondaryS2KParams, FDecryptedMasterKey, KeyBits + BlockBits, "encryption", Context);
          EncryptionKey[0] = SBBufferUtils.cloneArray(Key, 0, KeyBits);
          EncryptionIV[0] = SBBufferUtils.cloneArray(Key, KeyBits, BlockBits);
          
          // The MAC key is as long as the hash digest: getDigestSizeBits >>> 3 turns 256 bits into
          // 32 bytes. The purpose string "mdc" keeps this derivation apart from "encryption" for
          // the same Context.
          MacKey[0] = deriveKeyMaterial(FSecondaryS2KParams, FDecryptedMasterKey, TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3, "mdc", Context);
        
        }
        
        break;
      }
      
      case 0: 
      {
        break;
      }
      default:
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
      }
    }
  }

  /**
   * isUnlocked runs first and throws for unknown types, so the switch needs no default case. Type
   * 2 returns a clone, so the caller cannot change the stored key. Type 0 has no master key and
   * returns an empty array.
   */
  public final byte[] getMasterKey() {
    byte[] result = new byte[0];
    if (!isUnlocked())
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
    }

    {
    
      switch (FProtType)
      {
        case 1: 
        {
          result = FInheritedProtection.getMasterKey();
          break;
        }
        
        case 0: 
        {
          result = SBUtils.emptyArray();
          break;
        }
        
        case 2: 
        {
          result = SBBufferUtils.cloneArray(FDecryptedMasterKey);
          break;
        }
      }
    
    }
    return result;
  }

  /**
   * KeyBits is passed on as the KDF's ResultSize, so it is the byte length of the returned array.
   */
  protected final byte[] deriveKeyMaterial(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte[] Password, int KeyBits, String Purpose, byte[] Context)
  {
    return deriveKeyKDF2(S2KParams, Password, Purpose, Context, KeyBits);
  }

  /**
   * Sets no-protection mode. After reset the type is already 0.
   */
  public final void initNull()
  {
    reset();
    FProtType = 0;
  }

  /**
   * Byte length of the master key generated by initPassword(int, int, int).
   */
  static int initPassword$$385$SB_DEF_MASTER_KEY_LENGTH = 64;
  /**
   * Byte length of the master key generated by
   * initPassword(TElBuiltInCryptoKeyContainerFileProtectionInfo).
   */
  static int initPassword$$386$SB_DEF_MASTER_KEY_LENGTH = 64;
  
  static  {
    fpc_init_typed_consts_helper();
  }
  
//  { Password-protected. }
  public final void initPassword(int Algorithm, int EncryptionAlgorithm, int HashAlgorithm)
  {
    byte[] EncryptionAlgorithmParams = new byte[0];
    TElBuiltInSymmetricCryptoFactory cf = null;
    int BlockBits = 0;
    
    reset();
    // Only this single S2K algorithm value is accepted, and it is stored in both S2K parameter
    // sets below.
    if (Algorithm != 29266)
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
    }	

    
    // The three checks run after reset and before any field is set, so a rejected call leaves the
    // object at type 0.
    if (!SBConstants.isSymmetricKeyAlgorithm(EncryptionAlgorithm))
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
    }	

    
    if (!SBConstants.isHashAlgorithm(HashAlgorithm))
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
    }	

    
    FProtType = 2;
    FEncryptionAlgorithm = SBConstants.getOIDByAlgorithm(EncryptionAlgorithm);
    FHashAlgorithm = SBConstants.getOIDByAlgorithm(HashAlgorithm);
    // Both parameter sets use HMAC over the chosen hash. The primary set protects the master key
    // with the full iteration count. The secondary set, used by every getKey call, runs the
    // reduced count.
    FPrimaryS2KParams.init(Algorithm, SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE, SBCryptoProvBuiltIn.SB_DEF_ITERATION_COUNT, SBConstants.getHMACAlgorithmByHashAlgorithm(HashAlgorithm));
    FSecondaryS2KParams.init(Algorithm, SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE, SBCryptoProvBuiltIn.SB_DEF_REDUCED_ITERATION_COUNT, SBConstants.getHMACAlgorithmByHashAlgorithm(HashAlgorithm));
    
    
    // Only BlockBits is needed here, to size the algorithm parameters.
    cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
    try {
    
      int[] KeyBitsRef = {0};
      int[] BlockBitsRef = {0};
      boolean LengthsKnown = cf.getDefaultKeyAndBlockLengths(EncryptionAlgorithm, KeyBitsRef, BlockBitsRef);
      BlockBits = BlockBitsRef[0];
      
      if (!LengthsKnown)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.intToStr(EncryptionAlgorithm)}));
      }
    } finally {
      Object[] os = {cf};
      SBUtils.freeAndNil(os);
      cf = (TElBuiltInSymmetricCryptoFactory) os[0];
    }
    // Builds BlockBits bytes and prefixes them with an OCTET STRING tag (4) and a length of
    // BlockBits. saveToTag writes the result as the cipher's parameters.
    EncryptionAlgorithmParams = new byte[BlockBits];
    SBBufferUtils.fillChar(EncryptionAlgorithmParams, 0, (byte)((BlockBits & 0xFF)), 0);
    FEncryptionAlgorithmParams = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(((byte)4), BlockBits), EncryptionAlgorithmParams);
    
    // A fresh random master key leaves the object unlocked. FEncryptedMasterKey is still empty
    // from reset, so lock must run before the key can be saved.
    FDecryptedMasterKey = new byte[initPassword$$385$SB_DEF_MASTER_KEY_LENGTH];
    SBRandom.sbRndGenerate(FDecryptedMasterKey,  0, FDecryptedMasterKey != null ? FDecryptedMasterKey.length : 0);
  }
  
//  { Inheriting from another password-protected element. }
  public final void initPassword(TElBuiltInCryptoKeyContainerFileProtectionInfo AInheritedProtection)
  {
    // Only a password-protected source carries algorithms and S2K settings that can be inherited.
    if (AInheritedProtection.getProtType() != 2)
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
    }	

    
    // assign starts with reset, so copying an object onto itself would wipe the source before it
    // was read.
    if (this != AInheritedProtection)
    {
      assign(AInheritedProtection);
    }	

    
    // New salts make this element's derivations differ from the source's even under the same
    // password.
    FPrimaryS2KParams.regenerateSalt();
    FSecondaryS2KParams.regenerateSalt();
    
    // This element gets its own master key rather than the source's. Clearing the wrapped form
    // forces a new lock before saving.
    FDecryptedMasterKey = new byte[initPassword$$386$SB_DEF_MASTER_KEY_LENGTH];
    SBRandom.sbRndGenerate(FDecryptedMasterKey,  0, FDecryptedMasterKey != null ? FDecryptedMasterKey.length : 0);
    FEncryptedMasterKey.reset();
  }

  /**
   * reset runs before the null check, so a null argument leaves this object reset to type 0 before
   * the exception.
   */
  public final void initImplicit(TElBuiltInCryptoKeyContainerFileProtectionInfo AInheritedProtection)
  {
    reset();
    
    if (AInheritedProtection == null)
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
    }
    
    FInheritedProtection = AInheritedProtection;
    FProtType = 1;
  }

  /**
   * Without KeepMasterKey the result depends on the source's type. For type 1, this object links
   * to the source's parent, not to the source. For type 2, it gets the same algorithms with new
   * salts and a new master key. For type 0, it becomes unprotected.
   */
  public final void init(TElBuiltInCryptoKeyContainerFileProtectionInfo AInheritedProtection, boolean KeepMasterKey)
  {
    if (!KeepMasterKey)
    {
      switch (AInheritedProtection.FProtType)
      {
        case 1: 
        {
          initImplicit(AInheritedProtection.FInheritedProtection);
          break;
        }
        
        case 2: 
        {
          initPassword(AInheritedProtection);
          break;
        }
        
        case 0: 
        {
          initNull();
          break;
        }
        default:
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
        }
      }
    }	

    else
    {
      // Same self-assignment guard as in initPassword, because assign resets first.
      if (this != AInheritedProtection)
      {
        assign(AInheritedProtection);
      }
      
      // The copied plaintext master key is kept but the wrapped form is cleared, so the next lock
      // wraps it again under a fresh salt.
      FEncryptedMasterKey.reset();
    }
  }

  /**
   * Does nothing when already unlocked. Type 0 always counts as unlocked, so it never reaches the
   * switch. For type 2 the suggested password is tried first, and any retries come from the owner.
   */
  public final void unlock(String SuggestedPassword)
  {
    if (!isUnlocked())
    {
      switch (FProtType)
      {
        case 1: 
        {
          if (FInheritedProtection == null)
          {
            throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
          }
          
          FInheritedProtection.unlock(SuggestedPassword);
          break;
        }
        
        case 2: 
        {
          unlockPassword(SuggestedPassword, true);
          break;
        }
        
        default:
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
        }
      }
    }
  }

  /**
   * With AllowDefault false, no password is tried up front; every attempt is requested from the
   * owner.
   */
  public final void unlock()
  {
    if (!isUnlocked())
    {
      switch (FProtType)
      {
        case 1: 
        {
          if (FInheritedProtection == null)
          {
            throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
          }
          
          FInheritedProtection.unlock();
          break;
        }
        
        case 2: 
        {
          unlockPassword("", false);
          break;
        }
        
        default:
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
        }
      }
    }
  }

  /**
   * Acts only when a password is involved and the key is currently available. Type 2 drops its
   * plaintext master key, so getKey and lock throw until the next unlock. Type 1 forgets the
   * parent's key, which affects every element linked to it.
   */
  public final void forget()
  {
    if (isLocked() && isUnlocked())
    {
      if (FProtType != 1)
      {
        FDecryptedMasterKey = new byte[0];
      }
      else
      {
        if (FInheritedProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
        }
        FInheritedProtection.forget();
      }
    }
  }

  /**
   * Wrapping needs the plaintext master key, so the object must be unlocked first. For type 2, the
   * password and hint come from the owner through TSBString holders. Type 0 has nothing to lock
   * and returns quietly.
   */
  public final void lock()
  {
    TSBString PassToUse = new TSBString();
    TSBString HintToUse = new TSBString();
    
    if (!isUnlocked())
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
    }
    
    
    switch (FProtType)
    {
      case 1: 
      {
        if (FInheritedProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
        }
        
        FInheritedProtection.lock();
        break;
      }
      
      case 2: 
      {

        {
        
          // False when there is no owner or the owner supplies nothing.
          if (!requestProtectionPassword(PassToUse, HintToUse))
          {
            throw new EElBuiltInCryptoKeyContainerFileError(88131, "No password");
          }
          
          lockPassword(TSBString.assign(PassToUse), TSBString.assign(HintToUse));
        
        }
        break;
      }
      
      
      case 0: 
      {
        break;
      }
      default:
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
      }
    }
  }

  /**
   * Unlike lock(), type 0 falls to the default case here and throws.
   */
  public final void lock(String APassword, String AHint)
  {
    if (!isUnlocked())
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
    }
    
    
    switch (FProtType)
    {
      case 1: 
      {
        if (FInheritedProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
        }
        
        FInheritedProtection.lock(APassword, AHint);
        break;
      }
      
      case 2: 
      {
        lockPassword(APassword, AHint);
        break;
      }
      
      default:
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
      }
    }
  }

  /**
   * The three request methods return false when there is no owner, and callers treat false as a
   * refusal.
   */
  protected final boolean requestProtectionPassword(TSBString APassword, TSBString AHint)
  {
    if (FOwner == null)
    {
      return false;
    }
    
    return FOwner.requestProtectionPassword(FOwnerElement, this, APassword, AHint);
  }

  protected final boolean requestUnprotectionPassword(TSBString APassword)
  {
    if (FOwner == null)
    {
      return false;
    }
    
    return FOwner.requestUnprotectionPassword(FOwnerElement, this, APassword);
  }

  protected final boolean requestAnotherUnprotectionAttempt()
  {
    if (FOwner == null)
    {
      return false;
    }
    
    return FOwner.requestAnotherUnprotectionAttempt(FOwnerElement, this);
  }

  /**
   * Tries passwords until the master key decrypts and its HMAC checks out. Retries stop when the
   * owner refuses a further password or declines another attempt, and both cases end in an
   * "Invalid password" error.
   */
  protected final void unlockPassword(String APassword, boolean AllowDefault)
  {
    TSBString CurPassword = new TSBString();
    byte[] PassData = new byte[0];
    int KeyBits = 0;
    int BlockBits = 0;
    byte[] Mac = new byte[0];
    byte[] Key = new byte[0];
    TElBuiltInSymmetricCryptoFactory cf = null;
    boolean Success = false;
    
    cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
    try {
    
      int[] KeyBitsRef = {0};
      int[] BlockBitsRef = {0};
      boolean LengthsKnown = cf.getDefaultKeyAndBlockLengths(SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false), KeyBitsRef, BlockBitsRef);
      KeyBits = KeyBitsRef[0];
      BlockBits = BlockBitsRef[0];
      
      if (!LengthsKnown)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
      }
    } finally {
      Object[] os = {cf};
      SBUtils.freeAndNil(os);
      cf = (TElBuiltInSymmetricCryptoFactory) os[0];
    }
    // Mac is allocated only so its length, the digest size in bytes, can size the "mastermdc" key
    // below.
    Mac = new byte[TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3];
    
    do {
      // AllowDefault makes the given password a one-time first try. Later passes ask the owner.
      if (AllowDefault)
      {
        TSBString.assign(APassword).fpcDeepCopy(CurPassword);
        AllowDefault = false;
      }
      
      else
      {
        // An owner refusal leaves Success false and exits the loop, so the check after it throws.
        if (!requestUnprotectionPassword(CurPassword))
        {
          break;
        }
      }
      
      try
      {
        PassData = SBStrUtils.strToUTF8(TSBString.assign(CurPassword));
        try
        {
          // The salt stored with the wrapped key is the same one lockPassword used, so the correct
          // password reproduces the same key, IV and MAC key.
          Key = deriveKeyMaterial(FPrimaryS2KParams, PassData, KeyBits + BlockBits, "masterkey", FEncryptedMasterKey.FSalt);
          
          // decryptContent throws on a wrong password, through a padding or HMAC failure.
          // FDecryptedMasterKey is therefore replaced only when a password actually works.
          FDecryptedMasterKey = decryptContent(FEncryptedMasterKey.FEncryptedData, SBBufferUtils.cloneArray(Key, 0, KeyBits), SBBufferUtils.cloneArray(Key, KeyBits, BlockBits), deriveKeyMaterial(FPrimaryS2KParams, PassData, Mac != null ? Mac.length : 0, "mastermdc", FEncryptedMasterKey.FSalt));
          Success = true;
        }
        finally
        {
          // The password bytes and the derived key are released after every attempt, successful or
          // not.
          final byte[][] dynrefarr = new byte[][] {
            PassData
          };
          SBUtils.releaseArray(dynrefarr, true);
          PassData = dynrefarr[0];
          final byte[][] dynrefarr2 = new byte[][] {
            Key
          };
          SBUtils.releaseArray(dynrefarr2, true);
          Key = dynrefarr2[0];
        }
      
      }
      catch (Exception E)
      {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileProtectionInfo", "UnlockPassword", E);
        }

        
        // The owner decides whether to retry. Without a further attempt the decryption error
        // becomes "Invalid password".
        if (!requestAnotherUnprotectionAttempt())
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88139, "Invalid password");
        } 
      }
      
    } while (!Success );
    // Reached only after an owner refusal broke the loop.
    if (!Success )
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88139, "Invalid password");
    }
  }

  /**
   * Each call draws a new salt, so the same password gives a different wrapped key every time. The
   * salt and wrapped data are stored only after encryption succeeds, so a failure leaves the
   * previous wrapped key in place.
   */
  protected final void lockPassword(String APassword, String AHint)
  {
    byte[] PassData = new byte[0];
    int KeyBits = 0;
    int BlockBits = 0;
    byte[] Mac = new byte[0];
    byte[] Key = new byte[0];
    byte[] Salt = new byte[0];
    TElBuiltInSymmetricCryptoFactory cf = null;
    
    try
    {
      PassData = SBStrUtils.strToUTF8(APassword);
      
      cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
      try {
      
        int[] KeyBitsRef = {0};
        int[] BlockBitsRef = {0};
        boolean LengthsKnown = cf.getDefaultKeyAndBlockLengths(SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false), KeyBitsRef, BlockBitsRef);
        KeyBits = KeyBitsRef[0];
        BlockBits = BlockBitsRef[0];
        
        if (!LengthsKnown)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
        }
      } finally {
        Object[] os = {cf};
        SBUtils.freeAndNil(os);
        cf = (TElBuiltInSymmetricCryptoFactory) os[0];
      }
      Mac = new byte[TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3];
      
      Salt = new byte[SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE];
      SBRandom.sbRndGenerate(Salt,  0, Salt != null ? Salt.length : 0);
      Key = deriveKeyMaterial(FPrimaryS2KParams, PassData, KeyBits + BlockBits, "masterkey", Salt);
      
      // The key and IV split and the "mastermdc" MAC key mirror unlockPassword exactly. That match
      // is what lets the two methods interoperate.
      FEncryptedMasterKey.FEncryptedData = encryptMasterKey(SBBufferUtils.cloneArray(Key, 0, KeyBits), SBBufferUtils.cloneArray(Key, KeyBits, BlockBits), deriveKeyMaterial(FPrimaryS2KParams, PassData, Mac != null ? Mac.length : 0, "mastermdc", Salt));
      // The salt is kept next to the data so unlockPassword can derive the same keys.
      FEncryptedMasterKey.FSalt = Salt;
      FPasswordHint = AHint;
    }
    finally
    {
      final byte[][] dynrefarr = new byte[][] {
        PassData
      };
      SBUtils.releaseArray(dynrefarr, true);
      PassData = dynrefarr[0];
      final byte[][] dynrefarr2 = new byte[][] {
        Key
      };
      SBUtils.releaseArray(dynrefarr2, true);
      Key = dynrefarr2[0];
    }
  }

  /**
   * Wraps whatever FDecryptedMasterKey holds at the time of the call.
   */
  protected final byte[] encryptMasterKey(byte[] Key, byte[] IV, byte[] Mac)
  {
    return encryptContent(FDecryptedMasterKey, Key, IV, Mac);
  }

  /**
   * Reports whether a password governs this object, not whether the key is currently available.
   * Type 0 returns false. Type 1 returns false only when its parent is type 0. Every other type
   * returns true.
   */
  public final boolean isLocked()
  {
    if (FProtType == 0)
    {
      return false;
    }
    
    return (FProtType != 1) || (FInheritedProtection.getProtType() != 0);
  }

  /**
   * Type 0 counts as unlocked. Type 1 reports its parent's state. Type 2 is unlocked while its
   * plaintext master key is non-empty.
   */
  public final boolean isUnlocked()
  {
    boolean result = true;
    
    switch (FProtType)
    {
      case 0: 
      {
        break;
      }
      
      case 1: 
      {
        if (FInheritedProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
        }
        
        result = FInheritedProtection.isUnlocked();
        break;
      }
      
      case 2: 
      {
        result = (FDecryptedMasterKey != null ? FDecryptedMasterKey.length : 0) > 0;
        break;
      }
      
      default:
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
      }
    }
    return result;
  }

  /**
   * True for type 0, or for type 1 whose parent is type 0. isLocked has the same cases, except
   * that isLocked also answers false for a parent of type 0.
   */
  public final boolean isNull()
  {
    return (FProtType == 0) || ((FProtType == 1) && (FInheritedProtection.FProtType == 0));
  }

  /**
   * Reverses encryptContent in this order: CBC decryption with PKCS5 padding, an HMAC check on the
   * trailing digest-size bytes, then a parse of the prefix and the 64-bit length to extract the
   * content.
   */
  protected final byte[] decryptContent(byte[] EncryptedData, byte[] Key, byte[] IV, byte[] Mac)
  {
    byte[] result = new byte[0];
    byte[] DecryptedData = new byte[0];
    byte[] TempBuf = new byte[0];
    long Len = 0;
    byte[] ComputedMac = new byte[0];
    TElBuiltInSymmetricCryptoFactory cf = null;
    TElBuiltInSymmetricCrypto C = null;
    TElBuiltInSymmetricCryptoKey Key2 = null;
    TElBuiltInMACKey HMACKey = null;
    TElBuiltInHashFunction MAC = null;
    int MacLen = 0;
    int i = 0;
    
    try {
    
      {
      
        try
        {
          cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
          try {
          
            // The factory is freed as soon as the cipher instance exists. A null instance means
            // the OID is not supported.
            C = cf.createInstance(FEncryptionAlgorithm, TSBBuiltInSymmetricCryptoMode.cmCBC);
            if (C == null)
            {
              throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
            }	

          } finally {
            Object[] os = {cf};
            SBUtils.freeAndNil(os);
            cf = (TElBuiltInSymmetricCryptoFactory) os[0];
          }
          
          try
          {
            Key2 = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
            try
            {
              Key2.setValue(Key);
              Key2.setIV(IV);
              C.setKeyMaterial(Key2);
              C.setPadding(TSBBuiltInSymmetricCipherPadding.cpPKCS5);
              
              {
                // The first decrypt runs with an empty output buffer. The count it reports sizes
                // the buffer for the second call, and the buffer is then trimmed to the final
                // count.
                final byte[][] dynrefarr = new byte[][] {
                  DecryptedData
                };
                final int[] dynrefarr2 = new int[] {
                  i
                };
                C.decrypt(EncryptedData,0,EncryptedData != null ? EncryptedData.length : 0, dynrefarr, 0, dynrefarr2);
                DecryptedData = dynrefarr[0];
                i = dynrefarr2[0];
              }
              DecryptedData = (byte[]) system.fpc_setlength_dynarr_generic(DecryptedData, new byte[i], false, true);
              
              {
                final byte[][] dynrefarr = new byte[][] {
                  DecryptedData
                };
                final int[] dynrefarr2 = new int[] {
                  i
                };
                C.decrypt(EncryptedData,0,EncryptedData != null ? EncryptedData.length : 0, dynrefarr, 0, dynrefarr2);
                DecryptedData = dynrefarr[0];
                i = dynrefarr2[0];
              }
              DecryptedData = (byte[]) system.fpc_setlength_dynarr_generic(DecryptedData, new byte[i], false, true);
            }
            finally
            {
              Object[] os = {Key2};
              SBUtils.freeAndNil(os);
              Key2 = (TElBuiltInSymmetricCryptoKey) os[0];
            }
          }
          finally
          {
            Object[] os = {C};
            SBUtils.freeAndNil(os);
            C = (TElBuiltInSymmetricCrypto) os[0];
          }
        }
        catch (Exception E)
        {
          // Every decryption failure, whether a wrong key, bad padding or any other exception, is
          // reported as the same "Element unprotection failed" error.
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileProtectionInfo", "DecryptContent", E);
          }

          
          throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
        }
      }
      
      MacLen = TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3;
      // The plaintext must hold at least one whole HMAC tag.
      if ((DecryptedData != null ? DecryptedData.length : 0) < MacLen)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	

      // The last MacLen bytes are the stored tag, and the rest is the authenticated body. With 120
      // bytes and a 32-byte digest, bytes 0–87 are the body and bytes 88–119 the tag.
      TempBuf = SBBufferUtils.cloneArray(DecryptedData, 0, (DecryptedData != null ? DecryptedData.length : 0) - MacLen);
      ComputedMac = SBBufferUtils.cloneArray(DecryptedData, (DecryptedData != null ? DecryptedData.length : 0) - MacLen, MacLen);
      HMACKey = new TElBuiltInMACKey(FCryptoProvider);
      try
      {
        // Mac is keyed with the passed MAC key, then overwritten with the HMAC computed over
        // TempBuf. It is compared with the stored tag, which ComputedMac holds.
        HMACKey.setValue(Mac);
        MAC = new TElBuiltInHashFunction(FHashAlgorithm, ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getHardwareCryptoUsePolicy(), null, HMACKey);
        try
        {
          MAC.update(TempBuf,  0, TempBuf != null ? TempBuf.length : 0);
          Mac = MAC.finish();
        }
        finally
        {
          Object[] os = {MAC};
          SBUtils.freeAndNil(os);
          MAC = (TElBuiltInHashFunction) os[0];
        }
      }
      finally
      {
        Object[] os = {HMACKey};
        SBUtils.freeAndNil(os);
        HMACKey = (TElBuiltInMACKey) os[0];
      }
      if (!SBBufferUtils.compareContent(Mac, ComputedMac))
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	
      
      // Skip the zero-terminated random prefix; a 64-bit big-endian length follows it
      for (i = 0;(TempBuf != null ? TempBuf.length : 0) > i && (TempBuf[i] & 0xFF) != 0;i++);
    
      // A body with no zero byte has no terminator to end the prefix.
      if ((TempBuf != null ? TempBuf.length : 0) <= i)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	

      // Step past the terminator to the length field.
      i++;
            
      // At least eight bytes must follow i for the length field.
      if ((TempBuf != null ? TempBuf.length : 0) - 8 <= i)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	

      // Example: with the zero at index 10, i is 11, the length comes from bytes 11–18, and the
      // content starts at byte 19.
      Len = SBBufferUtils.getInt64FromByteArrayBE(TempBuf, i);
      // A stated length larger than the body minus the length field is rejected.
      if ((TempBuf != null ? TempBuf.length : 0) - 8 < Len)
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	

      // Content larger than 8 MiB (8388608 bytes) is rejected.
      if (Len > ((long)8*1024*1024))
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
      }	

      result = new byte[(int)(Len)];
      SBBufferUtils.sbMove(TempBuf, i + 8, result,  0, (int)(Len));
    }
    catch (RuntimeException e) {
      // Unchecked exceptions pass through unchanged, and checked ones are rethrown without
      // wrapping.
      throw e;
    }
    catch (Throwable t) {
      throw sneakyRethrow(t);
    }

    return result;
  }

  /**
   * Builds the plaintext layout, appends an HMAC-SHA-family tag keyed with Mac over it, then
   * encrypts the whole in CBC mode with PKCS5 padding under Key and IV.
   */
  protected final byte[] encryptContent(byte[] Content, byte[] Key, byte[] IV, byte[] Mac)
  {
    byte[] result = new byte[0];
    byte[] RealData = new byte[0];
    byte[] EncryptedData = new byte[0];
    byte[] Padding = new byte[0];
    int Len = 0;
    TElBuiltInSymmetricCrypto C = null;
    TElBuiltInSymmetricCryptoFactory cf = null;
    long DataLen = 0;
    int i = 0;
    TElBuiltInSymmetricCryptoKey Key2 = null;
    TElBuiltInHashFunction MAC = null;
    TElBuiltInMACKey HMACKey = null;
    
    {
      // Layout: random non-zero prefix ending in 0, 64-bit length, content, random tail, HMAC
      Len = SBRandom.sbRndGenerate(32) + 8;
      // The random tail has a random length too, so the ciphertext length does not reveal the
      // exact content length.
      DataLen = SBRandom.sbRndGenerate(32) + 8;
      
      Padding = new byte[Len];
      SBRandom.sbRndGenerate(Padding,  0, Padding != null ? Padding.length : 0);
      // Every zero byte in the random prefix becomes 1, so the terminator set next is the first
      // zero that decryptContent finds.
      for (i = Len - 1; i >= 0;i--)
      {
        if ((Padding[i] & 0xFF) == 0)
        {
          Padding[i] = 1;
        }	
      }
      Padding[Len - 1] = 0;
      
      // The content length follows the prefix as 8 big-endian bytes. A null Content records 0.
      Padding = SBBufferUtils.sbConcatArrays(Padding, SBBufferUtils.getByteArrayFromInt64BE(Content != null ? Content.length : 0));
      
      EncryptedData = new byte[(int)(DataLen)];
      SBRandom.sbRndGenerate(EncryptedData,  0, EncryptedData != null ? EncryptedData.length : 0);
      
      // The plaintext is prefix, length, content, then random tail.
      RealData = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(Padding, Content), EncryptedData);
      
      TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm);
      // The HMAC covers all of RealData and is appended last, so decryptContent finds it in the
      // final digest-size bytes.
      HMACKey = new TElBuiltInMACKey(FCryptoProvider);
      try
      {
        HMACKey.setValue(Mac);
        MAC = new TElBuiltInHashFunction(FHashAlgorithm, ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getHardwareCryptoUsePolicy(), null, HMACKey);
        try
        {
          MAC.update(RealData,  0, RealData != null ? RealData.length : 0);
          Mac = MAC.finish();
        }
        finally
        {
          Object[] os = {MAC};
          SBUtils.freeAndNil(os);
          MAC = (TElBuiltInHashFunction) os[0];
        }
      }
      finally
      {
        Object[] os = {HMACKey};
        SBUtils.freeAndNil(os);
        HMACKey = (TElBuiltInMACKey) os[0];
      }
      RealData = SBBufferUtils.sbConcatArrays(RealData, Mac);
      
      // The cipher and padding mode must match decryptContent for wrapped data to round-trip.
      cf = new TElBuiltInSymmetricCryptoFactory( TSBHardwareCryptoUsePolicy.hcupAuto);
      try {
      
        C = cf.createInstance(FEncryptionAlgorithm, TSBBuiltInSymmetricCryptoMode.cmCBC);
        if (C == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
        }	

      } finally {
        Object[] os = {cf};
        SBUtils.freeAndNil(os);
        cf = (TElBuiltInSymmetricCryptoFactory) os[0];
      }
      try
      {
        Key2 = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
        try
        {
          Key2.setValue(Key);
          Key2.setIV(IV);
          C.setKeyMaterial(Key2);
          C.setPadding(TSBBuiltInSymmetricCipherPadding.cpPKCS5);
          
          // Same two-pass pattern as in decryptContent: the first encrypt sizes the output, and
          // the second fills it.
          i = 0;
          {
            final byte[][] dynrefarr = new byte[][] {
              result
            };
            final int[] dynrefarr2 = new int[] {
              i
            };
            C.encrypt(RealData,0,RealData != null ? RealData.length : 0, dynrefarr, 0, dynrefarr2);
            result = dynrefarr[0];
            i = dynrefarr2[0];
          }
          result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[i], false, true);
          
          {
            final byte[][] dynrefarr = new byte[][] {
              result
            };
            final int[] dynrefarr2 = new int[] {
              i
            };
            C.encrypt(RealData,0,RealData != null ? RealData.length : 0, dynrefarr, 0, dynrefarr2);
            result = dynrefarr[0];
            i = dynrefarr2[0];
          }
          result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[i], false, true);
        }
        finally
        {
          Object[] os = {Key2};
          SBUtils.freeAndNil(os);
          Key2 = (TElBuiltInSymmetricCryptoKey) os[0];
        }
      }
      finally
      {
        Object[] os = {C};
        SBUtils.freeAndNil(os);
        C = (TElBuiltInSymmetricCrypto) os[0];
      }
    }
    
    return result;
  }

  /**
   * Rebuilds the settings from a two-field ASN.1 sequence: an INTEGER type followed by a
   * type-specific body. ParentProtection becomes the parent for type 1. The plaintext master key
   * is never stored, so a loaded type 2 object starts locked.
   */
  public final void loadFromTag(TElASN1ConstrainedTag Tag, TElBuiltInCryptoKeyContainerFileProtectionInfo ParentProtection)
  {
    byte[] EncryptionAlgorithm = new byte[0];
    byte[] EncryptionAlgorithmParams = new byte[0];
    byte[] HashAlgorithm = new byte[0];
    
    reset();
    
    // The first field must be a primitive INTEGER (tag 2).
    if ((Tag.getCount() != 2) || (!Tag.getField(0).checkType(((byte)2), false)))
    {
      throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
    }	

    FProtType = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tag.getField(0));
    
    switch (FProtType)
    {
      case 1: 
      {
        // The type 1 body carries no data, so the parent must come from the caller. The second
        // field is not examined.
        if (ParentProtection == null)
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
        }
        
        FInheritedProtection = ParentProtection;
        break;
      }
      
      case 2: 
      {
        // The type 2 body must be a constructed SEQUENCE (tag 48).
        if (!Tag.getField(1).checkType(((byte)48), true))
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
        }	

        
        TElASN1ConstrainedTag _with1 = (TElASN1ConstrainedTag)Tag.getField(1);
        
        // The first five children must all be SEQUENCEs, in this order: primary S2K, secondary
        // S2K, cipher algorithm identifier, hash algorithm identifier, and wrapped master key.
        if ((_with1.getCount() < 5) || (!_with1.getField(0).checkType(((byte)48), true)) || (!_with1.getField(1).checkType(((byte)48), true)) || (!_with1.getField(2).checkType(((byte)48), true)) || (!_with1.getField(3).checkType(((byte)48), true)) || (!_with1.getField(4).checkType(((byte)48), true)))
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
        }	

        

        FPrimaryS2KParams.loadS2KParams((TElASN1ConstrainedTag)_with1.getField(0));
        FSecondaryS2KParams.loadS2KParams((TElASN1ConstrainedTag)_with1.getField(1));
        
        {
          final byte[][] dynrefarr = new byte[][] {
            EncryptionAlgorithm
          };
          final byte[][] dynrefarr2 = new byte[][] {
            EncryptionAlgorithmParams
          };
          // A non-zero return from processAlgorithmIdentifier counts as a parse failure.
          if ((SBPKCS7Utils.processAlgorithmIdentifier(_with1.getField(2), dynrefarr, dynrefarr2, false) != 0))
          {
            EncryptionAlgorithm = dynrefarr[0];
            EncryptionAlgorithmParams = dynrefarr2[0];
            throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
          }			
          EncryptionAlgorithm = dynrefarr[0];
          EncryptionAlgorithmParams = dynrefarr2[0];
        }
        FEncryptionAlgorithm = EncryptionAlgorithm;
        FEncryptionAlgorithmParams = EncryptionAlgorithmParams;
        
        
        {
          final byte[][] dynrefarr = new byte[][] {
            HashAlgorithm
          };
          // Only the hash OID is kept, and the parameters of this identifier are not stored in any
          // field.
          if ((SBPKCS7Utils.processAlgorithmIdentifier(_with1.getField(3), dynrefarr, new byte[][] {EncryptionAlgorithmParams}, false) != 0))
          {
            HashAlgorithm = dynrefarr[0];
            throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
          }			
          HashAlgorithm = dynrefarr[0];
        }
        FHashAlgorithm = HashAlgorithm;
        
        FEncryptedMasterKey.loadFromTag((TElASN1ConstrainedTag)_with1.getField(4));
        
        // An optional sixth field holds the hint as a UTF8String (tag 12). Any other sixth field
        // is ignored.
        if ((_with1.getCount() >= 6) && (_with1.getField(5).checkType(((byte)12), false)))
        {
          FPasswordHint = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)_with1.getField(5)).getContent());
        }
        break;
      }
      
      case 0: 
      {
        // The type 0 body must be an ASN.1 NULL (tag 5).
        if (!Tag.getField(1).checkType(((byte)5), false))
        {
          throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
        }	
        
        break;
      }
      
      default:
      {
        throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
      }
    }
  }

  /**
   * Writes the form loadFromTag reads: a SEQUENCE (tag 48) holding the INTEGER type and then the
   * body. A type outside 0–2 gets only the integer.
   */
  public final void saveToTag(TElASN1ConstrainedTag Tag)
  {
    Tag.clear();
    Tag.setTagId((byte) 48);
    
    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)Tag.getField(Tag.addField(false)), FProtType);
    
    switch (FProtType)
    {
      case 2: 
      {

        {
          // An unwrapped master key cannot be saved. If the owner allows auto-locking, lock()
          // wraps it, which may ask the owner for a password; otherwise an error is thrown.
          if ((FEncryptedMasterKey.FEncryptedData != null ? FEncryptedMasterKey.FEncryptedData.length : 0) == 0)
          {
            if (!FOwner.getAutoLockProtections())
            {
              throw new EElBuiltInCryptoKeyContainerFileError(88135, "Protection not locked");
            }
            
            lock();
          }
          TElASN1ConstrainedTag _with1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
          
          _with1.setTagId((byte) 48);
          
          {
            TElASN1ConstrainedTag _with2 = (TElASN1ConstrainedTag)_with1.getField(_with1.addField(true));
            
            _with2.setTagId((byte) 48);
            FPrimaryS2KParams.saveS2KParams(_with2);
            
            _with2 = (TElASN1ConstrainedTag)_with1.getField(_with1.addField(true));
            _with2.setTagId((byte) 48);
            FSecondaryS2KParams.saveS2KParams(_with2);
            
            _with2 = (TElASN1ConstrainedTag)_with1.getField(_with1.addField(true));
            _with2.setTagId((byte) 48);
            SBPKCS7Utils.saveAlgorithmIdentifier(_with2, FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte) 0, true);
            
            _with2 = (TElASN1ConstrainedTag)_with1.getField(_with1.addField(true));
            _with2.setTagId((byte) 48);
            SBPKCS7Utils.saveAlgorithmIdentifier(_with2, FHashAlgorithm, SBUtils.emptyArray(), (byte) 0, true);
            
            _with2 = (TElASN1ConstrainedTag)_with1.getField(_with1.addField(true));
            _with2.setTagId((byte) 48);
            FEncryptedMasterKey.saveToTag(_with2);
            
            // The hint field is optional, matching the length check in loadFromTag.
            if ((FPasswordHint != null ? FPasswordHint.length() : 0) > 0)
            {
              TElASN1SimpleTag HintTag = (TElASN1SimpleTag)_with1.getField(_with1.addField(false));
              HintTag.setTagId((byte) 12);
              HintTag.setContent(SBStrUtils.strToUTF8(FPasswordHint));
            }
          
          }
        }
        break;
      }
      
      // Types 1 and 0 write NULL as their body. The type 1 parent link is not saved, so
      // loadFromTag has to be given the parent.
      case 1: 
      case 0: 
      {
        
        ((TElASN1SimpleTag)Tag.getField(Tag.addField(false))).setTagId((byte) 5);
        break;
      }
    }
  }

  /**
   * Produces ResultSize bytes by concatenating blocks of one digest size each and truncating the
   * result. Password is the HMAC key. Purpose and Data separate derivations that share a password
   * and salt.
   */
  protected final byte[] deriveKeyKDF2(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte[] Password, String Purpose, byte[] Data, int ResultSize)
  {
    byte[] result = new byte[0];
    int i = 0;
    int HashSize = 0;
    int c = 0;
    byte[] U = new byte[0];
    int k = 0;
    byte[] Buf = new byte[0];
    byte[] Temp = new byte[0];
    
    try {
    
      {
      
        try
        {
          HashSize = TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, S2KParams.FS2KPRF) >>> 3;
          // Number of blocks, rounded up. With ResultSize 48 and a 32-byte digest: (48 − 1) / 32 +
          // 1 = 2, giving 64 bytes that are cut to 48.
          c = (ResultSize - 1) / HashSize + 1;
          
          Buf = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(S2KParams.FS2KSalt, SBStrUtils.strToUTF8(Purpose)), Data);
          result = SBUtils.emptyArray();
          // Each block XORs all PRF iterations started from salt || purpose || data || block index
          for (i = 1;i <= c;i++)
          {
            Temp = new byte[HashSize];
            SBBufferUtils.fillChar(Temp, HashSize, (byte)((0 & 0xFF)), 0);
            
            U = SBBufferUtils.sbConcatArrays(Buf, SBBufferUtils.getByteArrayFromDWordBE(i));
            // An iteration count of 0 or less leaves the block all zeros.
            for (k = 0;k < S2KParams.FS2KIterationCount;k++)
            {
              U = kdf2PRF(S2KParams, Password, U);
              for (int tempc = 0; tempc < (U != null ? U.length : 0) ; tempc++)
              {
                Temp[tempc] = (byte)((Temp[tempc] & 0xFF ^ (U[tempc] & 0xFF)) & 0xFF);
              }
            }
            result = SBBufferUtils.sbConcatArrays(result, Temp);
          }
          
          // Trims the last block so exactly ResultSize bytes are returned.
          result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[ResultSize], false, true);
        }
        finally
        {
          final byte[][] dynrefarr = new byte[][] {
            U
          };
          final byte[][] dynrefarr2 = new byte[][] {
            Temp
          };
          // The chaining value U and the block accumulator Temp are released whether or not
          // derivation succeeds.
          SBUtils.releaseArrays(dynrefarr, dynrefarr2);
          U = dynrefarr[0];
          Temp = dynrefarr2[0];
        }
      }
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Throwable t) {
      throw sneakyRethrow(t);
    }

    return result;
  }

  /**
   * One PRF step: an HMAC keyed with Key over Data, using the S2K parameters' FS2KPRF algorithm.
   * The output length is that algorithm's digest size.
   */
  protected final byte[] kdf2PRF(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte[] Key, byte[] Data)
  {
    
    TElBuiltInHashFunction MAC = null;
    TElBuiltInMACKey HMACKey = null;
    
    byte[] result;
    result = new byte[0];
    HMACKey = new TElBuiltInMACKey(FCryptoProvider);
    try
    {
      HMACKey.setValue(Key);
      MAC = new TElBuiltInHashFunction(S2KParams.FS2KPRF, ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getHardwareCryptoUsePolicy(), null, HMACKey);
      try
      {
        MAC.update(Data,  0, Data != null ? Data.length : 0);
        result = MAC.finish();
      }
      finally
      {
        Object[] os = {MAC};
        SBUtils.freeAndNil(os);
        MAC = (TElBuiltInHashFunction) os[0];
      }
    }
    finally
    {
      Object[] os = {HMACKey};
      SBUtils.freeAndNil(os);
      HMACKey = (TElBuiltInMACKey) os[0];
    }
	  return result;
  }

  /**
   * Unlike the other constructors, this one creates no helper objects and does not call reset, so
   * all fields keep their Java defaults (FProtType 0, references null).
   */
  public TElBuiltInCryptoKeyContainerFileProtectionInfo() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the stored array, not a copy, so changes made by the caller alter this object.
   */
  public byte[] getEncryptionAlgorithm() {
    return FEncryptionAlgorithm;
  }

  public byte[] getHashAlgorithm() {
    return FHashAlgorithm;
  }

  public TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection() {
    return FInheritedProtection;
  }

  /**
   * Returns the live parameter object. Changing it affects later key derivations and what
   * saveToTag writes.
   */
  public TElBuiltInCryptoKeyContainerFileProtectionS2KParams getPrimaryS2KParams() {
    return FPrimaryS2KParams;
  }

  /**
   * 0 means none, 1 means inherited, 2 means password, as used throughout this class.
   */
  public int getProtType() {
    return FProtType;
  }

  public TElBuiltInCryptoKeyContainerFileProtectionS2KParams getSecondaryS2KParams() {
    return FSecondaryS2KParams;
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
