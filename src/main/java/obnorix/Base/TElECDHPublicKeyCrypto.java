/*
 * Runs ECDH through a pluggable crypto provider, presented as a public-key object that supports
 * encryption and reports no signing support. encryptInit or decryptInit checks the key material,
 * picks a provider for algorithm 29705 and stores the returned context in FContext, after emptying
 * FSpool. Each update call appends the provider's output to FSpool. The final call appends the
 * last bytes, hands the whole spool to writeToOutput and releases the context. The static create
 * overloads build instances through small invoker classes that call the matching
 * create__fpcvirtualclassmethod__ factory, which runs a constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * ECDH variant of TElPublicKeyCrypto. An init method must run before any update or final call,
 * because those methods read FContext without checking it.
 */
public class TElECDHPublicKeyCrypto extends TElPublicKeyCrypto {
   /**
    * Output gathered across one operation. Init resets it to empty, each update grows it by what
    * the provider wrote, and final writes it out in one piece.
    */
   protected byte[] FSpool;

   static {
      // Calls the typed-constant helper below, whose body is empty in this class.
      fpc_init_typed_consts_helper();
   }

   /**
    * Delegates to the base class method with cls. This class's own text is returned by the variant
    * below.
    */
   protected static String getDescription(Class<? extends TElPublicKeyCrypto> cls) {
      return TElPublicKeyCrypto.getDescription(cls);
   }

   /**
    * Per-class answer for the description query.
    */
   protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
      return "Implements base ECDH key exchange functionality";
   }

   /**
    * Delegates to the base class method with cls. The per-class name lives in the variant below.
    */
   protected static String getName(Class<? extends TElPublicKeyCrypto> cls) {
      return TElPublicKeyCrypto.getName(cls);
   }

   /**
    * Per-class answer for the name query.
    */
   protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
      return "ECDH";
   }

   /**
    * Delegates to the base class method with the numeric identifier.
    */
   protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, int algorithm) {
      return TElPublicKeyCrypto.isAlgorithmSupported(cls, algorithm);
   }

   /**
    * Per-class answer: true for the single identifier noted below and false for every other int.
    */
   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithm) {
      // 29705 is the ECDH algorithm identifier
      return algorithm == 29705;
   }

   /**
    * OID form of the support query, delegated to the base class.
    */
   protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, byte[] oid) {
      return TElPublicKeyCrypto.isAlgorithmSupported(cls, oid);
   }

   /**
    * Rejects every OID, including null and empty arrays, so only the numeric identifier marks ECDH
    * as supported here.
    */
   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] oid) {
      return false;
   }

   /**
    * Passes a null provider to initialize(provider), which hands it on to the superclass
    * initialize.
    */
   public TElECDHPublicKeyCrypto() {
      this.initialize((TElCustomCryptoProvider)null);
   }

   /**
    * Hands the provider straight to the superclass constructor.
    */
   public TElECDHPublicKeyCrypto(TElCustomCryptoProvider provider) {
      super(provider);
   }

   /**
    * Goes through initialize(int, provider), which forwards a null manager to initialize(manager,
    * provider), whose body is empty in this class.
    */
   public TElECDHPublicKeyCrypto(int algorithm, TElCustomCryptoProvider provider) {
      this.initialize(algorithm, provider);
   }

   /**
    * Goes through initialize(oid, provider), which ends at the same empty initialize(manager,
    * provider).
    */
   public TElECDHPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider provider) {
      this.initialize(oid, provider);
   }

   /**
    * Calls initialize(manager, provider) directly, which has an empty body here.
    */
   public TElECDHPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      this.initialize(manager, provider);
   }

   public TElECDHPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      this.initialize(manager, provider);
   }

   /**
    * Hands manager and provider straight to the superclass constructor.
    */
   public TElECDHPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(manager, provider);
   }

   /**
    * Forwards to the superclass initialize with the same provider.
    */
   protected void initialize(TElCustomCryptoProvider provider) {
      super.initialize(provider);
   }

   /**
    * Replaces the OID with a null manager and forwards to initialize(manager, provider).
    */
   protected void initialize(byte[] oid, TElCustomCryptoProvider provider) {
      this.initialize((TElCustomCryptoProviderManager)null, provider);
   }

   /**
    * Replaces the identifier with a null manager and forwards to initialize(manager, provider).
    */
   protected void initialize(int algorithm, TElCustomCryptoProvider provider) {
      this.initialize((TElCustomCryptoProviderManager)null, provider);
   }

   protected void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      this.initialize(manager, provider);
   }

   protected void initialize(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      this.initialize(manager, provider);
   }

   // Intentionally does nothing.
   protected void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
   }

   public void Destroy() {
      super.Destroy();
   }

   /**
    * Only checks that the identifier is an EC identifier and reads nothing from it. A null
    * identifier also fails the instanceof test and throws.
    */
   public void loadParameters(TElAlgorithmIdentifier identifier) {
      if (!(identifier instanceof TElECAlgorithmIdentifier)) {
         throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      }
   }

   /**
    * While FBusy is true, the call returns without checking or storing anything. Otherwise any
    * material that is not EC material throws, including null, and EC material replaces
    * FKeyMaterial.
    */
   public void setKeyMaterial(TElPublicKeyMaterial material) {
      if (!this.FBusy) {
         if (!(material instanceof TElECKeyMaterial)) {
            throw new EElPublicKeyCryptoError("Bad key material");
         }

         this.FKeyMaterial = material;
      }
   }

   public boolean getSupportsEncryption() {
      return true;
   }

   public boolean getSupportsSigning() {
      return false;
   }

   /**
    * Like loadParameters, this only validates the identifier type and writes nothing into it.
    */
   public void saveParameters(TElAlgorithmIdentifier identifier) {
      if (!(identifier instanceof TElECAlgorithmIdentifier)) {
         throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      }
   }

   /**
    * Encryption needs EC key material whose getPublicKey reports true. The null test comes first
    * so that getPublicKey is never called on null.
    */
   protected void encryptInit() {
      if (this.FKeyMaterial == null) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else if (this.FKeyMaterial.getPublicKey() == false) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else {
         // Emptied so that bytes from an earlier operation cannot prefix this operation's output.
         this.FSpool = new byte[0];
         TElCPParameters parameters = new TElCPParameters();

         try {
            // Lets the object add its context properties to the parameters before they are used to
            // choose a provider.
            this.adjustContextProps(parameters);
            // Asks for a provider able to encrypt with algorithm 29705 under these parameters.
            TElCustomCryptoProvider provider = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29705, parameters);
            TElCustomCryptoKey key = this.FKeyMaterial.FCryptoKey;
            // The context returned here is what every later update, final and release call works
            // on.
            this.FContext = provider.encryptInit(29705, 0, key, parameters, new TSBProgressFunc(), null);
         } finally {
            // Runs in finally, so the parameters are freed even when provider lookup or
            // encryptInit throws.
            Object[] holder = new Object[]{parameters};
            SBUtils.freeAndNil(holder);
         }

      }
   }

   /**
    * Uses two passes. The first provider call, made with an empty buffer and size 0, only reports
    * how many bytes are needed. FSpool then grows by that amount, and the second call writes at
    * the old end of the spool.
    */
   protected void encryptUpdate(byte[] buffer, int offset, int count) {
      byte[] empty = new byte[0];
      TElCustomCryptoProvider provider = this.FContext.getCryptoProvider();
      TElCustomCryptoContext context = this.FContext;
      // The first call only queries the required output size.
      byte[][] probe = new byte[1][];
      system.fpc_initialize_array_dynarr(probe, 0);
      probe[0] = empty;
      int[] probeSize = new int[]{0};
      // The one-element arrays act as out-parameters: the provider writes the needed size back
      // into probeSize[0].
      provider.encryptUpdate(context, buffer, offset, count, probe, 0, probeSize, null, new TSBProgressFunc(), null);
      int required = probeSize[0];
      byte[] spool = this.FSpool;
      // Treats a null spool as length 0, so the append offset is still valid.
      int spoolLength = spool != null ? spool.length : 0;
      // Grows FSpool to old length plus required bytes, leaving the earlier output at the front.
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(spool, new byte[spoolLength + required], false, true);
      byte[][] spoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(spoolRef, 0);
      spoolRef[0] = this.FSpool;
      // Starts at the capacity available to the provider. After the call it holds the count
      // actually written.
      int[] written = new int[]{required};
      // Writes starting at offset spoolLength, so new bytes follow what earlier updates left.
      provider.encryptUpdate(this.FContext, buffer, offset, count, spoolRef, spoolLength, written, null, new TSBProgressFunc(), null);
      // Reread because the provider may have replaced the array held in spoolRef.
      this.FSpool = spoolRef[0];
      // Trims to the bytes actually written. For example, a spool of 10 bytes with 65 reserved and
      // 40 written ends at 50 bytes.
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(this.FSpool, new byte[spoolLength + written[0]], false, true);
   }

   /**
    * Same two-pass append as the update methods, without input. It then emits the whole spool and
    * releases the context, so no output reaches writeToOutput before this call.
    */
   protected void encryptFinal() {
      byte[] empty = new byte[0];
      TElCustomCryptoProvider provider = this.FContext.getCryptoProvider();
      TElCustomCryptoContext context = this.FContext;
      // The first call only queries the required output size.
      byte[][] probe = new byte[1][];
      system.fpc_initialize_array_dynarr(probe, 0);
      probe[0] = empty;
      int[] probeSize = new int[]{0};
      // Size query only. The provider reports the count of remaining output bytes in probeSize[0].
      provider.encryptFinal(context, probe, 0, probeSize, null, new TSBProgressFunc(), null);
      int required = probeSize[0];
      byte[] spool = this.FSpool;
      int spoolLength = spool != null ? spool.length : 0;
      // Makes room after the existing spool for the remaining bytes.
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(spool, new byte[required + spoolLength], false, true);
      byte[][] spoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(spoolRef, 0);
      spoolRef[0] = this.FSpool;
      int[] written = new int[]{required};
      // The last bytes go after everything accumulated by the update calls.
      provider.encryptFinal(this.FContext, spoolRef, spoolLength, written, null, new TSBProgressFunc(), null);
      this.FSpool = spoolRef[0];
      // Cuts the spool to old length plus written. For example, 0 spooled plus 65 written gives 65
      // bytes.
      byte[] result = (byte[])system.fpc_setlength_dynarr_generic(this.FSpool, new byte[written[0] + spoolLength], false, true);
      this.FSpool = result;
      // Hands the complete accumulated output over in one call. A null spool is passed with length
      // 0.
      this.writeToOutput(result, 0, result != null ? result.length : 0);
      TElCustomCryptoProvider releasingProvider = this.FContext.getCryptoProvider();
      // Passed by reference so the provider can change the stored context, and FContext takes
      // whatever value it leaves there.
      TElCustomCryptoContext[] contextRef = new TElCustomCryptoContext[]{this.FContext};
      releasingProvider.releaseCryptoContext(contextRef);
      this.FContext = contextRef[0];
   }

   /**
    * Unlike encryptInit, this checks only for null and does not require getPublicKey to be true.
    */
   protected void decryptInit() {
      if (this.FKeyMaterial == null) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else {
         this.FSpool = new byte[0];
         TElCPParameters parameters = new TElCPParameters();

         try {
            this.adjustContextProps(parameters);
            // Asks for a provider able to decrypt with algorithm 29705.
            TElCustomCryptoProvider provider = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29705, parameters);
            TElCustomCryptoKey key = this.FKeyMaterial.FCryptoKey;
            this.FContext = provider.decryptInit(29705, 0, key, parameters, new TSBProgressFunc(), null);
         } finally {
            Object[] holder = new Object[]{parameters};
            // Freed in finally whether or not the provider lookup and decryptInit succeed.
            SBUtils.freeAndNil(holder);
         }

      }
   }

   /**
    * Mirrors encryptUpdate using the provider's decrypt calls: a size query, then growing the
    * spool, an append at the old end and a trim to the written count.
    */
   protected void decryptUpdate(byte[] buffer, int offset, int count) {
      byte[] empty = new byte[0];
      TElCustomCryptoProvider provider = this.FContext.getCryptoProvider();
      TElCustomCryptoContext context = this.FContext;
      // The first call only queries the required output size.
      byte[][] probe = new byte[1][];
      system.fpc_initialize_array_dynarr(probe, 0);
      probe[0] = empty;
      int[] probeSize = new int[]{0};
      // Size query only; nothing is stored in the empty buffer.
      provider.decryptUpdate(context, buffer, offset, count, probe, 0, probeSize, null, new TSBProgressFunc(), null);
      int required = probeSize[0];
      byte[] spool = this.FSpool;
      int spoolLength = spool != null ? spool.length : 0;
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(spool, new byte[spoolLength + required], false, true);
      byte[][] spoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(spoolRef, 0);
      spoolRef[0] = this.FSpool;
      int[] written = new int[]{required};
      // Appends after the bytes already spooled. written holds the capacity on entry and the
      // actual count on return.
      provider.decryptUpdate(this.FContext, buffer, offset, count, spoolRef, spoolLength, written, null, new TSBProgressFunc(), null);
      this.FSpool = spoolRef[0];
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(this.FSpool, new byte[spoolLength + written[0]], false, true);
   }

   /**
    * Mirrors encryptFinal for decryption. It appends the last output, emits the full spool and
    * then releases the context.
    */
   protected void decryptFinal() {
      byte[] empty = new byte[0];
      TElCustomCryptoProvider provider = this.FContext.getCryptoProvider();
      TElCustomCryptoContext context = this.FContext;
      // The first call only queries the required output size.
      byte[][] probe = new byte[1][];
      system.fpc_initialize_array_dynarr(probe, 0);
      probe[0] = empty;
      int[] probeSize = new int[]{0};
      // Reports how many bytes remain for the final step.
      provider.decryptFinal(context, probe, 0, probeSize, null, new TSBProgressFunc(), null);
      int required = probeSize[0];
      byte[] spool = this.FSpool;
      int spoolLength = spool != null ? spool.length : 0;
      this.FSpool = (byte[])system.fpc_setlength_dynarr_generic(spool, new byte[spoolLength + required], false, true);
      byte[][] spoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(spoolRef, 0);
      spoolRef[0] = this.FSpool;
      int[] written = new int[]{required};
      provider.decryptFinal(this.FContext, spoolRef, spoolLength, written, null, new TSBProgressFunc(), null);
      this.FSpool = spoolRef[0];
      // Trims the spool to earlier output plus the final bytes written.
      byte[] result = (byte[])system.fpc_setlength_dynarr_generic(this.FSpool, new byte[spoolLength + written[0]], false, true);
      this.FSpool = result;
      // The only point where decrypted output leaves the object.
      this.writeToOutput(result, 0, result != null ? result.length : 0);
      TElCustomCryptoProvider releasingProvider = this.FContext.getCryptoProvider();
      TElCustomCryptoContext[] contextRef = new TElCustomCryptoContext[]{this.FContext};
      // The provider may clear or replace the context through contextRef, and FContext is set from
      // it.
      releasingProvider.releaseCryptoContext(contextRef);
      this.FContext = contextRef[0];
   }

   /**
    * Ignores buffer, offset and count. The size depends only on the key's field size and on the
    * operation.
    */
   protected int estimateOutputSize(byte[] buffer, int offset, int count, TSBPublicKeyOperation operation) {
      int ordinal = operation.fpcOrdinal();
      // Operations with ordinals 2 and 4 are rejected as signing operations. Every other ordinal
      // gets a size.
      if (ordinal != 2 && ordinal != 4) {
         // Null key material fails this test as well and ends in the bad key material error.
         if (this.getKeyMaterial() instanceof TElECKeyMaterial) {
            // Rounds the field bit count up to whole bytes. Addition binds tighter than the shift,
            // so 256 bits gives (256 + 7) >>> 3 = 32 and 521 bits gives 528 >>> 3 = 66.
            int fieldBytes = ((TElECKeyMaterial)this.FKeyMaterial).getFieldBits() + 7 >>> 3;
            // Encryption yields an uncompressed point: two coordinates plus a prefix byte.
            return operation.fpcOrdinal() == 0 ? (fieldBytes << 1) + 1 : fieldBytes;
         } else {
            throw new EElPublicKeyCryptoError("Bad key material");
         }
      } else {
         throw new EElPublicKeyCryptoError("Algorithm does not support signing");
      }
   }

   /**
    * Builds an invoker bound to cls and to a method named create__fpcvirtualclassmethod__ with
    * parameter type Class. It copies that invoker into an empty one and calls it, so the factory
    * found for cls produces the instance.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls) {
      NoArgsInvoker invoker = new NoArgsInvoker();
      // The parameter type array must match the factory's signature exactly, with the leading
      // Class parameter included.
      FpcBaseProcVarType source = new NoArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      // Copies the bound target into the invoker that is then called.
      source.fpcDeepCopy(invoker);
      return invoker.invoke();
   }

   /**
    * Same lookup-and-invoke path, for the factory taking an int identifier and a provider.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int algorithm, TElCustomCryptoProvider provider) {
      IntProviderInvoker invoker = new IntProviderInvoker();
      FpcBaseProcVarType source = new IntProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(algorithm, provider);
   }

   /**
    * Same path, for the factory taking an identifier, a manager and a provider.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      IntManagerProviderInvoker invoker = new IntManagerProviderInvoker();
      FpcBaseProcVarType source = new IntManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(algorithm, manager, provider);
   }

   /**
    * Same path, for the factory taking only a provider.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider) {
      ProviderInvoker invoker = new ProviderInvoker();
      FpcBaseProcVarType source = new ProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(provider);
   }

   /**
    * Same path, for the factory taking a manager and a provider.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      ManagerProviderInvoker invoker = new ManagerProviderInvoker();
      FpcBaseProcVarType source = new ManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(manager, provider);
   }

   /**
    * Class.forName("[B") names the byte[] class, which is why this overload declares
    * ClassNotFoundException.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      BytesProviderInvoker invoker = new BytesProviderInvoker();
      FpcBaseProcVarType source = new BytesProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(oid, provider);
   }

   /**
    * Same path, for the factory taking an OID, a manager and a provider. It also looks up byte[]
    * by name.
    */
   public static TElECDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      BytesManagerProviderInvoker invoker = new BytesManagerProviderInvoker();
      FpcBaseProcVarType source = new BytesManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke(oid, manager, provider);
   }

   /**
    * Target of the reflective lookup in the no-argument create. It runs the default constructor.
    */
   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
      return new TElECDHPublicKeyCrypto();
   }

   /**
    * Runs the int and provider constructor.
    */
   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithm, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(algorithm, provider);
   }

   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(algorithm, manager, provider);
   }

   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(provider);
   }

   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(manager, provider);
   }

   /**
    * Runs the OID and provider constructor.
    */
   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(oid, provider);
   }

   public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElECDHPublicKeyCrypto(oid, manager, provider);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Invoker for factories with no extra arguments. Its three constructors produce an empty
    * invoker, one bound by target, method name and parameter types, or one built from a TMethod.
    */
   private static final class NoArgsInvoker extends FpcBaseProcVarType {
      public NoArgsInvoker() {
      }

      public NoArgsInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public NoArgsInvoker(TMethod method) {
         super(method);
      }

      /**
       * Calls the bound method with an empty argument list and casts the result to this class.
       */
      public final TElECDHPublicKeyCrypto invoke() {
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[0]);
      }
   }

   /**
    * Invoker that passes an int identifier and a provider.
    */
   private static final class IntProviderInvoker extends FpcBaseProcVarType {
      public IntProviderInvoker() {
      }

      public IntProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public IntProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProvider provider) {
         // The int is boxed into the argument array in declared order, followed by the provider.
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{algorithm, provider});
      }
   }

   /**
    * Invoker that passes an identifier, a manager and a provider.
    */
   private static final class IntManagerProviderInvoker extends FpcBaseProcVarType {
      public IntManagerProviderInvoker() {
      }

      public IntManagerProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public IntManagerProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{algorithm, manager, provider});
      }
   }

   /**
    * Invoker that passes only a provider.
    */
   private static final class ProviderInvoker extends FpcBaseProcVarType {
      public ProviderInvoker() {
      }

      public ProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public ProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{provider});
      }
   }

   /**
    * Invoker that passes a manager and a provider.
    */
   private static final class ManagerProviderInvoker extends FpcBaseProcVarType {
      public ManagerProviderInvoker() {
      }

      public ManagerProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public ManagerProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{manager, provider});
      }
   }

   /**
    * Invoker that passes an OID byte array and a provider.
    */
   private static final class BytesProviderInvoker extends FpcBaseProcVarType {
      public BytesProviderInvoker() {
      }

      public BytesProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public BytesProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProvider provider) {
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{oid, provider});
      }
   }

   /**
    * Invoker that passes an OID, a manager and a provider.
    */
   private static final class BytesManagerProviderInvoker extends FpcBaseProcVarType {
      public BytesManagerProviderInvoker() {
      }

      public BytesManagerProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public BytesManagerProviderInvoker(TMethod method) {
         super(method);
      }

      public final TElECDHPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         // Argument order must match the parameter types given when the invoker was bound in
         // create.
         return (TElECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[]{oid, manager, provider});
      }
   }
}
