package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TSBBoolean;

class TElPKCS11CryptoKey extends TElCustomCryptoKey {
   // ASN.1 OBJECT IDENTIFIER tag
   static byte asn1ObjectTag = 6;
   protected int FAlgorithm;
   protected byte[] FIV;
   protected byte[] FPrivateKeyBlob;
   protected boolean FDisposeTokenObject;
   protected long FHandle;
   protected long FPubHandle;
   protected long FSessionHandle;

   /**
    * <p>Tries to normalize a curve OID.</p>
    *
    * @param oidBlob OID blob possibly without the leading ID/len bytes.
    * @return Normalized form of OID.
    */
   protected final byte[] normalizeCurveOID(byte[] oidBlob) {
   byte[] result;
   boolean lenOK;
   result = new byte[0];
   // The blob is accepted as is only when it already starts with the OBJECT IDENTIFIER tag and its
   // second byte equals the remaining length; e.g. a 9-byte blob must read 06 07 followed by seven
   // bytes.
   lenOK = (oidBlob != null) && (oidBlob.length >= 2) && (asn1ObjectTag & 0xff) == (oidBlob[0] & 0xff)
      && (oidBlob[1] & 0xff) == oidBlob.length - 2;
   if (!lenOK) {
      // Otherwise the blob is treated as a bare OID body and gets a two-byte tag and length header
      // prepended.
      result = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(result, new byte[(oidBlob != null ? oidBlob.length : 0) + 2]
         
         , false, true);
      result[0] = (byte)(asn1ObjectTag & 0xff);
      // Only a single short-form length byte is written, so a body longer than 127 bytes does not
      // produce a valid DER length. A null blob yields just the two bytes 06 00.
      result[1] = (byte)((oidBlob != null ? oidBlob.length : 0) & 0xff);
      obnorix.Base.SBBufferUtils.sbMove(oidBlob, 0, result, 2, oidBlob != null ? oidBlob.length : 0);
   } else {
      // The input is cloned so that the caller never shares the returned array with the argument.
      result = obnorix.Base.SBBufferUtils.cloneArray(oidBlob);
   }
   return result;
   }

   /**
    * <p>Raises the {@link TElPKCS11CryptoProvider#FOnAttributesPrepared} event.</p>
    *
    * <p> If the crypto provider is a PKCS#11 provider and a handler is assigned,
    * the event is raised with this key, the operation being performed and
    * both attribute lists.</p>
    */
   protected final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList aArgs, TElPKCS11AttributeList aAttrs) {
      if (FCryptoProvider instanceof TElPKCS11CryptoProvider) {
         // The event fires only when a handler is assigned; with any other provider type this
         // method does nothing.
         if (((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.method.code != null) {
            ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.invoke(this, this, operation, aArgs, aAttrs);
         }
      }
   }

   @Override
   public String getKeyHandle() {
      // A zero handle means no key material, reported as an empty string rather than "0".
      return (FHandle == 0) ? "" : obnorix.Base.SBCryptoProvUtils.getStringFromInt64(FHandle);
   }

   /**
    * <p>Returns the module container.</p>
    *
    * <p> This method returns the parent provider PKCS#11 module. If this
    * crypto object does not have a provider attached or the provider has no
    * module attached, an exception is raised. Otherwise, this method returns
    * the attached PKCS#11 module.</p>
    *
    * @return The PKCS#11 module instance.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final TElPKCS11Module getModule() {
   TElPKCS11Module result;
   if ((FCryptoProvider instanceof TElPKCS11CryptoProvider) && ((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null) {
      result = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
   } else {
      result = null;
   }
   // Either a non-PKCS#11 provider or one without a module ends here, so callers can rely on a
   // non-null result.
   if (result == null) {
      throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
   }
   return result;
   }

   /**
    * <p>Returns the session container.</p>
    *
    * <p> This method looks up the session of the parent provider PKCS#11 module
    * whose handle matches this key's session handle. If no such session
    * exists, an exception is raised.</p>
    *
    * @return The PKCS#11 session instance.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final TElPKCS11SessionInfo getSession() {
   TElPKCS11SessionInfo result;
   TElPKCS11Module m;
   int Index = 0;
   m = getModule();
   {Index = 0; while (Index < m.getSessionCount()) {
      if (m.getSession(Index).getHandle() == FSessionHandle) {
         result = m.getSession(Index);
         return result;
      }
      {Index++; if (Index == m.getSessionCount()) break;}
   }}
   result = null;
   if (result == null) {
      throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
   }
   return result;
   }

   /**
    * <p>Releases the underlying PKCS#11 object.</p>
    *
    * <p> The object is removed from the session only if FDisposeTokenObject
    * is set; otherwise only the handle is cleared.</p>
    */
   protected final void dropObject() {
   TElPKCS11SessionInfo session;
   TElPKCS11Object pkcobj;
   if (FHandle != 0) {
      // A handle that does not own its token object is forgotten but never removed from the token.
      if (!FDisposeTokenObject) {
         FHandle = 0;
      } else {
         // The session is looked up before entering the provider's critical section, so a missing
         // session raises before any lock is taken.
         session = getSession();
         ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
         try {
            pkcobj = session.acquireObject(FHandle);
            try {
               // The handle and disposal flag are cleared in the finally block even if removal
               // fails, so a second call cannot try to remove the same object again.
               session.removeObject(pkcobj);
            } finally {
               FHandle = 0;
               FDisposeTokenObject = false;
            }
         } finally {
            ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
         }
      }
   }
   }

   @Override
   public void persistentiate(TElCPParameters parameters) {
      TElPKCS11SessionInfo session;
      TElPKCS11Object srcobj;
      TElPKCS11Object dstobj;
      TElPKCS11Object srcobjPub;
      TElPKCS11Object dstobjPub;
      TElPKCS11Object[] objRef;
      dstobj = null;
      dstobjPub = null;
      session = getSession();
      if (FHandle == 0) {
         throw new EElPKCS11CryptoProviderError(88097, "Key material has not been initialized");
      }
      srcobj = session.acquireObject(FHandle);
      try {
         // Only session objects can be made persistent; an object already on the token is
         // rejected.
         if (srcobj.getToken()) {
            throw new EElPKCS11CryptoProviderError(88109, "Object is already persistent");
         }
         ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
         try {
            objRef = new TElPKCS11Object[] {null};
            // The copy is created as a token object and the key then switches to the copy's
            // handle; the session object stays in place.
            session.copyObject(srcobj, true, true, true, null, objRef);
            dstobj = objRef[0];
            FHandle = dstobj.getHandle();
            if (FPubHandle != 0) {
               srcobjPub = session.acquireObject(FPubHandle);
               try {
                  // A public part that is already on the token is not copied again.
                  if (!srcobjPub.getToken()) {
                     objRef = new TElPKCS11Object[] {null};
                     session.copyObject(srcobjPub, true, true, true, null, objRef);
                     dstobjPub = objRef[0];
                  }
                  if (dstobjPub == null) {
                     // When no public copy was made, the public handle is set to the private
                     // copy's handle.
                     FPubHandle = dstobj.getHandle();
                  } else {
                     FPubHandle = dstobjPub.getHandle();
                  }
               } finally {
                  // Both source and copy references are released even on failure; releasing a null
                  // reference is relied on when no copy was made.
                  objRef = new TElPKCS11Object[] {srcobjPub};
                  session.releaseObject(objRef);
                  objRef = new TElPKCS11Object[] {dstobjPub};
                  session.releaseObject(objRef);
               }
            }
         } finally {
            ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
         }
      } finally {
         // This releases the acquired wrappers only; the underlying token objects remain.
         objRef = new TElPKCS11Object[] {srcobj};
         session.releaseObject(objRef);
         objRef = new TElPKCS11Object[] {dstobj};
         session.releaseObject(objRef);
      }
   }

   protected final boolean isGenericSecret() {
      boolean result;
      TElPKCS11Object pkcobj;
      result = false;
      // A zero or stale handle is passed straight to acquireObject, so failure behaviour depends
      // on the session.
      pkcobj = getSession().acquireObject(FHandle);
      try {
         // 16 is CKK_GENERIC_SECRET
         if ((pkcobj instanceof TElPKCS11SecretKeyObject) && (((TElPKCS11SecretKeyObject)pkcobj).getPKCS11KeyType() == 16L))  {
            result = true;
         }
         return result;
      } finally {
         TElPKCS11Object[] objRef = new TElPKCS11Object[] {pkcobj};
         // The session is looked up again here, so it must still exist when the object is
         // released.
         getSession().releaseObject(objRef);
      }
   }

   /**
    * <p>Creates a copy of a key as a real secret key.</p>
    *
    * <p> This class can store "anonymous" key material as a generic secret. This
    * method can be used to create a copy of such "anonymous" key material as
    * a real secret key of a particular algorithm.</p>
    *
    * <note type="caution">This method is applicable only if this object
    * (this key) is a generic secret.</note>
    *
    * @return PKCS#11 handle of an object created.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final long createRealSymmetricKeyCopy(int algCode, int paramsCode) {
   long result;
   byte[] keyBytes;
   TElPKCS11SessionInfo session;
   int algoEntry;
   TElPKCS11AlgorithmInfo algoInfo;
   TElPKCS11AttributeList Attrs;
   boolean defaultParams;
   if (!isGenericSecret()) {
      throw new EElPKCS11CryptoProviderError(88103, "Object is not a generic secret key");
   }
   session = getSession();
   // The lookup result is unused; the call only fails when the handle is not present in the
   // session.
   session.getObjectByHandle(FHandle);
   keyBytes = obnorix.Base.SBBufferUtils.cloneArray(getValue());
   // Parameter codes 0 and 2 are treated as defaults so that the converter may fall back to a
   // default entry.
   defaultParams = (paramsCode == 0) || (paramsCode == 2);
   algoEntry = SBPKCS11Base.pkcs11AlgorithmConverter().find(algCode, paramsCode, 1, defaultParams);
   if (algoEntry < 0) {
      // The algorithm code is passed both as the error argument and as the format value.
      throw new EElPKCS11CryptoProviderError(88081, algCode, "Unsupported algorithm (%d)", algCode);
   }
   algoInfo = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algoEntry);
   Attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformAlignment(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformPointerSize(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformLongIntSize(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getAnsiCPaddingMode());
   try {
      // 256 is CKA_KEY_TYPE, 17 is CKA_VALUE
      Attrs.add(256L, algoInfo.getKeyMechanism());
      Attrs.add(17L, keyBytes);
      // Handlers may add or change attributes in Attrs before the object is created.
      doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, Attrs);
      ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
      try {
         // The new secret key is created as a session object, not on the token; the returned
         // handle is not tracked by this key, so the caller owns it.
         result = session.getObject(session.addObject(TSBPKCS11ObjectType.otSecretKey, false, true, true, Attrs)).getHandle();
      } finally {
         ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
      }
   } finally {
      Object[] attrsRef = new Object[] {Attrs};
      // The attribute list is freed whether or not object creation succeeds.
      SBUtils.freeAndNil(attrsRef);
   }
   return result;
   }

   public TElPKCS11CryptoKey() {}
   // Dispatches to the virtual class constructor of cls.
   public static TElPKCS11CryptoKey create(Class<? extends TElPKCS11CryptoKey> cls, TElCustomCryptoProvider aProvider) {
      VirtualClassCreator creator = new VirtualClassCreator();
      // The virtual class constructor of cls is looked up by name so that subclasses can supply
      // their own construction.
      new VirtualClassCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(creator);
      return creator.invoke(aProvider);
   }
   public static TElPKCS11CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElPKCS11CryptoKey> cls, TElCustomCryptoProvider aProvider) {
      return new TElPKCS11CryptoKey(aProvider);
   }

   @Override
   public boolean asyncOperationFinished() {
      return false;
   }

   @Override
   public void cancelPreparation() { }

   @Override
   public void clearSecret() {
      FPrivateKeyBlob = new byte[0];
   }

   @Override
   public void commit(TElCPParameters parameters) { }

   @Override
   public int getAlgorithm() {
      return FAlgorithm;
   }

   @Override
   public byte[] getIV() {
      return FIV;
   }

   @Override
   public boolean getIsPersistent() {
      // This always reports true, regardless of whether the object actually lives on the token.
      return true;
   }

   @Override
   public boolean getIsValid() {
      return true;
   }

   @Override
   public byte[] getKeyAttribute(byte[] name, TSBBoolean flag, byte[] defaultValue) {
      return new byte[0];
   }

   @Override
   public TElCustomCryptoKeyContainer getKeyContainer() {
      return null;
   }

   @Override
   public void setKeyAttribute(byte[] name, byte[] value, boolean flag) { }

   @Override
   public void update(TElCPParameters parameters) { }

   // Procedure variable used to call the virtual class constructor.
   private static final class VirtualClassCreator extends FpcBaseProcVarType {
      public VirtualClassCreator() {}

      public VirtualClassCreator(Object target, String methodName, Class[] paramTypes) {
         super(target, methodName, paramTypes);
      }

      public VirtualClassCreator(TMethod method) {
         super(method);
      }

      public final TElPKCS11CryptoKey invoke(TElCustomCryptoProvider provider) {
         return (TElPKCS11CryptoKey) invokeObjectFunc(new Object[]{provider});
      }
   }

}
