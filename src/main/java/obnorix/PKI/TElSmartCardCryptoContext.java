/*
 * Base for smart-card crypto contexts: it keeps the algorithm, key, operation kind and option
 * flags, and leaves the card work to subclasses through prepareOperation. Construction records its
 * inputs, classifies the algorithm into a context type, applies the supplied CP parameters as
 * context properties and then calls prepareOperation. The hash algorithm, hash OID, input-is-hash,
 * algorithm-prefix and padding-scheme properties go through getContextProp and setContextProp. Key
 * size, block size, mode and digest size cannot be set, block and digest size cannot be read, and
 * cloning throws. Destroy hands the key and hash context back to their own providers where
 * applicable.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;

/**
* Base crypto context for operations performed on a smart card.
*/
public abstract class TElSmartCardCryptoContext extends TElCustomCryptoContext
{
    /**
     * Chosen once in init from the category of FAlgorithm.
     */
    protected TSBSmartCardCryptoContextType FContextType;
    protected TElCustomCryptoKey FKey;
    protected int FAlgorithm;
    protected TSBSmartCardCryptoContextOperation FOperation;
    protected boolean FUseAlgorithmPrefix;
    protected boolean FUsePSS;
    protected boolean FUseOAEP;
    protected byte[] FSignature;
    protected byte[] FSignSource;
    protected byte[] FSpool;
    protected long FActualKeyHandle;
    protected boolean FReleaseKeyHandle;
    protected boolean FReleaseKeyObject;
    protected boolean FInputIsHash;
    protected byte[] FHashFuncOID;
    protected boolean FOperationDone;
    protected int FOperationResult;
    protected int FHashAlgorithm;
    protected TElCustomCryptoContext FHashContext;
    protected int FMode;
    protected byte[] FMechanismParameter;
    protected JNI.Pointer FMechanismParameterPin;
    protected String FReaderName;
    protected long FCardHandle;
    protected boolean FReleaseCardHandle;
    protected int FSpecSignMechanism;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override public int getAlgorithmClass() 
    {
      // The class is looked up by the provider rather than stored, so it follows FProvider's
      // mapping for FAlgorithm.
      return FProvider.getAlgorithmClass(FAlgorithm);
    }

     @Override public int getAlgorithm() 
    {
      return FAlgorithm;
    }

    @Override public int getKeySize() 
    {
      // With no key the size is reported as 0 instead of failing.
      return FKey != null? FKey.getBits(): 0;
    }

    @Override public void setKeySize( int aValue)
    {
        throw new EElSmartCardCryptoProviderError(88091, "Cannot modify read-only property");
    }

    @Override public int getBlockSize()
    {
        throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
    }

    @Override public void setBlockSize ( int aValue)
    {
        throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
    }

    @Override public int getMode() 
    {
        return 0;
    }

    @Override public void setMode( int aValue)
    {
        throw new EElSmartCardCryptoProviderError("Cannot modify read-only property");
    }

    @Override public int getDigestSize()
    {
        throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
    }

    @Override public void setDigestSize ( int aValue)
    {
        throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
    }

    protected final int getUsedHashFunction() 
    {
      return FHashAlgorithm;
    }

    @Override public byte[] getContextProp( byte[] aOID, byte[] aValue )
    {
        /*Returns the requested context property; for an unknown property aValue is returned unchanged */
        byte[] result = aValue;
        if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX ) )
        {
            result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM ) )
        {
            result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH ) )
        {
            result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID ) )
        {
            // A copy is returned so callers cannot alter the stored OID through the result.
            result = SBBufferUtils.cloneArray(FHashFuncOID);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME ) )
        {
            // OAEP is tested before PSS, but setContextProp never leaves both flags true, so at
            // most one of the two branches can apply.
            if( FUseOAEP )
            {
                result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_OAEP);
            }
            else if( FUsePSS )
            {
                result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PSS);
            }
            else
            {
                result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PKCS1);
            }
        }

        return result;
    }

    @Override public void setContextProp(  byte[] aOID, byte[] aValue )
    {
        /*Checking if we're being asked about a) the hash function used, b) whether we've to use the algorithm prefix, c) whether we've got the pre-hashed buffer on input */
        if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM ) )
        {
            FHashAlgorithm = SBConstants.getAlgorithmByOID(aValue, false);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH ) )
        {
            FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer( aValue, false );
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID ) )
        {
            FHashFuncOID = SBBufferUtils.cloneArray(aValue);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX ) )
        {
            FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(aValue, false);
        }
        else if( SBBufferUtils.compareContent( aOID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME ) )
        {
            // PKCS1 clears both flags, OAEP and PSS each set exactly one, and any other value
            // throws error 88083 with the value rendered as text, leaving the flags unchanged.
            if( SBBufferUtils.compareContent( aValue, SBCryptoProv.SB_ALGSCHEME_PKCS1 ) )
            {
                FUseOAEP = false;
                FUsePSS = false;
            }
            else if( SBBufferUtils.compareContent( aValue, SBCryptoProv.SB_ALGSCHEME_OAEP ) )
            {
                FUseOAEP = true;
                FUsePSS = false;
            }
            else if( SBBufferUtils.compareContent( aValue, SBCryptoProv.SB_ALGSCHEME_PSS ) )
            {
                FUseOAEP = false;
                FUsePSS = true;
            }
            else
            {
                throw new EElSmartCardCryptoProviderError(88083, "Unsupported property value (%s)", SBBufferUtils.binaryToString(aValue));
            }
        }
    }

    protected final byte[] getUsedHashFunctionOID() 
    {
      // A non-empty explicit hash OID wins. When FHashFuncOID is null its length counts as 0, and
      // the OID is derived from FHashAlgorithm instead.
      return (FHashFuncOID != null ? FHashFuncOID.length : 0) > 0 ? SBBufferUtils.cloneArray(FHashFuncOID): SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
    }

    protected final void setMechanismParameter( byte[] value)
    {
        // The previous pin is freed before it is replaced, so only the pin for the current buffer
        // is kept.
        if( null != FMechanismParameterPin )
        {
            FMechanismParameterPin.free();
        }
        // A null value is copied with a count of 0, and the stored buffer is a copy, so later
        // changes to the caller's array do not reach it.
        FMechanismParameter = SBBufferUtils.cloneArray(value, 0, value != null ? value.length : 0);
        // The pinned pointer wraps a Java byte-array copy of the stored parameter, for passing to
        // native code.
        FMechanismParameterPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FMechanismParameter));
    }

    @Override public TElCustomCryptoContext clone(TElCPParameters cpParams) 
    {
      throw new EElSmartCardCryptoProviderError(88093, "Cannot clone a context");
    }

    protected abstract void prepareOperation();

    protected final void init( TElCPParameters CPParams ) 
    {
      // The tests run in order and the first match wins, so an algorithm that reports more than
      // one category gets the earlier type.
      if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
          FContextType = TSBSmartCardCryptoContextType.scctPKICrypto;
      else if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
          FContextType = TSBSmartCardCryptoContextType.scctSymCrypto;
      else if (SBConstants.isHashAlgorithm(FAlgorithm))
          FContextType = TSBSmartCardCryptoContextType.scctHash;
      else if (SBConstants.isMACAlgorithm(FAlgorithm))
          FContextType = TSBSmartCardCryptoContextType.scctHMAC;
      else
          FContextType = TSBSmartCardCryptoContextType.scctUndefined;

      // Parameters go through setContextProp before prepareOperation runs, so an unsupported
      // scheme value aborts construction, and the subclass sees the final hash and scheme
      // settings.
      if (CPParams != null)
          for (int i = 0; i <= CPParams.getCount() - 1; i++)
          {
              setContextProp(CPParams.getOID(i), CPParams.getValue(i));
          }

      FHashContext = null;
      // This is called from the base constructor, so a subclass's prepareOperation runs before
      // that subclass's own field initializers and constructor body.
      prepareOperation();
    }

     public TElSmartCardCryptoContext()
    {
        super();
    }

    public TElSmartCardCryptoContext(int aAlgorithm, int aMode, TElCustomCryptoKey aKey, TSBSmartCardCryptoContextOperation aOperation, TElCustomCryptoProvider aProvider, TElCPParameters aCPParams)
    {
        super();
        FKey = aKey;
        FAlgorithm = aAlgorithm;
        FOperation = aOperation;
        FProvider = aProvider;
        // The algorithm prefix defaults to on, and FOperationResult starts at -1 with
        // FOperationDone false.
        FUseAlgorithmPrefix = true;

        FActualKeyHandle = 0L;
        FReleaseKeyHandle = false;
        FReleaseKeyObject = false;
        FOperationDone = false;
        FOperationResult = -1;

        init(aCPParams);
    }

    public TElSmartCardCryptoContext( byte[] aOID, byte[] aDerivationData, int aMode, TElCustomCryptoKey aInitialKey, TSBSmartCardCryptoContextOperation aOperation, TElCustomCryptoProvider aProvider, TElCPParameters aCPParams )
    {
        super();
        // The algorithm comes from the OID. Unlike the integer constructor, this one also sets
        // FMode, FReleaseCardHandle and FSpecSignMechanism (-1).
        int algorithm = SBConstants.getAlgorithmByOID( aOID, true );
        FKey = aInitialKey;
        FAlgorithm = algorithm;
        FOperation = aOperation;
        FProvider = aProvider;
        FMode = aMode;
        FUseAlgorithmPrefix = true;

        FActualKeyHandle   = 0l;
        FReleaseKeyObject  = false;
        FReleaseKeyHandle  = false;
        FOperationDone     = false;
        FReleaseCardHandle = false;
        FOperationResult   = -1;
        FSpecSignMechanism = -1 ;

        init(aCPParams);
    }

    @Override public void Destroy()
    {
        // The key is released only when this context was flagged to release it, through the key's
        // own provider. The one-element array lets releaseKey replace the reference that is stored
        // back in FKey.
        if( FReleaseKeyObject && FKey != null )
        {
            TElCustomCryptoProvider keyProvider = FKey.getCryptoProvider();
            TElCustomCryptoKey[] keys = {FKey};
            keyProvider.releaseKey(keys);
            FKey = keys[0];
        }
        // A hash context is released only if it reports a provider, again through an array so the
        // reference returned by releaseCryptoContext is kept.
        if( FHashContext != null &&  FHashContext.getCryptoProvider() != null )
        {
            TElCustomCryptoProvider hashProvider = FHashContext.getCryptoProvider();
            TElCustomCryptoContext[] contexts = {FHashContext};
            hashProvider.releaseCryptoContext(contexts);
            FHashContext = contexts[0];
        }

      super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
