package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTransparentSymmetricKeyValue;

class TElKMIPCryptoKey extends TElCustomCryptoKey {
  protected boolean FNotDestroyPublic;
  protected byte[] FValue;
  protected byte[] FKeyID;
  protected byte[] FIV;
  protected int FAlgorithm;
  protected String FUniqueIdentifier;
  protected String FPublicUniqueIdentifier;
  protected TElECDomainParameters FDomainParameters;
  protected boolean FCompressPoints;
  protected boolean FImplicitCurve;
  protected boolean FSpecifiedCurve;
  protected boolean FHybridPoints;


  /**
   * Loads information for the existing key and, for asymmetric keys, for its
   * associated key.
   *
   * In:
   *   UniqueIdentifier - the unique identifier of the existing key.
   *   PrivateUniqueIdentifier - the unique identifier of the associated key;
   *     if empty, the associated key is looked up in the session.
   *
   * Returns:
   *   Nothing.
   */
  protected final void reloadKeys(String UniqueIdentifier, String PrivateUniqueIdentifier) {
    boolean SymmetricKey;
    TSBInteger len;
    TElKMIPSession ElKMIPSession;
    TElKMIPObject obj;
    TElKMIPObject objl;

    len = new TSBInteger();

    // An empty identifier leaves every field unchanged, including identifiers loaded earlier.
    if (!SBStrUtils.stringIsEmpty(UniqueIdentifier)) {
      // Both identifiers are cleared first, so a failed read or a non-key object leaves no stale
      // handle behind.
      FUniqueIdentifier = "";
      FPublicUniqueIdentifier = "";
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      obj = ElKMIPSession.readUnknownTypeKey(UniqueIdentifier);
      SymmetricKey = obj instanceof TElKMIPSymmetricKeyObject;
      if (!SymmetricKey) {
        if (obj instanceof TElKMIPPrivateKeyObject) {
          objl = obj;
          FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPrivateKeyObject) objl).getKeyBlock().getCryptographicAlgorithm());
          reloadPrivateKeyInfo(((TElKMIPPrivateKeyObject) objl));
          FUniqueIdentifier = UniqueIdentifier;
        } else if (obj instanceof TElKMIPPublicKeyObject) {
          objl = obj;
          FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPublicKeyObject) objl).getKeyBlock().getCryptographicAlgorithm());
          reloadPublicKeyInfo(((TElKMIPPublicKeyObject) objl));
          FPublicUniqueIdentifier = UniqueIdentifier;
        } else throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
      } else {
        objl = obj;
        // The cryptographic length is copied into len because the symmetric algorithm depends on
        // both the KMIP algorithm and the key length.
        TSBInteger.assign(((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getCryptographicLength()).fpcDeepCopy(len);
        FAlgorithm = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getCryptographicAlgorithm(), len);
        // The key block is cast to the transparent symmetric form without a check, so any other
        // key value format will fail here.
        FValue = SBBufferUtils.cloneArray(((TElKMIPTransparentSymmetricKeyValue) ((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getKeyValue()).getKey());
        FUniqueIdentifier = UniqueIdentifier;
      }

      if (!SymmetricKey) {
        // The session lookup is done only when the caller gave no associated identifier and the
        // first object was a private key. A public key read first sets FPublicUniqueIdentifier, so
        // the lookup is skipped. A key found this way is marked so that destroyKey will not remove
        // it.
        if (SBStrUtils.stringIsEmpty(PrivateUniqueIdentifier) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)) {
          // The second argument tells the session which kind of key was read first, so it can
          // search for the opposite half of the pair.
          PrivateUniqueIdentifier = ElKMIPSession.findAssociatedKey(UniqueIdentifier, obj instanceof TElKMIPPrivateKeyObject);
          FNotDestroyPublic = true;
        }

        if (!SBStrUtils.stringIsEmpty(PrivateUniqueIdentifier)) {
          // FAlgorithm, taken from the first key, is passed so that the associated key is read for
          // the same algorithm.
          objl = ElKMIPSession.readKey(PrivateUniqueIdentifier, FAlgorithm, obj instanceof TElKMIPPrivateKeyObject);
          // The second read is checked again because readKey may return either half of the pair.
          if (objl instanceof TElKMIPPrivateKeyObject) {
            reloadPrivateKeyInfo(((TElKMIPPrivateKeyObject) objl));
            // The associated identifier replaces the private or public identifier depending on the
            // type of object actually returned. If both objects are of the same kind, the first
            // identifier is overwritten.
            FUniqueIdentifier = PrivateUniqueIdentifier;
          } else if (objl instanceof TElKMIPPublicKeyObject) {
            reloadPublicKeyInfo(((TElKMIPPublicKeyObject) objl));
            FPublicUniqueIdentifier = PrivateUniqueIdentifier;
          } else throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }

      }
    }
  }

  /**
   * Links an existing key to another key in the session.
   *
   * In:
   *   UniqueIdentifier - the unique identifier of the key.
   *   LinkedKeyIdentifier - the unique identifier of the key to link to.
   *
   * Returns:
   *   Nothing.
   */
  protected final void createKeyLink(String UniqueIdentifier, String LinkedKeyIdentifier) {
    TElKMIPSession ElKMIPSession;

    if (!SBStrUtils.stringIsEmpty(UniqueIdentifier) && !SBStrUtils.stringIsEmpty(LinkedKeyIdentifier)) {
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      ElKMIPSession.createKeyLink(UniqueIdentifier, LinkedKeyIdentifier);
    }
  }

  /**
   * Removes the persistent copy of the key or key pair in question.
   *
   * In:
   *   Nothing.
   *
   * Returns:
   *   Nothing.
   */
  protected final void destroyKey() {
    TElKMIPSession ElKMIPSession;

    // Nothing is sent to the session when both identifiers are empty. Both identifiers are cleared
    // at the end, so a second call does nothing.
    if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      // The pair is destroyed together only when both halves are known and the public half was not
      // found through the session lookup. If FNotDestroyPublic is set, only the private identifier
      // is destroyed and the associated key is left in place.
      if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) || SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier) || FNotDestroyPublic)) {
        // Each object is deactivated before it is destroyed. Calling deactivateObjectIfActive
        // keeps an already inactive object from causing a failed deactivate request.
        ElKMIPSession.deactivateObjectIfActive(FUniqueIdentifier);
        ElKMIPSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
        ElKMIPSession.destroyKeyPair(FUniqueIdentifier, FPublicUniqueIdentifier);
      } else if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
        ElKMIPSession.deactivateObjectIfActive(FUniqueIdentifier);
        ElKMIPSession.destroyObject(FUniqueIdentifier);
      } else {
        ElKMIPSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
        ElKMIPSession.destroyObject(FPublicUniqueIdentifier);
      }

      FUniqueIdentifier = "";
      FPublicUniqueIdentifier = "";
    }
  }

  /**
   * Writes value into key's ID property
   *
   * In:
   *   ID - new ID value
   *
   * Returns:
   *   Nothing.
   */
  protected final void setKeyID(byte[] ID) {
    TSBBoolean tp;
    tp = new TSBBoolean();

    // A copy is kept in FKeyID, and the caller's array is also passed on to be stored as the ID
    // key attribute.
    FKeyID = SBBufferUtils.cloneArray(ID);
    setKeyAttribute(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), ID, TSBBoolean.assign(tp));
  }

  /**
   * Exports EC parameters into ElAlgorithmIdentifier format.
   * These parameters are appended by the properties of the key object, including
   * the flags indicating whether compressed/hybrid point is used and so on.
   *
   * In:
   *   N/A.
   *
   * Returns:
   *   Exported parameters in ElAlgorithmIdentifier format. The caller should dispose of
   *   this value after use.
   */
  protected final TElECAlgorithmIdentifier exportECParameters() {
    TElECAlgorithmIdentifier result;

    result = new TElECAlgorithmIdentifier();

    result.setCompressPoints(FCompressPoints);
    result.setHybridPoints(FHybridPoints);
    // The field type decides which field parameters are copied. Any value other than the two known
    // ones fails with an invalid key material error.
    result.setFieldType(FDomainParameters.getFieldType());
    // 24577: prime field, 24578: characteristic-2 field
    if (result.getFieldType() == 24577) {
      result.setP(FDomainParameters.getP());
    } else if (result.getFieldType() == 24578) {
      result.setM(FDomainParameters.getM());
      result.setK1(FDomainParameters.getK1());
      result.setK2(FDomainParameters.getK2());
      result.setK3(FDomainParameters.getK3());
    } else throw new EElKMIPCryptoProviderError(88070, "Invalid key material");

    result.setCurve(FDomainParameters.getCurveOID());
    // The base point is read from the key properties rather than from FDomainParameters, which
    // matches the way importECParameters stores it.
    result.setBase(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), SBUtils.emptyArray()));
    result.setX(FDomainParameters.getX());
    result.setY(FDomainParameters.getY());
    result.setA(FDomainParameters.getA());
    result.setB(FDomainParameters.getB());
    result.setN(FDomainParameters.getN());
    result.setH(FDomainParameters.getH());

    result.setSeed(FDomainParameters.getSeed());

    // An implicit curve takes precedence, so at most one of the two curve flags is ever set on the
    // result.
    if (FImplicitCurve) {
      result.setImplicitCurve(true);
      result.setSpecifiedCurve(false);
    } else if (FSpecifiedCurve) {
      result.setSpecifiedCurve(true);
      result.setImplicitCurve(false);
    } else {
      result.setImplicitCurve(false);
      result.setSpecifiedCurve(false);
    }

    return result;
  }

  /**
   * Imports EC parameters from ElAlgorithmIdentifier format.
   * These parameters are also propagated to the properties of the key object,
   * including the flags indicating whether compressed/hybrid points are used,
   * and so on.
   *
   * In:
   *   Value - parameters to load.
   *
   * Returns:
   *   Nothing.
   */
  protected final void importECParameters(TElECAlgorithmIdentifier Value) {
    // Both flags are reset first so that earlier imports do not affect this one.
    FImplicitCurve = false;
    FSpecifiedCurve = false;
    // For an implicit curve, FDomainParameters and the point format flags are left unchanged.
    if (Value.getImplicitCurve()) {
      FImplicitCurve = true;
      return;
    }

    // For a named curve only the OID is stored. The compress and hybrid flags keep their previous
    // values.
    if (!Value.getSpecifiedCurve())
      FDomainParameters.setCurveOID(Value.getCurve());
    else {
      FSpecifiedCurve = true;
      FCompressPoints=(Value).getCompressPoints();
      FHybridPoints=(Value).getHybridPoints();
      FDomainParameters.setFieldType(Value.getFieldType());
      // 24577: prime field, 24578: characteristic-2 field
      if (Value.getFieldType() == 24577) {
        FDomainParameters.setP(Value.getP());
      } else if (Value.getFieldType() == 24578) {
        FDomainParameters.setM(Value.getM());
        FDomainParameters.setK1(Value.getK1());
        FDomainParameters.setK2(Value.getK2());
        FDomainParameters.setK3(Value.getK3());
      } else throw new EElKMIPCryptoProviderError(88070, "Invalid key material");

      FDomainParameters.setN(Value.getN());
      FDomainParameters.setH(Value.getH());
      FDomainParameters.setA(Value.getA());
      FDomainParameters.setB(Value.getB());
      // The base point goes into the key properties, where exportECParameters reads it back.
      setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), Value.getBase());
      FDomainParameters.setSeed(Value.getSeed());
    }

  }

  /**
   * Estimates the size of the encoded EC parameters.
   *
   * Returns:
   *   Estimated size in bytes.
   */
  protected final int estimateECParametersSize() {
    TElECAlgorithmIdentifier alg;

    // The temporary identifier is always freed, even when estimation throws.
    alg = exportECParameters();
    try {
      return alg.estimateOutputSize();
    } finally {
      Object[] tempObj0 = {alg};
      SBUtils.freeAndNil(tempObj0);
      alg = (TElECAlgorithmIdentifier) tempObj0[0];
    }

  }

  /**
   * Exports EC parameters into ElAlgorithmIdentifier format.
   * These parameters are appended by the properties of the key object, including
   * the flags indicating whether compressed/hybrid point is used and so on.
   * A buffer is returned that contains the parameters after exporting.
   *
   * In:
   *   N/A.
   *
   * Returns:
   *   Buffer that contains exported parameters.
   */
  protected final byte[] saveECParameters() {
    byte[] result;
    int len;
    TElAlgorithmIdentifier alg;

    result = new byte[0];

    alg = exportECParameters();
    try {
      // first pass obtains the required size, second pass writes the data
      {
        byte[][] buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer, 0);
        buffer[0] = result;
        int[] size = {0};
        alg.saveToBuffer(buffer, size);
        result = buffer[0];
        len = size[0];
      }
      // The buffer is resized to the reported length before the second call writes into it.
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
      {
        byte[][] buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer, 0);
        buffer[0] = result;
        int[] size = {len};
        alg.saveToBuffer(buffer, size);
        result = buffer[0];
        len = size[0];
      }
      // The second call may report fewer bytes than it was given. The result is trimmed to that
      // count, so no unused space is left at the end.
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
    } finally {
      Object[] tempObj1 = {alg};
      SBUtils.freeAndNil(tempObj1);
      alg = (TElECAlgorithmIdentifier) tempObj1[0];
    }

    return result;
  }

  public TElKMIPCryptoKey() {
    super();
  }

  /**
   * Construction is dispatched through the virtual class method of ItemType, so a subclass passed
   * in here can build its own instance.
   */
  public static TElKMIPCryptoKey create(Class<? extends  TElKMIPCryptoKey> ItemType, TElCustomCryptoProvider Owner) {
    VirtualClassMethodProcVar tempAPP;
    tempAPP = new VirtualClassMethodProcVar();
    new VirtualClassMethodProcVar(ItemType, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.Base.TElCustomCryptoProvider.class}).fpcDeepCopy(tempAPP);
    return tempAPP.invoke(Owner);
  }

  /* Virtual class method wrapper */
  @SuppressWarnings("unused")
  public static TElKMIPCryptoKey create__fpcvirtualclassmethod__(Class<? extends  TElKMIPCryptoKey> ItemType, TElCustomCryptoProvider Owner) {
    return new TElKMIPCryptoKey(Owner);
  }

  @Override
  public int getAlgorithm() {
    return FAlgorithm;
  }

  @Override
  public void cancelPreparation() {
  }

  @Override
  public void commit(TElCPParameters tp) {
  }

  @Override
  public boolean asyncOperationFinished() {
    return false;
  }

  @Override
  public byte[] getIV() {
    return FIV;
  }

  @Override
  public TElCustomCryptoKeyContainer getKeyContainer() {
    // There is never a key container; the key lives only in the KMIP session.
    return null;
  }

  @Override
  public String getKeyHandle() {
    // The handle is the private or symmetric identifier. It is empty when only a public key was
    // loaded.
    return FUniqueIdentifier;
  }

  @Override
  public void persistentiate(TElCPParameters tp) {
  }

  @Override
  public void update(TElCPParameters tp) {
  }

  @Override
  public boolean getIsValid() {
    // Always reports valid, whatever identifiers are loaded.
    return true;
  }

  @Override
  public boolean getIsPersistent() {
    // Always reports non-persistent, even though the key is stored on the KMIP server.
    return false;
  }

  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
    public VirtualClassMethodProcVar() {
    }

    public VirtualClassMethodProcVar(Object obj, String methodName, Class[] types) {
      super(obj, methodName, types);
    }

    public VirtualClassMethodProcVar(TMethod m) {
      super(m);
    }

    public final TElKMIPCryptoKey invoke(TElCustomCryptoProvider Owner) {
      return (TElKMIPCryptoKey) this.invokeObjectFunc( new Object[]{Owner});
    }
  }
}
