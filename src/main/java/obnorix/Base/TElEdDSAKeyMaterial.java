/*
 * Wraps an EdDSA key object held by a crypto provider as key material: key generation, import,
 * export, comparison and copying are all passed on to FCryptoKey, while the algorithm variant is
 * kept here in FVariant. Each constructor either asks the provider for a new key or adopts a given
 * one, and each sets the variant to edvEd25519 until loadParameters or setVariant changes it. The
 * variant chooses the default key size in internalGenerate and goes in and out of algorithm
 * identifiers. The static create overloads find a class's factory method by name at run time, so
 * the class passed in decides which constructor runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElEdDSAKeyMaterial extends TElPublicKeyMaterial
{
  @Override
  public boolean getValid()
  {
    return this.FCryptoKey.getIsValid();
  }

  @Override
  public int getBits()
  {
    return this.FCryptoKey.getBits();
  }

  public final byte[] getPublicShare()
  {
    return this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), (byte[])null);
  }

  public final void setPublicShare(byte[] value)
  {
    // Writes are dropped without notice while FBusy is set, so a caller cannot tell whether the
    // public key changed.
    if (!this.FBusy)
      this.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), value);
  }

  public final byte[] getSecretShare()
  {
    return this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), (byte[])null);
  }

  public final void setSecretShare(byte[] value)
  {
    // Same FBusy guard as setPublicShare: the secret key is left as it was when the object is
    // busy.
    if (!this.FBusy)
      this.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), value);
  }

  @Override
  protected void internalGenerate(int bits)
  {
    // pick the default key size from the variant's ordinal when none is given
    if (bits == 0)
      switch (this.FVariant.fpcOrdinal())
      {
        // Ordinals 0 and 2 give 256 bits and ordinals 1 and 3 give 456 bits. Any other ordinal
        // leaves bits at 0, and 0 is then passed to generate.
        case 0:
        case 2:
          bits = 256;
          break;
        case 1:
        case 3:
          bits = 456;
          break;
      }
    // No parameters are passed, and the progress callback is a fresh TSBProgressFunc with no owner
    // object.
    this.FCryptoKey.generate(bits, (TElCPParameters)null, new TSBProgressFunc(), null);
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }


  public TElEdDSAKeyMaterial(TElCustomCryptoProvider provider)
  {
    super(provider);
    // Uses the provider set by the superclass constructor; the key kind and flags are passed as
    // the numbers shown.
    this.FCryptoKey = FProvider.createKey(29707, 0, (TElCPParameters)null);
    FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
  }

  public TElEdDSAKeyMaterial(TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
  {
    super(mgr, prov);
    this.FCryptoKey = FProvider.createKey(29707, 0, (TElCPParameters)null);
    FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
  }

  public TElEdDSAKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider prov)
  {
    // This constructor calls no provider constructor of the superclass and creates no new key: the
    // given key is adopted as is. When prov is null, the key's own provider is used.
    TElCustomCryptoProvider prov1;
    if (prov == null)
      prov1 = key.getCryptoProvider();
    else
      prov1 = prov;
    this.FCryptoKey = key;
    this.FProvider = prov1;
    FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
  }

  public TElEdDSAKeyMaterial()
  {
    super((TElCustomCryptoProvider) null);
    this.FCryptoKey = FProvider.createKey(29707, 0, (TElCPParameters)null);
    FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
  }

  @Override
  public void assign(TElKeyMaterial src)
  {
    // The type is checked before anything is released, so a wrong source leaves this object
    // unchanged.
    if (!(src instanceof TElEdDSAKeyMaterial))
      throw new EElPublicKeyCryptoError("Invalid key material type");
    TElCustomCryptoProvider provider = this.FProvider;
    TElCustomCryptoKey[] key = {this.FCryptoKey};
    // The current key goes back to the provider that made it, through a one-element array that the
    // call may rewrite, before a copy of the source key replaces it.
    provider.releaseKey(key);
    this.FCryptoKey = key[0];
    TElEdDSAKeyMaterial obj = (TElEdDSAKeyMaterial)src;
    // The copy is made by the source key's own provider, not by this object's provider, and the
    // provider, manager and variant are then all copied from the source.
    this.FCryptoKey = obj.FCryptoKey.getCryptoProvider().cloneKey(obj.FCryptoKey);
    this.FProvider = obj.FProvider;
    this.FProviderManager = obj.FProviderManager;
    this.FVariant = obj.FVariant;
  }

  @Override
  public void loadParameters(TElAlgorithmIdentifier parms)
  {
    if (!(parms instanceof TElEdDSAAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    // Only the variant is read from the identifier; a key that already exists is not changed.
    this.FVariant = ((TElEdDSAAlgorithmIdentifier)parms).getVariant();
  }

  @Override
  public void saveParameters(TElAlgorithmIdentifier parms)
  {
    if (!(parms instanceof TElEdDSAAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    ((TElEdDSAAlgorithmIdentifier)parms).setVariant(this.FVariant);
  }

  @Override
  public void loadSecret(byte[] buffer, int offset, int size)
  {
    this.FCryptoKey.importSecret(buffer, offset, size, (TElCPParameters)null);
  }

  @Override
  public void saveSecret(byte[] buffer, int offset, TSBInteger size)
  {
    byte[][] bufferResult = {buffer};
    // The size goes in and out through a one-element array, so the amount the export writes comes
    // back to the caller in size.value.
    int[] sizeResult = {size.value};
    this.FCryptoKey.exportSecret(bufferResult, offset, sizeResult, (TElCPParameters)null);
    buffer = bufferResult[0];
    size.value = sizeResult[0];
  }

  @Override
  public void loadPublic(byte[] buffer, int offset, int size)
  {
    this.FCryptoKey.importPublic(buffer, offset, size, (TElCPParameters)null);
  }

  @Override
  public void savePublic(byte[] buffer, int offset, TSBInteger size)
  {
    byte[][] bufferResult = {buffer};
    int[] sizeResult = {size.value};
    this.FCryptoKey.exportPublic(bufferResult, offset, sizeResult, (TElCPParameters)null);
    buffer = bufferResult[0];
    size.value = sizeResult[0];
  }

  @Override
  public Object clone()
  {
    // The constructor makes a new key with this provider; assign then releases that key and puts a
    // copy of this object's key in its place.
    TElKeyMaterial result = new TElEdDSAKeyMaterial(this.FProvider);
    result.assign(this);
    return result;
  }

  @Override
  public boolean equals(TElKeyMaterial other, boolean reallyEqual)
  {
    // Materials whose keys differ in having a public part are never equal, whatever reallyEqual
    // is.
    if (!(other instanceof TElEdDSAKeyMaterial) || other.getCryptoKey().getIsPublic() != this.getCryptoKey().getIsPublic())
      return false;
    // When both keys hold a secret and reallyEqual is false, the provider's own key comparison
    // decides. In all other cases only the public shares are compared, and two null shares count
    // as equal.
    if (this.getCryptoKey().getIsSecret() && other.getCryptoKey().getIsSecret() && !reallyEqual)
      return this.getCryptoKey().equals(other.getCryptoKey(), true, (TElCPParameters)null);
    // Both public shares are fetched, compared and then passed to releaseArrays. This path returns
    // whether the shares match.
    byte[] otherShare = ((TElEdDSAKeyMaterial)other).getPublicShare();
    byte[] myShare = this.getPublicShare();
    // The result is taken before releaseArrays runs, so releasing the arrays cannot change it.
    boolean result = java.util.Arrays.equals(myShare, otherShare);
    byte[][] ref_otherShare = {otherShare};
    byte[][] ref_myShare = {myShare};
    SBUtils.releaseArrays(ref_otherShare, ref_myShare);
    otherShare = ref_otherShare[0];
    myShare = ref_myShare[0];
    return result;
  }

  @Override
  public boolean matches(TElKeyMaterial other)
  {
    if (!(other instanceof TElEdDSAKeyMaterial))
      return false;
    else
      return this.getCryptoKey().matches(other.getCryptoKey(), (TElCPParameters)null);
  }

  @Override
  public void clearSecret()
  {
    this.FCryptoKey.clearSecret();
  }

  @Override
  public void clearPublic()
  {
    this.FCryptoKey.clearPublic();
  }

  public static TElEdDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls)
  {
    // The empty instance v receives a deep copy of the method bound to cls, and is then invoked. A
    // subclass passed as cls therefore supplies its own create__fpcvirtualclassmethod__.
    final CreateType v = new CreateType();

    new CreateType(((Class)(cls)), "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(v);
    return v.invoke();
  }

  public static TElEdDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider prov)
  {
    final CreateWithProviderType v = new CreateWithProviderType();

    new CreateWithProviderType(((Class)(cls)), "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(v);
    return v.invoke(prov);
  }

  public static TElEdDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
  {
    final CreateWithManagerType v = new CreateWithManagerType();

    new CreateWithManagerType(((Class)(cls)), "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(v);
    return v.invoke(mgr, prov);
  }

  /**
   * Typed wrapper that calls a bound method with no arguments and casts the returned object to
   * this class.
   */
  private static final class CreateType extends FpcBaseProcVarType
  {
    public CreateType()
    {
      super();
    }

    public CreateType(Object object, String procname, Class[] paramTypes)
    {
      super(object, procname, paramTypes);
    }
    public CreateType(TMethod value)
    {
      super(value);
    }
    public final TElEdDSAKeyMaterial invoke()
    {
      return ((TElEdDSAKeyMaterial)this.invokeObjectFunc(new Object[] {  }));
    }

  }

  /**
   * Same as CreateType, but passes the provider on as the one argument.
   */
  private static final class CreateWithProviderType extends FpcBaseProcVarType
  {
    public CreateWithProviderType()
    {
      super();
    }

    public CreateWithProviderType(Object object, String procname, Class[] paramTypes)
    {
      super(object, procname, paramTypes);
    }
    public CreateWithProviderType(TMethod value)
    {
      super(value);
    }
    public final TElEdDSAKeyMaterial invoke(TElCustomCryptoProvider prov)
    {
      return ((TElEdDSAKeyMaterial)this.invokeObjectFunc(new Object[] { prov }));
    }

  }

  /**
   * Same as CreateType, but passes the manager and the provider on, in that order.
   */
  private static final class CreateWithManagerType extends FpcBaseProcVarType
  {
    public CreateWithManagerType()
    {
      super();
    }

    public CreateWithManagerType(Object object, String procname, Class[] paramTypes)
    {
      super(object, procname, paramTypes);
    }
    public CreateWithManagerType(TMethod value)
    {
      super(value);
    }
    public final TElEdDSAKeyMaterial invoke(TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
    {
      return ((TElEdDSAKeyMaterial)this.invokeObjectFunc(new Object[] { mgr, prov }));
    }

  }

  /**
   * The create overloads reach this method by its name and parameter types; cls is not used here.
   */
  public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls)
  {
    return new TElEdDSAKeyMaterial();
  }

  public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider prov)
  {
    return new TElEdDSAKeyMaterial(prov);
  }

  public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
  {
    return new TElEdDSAKeyMaterial(mgr, prov);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Starts as edvEd25519 in every constructor. Its ordinal sets the default size in
   * internalGenerate.
   */
  protected TSBEdDSAAlgorithmVariant FVariant;


  static {
     // Runs the helper once when the class loads; its body is empty.
     fpc_init_typed_consts_helper();
  }

  public TSBEdDSAAlgorithmVariant getVariant()
  {
    return this.FVariant;
  }

  public void setVariant(TSBEdDSAAlgorithmVariant Value)
  {
    // Only the stored variant changes; a key that was already generated or loaded keeps its size.
    this.FVariant = Value;
  }


}
