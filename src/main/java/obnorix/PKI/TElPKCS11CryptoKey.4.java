package obnorix.PKI;
import org.freepascal.rtl.system;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
  static int smartModeTplCount = 2;
  
  protected int FAlgorithm;
  
  protected boolean FInMemoryPublicKey;
  
  protected long FPubHandle;
  
  protected byte FPublicKeyBlob[];
  
  protected byte FCurveOID[];
  
  protected byte FDSAP[];
  
  protected byte FDSAQ[];
  
  protected byte FDSAG[];
  
  protected byte FDSAY[];
  
  protected byte FECQ[];
  
  @Override
  public void importPublic(byte[] buffer, int index, int size, TElCPParameters parameters)
  {
    byte[] ModulusArray = new byte[0];
    byte[] PubExpArray = new byte[0];
    byte[] AdditionalBufferArray = new byte[0];
    int LenModulus;
    int LenPubExp;
    FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[size], false, true);
    SBBufferUtils.sbMove(buffer, index, FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
    refreshPublicKeyValues();
    if (FPubHandle != 0L) throw new EElPKCS11CryptoProviderError(88079, "Cannot import public key to an existing key object");
    TElPKCS11SessionInfo sess = this.getSession();
    boolean persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
    boolean forceImport = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), false);
    // A token object is created only when the key is persistent, forced, or delayed import is off;
    // otherwise the key stays in memory as the blob set above.
    if ((persistent) || (!((TElPKCS11CryptoProviderOptions) ((TElPKCS11CryptoProvider) FCryptoProvider).getOptions()).FDelayedPublicKeyImport) || (forceImport))
    {
      TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getAnsiCPaddingMode());
      try
      {
        byte[] Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
        // A PKCS#11-specific label takes precedence; the generic label is only a fallback when the
        // first is empty.
        if (StrictMath.max((Label != null ? Label.length : 0), 0) == 0)
        {
          Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
        }
        // CKA_LABEL is added only for a non-empty label, so no empty attribute goes to the token.
        if (StrictMath.max((Label != null ? Label.length : 0), 0) > 0) attrs.add(3L, Label);
        byte[] ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
        if (StrictMath.max((ID != null ? ID.length : 0), 0) == 0)
        {
          ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
        }
        // An ID is generated only when neither ID parameter supplied one and the provider options
        // ask for it.
        if ((StrictMath.max((ID != null ? ID.length : 0), 0) == 0) && (FCryptoProvider.getOptions().getAutoGenerateKeyIDs()))
        {
          ID = ((TElPKCS11CryptoProvider) FCryptoProvider).generateKeyID();
        }
        // CKA_ID is added only for a non-empty ID.
        if (StrictMath.max((ID != null ? ID.length : 0), 0) > 0) attrs.add(258L, ID);
        // The decoders work on a private copy of the caller's slice.
        byte[] T = SBBufferUtils.cloneArray(buffer, index, size);
        switch (FAlgorithm)
        {
          case 29697:
          {
            // CKA_KEY_TYPE 0 selects an RSA key in PKCS#11.
            attrs.add(256L, 0L);
            // the first pass only reports the sizes of the key components
            byte[][] modulusRef = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusRef, 0);
            modulusRef[0] = ModulusArray;
            int[] lenModulusRef = {0};
            byte[][] pubExpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(pubExpRef, 0);
            pubExpRef[0] = PubExpArray;
            int[] lenPubExpRef = {0};
            byte[][] additionalRef = new byte[1][];
            system.fpc_initialize_array_dynarr(additionalRef, 0);
            additionalRef[0] = AdditionalBufferArray;
            SBRSA.decodePublicKey(T, modulusRef, lenModulusRef, pubExpRef, lenPubExpRef, additionalRef, true);
            ModulusArray = modulusRef[0];
            LenModulus = lenModulusRef[0];
            PubExpArray = pubExpRef[0];
            LenPubExp = lenPubExpRef[0];
            AdditionalBufferArray = additionalRef[0];
            // The arrays are sized from the lengths reported by the first decode, so the second
            // decode can fill them.
            ModulusArray = (byte[]) system.fpc_setlength_dynarr_generic(ModulusArray, new byte[LenModulus], false, true);
            PubExpArray = (byte[]) system.fpc_setlength_dynarr_generic(PubExpArray, new byte[LenPubExp], false, true);
            modulusRef = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusRef, 0);
            modulusRef[0] = ModulusArray;
            lenModulusRef = new int[] {LenModulus};
            pubExpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(pubExpRef, 0);
            pubExpRef[0] = PubExpArray;
            lenPubExpRef = new int[] {LenPubExp};
            additionalRef = new byte[1][];
            system.fpc_initialize_array_dynarr(additionalRef, 0);
            additionalRef[0] = AdditionalBufferArray;
            SBRSA.decodePublicKey(T, modulusRef, lenModulusRef, pubExpRef, lenPubExpRef, additionalRef, true);
            ModulusArray = modulusRef[0];
            LenModulus = lenModulusRef[0];
            PubExpArray = pubExpRef[0];
            LenPubExp = lenPubExpRef[0];
            AdditionalBufferArray = additionalRef[0];
            // Leading zero bytes are stripped, so the token receives minimal big-endian integers.
            byte[] M = SBCryptoProvPKCS11.truncateZeros(ModulusArray, LenModulus);
            byte[] E = SBCryptoProvPKCS11.truncateZeros(PubExpArray, LenPubExp);
            attrs.add(288L, M);
            attrs.add(290L, E);
            // The RSA key is marked for encryption and verification.
            attrs.add(260L, true);
            attrs.add(266L, true);
            break;
          }
          case 29698:
          {
            // Caller parameters are applied first so they can set the domain parameters (P, Q, G)
            // that the attributes below read from the fields.
            if (parameters != null)
            {
              int last = parameters.getCount() - 1;
              for (int ii = 0; ii <= last; ii++)
              {
                setKeyProp(parameters.getOID(ii), parameters.getValue(ii));
              }
            }
            byte[] Encoded = SBBufferUtils.cloneArray(buffer, index, size);
            int[] tagRef = new int[1];
            // The buffer holds the ASN.1-encoded Y; only its value is kept.
            byte[] Y = SBASN1Tree.unformatAttributeValue(Encoded, tagRef);
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), Y);
            // CKA_KEY_TYPE 1 selects DSA; CKA_VALUE carries Y.
            attrs.add(256L, 1L);
            attrs.add(304L, FDSAP);
            attrs.add(305L, FDSAQ);
            attrs.add(306L, FDSAG);
            attrs.add(17L, FDSAY);
            attrs.add(266L, true);
            break;
          }
          case 29701:
          case 29702:
          {
            if (parameters != null)
            {
              int last = parameters.getCount() - 1;
              for (int ii = 0; ii <= last; ii++)
              {
                setKeyProp(parameters.getOID(ii), parameters.getValue(ii));
              }
            }
            // For EC keys the buffer is the raw point; it is re-wrapped as an OCTET STRING for
            // CKA_EC_POINT.
            byte[] Q = SBBufferUtils.cloneArray(buffer, index, size);
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Q);
            byte[] Encoded = SBASN1Tree.formatAttributeValue(4, FECQ);
            // CKA_KEY_TYPE 3 selects EC; the curve comes from parameters applied just above.
            attrs.add(256L, 3L);
            attrs.add(384L, normalizeCurveOID(FCurveOID));
            attrs.add(385L, Encoded);
            attrs.add(266L, true);
            break;
          }
          default:
            throw new EElPKCS11CryptoProviderError(88085, "Unsupported public key format");
        }
        // Subscribers may still change the template here, before the object is created.
        this.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, attrs, null);
        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
        try
        {
          // Object creation runs inside the provider's critical section so concurrent sessions do
          // not interleave module calls.
          this.FPubHandle = sess.getObject(sess.addObject(TSBPKCS11ObjectType.otPublicKey, persistent, false, true, attrs)).getHandle();
        }
        finally
        {
          ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
        }
        // The key now lives on the token, not only in memory.
        FInMemoryPublicKey = false;
      }
      finally
      {
        // The attribute list is freed even when creation or decoding throws.
        Object[] holder = {attrs};
        SBUtils.freeAndNil(holder);
        attrs = (TElPKCS11AttributeList) holder[0];
      }
    }
    else
    {
      FInMemoryPublicKey = true;
    }
  }
  
  /**
   * Adjusts the import template for retry attempt tplIdx: attempt 0 uses it unchanged, attempt 1
   * toggles it.
   */
  public static final void setupSmartModeTemplate(ImportSecretVars vars, int tplIdx, TElPKCS11AttributeList tplA, TElPKCS11AttributeList tplB)
  {
    switch (tplIdx)
    {
      case 0: 
        break;        
      case 1: 
        {
          // toggle the sensitivity attributes of the second template
          int i = vars.Attrs.indexOf(259L);
          // If CKA_SENSITIVE was absent it is added, otherwise removed; CKA_EXTRACTABLE below is
          // handled the same way with the opposite value.
          if (i < 0) 
          {
            vars.Attrs.add(259L, vars.Sensitive);
          }
          else 
          {
            vars.Attrs.remove(i);
          }
          i = vars.Attrs.indexOf(354L);
          if (i < 0) 
          {
            // An extractable key is requested exactly when the key is not sensitive.
            vars.Attrs.add(354L, !vars.Sensitive);
          }
          else 
          {
            vars.Attrs.remove(i);
          }
          break;        
        }
    }
  }
  
  /**
   * Returns the next template index to try, or smartModeTplCount to stop retrying.
   */
  public static final int chooseNextTemplate(ImportSecretVars vars, int tplIdx, EElPKCS11Error E)
  {
    int result = 0;
    // Only template-related PKCS#11 errors trigger a retry, and only with smart key import
    // enabled: bad arguments (7), invalid attribute type (18) or value (19), and incomplete (208)
    // or inconsistent (209) template. With tplIdx 0 this yields 1; with tplIdx 1 it yields 2,
    // which equals smartModeTplCount and so ends the retries.
    if (((E.getErrorCode() == 7) || (E.getErrorCode() == 19) || (E.getErrorCode() == 18) || (E.getErrorCode() == 208) || (E.getErrorCode() == 209)) && (((TElPKCS11CryptoProviderOptions) ((TElPKCS11CryptoProvider) vars.self.FCryptoProvider).getOptions()).FSmartKeyImport))
    result = tplIdx + 1;
    else
    result = smartModeTplCount;
    return result;
  }
}
