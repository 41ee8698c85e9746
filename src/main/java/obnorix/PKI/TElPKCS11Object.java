/*
 * Wraps one PKCS #11 object, named by its handle within a module, session and slot, and reads or
 * writes its attributes through TElPKCS11Utils and the module library. The token, private,
 * modifiable, label and size properties are read live on each call until readProperties fills the
 * cache fields and switches the getters to them. clone builds an attribute template, copies the
 * object on the token and wraps the new handle. The static create methods resolve a method named
 * create__fpcvirtualclassmethod__ against a given class, so clone's result is built through the
 * class that getClassType returns.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11Object extends TObject
{

   static 
   {
      fpc_init_typed_consts_helper();
   }

   protected long FObjectClass;

   protected TSBPKCS11ObjectType FObjectType;

   protected String FPropLabel;

   protected boolean FPropModifiable;

   protected boolean FPropPrivate;

   protected int FPropSize;

   protected boolean FPropToken;

   /**
    * Chooses where the five property getters read from: false sends each call to the token, true
    * returns the F* cache fields. Only readProperties sets it to true and only init sets it to
    * false.
    */
   protected boolean FUseCachedProperties;

   protected TElPKCS11SessionInfo FSession;

   protected TElPKCS11SlotInfo FSlotInfo;

   /**
    * Token-side object handle; zero means no object is attached, and load rejects it.
    */
   protected long FHandle;

   protected TElCustomCryptoProvider FCryptoProvider;

   protected TElPKCS11Module FModule;

   protected boolean FCompatibleMode;

   /**
    * Leaves the module and handle unset, so load throws on this object and every attribute
    * accessor would dereference a null module and session.
    */
   public TElPKCS11Object()
   {
      FSession = null;
      FSlotInfo = null;
      FHandle = 0;
      FCryptoProvider = null;
      init();
   }

   public TElPKCS11Object(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlotInfo, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACryptoProvider)
   {
      FModule = AModule;
      FSession = ASession;
      FSlotInfo = ASlotInfo;
      FHandle = AHandle;
      this.FCompatibleMode = ACompatibleMode;
      FCryptoProvider = ACryptoProvider;
      init();
   }

   @Override
   public void Destroy() 
   {
      // Only drops references; nothing here calls into the PKCS #11 library for the handle.
      FModule = null;
      FSession = null;
      FSlotInfo = null;
      FCryptoProvider = null;
      super.Destroy();
   }

   /**
    * Checks only preconditions: it throws when the module, session or slot is missing, with a
    * different code when the handle is zero, and otherwise returns without reading anything.
    */
   protected void load()
   {
      if ((FModule == null) || (FSession == null) || (FSlotInfo == null)) {
         throw new EElPKCS11ModuleError(88104, "Object does not belong to any PKCS #11 session");
      }

      if (FHandle == 0) {
         throw new EElPKCS11ModuleError(88119, "Object does not belong to any PKCS #11 session");
      }

   }

   /**
    * Run by both constructors. The object class starts at the fixed value 4294967295 rather than
    * zero, and the cache is off so getters read live values.
    */
   protected void init()
   {
      FObjectType = TSBPKCS11ObjectType.otUnknown;
      FObjectClass = 4294967295L;
      FUseCachedProperties = false;
   }

   /**
    * Prefers the provider given to this object and otherwise falls back to the one returned by
    * SBCryptoProvPKCS11.pkcs11CryptoProvider.
    */
   protected final TElCustomCryptoProvider getSuitableCryptoProvider()
   {
      if (FCryptoProvider != null) {
         return FCryptoProvider;
      }
      else {
         return SBCryptoProvPKCS11.pkcs11CryptoProvider();
      }


   }

   public final boolean getToken()
   {
      if (!(FUseCachedProperties)) {
         // A live read that needs a non-null session; false is passed as the default the utility
         // uses for the attribute.
         return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_TOKEN, false);
      }
      else {
         return FPropToken;
      }

   }

   public final boolean getPrivate()
   {
      if (!(FUseCachedProperties)) {
         return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_PRIVATE, false);
      }
      else {
         return FPropPrivate;
      }

   }

   public final boolean getModifiable()
   {
      if (!(FUseCachedProperties)) {
         return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_MODIFIABLE, false);
      }
      else {
         return FPropModifiable;
      }

   }

   public final String getObjectLabel()
   {
      if (!(FUseCachedProperties)) {
         // The label is stored as UTF-8 bytes; an empty array is the default passed when the
         // attribute is not returned, which converts to an empty string.
         return SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_LABEL, SBUtils.emptyArray()));
      }
      else {
         return FPropLabel;
      }

   }

   /**
    * Returns -1 when the size call reports a nonzero result or raises an exception that the
    * default handler lets pass. Example: a zero result with 2048 written to tempVar gives 2048.
    */
   public final int getObjectSize()
   {
      int Result;
      if (!(FUseCachedProperties)) {
         Result = -1;
         try
         {
            long[] tempVar;
            if ((int)SBPKCS11Base.c_GetObjectSize(FModule.getHLib(), FSession.getHandle(), FHandle, tempVar = new long[]{0}) == 0) {
               // The long size is narrowed to int, so a value above Integer.MAX_VALUE does not
               // survive the cast unchanged.
               Result = (int)tempVar[0];
            }

         }
         catch (Exception E)
         {
            // A true result from the handler rethrows; false swallows the error and leaves Result
            // at -1.
            if (SBBaseClasses.defaultExceptionHandler(E, "")) {
               throw E;
            }

         }

      }
      else {
         Result = FPropSize;
      }

      return Result;
   }

   /**
    * Writes straight to the token and leaves FPropLabel as it was, so after readProperties
    * getObjectLabel still returns the old cached label.
    */
   public final void setObjectLabel(String value)
   {
      TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_LABEL, SBStrUtils.strToUTF8(value));
   }

   /**
    * The three setAttribute overloads pick the byte, unsigned-long or boolean encoding from the
    * Java type of value; the attribute code is passed through unchanged.
    */
   public final void setAttribute(long Attribute, byte[] value)
   {
      TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, value);
   }

   public final void setAttribute(long Attribute, long value)
   {
      TElPKCS11Utils.setULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, value);
   }

   public final void setAttribute(long Attribute, boolean value)
   {
      TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, value);
   }

   public final byte[] getAttribute(long Attribute)
   {
      return TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute);
   }

   /**
    * Sets the cache flag first, then snapshots token, private, modifiable, label and size, each
    * with the same call and default as its live getter. The cache is not refreshed afterwards, so
    * later writes are not reflected in the getters.
    */
   public void readProperties()
   {
      FUseCachedProperties = true;
      FPropToken = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_TOKEN, false);
      FPropPrivate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_PRIVATE, false);
      FPropModifiable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_MODIFIABLE, false);
      FPropLabel = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_LABEL, SBUtils.emptyArray()));
      try
      {
         long[] tempVar;
         // A nonzero return from the size call, or an exception the handler swallows, caches -1,
         // matching what getObjectSize returns in those cases.
         if ((int)SBPKCS11Base.c_GetObjectSize(FModule.getHLib(), FSession.getHandle(), FHandle, tempVar = new long[]{0}) != 0) {
            FPropSize = -1;
         }
         else {
            FPropSize = (int)tempVar[0];
         }

      }
      catch (Exception E)
      {
         if (SBBaseClasses.defaultExceptionHandler(E, "")) {
            throw E;
         }

         FPropSize = -1;
      }


   }

   /**
    * Copies this object on the token with a template whose token, private and modifiable flags are
    * appended to Attributes. A caller-supplied list is mutated and stays owned by the caller;
    * otherwise a list sized to the module's platform layout is created here and freed in the
    * finally block.
    */
   protected final TElPKCS11Object clone(boolean Token, boolean Private, boolean Modifiable, TElPKCS11AttributeList Attributes)
   {
      TElPKCS11Object result = null;
      byte[] buf;
      int bufLen;
      int[] sizeVar;
      long[] tempVar;
      long copyResult;
      long newObjHandle;
      boolean AttrsOwnerShip;
      Object[] TempObj;
      TElPKCS11AttributeList pattrs;
      JNI.Pointer p;
      buf = new byte[0];
      pattrs = null;
      p = JNI.Pointer.getNull();
      if (Attributes != null) {
         pattrs = Attributes;
         AttrsOwnerShip = false;
      }
      else {
         pattrs = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
         AttrsOwnerShip = true;
      }

      try
      {
         pattrs.add(SBPKCS11Base.CKA_TOKEN, Token);
         pattrs.add(SBPKCS11Base.CKA_PRIVATE, Private);
         pattrs.add(SBPKCS11Base.CKA_MODIFIABLE, Modifiable);
         // first pass only queries the size of the serialized template
         sizeVar = new int[]{0};
         // Serializing to a null pointer only reports the needed byte count in sizeVar; the second
         // call then writes into a buffer of exactly that size.
         pattrs.serialize(JNI.Pointer.getNull(), sizeVar);
         bufLen = sizeVar[0];
         buf = new byte[bufLen];
         p = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
         pattrs.serialize(p, new int[]{bufLen});
         tempVar = new long[]{0};
         copyResult = SBPKCS11Base.c_CopyObject(FModule.getHLib(), FSession.getHandle(), FHandle, p, pattrs.getCount(), tempVar);
         newObjHandle = tempVar[0];
         // Raises on a failed copy before any wrapper is created, so newObjHandle is used only
         // after a successful call.
         SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 21, copyResult);
         // The copy shares module, session, slot, mode and provider with this object, and
         // getClassType decides which class builds it.
         result = TElPKCS11Object.create(getClassType(), FModule, FSession, FSlotInfo, newObjHandle, FCompatibleMode, FCryptoProvider);
      }
      finally
      {
         // Frees the native pointer only when one was obtained, so a failure before serialization
         // does not free a null pointer.
         if (p != null) {
            if (!(p.isNull())) {
               p.free();
            }

         }

         p = null;
         if (AttrsOwnerShip) {
            TempObj = new Object[]{pattrs};
            SBUtils.freeAndNil(TempObj);
            pattrs = (TElPKCS11AttributeList)TempObj[0];
         }

      }

      return result;
   }

   public final void setAttributes(TElPKCS11AttributeList value)
   {
   }

   public static TElPKCS11Object create(Class<? extends TElPKCS11Object> AClass)
   {
      VirtualClassMethodProc0 proc = new VirtualClassMethodProc0();
      // Binds a method named create__fpcvirtualclassmethod__ with a Class parameter, resolved
      // against AClass, and copies it into proc, which invoke then calls.
      new VirtualClassMethodProc0(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
      return proc.invoke();
   }

   public static TElPKCS11Object create(Class<? extends TElPKCS11Object> AClass, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlotInfo, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACryptoProvider)
   {
      VirtualClassMethodProc1 proc = new VirtualClassMethodProc1();
      // The parameter type list must match the target overload exactly for the lookup, in the same
      // order as the arguments passed to invoke.
      new VirtualClassMethodProc1(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
      return proc.invoke(AModule, ASession, ASlotInfo, AHandle, ACompatibleMode, ACryptoProvider);
   }

   public static TElPKCS11Object create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> AClass)
   {
      return new TElPKCS11Object();
   }

   /**
    * The implementation reached through create for this class; it ignores AClass and always builds
    * a TElPKCS11Object.
    */
   public static TElPKCS11Object create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> AClass, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlotInfo, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACryptoProvider)
   {
      return new TElPKCS11Object(AModule, ASession, ASlotInfo, AHandle, ACompatibleMode, ACryptoProvider);
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

   /**
    * clone hands this class to create, so the copy is built by the method resolved against this
    * class.
    */
   protected Class getClassType()
   {
      return TElPKCS11Object.class;
   }

   public TElCustomCryptoProvider getCryptoProvider()
   {
      return FCryptoProvider;
   }

   public long getHandle()
   {
      return FHandle;
   }

   public TSBPKCS11ObjectType getObjectType()
   {
      return FObjectType;
   }

   public TElPKCS11SessionInfo getSession()
   {
      return FSession;
   }

   public void setCryptoProvider(TElCustomCryptoProvider Value)
   {
      FCryptoProvider = Value;
   }

   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
   {
      throw (T)thrown;
   }

   // Dispatches the virtual class method create__fpcvirtualclassmethod__ without extra arguments
   private static final class VirtualClassMethodProc0 extends FpcBaseProcVarType
   {
      public VirtualClassMethodProc0()
      {
      }

      public VirtualClassMethodProc0(Object instance, String invokeMethodName, Class[] args)
      {
         super(instance, invokeMethodName, args);
      }

      public VirtualClassMethodProc0(TMethod methodTemplate)
      {
         super(methodTemplate);
      }

      public final TElPKCS11Object invoke()
      {
         return (TElPKCS11Object)invokeObjectFunc(new Object[]{});
      }

   }

   // Dispatches the virtual class method create__fpcvirtualclassmethod__ with module, session, slot, handle, mode and provider
   private static final class VirtualClassMethodProc1 extends FpcBaseProcVarType
   {
      public VirtualClassMethodProc1()
      {
      }

      public VirtualClassMethodProc1(Object instance, String invokeMethodName, Class[] args)
      {
         super(instance, invokeMethodName, args);
      }

      public VirtualClassMethodProc1(TMethod methodTemplate)
      {
         super(methodTemplate);
      }

      /**
       * Packs the six arguments in declaration order, boxing the handle and mode flag, and casts
       * the returned object back to TElPKCS11Object.
       */
      public final TElPKCS11Object invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlotInfo, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACryptoProvider)
      {
         return (TElPKCS11Object)invokeObjectFunc(new Object[]{AModule, ASession, ASlotInfo, AHandle, ACompatibleMode, ACryptoProvider});
      }

   }

}
