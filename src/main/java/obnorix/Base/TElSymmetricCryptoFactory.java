/*
 * Builds symmetric cipher objects for an algorithm given either as an OID byte array or as an
 * integer code, once a crypto provider has been chosen. Every method chooses the provider the same
 * way: a provider pinned on the factory wins, otherwise FCryptoProviderManager picks one, or the
 * default manager does when no manager is set. Creation returns null when no provider is found or
 * the provider reports the algorithm and mode as unsupported. The same choice also backs the
 * support checks and the default key and block length lookups.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricCryptoFactory extends TObject {
    @Override
    public void Destroy() {
        super.Destroy();
    }

    public final TElSymmetricCrypto createInstance(byte[] OID, TSBSymmetricCryptoMode Mode) {
        TElCustomCryptoProvider prov = FCryptoProvider;
        // A manager is consulted only when no provider is pinned. The mode is converted to the
        // provider's integer form before the lookup.
        if (FCryptoProvider == null) {
            TElCustomCryptoProviderManager mgr = FCryptoProviderManager;
            if (mgr == null)
                mgr = SBCryptoProvManager.defaultCryptoProviderManager();
            // The provider returned here is null-checked and checked for support, like the
            // integer overloads.
            prov = mgr.getSuitableProvider4(OID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(Mode));
        }
        // A pinned provider is still asked about the OID and mode, so one that lacks the algorithm
        // makes this return null instead of building an object.
        if ((prov == null) || !prov.isAlgorithmSupported(OID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(Mode)))
            return null;
        // The OID is matched by content: the GOST 28147 OID gets its own class, the RC4 OID gets
        // TElRC4SymmetricCrypto, and any other OID gets the generic class.
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_GOST_28147_1989) ? new TElGOST28147SymmetricCrypto(OID, Mode, FCryptoProvider) :
                (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RC4) ? new TElRC4SymmetricCrypto(OID, Mode, FCryptoProvider) :
                        new TElSymmetricCrypto(OID, Mode, FCryptoProvider));
    }

    /**
     * This uses the same provider choice, keyed by an integer code. mgr stays null when a provider
     * is pinned, and both mgr and prov are handed to the new instance.
     */
    public final TElSymmetricCrypto createInstance(int TypesOfPlatformIndependentAlgorithms, TSBSymmetricCryptoMode Mode) {
        TElSymmetricCrypto res = null;
        TElCustomCryptoProviderManager mgr = null;
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (FCryptoProvider == null) {
            mgr = FCryptoProviderManager;
            if (mgr == null)
                mgr = SBCryptoProvManager.defaultCryptoProviderManager();
            prov = mgr.getSuitableProvider3(TypesOfPlatformIndependentAlgorithms, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode));
        }
        if ((prov == null) || !prov.isAlgorithmSupported(TypesOfPlatformIndependentAlgorithms, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode)))
            return res;

        // Code 28673 selects the RC4 class and 28707 selects the GOST 28147 class. Every other
        // supported code gets the generic TElSymmetricCrypto.
        switch (TypesOfPlatformIndependentAlgorithms) {
            case 28673:
                return new TElRC4SymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
            case 28707:
                return new TElGOST28147SymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
            default:
                return new TElSymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
        }
    }

    /**
     * Feedback matters only for code 28708. With feedback 29462 that code yields
     * TElAEADChaCha20Poly1305SymmetricCrypto, and with any other feedback it reaches the default
     * case.
     */
    public final TElSymmetricCrypto createInstance(int TypesOfPlatformIndependentAlgorithms, int Feedback, TSBSymmetricCryptoMode Mode) {
        TElSymmetricCrypto res = null;
        TElCustomCryptoProviderManager mgr = null;
        TElCustomCryptoProvider prov = FCryptoProvider;

        if (FCryptoProvider == null) {
            mgr = FCryptoProviderManager;
            if (mgr == null)
                mgr = SBCryptoProvManager.defaultCryptoProviderManager();
            prov = mgr.getSuitableProvider3(TypesOfPlatformIndependentAlgorithms, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode));
        }
        if ((prov == null) || !prov.isAlgorithmSupported(TypesOfPlatformIndependentAlgorithms, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode)))
            return res;

        switch (TypesOfPlatformIndependentAlgorithms) {
            case 28673:
                return new TElRC4SymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
            case 28707:
                return new TElGOST28147SymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
            case 28708:
                if (Feedback == 29462)
                    return new TElAEADChaCha20Poly1305SymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
                // other feedback modes fall through to the generic implementation
            default:
                return new TElSymmetricCrypto(TypesOfPlatformIndependentAlgorithms, Mode, mgr, prov);
        }
    }

    /**
     * Support is checked with empty parameter bytes and mode 0. The pinned provider is asked
     * first, then the set manager, then the default manager.
     */
    public final boolean isAlgorithmSupported(byte[] OID) {
        if (FCryptoProvider == null)
            return FCryptoProviderManager == null ? SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(OID, SBUtils.emptyArray(), 0) : FCryptoProviderManager.isAlgorithmSupported(OID, SBUtils.emptyArray(), 0);
        else
            return FCryptoProvider.isAlgorithmSupported(OID, SBUtils.emptyArray(), 0);
    }

    /**
     * This is the integer-code form of the check above, also with mode 0.
     */
    public final boolean isAlgorithmSupported(int TypesOfPlatformIndependentAlgorithms) {
        if (FCryptoProvider == null)
            return FCryptoProviderManager == null ? SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(TypesOfPlatformIndependentAlgorithms, 0) : FCryptoProviderManager.isAlgorithmSupported(TypesOfPlatformIndependentAlgorithms, 0);
        else
            return FCryptoProvider.isAlgorithmSupported(TypesOfPlatformIndependentAlgorithms, 0);
    }

    /**
     * Fills Lengths in place from the provider's default key size and block size properties, each
     * decoded by getIntegerPropFromBuffer. Every normal return is true.
     */
    public final boolean getDefaultKeyAndBlockLengths(int TypesOfPlatformIndependentAlgorithms, TElSymmetricKeyAndBlockLengths Lengths) {
        TElCustomCryptoProvider v = (FCryptoProvider == null) ? ((FCryptoProviderManager == null) ? SBCryptoProvManager.defaultCryptoProviderManager() : FCryptoProviderManager).getSuitableProvider3(TypesOfPlatformIndependentAlgorithms, 0) : FCryptoProvider;
        Lengths.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(v.getAlgorithmProperty(TypesOfPlatformIndependentAlgorithms, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lengths.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(v.getAlgorithmProperty(TypesOfPlatformIndependentAlgorithms, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
    }

    /**
     * This is the OID form of the lookup, using getSuitableProvider4 with empty parameters and
     * mode 0.
     */
    public final boolean getDefaultKeyAndBlockLengths(byte[] OID, TElSymmetricKeyAndBlockLengths Lengths) {
        TElCustomCryptoProvider v = (FCryptoProvider == null) ? ((FCryptoProviderManager == null) ? SBCryptoProvManager.defaultCryptoProviderManager() : FCryptoProviderManager).getSuitableProvider4(OID, SBUtils.emptyArray(), 0) : FCryptoProvider;
        Lengths.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(v.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lengths.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(v.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
    }

    public TElCustomCryptoProvider getCryptoProvider() {
        return FCryptoProvider;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    /**
     * While a provider is set, every method above ignores the manager.
     */
    public void setCryptoProvider(TElCustomCryptoProvider Value) {
        FCryptoProvider = Value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Both fields may be null, and the methods fall back as described above.
     */
    TElCustomCryptoProvider FCryptoProvider;
    TElCustomCryptoProviderManager FCryptoProviderManager;

    public static void fpc_init_typed_consts_helper() {

    }
}
