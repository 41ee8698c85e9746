package obnorix.Base;

import org.freepascal.rtl.system;

public class TElMessageSigner
    extends TElMessageProcessor 
{
    protected int FAlgorithm = 28932;

    public int countersign(byte[] inputData, byte[] ASignature, TSBInteger bufferSize)
    {
        int result;

        FErrorInfo = "";
        // An empty signature buffer is passed on as is; a null input is sent with length 0 rather
        // than dereferenced. Clearing FErrorInfo first means an earlier failure's message never
        // outlives a new call.
        result = internalCountersign(inputData, 0, (inputData != null) ? ((int)inputData.length) : (0), ASignature, 0, bufferSize, null, 
            null, 0);
        return result;

    }

    /**
     * Stream variant: the byte-array arguments are left empty and the buffer length starts at 0,
     * so input and signature both go through the two streams.
     */
    public int countersign(TElStream inputStream, TElStream signatureStream, long inputSize)
    {
        int result;

        TSBInteger bufLen = new TSBInteger();

        FErrorInfo = "";
        // The value 0 is deep-copied into the holder so that bufLen starts at 0 before the call
        // and does not share state with the object returned by assign.
        TSBInteger.assign(0).fpcDeepCopy(bufLen);
        result = internalCountersign(null, 0, 0, new byte[0], 0, bufLen, inputStream, signatureStream, 
            inputSize);
        return result;

    }

    /**
     * Signs an already computed hash with the certificate's RSA key in PSS mode. Returns true only
     * when both signDetached calls and the cleanup finish without an exception; if the default
     * handler declines to rethrow, false is returned. The signature is returned in output[0], so
     * output must have at least one element.
     */
    protected final boolean signRSAPSS(TElX509Certificate rsaCert, byte[] input, int saltSize, int mgfAlgorithm, int trailerField, 
        byte[][] output)
    {
        boolean result = false;
        TElRSAPublicKeyCrypto rsa = null;
        TElRSAKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    // A fresh key-material object receives a copy of the certificate's key, so the
                    // hash, salt, trailer and MGF settings below apply only to this object and
                    // never to the certificate's own key material.
                    keyMaterial.assign(rsaCert.getKeyMaterial());
                    // The hash algorithm comes from FAlgorithm, which starts at 28932; it must
                    // match the algorithm that produced input, because setInputIsHash(true) means
                    // no hashing is done here.
                    keyMaterial.setHashAlgorithm(FAlgorithm);
                    rsa.setKeyMaterial(keyMaterial);
                    rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                    keyMaterial.setSaltSize(saltSize);
                    keyMaterial.setTrailerField(trailerField);
                    keyMaterial.setMGFAlgorithm(mgfAlgorithm);
                    rsa.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = rsa.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    // output[0] is resized to the reported length before the second call, which
                    // writes into it with that length as the limit.
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen],  false, true);
                    signatureLen = rsa.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    // This trims output[0] to the length the second call actually wrote, which can
                    // be smaller than the first estimate.
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen],  false, true);
                }
                finally
                {
                    // freeAndNil takes a holder array so that it can clear the reference; the
                    // value is read back so that the local matches the cleared slot.
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElRSAKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] rsaHolder = {rsa};
                SBUtils.freeAndNil(rsaHolder);

                rsa = (TElRSAPublicKeyCrypto)rsaHolder[0];
            }
            // This is reached only after both finally blocks have freed their objects, so an
            // exception from freeing also leaves the result false.
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * Same two-pass detached signing as the RSA-PSS path, but with DSA. The input must already be
     * a hash, and no hash algorithm is set on the key material.
     */
    protected final boolean signDSA(TElX509Certificate dsaCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElDSAPublicKeyCrypto dsa = null;
        TElDSAKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            dsa = new TElDSAPublicKeyCrypto(FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(dsaCert.getKeyMaterial());
                    dsa.setKeyMaterial(keyMaterial);
                    dsa.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = dsa.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = dsa.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElDSAKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] dsaHolder = {dsa};
                SBUtils.freeAndNil(dsaHolder);

                dsa = (TElDSAPublicKeyCrypto)dsaHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * ECDSA signing of an already computed hash. The curve signing algorithm is taken from
     * localSigner's digest-encryption algorithm, not from FAlgorithm.
     */
    protected final boolean signEC(TElPKCS7Signer localSigner, TElX509Certificate ecCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElECDSAPublicKeyCrypto ec = null;
        TElECKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            ec = new TElECDSAPublicKeyCrypto(localSigner.getDigestEncryptionAlgorithm(),FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElECKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(ecCert.getKeyMaterial());
                    ec.setKeyMaterial(keyMaterial);
                    ec.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = ec.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = ec.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElECKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] ecHolder = {ec};
                SBUtils.freeAndNil(ecHolder);

                ec = (TElECDSAPublicKeyCrypto)ecHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * Same as signEC, but it uses GOST 2001 key material, and the algorithm again comes from
     * localSigner.
     */
    protected final boolean signGOST2001(TElPKCS7Signer localSigner, TElX509Certificate gostCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElGOST2001PublicKeyCrypto gost = null;
        TElGOST2001KeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            gost = new TElGOST2001PublicKeyCrypto(localSigner.getDigestEncryptionAlgorithm(),FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(gostCert.getKeyMaterial());
                    gost.setKeyMaterial(keyMaterial);
                    gost.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = gost.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = gost.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElGOST2001KeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] gostHolder = {gost};
                SBUtils.freeAndNil(gostHolder);

                gost = (TElGOST2001PublicKeyCrypto)gostHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }


}
