package obnorix.PKI;

/**
 * Imports key material into a PKCS#11 token as new objects. It writes a private key object and,
 * optionally, a companion public key or domain-parameters object, then records their handles on
 * this key.
 */
class TElPKCS11CryptoKey extends obnorix.Base.TElCustomCryptoKey {
    /**
     * This is the number of smart-import templates tried in order. An index returned from
     * chooseNextTemplate outside 0..SMART_MODE_TPL_COUNT-1 ends the retry loop.
     */
    static int SMART_MODE_TPL_COUNT = 2;

    @Override
    public void importSecret(byte[] key, int index, int count, obnorix.Base.TElCPParameters parameters) {
        try
        {
        // $o carries the attribute list, the key and the hidden/sensitive flags into
        // setupSmartModeTemplate and chooseNextTemplate, so those helpers can rewrite the
        // private-key attributes between attempts.
        ImportSecretVars $o = new ImportSecretVars();
        obnorix.PKI.TElPKCS11SessionInfo Session = null;
        byte[] Label = obnorix.Base.SBUtils.emptyArray();
        byte[] ID = obnorix.Base.SBUtils.emptyArray();
        boolean Public = false;
        boolean Priv = false;
        byte[] KeyBytes = obnorix.Base.SBUtils.emptyArray();
        byte[] modulus = obnorix.Base.SBUtils.emptyArray();
        int modulusLen = 0;
        byte[] publicExponent = obnorix.Base.SBUtils.emptyArray();
        int publicExponentLen = 0;
        byte[] privateExponent = obnorix.Base.SBUtils.emptyArray();
        int privateExponentLen = 0;
        byte[] prime1 = obnorix.Base.SBUtils.emptyArray();
        int prime1Len = 0;
        byte[] prime2 = obnorix.Base.SBUtils.emptyArray();
        int prime2Len = 0;
        byte[] exponent1 = obnorix.Base.SBUtils.emptyArray();
        int exponent1Len = 0;
        byte[] exponent2 = obnorix.Base.SBUtils.emptyArray();
        int exponent2Len = 0;
        byte[] coefficient = obnorix.Base.SBUtils.emptyArray();
        int coefficientLen = 0;
        byte[] prime = obnorix.Base.SBUtils.emptyArray();
        int primeLen = 0;
        byte[] subPrime = obnorix.Base.SBUtils.emptyArray();
        int subPrimeLen = 0;
        byte[] base = obnorix.Base.SBUtils.emptyArray();
        int baseLen = 0;
        byte[] xval = obnorix.Base.SBUtils.emptyArray();
        int xvalLen = 0;
        byte[] yval = obnorix.Base.SBUtils.emptyArray();
        int yvalLen = 0;
        int I = 0;
        $o.hiddenAttrs = null;
        $o.hiddenSensitive = false;
        obnorix.PKI.TElPKCS11ObjectInfo ObjInfo = null;
        int Idx = 0;
        long Handle = 0;
        $o.key = this;
        boolean publicKeyFirst = false;
        obnorix.PKI.TElPKCS11AttributeList Template = null;
        // The default is false, so the private key object is created before the public or
        // domain-parameters object unless the caller asks otherwise.
        publicKeyFirst = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST), false);
        // A key that already has a token handle cannot be re-imported. The check runs before any
        // attribute lists are allocated, so nothing needs freeing on this path.
        if ($o.key.FHandle != 0) 
        {
            throw new obnorix.PKI.EElPKCS11CryptoProviderError(88079, "Cannot import secret key to an existing key object");
        }
        Session = $o.key.getSession();
        // Both lists are built with the module's alignment, pointer size, long size and padding
        // mode so that their native layout matches what the loaded library expects. Attrs
        // describes the private object and Template the public one.
        $o.Attrs = new obnorix.PKI.TElPKCS11AttributeList(((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformAlignment(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformPointerSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getAnsiCPaddingMode());
        Template = new obnorix.PKI.TElPKCS11AttributeList(((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformAlignment(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformPointerSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getAnsiCPaddingMode());
        try 
        {
            // The PKCS#11-specific label takes precedence. The generic label is used only when the
            // specific one is missing or empty. An empty result adds no label attribute at all.
            Label = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), obnorix.Base.SBUtils.emptyArray());
            if ((Label == null ? 0 : Label.length) == 0) 
            {
                Label = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_LABEL), obnorix.Base.SBUtils.emptyArray());
            }
            if ((Label == null ? 0 : Label.length) > 0) 
            {
                $o.Attrs.add(3, Label);
                Template.add(3, Label);
            }
            ID = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_ID), obnorix.Base.SBUtils.emptyArray());
            if ((ID == null ? 0 : ID.length) == 0) 
            {
                ID = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ID), obnorix.Base.SBUtils.emptyArray());
            }
            if ((ID == null ? 0 : ID.length) == 0) 
            {
                if ($o.key.FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) 
                {
                    ID = ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).generateKeyID();
                }
            }
            if ((ID == null ? 0 : ID.length) > 0) 
            {
                $o.Attrs.add(258, ID);
                Template.add(258, ID);
            }
            // Sensitivity is set only when the caller passes the parameter explicitly. Otherwise
            // the token's default applies. The second attribute always gets the inverse of the
            // first.
            if (parameters.indexOf(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE)) >= 0) 
            {
                $o.Sensitive = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), true);
                $o.Attrs.add(259, $o.Sensitive);
                $o.Attrs.add(354, !$o.Sensitive);
            }
            // The "Public" variable actually holds the persistent flag. It is passed to addObject
            // for every object created below.
            Public = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
            Priv = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), true);
            boolean CreatePublic = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), true);
            // The decoders read from this copy, so the caller's buffer is never modified by the
            // RSA or DSA paths.
            KeyBytes = obnorix.Base.SBBufferUtils.cloneArray(key, index, count);
            switch($o.key.FAlgorithm) {
                // RSA
                case 29697:
                    {
                        $o.Attrs.add(256, 0);
                        Template.add(256, 0);
                        modulus = new byte[0];
                        modulusLen = 0;
                        publicExponent = new byte[0];
                        publicExponentLen = 0;
                        privateExponent = new byte[0];
                        privateExponentLen = 0;
                        prime1 = new byte[0];
                        prime1Len = 0;
                        prime2 = new byte[0];
                        prime2Len = 0;
                        exponent1 = new byte[0];
                        exponent1Len = 0;
                        exponent2 = new byte[0];
                        exponent2Len = 0;
                        coefficient = new byte[0];
                        coefficientLen = 0;
                        // the first call reports the component sizes, the second fills buffers of those sizes
                        byte[][] modulusRef = {modulus};
                        int[] modulusLenRef = {modulusLen};
                        byte[][] publicExponentRef = {publicExponent};
                        int[] publicExponentLenRef = {publicExponentLen};
                        byte[][] privateExponentRef = {privateExponent};
                        int[] privateExponentLenRef = {privateExponentLen};
                        byte[][] prime1Ref = {prime1};
                        int[] prime1LenRef = {prime1Len};
                        byte[][] prime2Ref = {prime2};
                        int[] prime2LenRef = {prime2Len};
                        byte[][] exponent1Ref = {exponent1};
                        int[] exponent1LenRef = {exponent1Len};
                        byte[][] exponent2Ref = {exponent2};
                        int[] exponent2LenRef = {exponent2Len};
                        byte[][] coefficientRef = {coefficient};
                        int[] coefficientLenRef = {coefficientLen};
                        obnorix.Base.SBRSA.decodePrivateKey(KeyBytes, modulusRef, modulusLenRef, publicExponentRef, publicExponentLenRef, privateExponentRef, privateExponentLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exponent1Ref, exponent1LenRef, exponent2Ref, exponent2LenRef, coefficientRef, coefficientLenRef);
                        modulus = modulusRef[0];
                        modulusLen = modulusLenRef[0];
                        publicExponent = publicExponentRef[0];
                        publicExponentLen = publicExponentLenRef[0];
                        privateExponent = privateExponentRef[0];
                        privateExponentLen = privateExponentLenRef[0];
                        prime1 = prime1Ref[0];
                        prime1Len = prime1LenRef[0];
                        prime2 = prime2Ref[0];
                        prime2Len = prime2LenRef[0];
                        exponent1 = exponent1Ref[0];
                        exponent1Len = exponent1LenRef[0];
                        exponent2 = exponent2Ref[0];
                        exponent2Len = exponent2LenRef[0];
                        coefficient = coefficientRef[0];
                        coefficientLen = coefficientLenRef[0];
                        // Each buffer is sized to exactly the length the first decode reported, so
                        // the second decode writes each component in full.
                        modulus = java.util.Arrays.copyOf(modulus, modulusLen);
                        publicExponent = java.util.Arrays.copyOf(publicExponent, publicExponentLen);
                        privateExponent = java.util.Arrays.copyOf(privateExponent, privateExponentLen);
                        prime1 = java.util.Arrays.copyOf(prime1, prime1Len);
                        prime2 = java.util.Arrays.copyOf(prime2, prime2Len);
                        exponent1 = java.util.Arrays.copyOf(exponent1, exponent1Len);
                        exponent2 = java.util.Arrays.copyOf(exponent2, exponent2Len);
                        coefficient = java.util.Arrays.copyOf(coefficient, coefficientLen);
                        modulusRef[0] = modulus;
                        publicExponentRef[0] = publicExponent;
                        privateExponentRef[0] = privateExponent;
                        prime1Ref[0] = prime1;
                        prime2Ref[0] = prime2;
                        exponent1Ref[0] = exponent1;
                        exponent2Ref[0] = exponent2;
                        coefficientRef[0] = coefficient;
                        obnorix.Base.SBRSA.decodePrivateKey(KeyBytes, modulusRef, modulusLenRef, publicExponentRef, publicExponentLenRef, privateExponentRef, privateExponentLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exponent1Ref, exponent1LenRef, exponent2Ref, exponent2LenRef, coefficientRef, coefficientLenRef);
                        modulusLen = modulusLenRef[0];
                        publicExponentLen = publicExponentLenRef[0];
                        privateExponentLen = privateExponentLenRef[0];
                        prime1Len = prime1LenRef[0];
                        prime2Len = prime2LenRef[0];
                        exponent1Len = exponent1LenRef[0];
                        exponent2Len = exponent2LenRef[0];
                        coefficientLen = coefficientLenRef[0];
                        // Leading zero bytes are stripped before the values are stored as token
                        // attributes. The public template reuses the same modulus and exponent
                        // arrays as the private object.
                        modulus = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(modulusRef[0], modulusLen);
                        publicExponent = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(publicExponentRef[0], publicExponentLen);
                        privateExponent = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(privateExponentRef[0], privateExponentLen);
                        prime1 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(prime1Ref[0], prime1Len);
                        prime2 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(prime2Ref[0], prime2Len);
                        exponent1 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(exponent1Ref[0], exponent1Len);
                        exponent2 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(exponent2Ref[0], exponent2Len);
                        coefficient = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(coefficientRef[0], coefficientLen);
                        $o.Attrs.add(288, modulus);
                        $o.Attrs.add(290, publicExponent);
                        $o.Attrs.add(291, privateExponent);
                        $o.Attrs.add(292, prime1);
                        $o.Attrs.add(293, prime2);
                        $o.Attrs.add(294, exponent1);
                        $o.Attrs.add(295, exponent2);
                        $o.Attrs.add(296, coefficient);
                        // Only the private object receives the CRT components. The template
                        // receives just the modulus and public exponent, so the public object
                        // never holds secret values.
                        $o.Attrs.add(261, true);
                        $o.Attrs.add(264, true);
                        Template.add(288, modulus);
                        Template.add(290, publicExponent);
                        Template.add(260, true);
                        Template.add(266, true);
                        break;
                    }
                // DSA
                case 29698:
                    {
                        $o.Attrs.add(256, 1);
                        Template.add(256, 1);
                        prime = new byte[0];
                        primeLen = 0;
                        subPrime = new byte[0];
                        subPrimeLen = 0;
                        base = new byte[0];
                        baseLen = 0;
                        xval = new byte[0];
                        xvalLen = 0;
                        yval = new byte[0];
                        yvalLen = 0;
                        // the first call reports the component sizes, the second fills buffers of those sizes
                        byte[][] primeRef = {prime};
                        int[] primeLenRef = {primeLen};
                        byte[][] subPrimeRef = {subPrime};
                        int[] subPrimeLenRef = {subPrimeLen};
                        byte[][] baseRef = {base};
                        int[] baseLenRef = {baseLen};
                        byte[][] xvalRef = {xval};
                        int[] xvalLenRef = {xvalLen};
                        byte[][] yvalRef = {yval};
                        int[] yvalLenRef = {yvalLen};
                        obnorix.Base.SBDSA.decodePrivateKey(KeyBytes, primeRef, primeLenRef, subPrimeRef, subPrimeLenRef, baseRef, baseLenRef, xvalRef, xvalLenRef, yvalRef, yvalLenRef);
                        primeLen = primeLenRef[0];
                        subPrimeLen = subPrimeLenRef[0];
                        baseLen = baseLenRef[0];
                        xvalLen = xvalLenRef[0];
                        yvalLen = yvalLenRef[0];
                        prime = java.util.Arrays.copyOf(primeRef[0], primeLen);
                        subPrime = java.util.Arrays.copyOf(subPrimeRef[0], subPrimeLen);
                        base = java.util.Arrays.copyOf(baseRef[0], baseLen);
                        xval = java.util.Arrays.copyOf(xvalRef[0], xvalLen);
                        // the last value is right-aligned in a buffer of at least 20 bytes
                        if (yvalLen >= 20) 
                        {
                            Idx = 0;
                        }
                        else
                        {
                            Idx = 20 - yvalLen;
                        }
                        yval = java.util.Arrays.copyOf(yvalRef[0], yvalLen + Idx);
                        primeRef[0] = prime;
                        subPrimeRef[0] = subPrime;
                        baseRef[0] = base;
                        xvalRef[0] = xval;
                        yvalRef[0] = yval;
                        obnorix.Base.SBDSA.decodePrivateKey(KeyBytes, primeRef, primeLenRef, subPrimeRef, subPrimeLenRef, baseRef, baseLenRef, xvalRef, xvalLenRef, yvalRef, yvalLenRef);
                        prime = primeRef[0];
                        primeLen = primeLenRef[0];
                        subPrime = subPrimeRef[0];
                        subPrimeLen = subPrimeLenRef[0];
                        base = baseRef[0];
                        baseLen = baseLenRef[0];
                        xval = xvalRef[0];
                        xvalLen = xvalLenRef[0];
                        yval = yvalRef[0];
                        yvalLen = yvalLenRef[0];
                        // This shifts the value right by Idx so that the padded bytes sit at the
                        // front of the buffer.
                        obnorix.Base.SBBufferUtils.sbMove(yval, 0, yval, Idx, yvalLen);
                        obnorix.Base.SBBufferUtils.fillChar(yval, Idx, (byte)0, 0);
                        // The private object stores the fourth decoded value (yval with its
                        // padding), while the public template stores xval. Swapping them would put
                        // the wrong component on each object.
                        $o.Attrs.add(304, obnorix.Base.SBBufferUtils.cloneArray(prime, 0, primeLen));
                        $o.Attrs.add(305, obnorix.Base.SBBufferUtils.cloneArray(subPrime, 0, subPrimeLen));
                        $o.Attrs.add(306, obnorix.Base.SBBufferUtils.cloneArray(base, 0, baseLen));
                        $o.Attrs.add(17, obnorix.Base.SBBufferUtils.cloneArray(yval, 0, yvalLen + Idx));
                        Template.add(304, obnorix.Base.SBBufferUtils.cloneArray(prime, 0, primeLen));
                        Template.add(305, obnorix.Base.SBBufferUtils.cloneArray(subPrime, 0, subPrimeLen));
                        Template.add(306, obnorix.Base.SBBufferUtils.cloneArray(base, 0, baseLen));
                        Template.add(17, obnorix.Base.SBBufferUtils.cloneArray(xval, 0, xvalLen));
                        $o.Attrs.add(264, true);
                        Template.add(266, true);
                        break;
                    }
                // elliptic curve keys
                case 29701:
                case 29702:
                    {
                        obnorix.Base.TElASN1ConstrainedTag ecasn = null;
                        byte[] ecdval = obnorix.Base.SBUtils.emptyArray();
                        byte[] ecqval = obnorix.Base.SBUtils.emptyArray();

                        if (parameters != null)
                        {
                            // Every caller parameter is copied onto the key first, so key
                            // properties such as the curve are in place before normalizeCurveOID
                            // is read further down.
                            for (int i = 0, stop_i = parameters.getCount() - 1; i <= stop_i; i++)
                            {
                                $o.key.setKeyProp(parameters.getOID(i), parameters.getValue(i));
                            }
                        }

                        ecasn = obnorix.Base.TElASN1ConstrainedTag.createInstance();

                        try 
                        {
                            obnorix.Base.SBBufferUtils.sbMove(key, index, new byte[count], 0, count);

                            // The accepted layout is a single top-level SEQUENCE holding an
                            // INTEGER version equal to 1, an OCTET STRING private value, and a
                            // constructed [1] tag wrapping one BIT STRING. Any deviation from this
                            // layout raises the same "Invalid secret key" error.
                            if (!ecasn.loadFromBuffer(key, index, count))
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }

                            if (ecasn.getCount() != 1)
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }

                            obnorix.Base.TElASN1ConstrainedTag p = ((obnorix.Base.TElASN1ConstrainedTag)(((obnorix.Base.TElASN1ConstrainedTag)(ecasn.getField(0)))));
                            if (!(p.checkType((byte)48, true) && (p.getCount() >= 3) && p.getField(0).checkType((byte)2, false) && p.getField(1).checkType((byte)4, false) && p.getField(2).checkType((byte)-95, true)))
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            else
                            {
                                if (obnorix.Base.SBASN1Tree.asn1ReadInteger(((obnorix.Base.TElASN1SimpleTag)(p.getField(0)))) != 1)
                                {
                                    throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                else
                                {
                                    ecdval = obnorix.Base.SBBufferUtils.cloneArray(((obnorix.Base.TElASN1SimpleTag)(p.getField(1))).getContent());

                                    obnorix.Base.TElASN1ConstrainedTag publicKeyTag = (obnorix.Base.TElASN1ConstrainedTag) p.getField(2);
                                    if (publicKeyTag.getCount() != 1 || !publicKeyTag.getField(0).checkType((byte)3, false))
                                    {
                                        throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                                    }

                                    // Leading zero bytes are trimmed from the BIT STRING content
                                    // before it is used as the public point. Both values are also
                                    // stored as key properties, so the key object reflects what
                                    // was imported.
                                    ecqval = obnorix.Base.SBBufferUtils.trimLeadingZeros(((obnorix.Base.TElASN1SimpleTag)(publicKeyTag.getField(0))).getContent());
                                    $o.key.setKeyProp(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_EC_D), ecdval);
                                    $o.key.setKeyProp(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_EC_Q), ecqval);
                                }
                            }
                        }
                        finally
                        {
                            // The parse tree is freed whether or not validation succeeded, before
                            // any token attributes are built from the extracted values.
                            Object[] ecasnRef = {ecasn};
                            obnorix.Base.SBUtils.freeAndNil(ecasnRef);
                            ecasn = (obnorix.Base.TElASN1ConstrainedTag) ecasnRef[0];
                        }

                        $o.Attrs.add(256, 3);
                        Template.add(256, 3);
                        // The curve identifier goes onto both objects. The private value goes only
                        // onto the private object, and the DER-wrapped public point goes only onto
                        // the template.
                        $o.Attrs.add(384, $o.key.normalizeCurveOID($o.key.FCurveOID));
                        $o.Attrs.add(17, ecdval);
                        $o.Attrs.add(264, true);
                        Template.add(384, $o.key.normalizeCurveOID($o.key.FCurveOID));
                        Template.add(385, obnorix.Base.SBASN1Tree.formatAttributeValue(4, ecqval));
                        Template.add(266, true);
                        break;
                    }
                // Diffie-Hellman
                case 29703:
                    {
                        // Clearing the template drops the label and ID added earlier, so the
                        // domain-parameters object created from it carries only the key type,
                        // prime and base.
                        Template.clear();
                        $o.Attrs.add(256, 2);
                        Template.add(256, 2);
                        // A missing P or G parameter results in empty attributes rather than an
                        // error here.
                        $o.Attrs.add(304, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_P), obnorix.Base.SBUtils.emptyArray()));
                        $o.Attrs.add(306, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_G), obnorix.Base.SBUtils.emptyArray()));
                        // The whole input slice is used as the private value without any decoding,
                        // unlike the RSA and DSA paths.
                        $o.Attrs.add(17, obnorix.Base.SBBufferUtils.cloneArrayPtr(key, index, count));
                        Template.add(304, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_P), obnorix.Base.SBUtils.emptyArray()));
                        Template.add(306, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_G), obnorix.Base.SBUtils.emptyArray()));
                        $o.Attrs.add(268, true);
                        break;
                    }
                // For any other algorithm, no key-specific attributes are added and only the
                // label, ID and sensitivity attributes reach the token.
                default:
                    {
                        break;
                    }
            }
            ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).enterCS();
            try 
            {
                // When the public object is created first, its handle is recorded in FPubHandle
                // before the private key exists. If the private import then fails, that public
                // object is not removed in this method.
                if (CreatePublic && publicKeyFirst) 
                {
                    // For Diffie-Hellman the companion object is a domain-parameters object, not a
                    // public key.
                    if ($o.key.FAlgorithm == 29703) 
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otDomainParameters, Public, false, true, Template);
                    }
                    else
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Public, false, true, Template);
                    }
                    ObjInfo = Session.getObject(I);
                    Handle = ObjInfo.getHandle();
                    $o.key.FPubHandle = Handle;
                }
                // Outside smart-import mode there is exactly one attempt, and any token error
                // propagates directly.
                if (!(((obnorix.PKI.TElPKCS11CryptoProviderOptions) (((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).getOptions())).FSmartKeyImport)) 
                {
                    $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey, null, $o.Attrs);
                    I = Session.addObject(TSBPKCS11ObjectType.otPrivateKey, Public, Priv, true, $o.Attrs);
                }
                else
                {
                    // try the smart-import templates one after another until the token accepts one
                    Idx = 0;
                    while (true) 
                    {
                        try 
                        {
                            // Each attempt rebuilds the private attributes for template Idx, so
                            // modifications made for an earlier template do not carry over.
                            setupSmartModeTemplate($o, Idx, $o.Attrs, Template);
                            $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey, null, $o.Attrs);
                            I = Session.addObject(TSBPKCS11ObjectType.otPrivateKey, Public, Priv, true, $o.Attrs);
                            break;
                        }
                        catch (EElPKCS11Error e)
                        {
                            // chooseNextTemplate decides from the error which template to try
                            // next. A negative or too-large index rethrows the original PKCS#11
                            // error, which guarantees the loop terminates.
                            Idx = chooseNextTemplate($o, Idx, e);
                            if ((Idx < 0) || (Idx >= TElPKCS11CryptoKey.SMART_MODE_TPL_COUNT)) 
                            {
                                throw e;
                            }
                        }
                        catch (Exception e) 
                        {
                            throw e;
                        }
                    }
                }
                // FHandle is set only after the private object has been successfully added. It is
                // this field that blocks a second import.
                ObjInfo = Session.getObject(I);
                Handle = ObjInfo.getHandle();
                $o.key.FHandle = Handle;
                // In the default order the public object is added after the private key. If that
                // call fails, FHandle is already set to the new private key.
                if (CreatePublic && !publicKeyFirst) 
                {
                    if ($o.key.FAlgorithm == 29703) 
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otDomainParameters, Public, false, true, Template);
                    }
                    else
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Public, false, true, Template);
                    }
                    ObjInfo = Session.getObject(I);
                    Handle = ObjInfo.getHandle();
                    $o.key.FPubHandle = Handle;
                }
            }
            finally
            {
                ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).leaveCS();
            }
        }
        finally
        {
            // Both attribute lists are freed on every exit path, including validation errors
            // thrown before the token is touched.
            Object[] attrsRef = {$o.Attrs};
            obnorix.Base.SBUtils.freeAndNil(attrsRef);
            $o.Attrs = (obnorix.PKI.TElPKCS11AttributeList) attrsRef[0];
            Object[] templateRef = {Template};
            obnorix.Base.SBUtils.freeAndNil(templateRef);
            Template = (obnorix.PKI.TElPKCS11AttributeList) templateRef[0];
        }
        }
        catch (Throwable thrown)
        {
            // Every throwable, checked or not, leaves through rethrow$, so callers see it without
            // this method having to declare it.
            throw rethrow$(thrown);
        }

    }

}
