package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TSBAlertDescription;

/**
 * Client side of the TLS record layer: one cipher object and key material for each direction, plus
 * the traffic secrets that TLS 1.3 key updates build on.
 */
public class TElSSLClient extends TElSSLClass {

    protected TElClientSSLExtensions FExtensions;
    protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();

    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricCrypto FOutputCrypto;
    protected TElSymmetricKeyMaterial FInputKeyMaterial;
    protected TElSymmetricKeyMaterial FOutputKeyMaterial;
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
    protected byte[] FTLS1ClientWriteKey;
    protected byte[] FTLS1ClientWriteIV;
    protected byte[] FTLS1ServerWriteKey;
    protected byte[] FTLS1ServerWriteIV;
    protected long FTLS1ClientSeqNum;
    protected long FTLS1ServerSeqNum;

    protected TElSSLSessionTicketManager FTLS13SessionTickets;
    protected byte[] FTLS13ClientTrafficSecret;
    protected byte[] FTLS13ServerTrafficSecret;

    /**
     * Derives the client write key and IV from the client traffic secret with HKDF-Expand-Label
     * (labels "key" and "iv", empty context) and installs them on the outbound cipher. It replaces
     * any previous outbound cipher and restarts the client sequence number at 0.
     */
    protected final void tls13DeriveApplyClientEncryptionKeys(int dgstAlgorithm, byte[] clientTrafficSecret)
    {
        byte[] AD = new byte[0];
        int AADSize = 0;
        int cipherAlgorithm = 28677;
        int macAlgorithm = 32767;
        TSBSymmetricCryptoMode cipherMode;

        byte[][] keyArgs = new byte[][]{ clientTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray() };
        // The & 255 reads the suite's size field as unsigned, so lengths range from 0 to 255
        // bytes.
        FTLS1ClientWriteKey = hkdfExpandLabel(dgstAlgorithm, keyArgs[0], keyArgs[1], keyArgs[2], FTLS1CurrentCipherSuite.KeySize & 255);
        byte[][] ivArgs = new byte[][]{ clientTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray() };
        FTLS1ClientWriteIV = hkdfExpandLabel(dgstAlgorithm, ivArgs[0], ivArgs[1], ivArgs[2], FTLS1CurrentCipherSuite.IVSize & 255);
        // cipher, mode and tag size follow the ordinal of the suite's bulk cipher
        switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
        {
            case 11:
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 12:
                cipherAlgorithm = 28679;
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 15:
                cipherAlgorithm = 28708;
                macAlgorithm = 29462;
                cipherMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
                break;
            case 16:
            case 17:
                // CCM suites get a nonce of IV length; ordinal 17 uses an 8-byte tag
                cipherMode = TSBSymmetricCryptoMode.cmCCM;
                AADSize = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
                AD = (byte[]) system.fpc_setlength_dynarr_generic(AD, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
                break;
            default:
                cipherAlgorithm = 32767;
                cipherMode = TSBSymmetricCryptoMode.cmDefault;
                break;
        }
        if (FOutputCrypto != null)
        {
            Object[] ref = { FOutputCrypto };
            SBUtils.freeAndNil(ref);
            FOutputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (FOutputKeyMaterial != null)
        {
            Object[] ref = { FOutputKeyMaterial };
            SBUtils.freeAndNil(ref);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            factory.setCryptoProviderManager(FCryptoProviderManager);
            switch (cipherMode.fpcOrdinal())
            {
                // Ordinal 7 uses the overload that also takes macAlgorithm, which only the ordinal
                // 15 branch sets to something other than 32767.
                case 7:
                    FOutputCrypto = factory.createInstance(cipherAlgorithm, macAlgorithm, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                    break;
                default:
                    FOutputCrypto = factory.createInstance(cipherAlgorithm, cipherMode);
                    break;
            }
            if (FOutputCrypto != null)
            {
                FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
                FOutputKeyMaterial.setKey(FTLS1ClientWriteKey);
                FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                // Only the CCM branch fills AADSize and AD; every other mode skips this step, so
                // it never sees a zero tag size or an empty nonce.
                if (cipherMode.fpcOrdinal() == 6)
                {
                    FOutputCrypto.setTagSize(AADSize);
                    FOutputCrypto.setNonce(AD);
                }
                FOutputCrypto.initializeEncryption();
                // Each new key starts a fresh record counter, so the sequence number must go back
                // to 0 here and nowhere else.
                FTLS1ClientSeqNum = 0;
            }
            else
            {
                // When no cipher can be built, the error is reported and the connection closed.
                // FOutputCrypto stays null and the sequence number is not reset.
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        }
        finally
        {
            // The factory is freed even if createInstance throws.
            Object[] ref = { factory };
            SBUtils.freeAndNil(ref);
        }
    }

    /**
     * Mirror of the client method for the other direction: the server traffic secret drives the
     * inbound cipher, which is set up for decryption, and the server sequence number is reset.
     */
    protected final void tls13DeriveApplyServerEncryptionKeys(int dgstAlgorithm, byte[] serverTrafficSecret)
    {
        byte[] AD = new byte[0];
        int AADSize = 0;
        int cipherAlgorithm = 28677;
        int macAlgorithm = 32767;
        TSBSymmetricCryptoMode cipherMode;

        byte[][] keyArgs = new byte[][]{ serverTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray() };
        FTLS1ServerWriteKey = hkdfExpandLabel(dgstAlgorithm, keyArgs[0], keyArgs[1], keyArgs[2], FTLS1CurrentCipherSuite.KeySize & 255);
        byte[][] ivArgs = new byte[][]{ serverTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray() };
        FTLS1ServerWriteIV = hkdfExpandLabel(dgstAlgorithm, ivArgs[0], ivArgs[1], ivArgs[2], FTLS1CurrentCipherSuite.IVSize & 255);
        // cipher, mode and tag size follow the ordinal of the suite's bulk cipher
        switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
        {
            case 11:
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 12:
                cipherAlgorithm = 28679;
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 15:
                cipherAlgorithm = 28708;
                macAlgorithm = 29462;
                cipherMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
                break;
            case 16:
            case 17:
                // CCM suites get a nonce of IV length; ordinal 17 uses an 8-byte tag
                cipherMode = TSBSymmetricCryptoMode.cmCCM;
                AADSize = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
                AD = (byte[]) system.fpc_setlength_dynarr_generic(AD, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
                break;
            default:
                cipherAlgorithm = 32767;
                cipherMode = TSBSymmetricCryptoMode.cmDefault;
                break;
        }
        if (FInputCrypto != null)
        {
            Object[] ref = { FInputCrypto };
            SBUtils.freeAndNil(ref);
            FInputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (FInputKeyMaterial != null)
        {
            Object[] ref = { FInputKeyMaterial };
            SBUtils.freeAndNil(ref);
            FInputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            switch (cipherMode.fpcOrdinal())
            {
                case 7:
                    FInputCrypto = factory.createInstance(cipherAlgorithm, macAlgorithm, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                    break;
                default:
                    FInputCrypto = factory.createInstance(cipherAlgorithm, cipherMode);
                    break;
            }
            if (FInputCrypto != null)
            {
                FInputCrypto.setKeyMaterial(FInputKeyMaterial);
                FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
                FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                if (cipherMode.fpcOrdinal() == 6)
                {
                    FInputCrypto.setTagSize(AADSize);
                    FInputCrypto.setNonce(AD);
                }
                FInputCrypto.initializeDecryption();
                FTLS1ServerSeqNum = 0;
            }
            else
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        }
        finally
        {
            Object[] ref = { factory };
            SBUtils.freeAndNil(ref);
        }
    }

    /**
     * TLS 1.3 key update for received records. The next secret is HKDF-Expand-Label(secret,
     * "traffic upd", "", hash length), and it overwrites the stored one. Example: a 256-bit digest
     * gives 256 >>> 3 = 32 bytes.
     */
    protected final void tls13UpdateInboundKeys()
    {
        final int dgst = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, dgst, null) >>> 3;
        byte[][] updateArgs = new byte[][]{ FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), SBUtils.emptyArray() };
        FTLS13ServerTrafficSecret = hkdfExpandLabel(dgst, updateArgs[0], updateArgs[1], updateArgs[2], digestSize);
        tls13DeriveApplyServerEncryptionKeys(dgst, FTLS13ServerTrafficSecret);
    }

    /**
     * Same key update for sent records, chained from the stored client traffic secret.
     */
    protected final void tls13UpdateOutboundKeys()
    {
        final int dgst = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, dgst, null) >>> 3;
        byte[][] updateArgs = new byte[][]{ FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), SBUtils.emptyArray() };
        FTLS13ClientTrafficSecret = hkdfExpandLabel(dgst, updateArgs[0], updateArgs[1], updateArgs[2], digestSize);
        tls13DeriveApplyClientEncryptionKeys(dgst, FTLS13ClientTrafficSecret);
    }

    /**
     * Rebuilds the key share list from scratch. Shares are added in a fixed order for whichever
     * groups are enabled: five ECDHE groups, then FFDHE groups 256 to 260 inclusive.
     */
    protected final void tls13GenerateKeyShares()
    {
        // Clearing first keeps repeated calls from adding duplicate shares.
        clearKeyShareInfos();
        if (FExtensions.getECCurves().isCurveEnabled(23))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(23));
        }
        if (FExtensions.getECCurves().isCurveEnabled(24))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(24));
        }
        if (FExtensions.getECCurves().isCurveEnabled(25))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(25));
        }
        if (FExtensions.getECCurves().isCurveEnabled(29))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(29));
        }
        if (FExtensions.getECCurves().isCurveEnabled(30))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(30));
        }
        for (int i = 256; i <= 260; i++)
        {
            if (FExtensions.getECCurves().isCurveEnabled(i))
            {
                FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextFFDHEKeyShare(i));
            }
        }
    }

    /**
     * Copies each generated share whose group is still enabled into the extension. If none
     * qualifies, the extension is disabled rather than sent empty.
     */
    protected final void tls13PrepareKeyShareExtension()
    {
        int n = 0;

        FExtensions.getKeyShare().clearShares();

        for (int i = 0, stop_1 = FKeyShareInfos.getCount() - 1; i <= stop_1; i++)
        {
            if (FExtensions.getECCurves().isCurveEnabled(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getKexAlgorithm()))
            {
                n = FExtensions.getKeyShare().addShare();
                FExtensions.getKeyShare().getShares(n).setNamedGroup(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getKexAlgorithm());
                FExtensions.getKeyShare().getShares(n).setShare(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getPublicValue());
            }
        }

        FExtensions.getKeyShare().setEnabled(FExtensions.getKeyShare().getCount() > 0);
    }

    /**
     * Linear search over the first 238 suite entries, using the matching index in
     * TLS1SuitesDigests. It returns 32767 when the suite is not listed.
     */
    protected final int tls1GetHashAlgorithmFromCipherSuite(short cipherSuite)
    {
        int result = 32767;
        for (int i = 0; i <= 237; i++)
        {
            if (SBSSLClient.TLS1Suites[i] == cipherSuite)
            {
                result = SBSSLCommon.convertSSLDigestAlgorithm(SBSSLClient.TLS1SuitesDigests[i]);
                return result;
            }
        }

        return result;
    }

    /**
     * Fills the pre-shared-key extension. External keys come first, asked from the handler one by
     * one. At most one session ticket follows, the youngest unexpired one.
     */
    protected final void tls13PreparePSKs()
    {
        TSBInteger usedCS = new TSBInteger();

        FExtensions.getPreSharedKey().clear();

        if (FOnKeyNeeded.method.code != null)
        {
            for ( ; ;)
            {
                byte[] hint = SBUtils.emptyArray();
                byte[] key = SBUtils.emptyArray();
                // usedCS is reset before every call, so a handler that does not set it leaves
                // suite 0.
                TSBInteger.assign(0).fpcDeepCopy(usedCS);
                byte[][] keyRef = new byte[][]{ key };
                hint = FOnKeyNeeded.invoke(this, "", keyRef, usedCS);
                key = keyRef[0];
                // This is the loop's only exit. The handler must eventually return an empty key or
                // a suite that getCipherSuite rejects.
                if ((key != null ? key.length : 0) > 0 && getCipherSuite((short)usedCS.value))
                {
                    FExtensions.getPreSharedKey().setEnabled(true);
                    int hashAlgorithm = tls1GetHashAlgorithmFromCipherSuite((short)usedCS.value);
                    // A suite missing from the table falls back to hash 28932 rather than 32767.
                    if (hashAlgorithm == 32767)
                    {
                        hashAlgorithm = 28932;
                    }
                    // External keys are added with age 0 and the last flag false; ticket
                    // identities below use true.
                    FExtensions.getPreSharedKey().addIdentity(key, hint, SBUtils.emptyArray(), 0, hashAlgorithm, (short)usedCS.value, false);
                }
                else
                {
                    break;
                }
            }

        }

        int index = -1;
        int minAge = Integer.MAX_VALUE;
        // The count is read again on every pass because removals shrink the list. Ties in age keep
        // the earlier ticket.
        for (int i = 0; i < FTLS13SessionTickets.getCount(); i++)
        {
            if (FTLS13SessionTickets.getTickets(i).getExpired())
            {
                // the next ticket moves into slot i, so look at the same index again
                FTLS13SessionTickets.removeTicket(i);
                i--;
                continue;
            }

            if (FTLS13SessionTickets.getTickets(i).getAge() < minAge)
            {
                index = i;
                minAge = FTLS13SessionTickets.getTickets(i).getAge();
            }
        }

        if (index >= 0)
        {
            FExtensions.getPreSharedKey().setEnabled(true);
            FExtensions.getPreSharedKey().addIdentity(FTLS13SessionTickets.getTickets(index).getTicket(), FTLS13SessionTickets.getTickets(index).getKey(), SBUtils.emptyArray(), FTLS13SessionTickets.getTickets(index).getObfuscatedAge(), FTLS13SessionTickets.getTickets(index).getHashAlgorithm(), FTLS13SessionTickets.getTickets(index).getCipherSuite(), true);
            // The offered ticket is removed, so each ticket is offered at most once.
            FTLS13SessionTickets.removeTicket(index);
        }
    }

}
