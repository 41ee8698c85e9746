package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBEdDSA
{
  static final String SB_ED25519_CTX_SEED_STR = "SigEd25519 no Ed25519 collisions\0";
  static final String SB_ED25519_PH_SEED_STR = "SigEd25519 no Ed25519 collisions\u0001";
  public static final byte SB_ED25519_RAW_KEY_LENGTH = 32;
  public static final byte SB_ED25519_SIGNATURE_LENGTH = 64;
  static final String SB_ED448_PH_SEED_STR = "SigEd448\u0001";
  public static final byte SB_ED448_RAW_KEY_LENGTH = 57;
  static final String SB_ED448_SEED_STR = "SigEd448\0";
  public static final byte SB_ED448_SIGNATURE_LENGTH = 114;
  static final String SB_GOLDILOCKS_DERIVEPK_SEED_STR = "derivepk";
  // 144 stored in a byte
  public static final byte SB_GOLDILOCKS_PRIVATE_KEY_LENGTH = -112;
  public static final byte SB_GOLDILOCKS_PUBLIC_KEY_LENGTH = 56;
  public static final byte SB_GOLDILOCKS_RAW_KEY_LENGTH = 56;
  public static final byte SB_GOLDILOCKS_SIGNATURE_LENGTH = 112;
  static final String SB_GOLDILOCKS_SIGNONCE_SEED_STR = "signonce";
  static TByteArrayConst SB_ED25519_CTX_SEED = new TByteArrayConst();
  static TByteArrayConst SB_ED25519_PH_SEED = new TByteArrayConst();
  static TByteArrayConst SB_ED448_SEED = new TByteArrayConst();
  static TByteArrayConst SB_ED448_PH_SEED = new TByteArrayConst();
  static TByteArrayConst SB_GOLDILOCKS_DERIVEPK_SEED = new TByteArrayConst();
  static TByteArrayConst SB_GOLDILOCKS_SIGNONCE_SEED = new TByteArrayConst();
  static final String SEDDSABadContextParamLength = "Bad context parameter length";
  static final String SEDDSABadKeyParamLength = "Bad key parameter length";
  static final String SEDDSABadMessageHashLength = "Bad message hash length";
  static final String SEDDSABadPublicKeyParamLength = "Bad public key parameter length";
  static final String SEDDSABadSecretKeyParamLength = "Bad secret key parameter length";
  static final String SEDDSABadSignatureParamLength = "Bad signature parameter length";
  static final String SEDDSAInvalidSecretKey = "Invalid secret key";

  static {
    internalInitialize();
  }

  public static final boolean ed25519_Verify(byte[] Context , int Offset , int Count , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
    TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
    byte[] S = new byte[0];
    byte[] RCheck = new byte[0];

    byte[] MDigest = null;
    TElHashFunction hash = null;

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    Result = false;

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      if ((  (((short)Signature[SB_ED25519_SIGNATURE_LENGTH - 1] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, PublicKey)  ))
      {
        S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[32], false, true);
        SBBufferUtils.sbMove(Signature, SB_ED25519_RAW_KEY_LENGTH, S, 0, SB_ED25519_RAW_KEY_LENGTH);

        // Compute the challenge
        hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(Context, Offset, Count);
        MDigest = hash.finish();

        SBEdMath.sc25519_Reduce(MDigest);

        SBEdMath.ge25519_Double_ScalarMult_Vartime(R, MDigest, A, S);

        RCheck = (byte[])system.fpc_setlength_dynarr_generic(RCheck, new byte[32], false, true);
        SBEdMath.ge25519_ToBytes(RCheck, R);

        // Is <R, S> a valid signature?
        Result = SBBufferUtils.compareMem(RCheck, 0, Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      }
    }
    finally 
    {
      Object[] oa1 = {hash};SBUtils.freeAndNil(oa1);hash=(TElHashFunction)oa1[0];
    }

    return Result;
  }

  public static final boolean ed25519ctx_Verify(byte[] Context , int Offset , int Count , byte[] Domain , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    int DomainLen = 0;
    TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
    TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
    byte[] MDigest = null;
    TElHashFunction hash = null;
    byte[] S = new byte[0];
    byte[] RCheck = new byte[0];

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    DomainLen = (Domain != null) ? Domain.length : 0;
    if ((  (DomainLen == 0) || (DomainLen > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    Result = false;

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      if ((  (((short)Signature[SB_ED25519_SIGNATURE_LENGTH - 1] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, PublicKey)  ))
      {
        S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[32], false, true);
        SBBufferUtils.sbMove(Signature, SB_ED25519_RAW_KEY_LENGTH, S, 0, SB_ED25519_RAW_KEY_LENGTH);

        // Compute the challenge
        hash.update(TByteArrayConst.assign(SB_ED25519_CTX_SEED));
        hash.update(SBBufferUtils.getByteArrayFromByte((byte)((0xff) & ((((Domain == null))? 0 : (Domain.length)) ))));
        hash.update(Domain);
        hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(Context, Offset, Count);
        MDigest = hash.finish();

        SBEdMath.sc25519_Reduce(MDigest);
        SBEdMath.ge25519_Double_ScalarMult_Vartime(R, MDigest, A, S);

        RCheck = (byte[])system.fpc_setlength_dynarr_generic(RCheck, new byte[32], false, true);
        SBEdMath.ge25519_ToBytes(RCheck, R);

        // Is <R, S> a valid signature?
        Result = SBBufferUtils.compareMem(RCheck, 0, Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      }
    }
    finally 
    {
      Object[] oa2 = {hash};SBUtils.freeAndNil(oa2);hash=(TElHashFunction)oa2[0];
    }

    return Result;
  }

  public static final boolean ed25519ph_Verify(byte[] Context , int Offset , int Count , boolean IsHash , byte[] Domain , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    int DomainLen = 0;
    TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
    TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
    byte[] MDigest = new byte[0];
    TElHashFunction hash = null;
    byte[] S = new byte[0];
    byte[] RCheck = new byte[0];

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    DomainLen = (Domain != null) ? Domain.length : 0;
    if (  ((Domain != null) && (DomainLen > 255))  )
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    Result = false;

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      if ((  (((short)Signature[SB_ED25519_SIGNATURE_LENGTH - 1] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, PublicKey)  ))
      {
        if (!IsHash)
        {
          hash.update(Context, Offset, Count);
          MDigest = hash.finish();

          hash.reset();
        }
        else
        {
          if ((  Count != 64  ))
            throw new EElBasicCryptoError(SEDDSABadMessageHashLength);

          MDigest = (byte[])system.fpc_setlength_dynarr_generic(MDigest, new byte[Count], false, true);
          SBBufferUtils.sbMove(Context, Offset, MDigest, 0, Count);
        }

        S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[32], false, true);
        SBBufferUtils.sbMove(Signature, SB_ED25519_RAW_KEY_LENGTH, S, 0, SB_ED25519_RAW_KEY_LENGTH);

        // Compute the challenge
        hash.update(TByteArrayConst.assign(SB_ED25519_PH_SEED));
        hash.update(SBBufferUtils.getByteArrayFromByte((byte)(((((Domain == null))? 0 : (Domain.length)) ) & 0xFF)));
        hash.update(Domain);
        hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
        hash.update(MDigest);
        MDigest = hash.finish();

        SBEdMath.sc25519_Reduce(MDigest);
        SBEdMath.ge25519_Double_ScalarMult_Vartime(R, MDigest, A, S);

        RCheck = (byte[])system.fpc_setlength_dynarr_generic(RCheck, new byte[32], false, true);
        SBEdMath.ge25519_ToBytes(RCheck, R);

        // Is <R, S> a valid signature?
        Result = SBBufferUtils.compareMem(RCheck, 0, Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      }
    }
    finally 
    {
      Object[] oa3 = {hash};SBUtils.freeAndNil(oa3);hash=(TElHashFunction)oa3[0];
    }

    return Result;
  }

  public static final void ed25519_Sign(byte[] Context , int Offset , int Count , byte[] PublicKey , byte[] PrivateKey , byte[] Signature) {
    TSBGroupElement25519_P3 R = new TSBGroupElement25519_P3();
    byte[] S = null;
    byte[] MDigest = null;
    TElHashFunction hash = null;

    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED25519_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    if ((  (Signature == null) || (Signature.length  < SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      hash.update(PrivateKey);
      MDigest = hash.finish();

      MDigest[0] &= (byte)248;
      MDigest[31] &= (byte)127;
      MDigest[31] |= (byte)64;

      // Compute r (before message)
      hash.reset();
      hash.update(MDigest, SB_ED25519_RAW_KEY_LENGTH, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(Context, Offset, Count);
      S = hash.finish();

      SBEdMath.sc25519_Reduce(S);
      SBEdMath.ge25519_ScalarMultFixedBase(R, S);
      SBEdMath.ge25519_P3_ToBytes(Signature, R);

      // Compute the challenge
      hash.reset();
      hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(Context, Offset, Count);
      PrivateKey = hash.finish();

      SBEdMath.sc25519_Reduce(PrivateKey);
      SBEdMath.sc25519_MulAdd(Signature, SB_ED25519_RAW_KEY_LENGTH, PrivateKey, MDigest, S);
    }
    finally 
    {
      Object[] oa8 = {hash};SBUtils.freeAndNil(oa8);hash=(TElHashFunction)oa8[0];
    }
  }

  public static final void ed25519ctx_Sign(byte[] Context , int Offset , int Count , byte[] Domain , byte[] PublicKey , byte[] PrivateKey , byte[] Signature) {
    TSBGroupElement25519_P3 R = new TSBGroupElement25519_P3();
    byte[] S = null;
    byte[] DomainLenBytes = null;
    byte[] MDigest = null;
    TElHashFunction hash = null;

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH) || (PrivateKey == null) || (PrivateKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    if ((  ((((Domain == null))? 0 : (Domain.length)) == 0) || (Domain != null && Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    if ((  (Signature == null) || (Signature.length  < SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      hash.update(PrivateKey);
      MDigest = hash.finish();

      MDigest[0] &= (byte)248;
      MDigest[31] &= (byte)127;
      MDigest[31] |= (byte)64;

      // Compute r (before message)
      hash.reset();
      hash.update(TByteArrayConst.assign(SB_ED25519_CTX_SEED));
      DomainLenBytes = SBBufferUtils.getByteArrayFromByte((byte)((0xff) & ((((Domain == null))? 0 : (Domain.length)) )));
      hash.update(DomainLenBytes);
      hash.update(Domain);
      hash.update(MDigest, SB_ED25519_RAW_KEY_LENGTH, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(Context, Offset, Count);
      S = hash.finish();

      SBEdMath.sc25519_Reduce(S);
      SBEdMath.ge25519_ScalarMultFixedBase(R, S);
      SBEdMath.ge25519_P3_ToBytes(Signature, R);

      // Compute the challenge
      hash.reset();
      hash.update(TByteArrayConst.assign(SB_ED25519_CTX_SEED));
      hash.update(DomainLenBytes);
      hash.update(Domain);
      hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(Context, Offset, Count);
      PrivateKey = hash.finish();

      SBEdMath.sc25519_Reduce(PrivateKey);
      SBEdMath.sc25519_MulAdd(Signature, SB_ED25519_RAW_KEY_LENGTH, PrivateKey, MDigest, S);
    }
    finally 
    {
      Object[] oa9 = {hash};SBUtils.freeAndNil(oa9);hash=(TElHashFunction)oa9[0];
    }
  }

  public static final void ed25519ph_Sign(byte[] Context , int Offset , int Count , boolean IsHash , byte[] Domain , byte[] PublicKey , byte[] PrivateKey , byte[] Signature) {
    TSBGroupElement25519_P3 R = new TSBGroupElement25519_P3();
    byte[] S = null;
    byte[] DomainLenBytes = null;
    byte[] HashToSign = new byte[0];
    byte[] MDigest = null;
    TElHashFunction hash = null;

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH) || (PrivateKey == null) || (PrivateKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    if ((  ((Domain != null) && Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    if ((  (Signature == null) || (Signature.length  < SB_ED25519_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      if (!IsHash)
      {
        hash.update(Context, Offset, Count);
        HashToSign = hash.finish();

        hash.reset();
      }
      else
      {
        if ((  Count != 64  ))
          throw new EElBasicCryptoError(SEDDSABadMessageHashLength);

        HashToSign = (byte[])system.fpc_setlength_dynarr_generic(HashToSign, new byte[Count], false, true);
        SBBufferUtils.sbMove(Context, Offset, HashToSign, 0, Count);
      }

      hash.update(PrivateKey);
      MDigest = hash.finish();

      MDigest[0] &= (byte)248;
      MDigest[31] &= (byte)127;
      MDigest[31] |= (byte)64;

      // Compute r (before message)
      hash.reset();
      hash.update(TByteArrayConst.assign(SB_ED25519_PH_SEED));
      DomainLenBytes = SBBufferUtils.getByteArrayFromByte((byte)((0xff) & ((((Domain == null))? 0 : (Domain.length)) )));
      hash.update(DomainLenBytes);
      hash.update(Domain);
      hash.update(MDigest, SB_ED25519_RAW_KEY_LENGTH, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(HashToSign);
      S = hash.finish();

      SBEdMath.sc25519_Reduce(S);
      SBEdMath.ge25519_ScalarMultFixedBase(R, S);
      SBEdMath.ge25519_P3_ToBytes(Signature, R);

      // Compute the challenge
      hash.reset();
      hash.update(TByteArrayConst.assign(SB_ED25519_PH_SEED));
      hash.update(DomainLenBytes);
      hash.update(Domain);
      hash.update(Signature, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(PublicKey, 0, SB_ED25519_RAW_KEY_LENGTH);
      hash.update(HashToSign);
      PrivateKey = hash.finish();

      SBEdMath.sc25519_Reduce(PrivateKey);
      SBEdMath.sc25519_MulAdd(Signature, SB_ED25519_RAW_KEY_LENGTH, PrivateKey, MDigest, S);
    }
    finally 
    {
      Object[] oa10 = {hash};SBUtils.freeAndNil(oa10);hash=(TElHashFunction)oa10[0];
    }
  }

  public static final void ed25519_DerivePublicFromPrivateKey(byte[] PrivateKey , byte[] PublicKey) {
    // Derives public key A from the private key k (seed) and stores the result in PublicKey.
    // Length of PrivateKey and PublicKey are 32 bytes.
    TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
    byte[] a = null;
    TElHashFunction hash = null;

    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED25519_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      hash.update(PrivateKey);
      a = hash.finish();

      a[0] &= (byte)248;
      a[31] &= (byte)127;
      a[31] |= (byte)64;

      SBEdMath.ge25519_ScalarMultFixedBase(A, a);
      SBEdMath.ge25519_P3_ToBytes(PublicKey, A);
    }
    finally 
    {
      Object[] oa11 = {hash};SBUtils.freeAndNil(oa11);hash=(TElHashFunction)oa11[0];
    }
  }

  public static final void ed25519_GenerateKeys(byte[] PublicKey , byte[] PrivateKey) {
    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED25519_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED25519_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    SBRandom.sbRndGenerate(PrivateKey, 0, SB_ED25519_RAW_KEY_LENGTH);
    ed25519_DerivePublicFromPrivateKey(PrivateKey, PublicKey);
  }

  public static final boolean ed448_Verify(byte[] Context , int Offset , int Count , byte[] Domain , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    int _type = 0;
    TSHA3Context hash = null;
    TSBGroupElement448_TwistedExtensible RCheck = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedExtensible R = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedExtensible A = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedProjectiveNiels pN = new TSBGroupElement448_TwistedProjectiveNiels();
    TSBGroupElement448_Extensible Ext = new TSBGroupElement448_Extensible();
    TSBGroupElement448_Extensible RExt = new TSBGroupElement448_Extensible();
    byte[] s = new byte[0];
    int[] scalar2Barr = 
    {
        0
    };

    int[] r = new int[0];
    int[] s1 = new int[0];

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED448_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    if ((  (Domain != null) && (Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    Result = false;

    _type = ((short)Signature[SB_ED448_SIGNATURE_LENGTH - 1] & 0xff);
    if ((  (_type == 0) && SBEdMath.ge448_Extensible_FromBytes(Ext, PublicKey) && SBEdMath.ge448_Extensible_FromBytes(RExt, Signature)  ))
    {
      s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[SB_ED448_RAW_KEY_LENGTH], false, true);

      SBBufferUtils.sbMove(Signature, SB_ED448_RAW_KEY_LENGTH, s, 0, SB_ED448_RAW_KEY_LENGTH);
      scalar2Barr = (int[])system.fpc_setlength_dynarr_generic(scalar2Barr, new int[14], false, true);

      int[][] scalar2Ref = {scalar2Barr};
      int deserialized = SBEdMath.sc448_BarrettDeserialize(scalar2Ref, s);
      scalar2Barr = scalar2Ref[0];

      if ((  (deserialized != 0)  ))
      {
        hash = new TSHA3Context();
        SBSHA3.initializeSHA3(hash, 32);
        SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_SEED), 0, SB_ED448_SEED.length());
        s = SBBufferUtils.getByteArrayFromByte((byte)((0xff) & ((((Domain == null))? 0 : (Domain.length)) )));
        SBSHA3.hashSHA3(hash, s, 0, (((s == null))? 0 : (s.length)) );
        SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
        SBSHA3.hashSHA3(hash, Signature, 0, SB_ED448_RAW_KEY_LENGTH);
        SBSHA3.hashSHA3(hash, PublicKey, 0, SB_ED448_RAW_KEY_LENGTH);
        SBSHA3.hashSHA3(hash, Context, Offset, Count);

        s = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

        r = (int[])system.fpc_setlength_dynarr_generic(r, new int[14], false, true);
        int[][] rRef = {r};
        SBEdMath.sc448_BarrettDeserializeAndReduce(rRef, s, (((s == null))? 0 : (s.length)) );
        r = rRef[0];

        s1 = (int[])system.fpc_setlength_dynarr_generic(s1, new int[14], false, true);
        int[][] s1Ref = {s1};
        SBEdMath.sc448_BarrettDeserialize(s1Ref, Signature);
        s1 = s1Ref[0];

        SBEdMath.ge448_ScalarMultTwistedFixedBase(RCheck, scalar2Barr, 448, TElFixedBaseTable448.getInstance());

        SBEdMath.ge448_TwistEven(R, Ext);
        SBEdMath.ge448_ScalarMultTwisted(R, r);

        SBEdMath.ge448_TwistEven(A, RExt);
        SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(pN, A);
        SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(R, pN);
        SBEdMath.ge448_DoubleTwistedExtensible(RCheck);
        SBEdMath.ge448_DoubleTwistedExtensible(R);

        // is <R, S> a valid signature?
        Result = SBEdMath.ge448_EqualTwistedExtensible(R, RCheck);
      }
    }

    return Result;
  }

  public static final boolean ed448ph_Verify(byte[] Context , int Offset , int Count , boolean IsHash , byte[] Domain , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    int _type = 0;
    TSHA3Context hash = null;
    TSBGroupElement448_TwistedExtensible RCheck = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedExtensible R = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedExtensible A = new TSBGroupElement448_TwistedExtensible();
    TSBGroupElement448_TwistedProjectiveNiels pN = new TSBGroupElement448_TwistedProjectiveNiels();
    TSBGroupElement448_Extensible Ext = new TSBGroupElement448_Extensible();
    TSBGroupElement448_Extensible RExt = new TSBGroupElement448_Extensible();
    byte[] s = new byte[0];
    int[] scalar2Barr = 
    {
        0
    };

    int[] r = new int[0];
    int[] s1 = new int[0];

    byte[] MDigest = new byte[0];

    if ((  (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED448_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    if ((  (Domain != null) && (Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    Result = false;

    _type = ((short)Signature[SB_ED448_SIGNATURE_LENGTH - 1] & 0xff);
    if ((  (_type == 0) && SBEdMath.ge448_Extensible_FromBytes(Ext, PublicKey) && SBEdMath.ge448_Extensible_FromBytes(RExt, Signature)  ))
    {
      s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[SB_ED448_RAW_KEY_LENGTH], false, true);

      SBBufferUtils.sbMove(Signature, SB_ED448_RAW_KEY_LENGTH, s, 0, SB_ED448_RAW_KEY_LENGTH);
      scalar2Barr = (int[])system.fpc_setlength_dynarr_generic(scalar2Barr, new int[14], false, true);

      int[][] scalar2Ref = {scalar2Barr};
      int deserialized = SBEdMath.sc448_BarrettDeserialize(scalar2Ref, s);
      scalar2Barr = scalar2Ref[0];

      if ((  (deserialized != 0)  ))
      {
        if (!IsHash)
        {
          hash = new TSHA3Context();
          SBSHA3.initializeSHA3(hash, 32);
          SBSHA3.hashSHA3(hash, Context, Offset, Count);
          MDigest = SBSHA3.finalizeSHAKE(hash, 64);
        }
        else
        {
          if ((  Count != 64  ))
            throw new EElBasicCryptoError(SEDDSABadMessageHashLength);

          MDigest = (byte[])system.fpc_setlength_dynarr_generic(MDigest, new byte[Count], false, true);
          SBBufferUtils.sbMove(Context, Offset, MDigest, 0, Count);
        }

        hash = new TSHA3Context();
        SBSHA3.initializeSHA3(hash, 32);
        SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
        s = SBBufferUtils.getByteArrayFromByte((byte)((0xff) & ((((Domain == null))? 0 : (Domain.length)) )));
        SBSHA3.hashSHA3(hash, s, 0, (((s == null))? 0 : (s.length)) );
        SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
        SBSHA3.hashSHA3(hash, Signature, 0, SB_ED448_RAW_KEY_LENGTH);
        SBSHA3.hashSHA3(hash, PublicKey, 0, SB_ED448_RAW_KEY_LENGTH);
        SBSHA3.hashSHA3(hash, MDigest, 0, (((MDigest == null))? 0 : (MDigest.length)) );

        s = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

        r = (int[])system.fpc_setlength_dynarr_generic(r, new int[14], false, true);
        int[][] rRef = {r};
        SBEdMath.sc448_BarrettDeserializeAndReduce(rRef, s, (((s == null))? 0 : (s.length)) );
        r = rRef[0];

        s1 = (int[])system.fpc_setlength_dynarr_generic(s1, new int[14], false, true);
        int[][] s1Ref = {s1};
        SBEdMath.sc448_BarrettDeserialize(s1Ref, Signature);
        s1 = s1Ref[0];

        SBEdMath.ge448_ScalarMultTwistedFixedBase(RCheck, scalar2Barr, 448, TElFixedBaseTable448.getInstance());

        SBEdMath.ge448_TwistEven(R, Ext);
        SBEdMath.ge448_ScalarMultTwisted(R, r);

        SBEdMath.ge448_TwistEven(A, RExt);
        SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(pN, A);
        SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(R, pN);
        SBEdMath.ge448_DoubleTwistedExtensible(RCheck);
        SBEdMath.ge448_DoubleTwistedExtensible(R);

        // is <R, S> a valid signature?
        Result = SBEdMath.ge448_EqualTwistedExtensible(R, RCheck);
      }
    }

    return Result;
  }

  public static final void ed448_Sign(byte[] Context , int Offset , int Count , byte[] Domain , byte[] PublicKey , byte[] PrivateKey , byte[] Signature) {
    TSHA3Context hash = null;

    TSBGroupElement448_Extensible R = new TSBGroupElement448_Extensible();
    byte[] scalar = null;
    int[] scalar1 = 
    {
        0
    };
    byte[] scalar2 = null;

    int[] secret_scalar_words = 
    {
        0
    };
    int[] secret_nonce_words = 
    {
        0
    };

    int[] derived_s = new int[0];
    int[] derived_s1 = new int[0];
    byte[] derived_s_bytes = new byte[0];


    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED448_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    if ((  (Domain != null) && (Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED448_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    hash = new TSHA3Context();
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, PrivateKey, 0, SB_ED448_RAW_KEY_LENGTH);

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

    scalar[0] &= (byte)252;
    scalar[55] |= (byte)128;

    secret_scalar_words = (int[])system.fpc_setlength_dynarr_generic(secret_scalar_words, new int[14], false, true);
    int[][] secretScalarRef = {secret_scalar_words};
    SBEdMath.sc448_BarrettDeserialize(secretScalarRef, scalar);
    secret_scalar_words = secretScalarRef[0];

    // To make the signature different even if type is different
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_SEED), 0, SB_ED448_SEED.length());
    scalar1[0] = (((Domain == null))? 0 : (Domain.length));
    scalar2 = SBBufferUtils.getByteArrayFromByte((byte)(scalar1[0] & 0xFF));
    SBSHA3.hashSHA3(hash, scalar2, 0, (((scalar2 == null))? 0 : (scalar2.length)) );
    SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
    SBSHA3.hashSHA3(hash, scalar, SB_ED448_RAW_KEY_LENGTH, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, Context, Offset, Count);

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

    derived_s = (int[])system.fpc_setlength_dynarr_generic(derived_s, new int[14], false, true);
    int[][] derivedSRef = {derived_s};
    SBEdMath.sc448_BarrettDeserializeAndReduce(derivedSRef, scalar, (((scalar == null))? 0 : (scalar.length)) );
    derived_s = derivedSRef[0];

    SBEdMath.ge448_ScalarMultFixedBase(R, derived_s, TElFixedBaseTable448.getInstance());
    SBEdMath.ge448_Extensible_ToBytes(Signature, R);

    // Compute the challenge
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_SEED), 0, SB_ED448_SEED.length());
    SBSHA3.hashSHA3(hash, scalar2, 0, (((scalar2 == null))? 0 : (scalar2.length)) );
    SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
    SBSHA3.hashSHA3(hash, Signature, 0, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, PublicKey, 0, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, Context, Offset, Count);

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);
    derived_s1 = (int[])system.fpc_setlength_dynarr_generic(derived_s1, new int[14], false, true);
    int[][] derivedS1Ref = {derived_s1};
    SBEdMath.sc448_BarrettDeserializeAndReduce(derivedS1Ref, scalar, (((scalar == null))? 0 : (scalar.length)) );
    derived_s1 = derivedS1Ref[0];

    secret_nonce_words = derived_s;
    int[][] secretNonceRef = {secret_nonce_words};
    SBEdMath.sc448_BarrettMulOrMac(secretNonceRef, 14, derived_s1, 14, secret_scalar_words, 14, -1);
    secret_nonce_words = secretNonceRef[0];

    derived_s_bytes = (byte[])system.fpc_setlength_dynarr_generic(derived_s_bytes, new byte[56], false, true);
    byte[][] derivedSBytesRef = {derived_s_bytes};
    SBEdMath.sc448_BarrettSerialize(derivedSBytesRef, secret_nonce_words, 56);
    derived_s_bytes = derivedSBytesRef[0];
    SBBufferUtils.sbMove(derived_s_bytes, 0, Signature, SB_ED448_RAW_KEY_LENGTH, 56);
    Signature[SB_ED448_SIGNATURE_LENGTH - 1] = 0;
  }

  public static final void ed448ph_Sign(byte[] Context , int Offset , int Count , boolean IsHash , byte[] Domain , byte[] PublicKey , byte[] PrivateKey , byte[] Signature) {
    TSHA3Context hash = null;
    TSBGroupElement448_Extensible R = new TSBGroupElement448_Extensible();
    byte[] scalar = null;
    int[] scalar1 = 
    {
        0
    };
    byte[] scalar2 = null;

    int[] secret_scalar_words = 
    {
        0
    };
    int[] secret_nonce_words = 
    {
        0
    };

    int[] derived_s = new int[0];
    int[] derived_s1 = new int[0];
    byte[] derived_s_bytes = new byte[0];

    byte[] MDigest = new byte[0];

    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED448_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    if ((  (Domain != null) && (Domain.length > 255)  ))
      throw new EElBasicCryptoError(SEDDSABadContextParamLength);

    if ((  (Signature == null) || (Signature.length  != SB_ED448_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    if (!IsHash)
    {
      hash = new TSHA3Context();
      SBSHA3.initializeSHA3(hash, 32);
      SBSHA3.hashSHA3(hash, Context, Offset, Count);
      MDigest = SBSHA3.finalizeSHAKE(hash, 64);
    }
    else
    {
      if ((  Count != 64  ))
        throw new EElBasicCryptoError(SEDDSABadMessageHashLength);

      MDigest = (byte[])system.fpc_setlength_dynarr_generic(MDigest, new byte[Count], false, true);
      SBBufferUtils.sbMove(Context, Offset, MDigest, 0, Count);
    }

    hash = new TSHA3Context();
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, PrivateKey, 0, SB_ED448_RAW_KEY_LENGTH);

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

    scalar[0] &= (byte)252;
    scalar[55] |= (byte)128;

    secret_scalar_words = (int[])system.fpc_setlength_dynarr_generic(secret_scalar_words, new int[14], false, true);
    int[][] secretScalarRef = {secret_scalar_words};
    SBEdMath.sc448_BarrettDeserialize(secretScalarRef, scalar);
    secret_scalar_words = secretScalarRef[0];

    // To make the signature different even if type is different
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
    scalar1[0] = (((Domain == null))? 0 : (Domain.length));
    scalar2 = SBBufferUtils.getByteArrayFromByte((byte)(scalar1[0] & 0xFF));
    SBSHA3.hashSHA3(hash, scalar2, 0, (((scalar2 == null))? 0 : (scalar2.length)) );
    SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
    SBSHA3.hashSHA3(hash, scalar, SB_ED448_RAW_KEY_LENGTH, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, MDigest, 0, (((MDigest == null))? 0 : (MDigest.length)) );

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

    derived_s = (int[])system.fpc_setlength_dynarr_generic(derived_s, new int[14], false, true);
    int[][] derivedSRef = {derived_s};
    SBEdMath.sc448_BarrettDeserializeAndReduce(derivedSRef, scalar, (((scalar == null))? 0 : (scalar.length)) );
    derived_s = derivedSRef[0];

    SBEdMath.ge448_ScalarMultFixedBase(R, derived_s, TElFixedBaseTable448.getInstance());
    SBEdMath.ge448_Extensible_ToBytes(Signature, R);

    // Compute the challenge
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, TByteArrayConst.assign(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
    SBSHA3.hashSHA3(hash, scalar2, 0, (((scalar2 == null))? 0 : (scalar2.length)) );
    SBSHA3.hashSHA3(hash, Domain, 0, (((Domain == null))? 0 : (Domain.length)) );
    SBSHA3.hashSHA3(hash, Signature, 0, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, PublicKey, 0, SB_ED448_RAW_KEY_LENGTH);
    SBSHA3.hashSHA3(hash, MDigest, 0, (((MDigest == null))? 0 : (MDigest.length)) );

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);
    derived_s1 = (int[])system.fpc_setlength_dynarr_generic(derived_s1, new int[14], false, true);
    int[][] derivedS1Ref = {derived_s1};
    SBEdMath.sc448_BarrettDeserializeAndReduce(derivedS1Ref, scalar, (((scalar == null))? 0 : (scalar.length)) );
    derived_s1 = derivedS1Ref[0];

    secret_nonce_words = derived_s;
    int[][] secretNonceRef = {secret_nonce_words};
    SBEdMath.sc448_BarrettMulOrMac(secretNonceRef, 14, derived_s1, 14, secret_scalar_words, 14, -1);
    secret_nonce_words = secretNonceRef[0];

    derived_s_bytes = (byte[])system.fpc_setlength_dynarr_generic(derived_s_bytes, new byte[56], false, true);
    byte[][] derivedSBytesRef = {derived_s_bytes};
    SBEdMath.sc448_BarrettSerialize(derivedSBytesRef, secret_nonce_words, 56);
    derived_s_bytes = derivedSBytesRef[0];
    SBBufferUtils.sbMove(derived_s_bytes, 0, Signature, SB_ED448_RAW_KEY_LENGTH, 56);
    Signature[SB_ED448_SIGNATURE_LENGTH - 1] = 0;
  }

  public static final void ed448_DerivePublicFromPrivateKey(byte[] PrivateKey , byte[] PublicKey) {
    // Derives public key A from the private key k (seed) and stores the result in PublicKey.
    // Length of PrivateKey and PublicKey are 57 bytes.
    TSHA3Context hash = null;
    TSBGroupElement448_Extensible B = new TSBGroupElement448_Extensible();
    byte[] scalar = null;
    int[] scalar1 = new int[0];
 

    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED448_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    hash = new TSHA3Context();
    SBSHA3.initializeSHA3(hash, 32);
    SBSHA3.hashSHA3(hash, PrivateKey, 0, SB_ED448_RAW_KEY_LENGTH);

    scalar = SBSHA3.finalizeSHAKE(hash, SB_ED448_SIGNATURE_LENGTH);

    // clear the two lowest bits
    scalar[0] &= (byte)252;

    // set the highest bit of byte 55
    scalar[55] |= (byte)128;

    scalar1 = (int[])system.fpc_setlength_dynarr_generic(scalar1, new int[14], false, true);
    int[][] scalar1Ref = {scalar1};
    SBEdMath.sc448_BarrettDeserialize(scalar1Ref, scalar);
    scalar1 = scalar1Ref[0];
    SBEdMath.ge448_ScalarMultFixedBase(B, scalar1, TElFixedBaseTable448.getInstance());
    SBEdMath.ge448_Extensible_ToBytes(PublicKey, B);
  }

  public static final void ed448_GenerateKeys(byte[] PublicKey , byte[] PrivateKey) {
    if ((  (PrivateKey == null) || (PrivateKey.length  != SB_ED448_RAW_KEY_LENGTH) || (PublicKey == null) || (PublicKey.length  != SB_ED448_RAW_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    SBRandom.sbRndGenerate(PrivateKey, 0, SB_ED448_RAW_KEY_LENGTH);
    ed448_DerivePublicFromPrivateKey(PrivateKey, PublicKey);
  }

  public static final void goldilocks_DerivePrivateKey(byte[] PrivateKey , byte[] SecretKey) {
    TSBGroupElement448_TwistedExtensible Pt = new TSBGroupElement448_TwistedExtensible();
    int[] Pt_proj = new int[16];
    byte[] tmp_out = null;
    int[] secret_scalar_words = 
    {
        0
    };
    TElHashFunction hash = null;

    if ((  (PrivateKey == null) || (PrivateKey.length  != 32) || (SecretKey == null) || (SecretKey.length  != 144)  ))
      throw new EElBasicCryptoError(SEDDSABadKeyParamLength);

    SBBufferUtils.sbMove(PrivateKey, 0, SecretKey, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH * 2, 32);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      hash.update(TByteArrayConst.assign(SB_GOLDILOCKS_DERIVEPK_SEED));
      hash.update(PrivateKey);
      tmp_out = hash.finish();

      secret_scalar_words = (int[])system.fpc_setlength_dynarr_generic(secret_scalar_words, new int[14], false, true);
      int[][] secretScalarRef = {secret_scalar_words};
      SBEdMath.sc448_BarrettDeserializeAndReduce(secretScalarRef, tmp_out, (((tmp_out == null))? 0 : (tmp_out.length)) );
      secret_scalar_words = secretScalarRef[0];

      byte[][] secretKeyRef = {SecretKey};
      SBEdMath.sc448_BarrettSerialize(secretKeyRef, secret_scalar_words, 56);
      SecretKey = secretKeyRef[0];

      SBEdMath.ge448_ScalarMultTwistedFixedBase(Pt, secret_scalar_words, 448, TElFixedBaseTable448.getGoldilocksInstance());
      SBEdMath.ge448_UntwistAndDoubleAndSerialize(Pt_proj, Pt);
      tmp_out = (byte[])system.fpc_setlength_dynarr_generic(tmp_out, new byte[SB_GOLDILOCKS_PUBLIC_KEY_LENGTH], false, true);

      SBEdMath.fe448_ToBytes(tmp_out, Pt_proj);

      SBBufferUtils.sbMove(tmp_out, 0, SecretKey, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
    }
    finally 
    {
      Object[] oa12 = {hash};SBUtils.freeAndNil(oa12);hash=(TElHashFunction)oa12[0];
    }
  }

  public static final void goldilocks_GetPublicKeyFromPrivateKey(byte[] Secret , byte[] PublicKey) {
    if ((  (Secret == null) || (Secret.length  != 144)  ))
      throw new EElBasicCryptoError(SEDDSABadSecretKeyParamLength);

    if ((  (PublicKey == null) || (PublicKey.length  != SB_GOLDILOCKS_PUBLIC_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    SBBufferUtils.sbMove(Secret, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH, PublicKey, 0, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
  }

  public static final void goldilocks_Sign(byte[] Context , int Offset , int Count , byte[] PrivateKey , byte[] Signature) {
    int[] lambda_words = 
    {
        0
    };

    int[] secret_scalar_words = 
    {
        0
    };

    int[] secret_nonce_words = 
    {
        0
    };

    TSBGroupElement448_TwistedExtensible RCheck = new TSBGroupElement448_TwistedExtensible();
    int[] nounce_proj = new int[16];
    byte[] sig_out = new byte[0];
    byte[] lambda_bytes = null;
    int carry = 0;

    TElHashFunction hash = null;

    if ((  (PrivateKey == null) || (PrivateKey.length  != 144)  ))
      throw new EElBasicCryptoError(SEDDSABadSecretKeyParamLength);

    if ((  (Signature == null) || (Signature.length  < SB_GOLDILOCKS_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      secret_scalar_words = (int[])system.fpc_setlength_dynarr_generic(secret_scalar_words, new int[14], false, true);
      lambda_words = (int[])system.fpc_setlength_dynarr_generic(lambda_words, new int[14], false, true);
      secret_nonce_words = (int[])system.fpc_setlength_dynarr_generic(secret_nonce_words, new int[14], false, true);

      int[][] secretScalarRef = {secret_scalar_words};
      int deserialized = SBEdMath.sc448_BarrettDeserialize(secretScalarRef, PrivateKey);
      secret_scalar_words = secretScalarRef[0];
      if (  (deserialized == 0)  )
        throw new EElBasicCryptoError(SEDDSAInvalidSecretKey);

      hash.update(TByteArrayConst.assign(SB_GOLDILOCKS_SIGNONCE_SEED));
      hash.update(PrivateKey, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH * 2, 32);
      hash.update(Context, Offset, Count);
      hash.update(PrivateKey, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH * 2, 32);
      lambda_bytes = hash.finish();

      int[][] secretNonceRef = {secret_nonce_words};
      SBEdMath.sc448_BarrettDeserializeAndReduce(secretNonceRef, lambda_bytes, (((lambda_bytes == null))? 0 : (lambda_bytes.length)) );
      secret_nonce_words = secretNonceRef[0];

      SBEdMath.ge448_ScalarMultTwistedFixedBase(RCheck, secret_nonce_words, 448, TElFixedBaseTable448.getGoldilocksInstance());
      SBEdMath.ge448_DoubleTwistedExtensible(RCheck);
      SBEdMath.ge448_UntwistAndDoubleAndSerialize(nounce_proj, RCheck);
      sig_out = (byte[])system.fpc_setlength_dynarr_generic(sig_out, new byte[SB_GOLDILOCKS_PUBLIC_KEY_LENGTH], false, true);

      SBEdMath.fe448_ToBytes(sig_out, nounce_proj);

      hash.reset();
      hash.update(PrivateKey, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
      hash.update(sig_out);
      hash.update(Context, Offset, Count);
      lambda_bytes = hash.finish();

      int[][] lambdaRef = {lambda_words};
      SBEdMath.sc448_BarrettDeserializeAndReduce(lambdaRef, lambda_bytes, (((lambda_bytes == null))? 0 : (lambda_bytes.length)) );
      lambda_words = lambdaRef[0];
      SBEdMath.sc448_BarrettNegate(lambdaRef, 14);
      lambda_words = lambdaRef[0];

      secretNonceRef[0] = secret_nonce_words;
      SBEdMath.sc448_BarrettMulOrMac(secretNonceRef, 14, lambda_words, 14, secret_scalar_words, 14, -1);
      secret_nonce_words = secretNonceRef[0];

      // Add the scalar to itself, then fold the returned carry back in
      carry = SBEdMath.sc448_AddNrExtPacked(secretNonceRef, secret_nonce_words, 14, secret_nonce_words, 0, 14, -1);
      secret_nonce_words = secretNonceRef[0];
      SBEdMath.sc448_BarrettReduce(secretNonceRef, 14, carry);
      secret_nonce_words = secretNonceRef[0];

      SBBufferUtils.sbMove(sig_out, 0, Signature, 0, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);

      byte[][] sigOutRef = {sig_out};
      SBEdMath.sc448_BarrettSerialize(sigOutRef, secret_nonce_words, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
      sig_out = sigOutRef[0];
      SBBufferUtils.sbMove(sig_out, 0, Signature, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
    }
    finally 
    {
      Object[] oa13 = {hash};SBUtils.freeAndNil(oa13);hash=(TElHashFunction)oa13[0];
    }
  }

  public static final boolean goldilocks_Verify(byte[] Context , int Offset , int Count , byte[] PublicKey , byte[] Signature) {
    boolean Result = false;
    int[] lambda_words = 
    {
        0
    };

    int[] secret_scalar_words = 
    {
        0
    };

    int[] nounce_proj = new int[16];
    int[] Pt_proj = new int[16];
    TSBGroupElement448_TwistedExtensible Pt = new TSBGroupElement448_TwistedExtensible();
    TElHashFunction hash = null;
    byte[] lambda_bytes = new byte[0];

    if ((  (PublicKey == null) || (PublicKey.length  != SB_GOLDILOCKS_PUBLIC_KEY_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadPublicKeyParamLength);

    if ((  (Signature == null) || (Signature.length  < SB_GOLDILOCKS_SIGNATURE_LENGTH)  ))
      throw new EElBasicCryptoError(SEDDSABadSignatureParamLength);

    Result = false;

    hash = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    try
    {
      if ((  SBEdMath.fe448_FromBytes(Pt_proj, PublicKey)  ))
      {
        secret_scalar_words = (int[])system.fpc_setlength_dynarr_generic(secret_scalar_words, new int[14], false, true);
        lambda_words = (int[])system.fpc_setlength_dynarr_generic(lambda_words, new int[14], false, true);
        lambda_bytes = (byte[])system.fpc_setlength_dynarr_generic(lambda_bytes, new byte[56], false, true);

        SBBufferUtils.sbMove(Signature, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH, lambda_bytes, 0, 56);

        int[][] secretScalarRef = {secret_scalar_words};
        int deserialized = SBEdMath.sc448_BarrettDeserialize(secretScalarRef, lambda_bytes);
        secret_scalar_words = secretScalarRef[0];

        if (  (deserialized != 0)  )
        {
          hash.update(PublicKey);
          hash.update(Signature, 0, SB_GOLDILOCKS_PUBLIC_KEY_LENGTH);
          hash.update(Context, Offset, Count);
          lambda_bytes = hash.finish();

          int[][] lambdaRef = {lambda_words};
          SBEdMath.sc448_BarrettDeserializeAndReduce(lambdaRef, lambda_bytes, (((lambda_bytes == null))? 0 : (lambda_bytes.length)) );
          lambda_words = lambdaRef[0];

          if (  (SBEdMath.fe448_FromBytes(nounce_proj, Signature) && (SBEdMath.ge448_DeserializeAndTwistApprox(Pt, Pt_proj) != 0))  )
          {
            SBEdMath.ge448_LinearComboVarFixedVartime(Pt, lambda_words, 446, secret_scalar_words, 446, TElFixedBaseTable448.getGoldilocksInstance());
            SBEdMath.ge448_UntwistAndDoubleAndSerialize(Pt_proj, Pt);

            Result = SBEdMath.fe448_Equal(nounce_proj, Pt_proj) != 0;
          }
        }
      }
    }
    finally 
    {
      Object[] oa14 = {hash};SBUtils.freeAndNil(oa14);hash=(TElHashFunction)oa14[0];
    }

    return Result;
  }

  static final void internalInitialize() {
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_ED25519_CTX_SEED_STR, (short) 0))).fpcDeepCopy(SB_ED25519_CTX_SEED);
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_ED25519_PH_SEED_STR, (short) 0))).fpcDeepCopy(SB_ED25519_PH_SEED);
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_ED448_SEED_STR, (short) 0))).fpcDeepCopy(SB_ED448_SEED);
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_ED448_PH_SEED_STR, (short) 0))).fpcDeepCopy(SB_ED448_PH_SEED);
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_GOLDILOCKS_DERIVEPK_SEED_STR, (short) 0))).fpcDeepCopy(SB_GOLDILOCKS_DERIVEPK_SEED);
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_GOLDILOCKS_SIGNONCE_SEED_STR, (short) 0))).fpcDeepCopy(SB_GOLDILOCKS_SIGNONCE_SEED);
  }

  static final void internalFinalize() {
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED25519_CTX_SEED);
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED25519_PH_SEED);
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED448_SEED);
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED448_PH_SEED);
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_GOLDILOCKS_DERIVEPK_SEED);
    TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_GOLDILOCKS_SIGNONCE_SEED);
  }

}
