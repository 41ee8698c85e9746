/*
 * Checks that AsicSigner passes its chain-validation settings on to the engines it configures. The
 * CAdES processor is read through a test subclass that sees the inherited fields, and the XAdES
 * verifier through its getters. Each engine is checked after the settings change through both
 * applySetting and the setter, and the CAdES one also with the defaults.
 */
package app.signing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.XMLSecurity.TElXAdESVerifier;

public class AsicSignerTest {
    /**
     * Test-only subclass that reaches the three inherited chain fields so they can be compared as
     * one string.
     */
    static class Processor extends TElCAdESSignatureProcessor {
        String chainSettings() {
            return "force=" + FForceCompleteChainValidation + " ignore=" + FIgnoreChainValidationErrors + " offline=" + FOfflineMode;
        }
    }

    @Test
    public void theCadesProcessorGetsTheChainSettingsAsSet() {
        AsicSigner signer = new AsicSigner(null, null);
        Processor processor = new Processor();
        // False is passed to configureProcessor in both calls, so the two checks differ only in
        // the signer's settings.
        signer.configureProcessor(processor, false);
        assertEquals("force=true ignore=false offline=false", processor.chainSettings());
        signer.applySetting("ForceCompleteChainValidation", "false");
        signer.setIgnoreChainValidationErrors(true);
        // A fresh processor, so the fields read next come only from the second configureProcessor
        // call.
        processor = new Processor();
        signer.configureProcessor(processor, false);
        assertEquals("force=false ignore=true offline=false", processor.chainSettings());
    }

    @Test
    public void theXadesVerifierGetsTheChainSettingsAsSet() {
        AsicSigner signer = new AsicSigner(null, null);
        signer.setIgnoreChainValidationErrors(true);
        signer.applySetting("ForceCompleteChainValidation", "false");
        TElXAdESVerifier verifier = new TElXAdESVerifier();
        signer.applyVerifierOptions(verifier);
        assertEquals("force=false ignore=true", "force=" + verifier.getForceCompleteChainValidation() + " ignore=" + verifier.getIgnoreChainValidationErrors());
    }
}
