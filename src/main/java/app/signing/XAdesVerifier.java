/*
 * Wraps verification so that each TElXMLVerifier gets a XAdES processor. attachResolver creates
 * the processor, configures it and then fires an intercept named from the "XAdESVerifier" prefix
 * set in the constructor. setListener keeps the listener only when it is a ReferenceEvents.
 */
package app.signing;

import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLVerifier;

public class XAdesVerifier extends VerifierWrapper {

    public XAdesVerifier(Object owner, Object config) {
        super(owner, config);
        this.eventPrefix = "XAdESVerifier";
    }
    @Override
    protected void setListener(Object listener) {
        this.eventSink = null;
        if (listener instanceof ReferenceEvents) {
            this.eventSink = (ReferenceEvents) listener;
        }
    }
    @Override
    protected void attachResolver(TElXMLVerifier verifier) {
        super.attachResolver(verifier);

        verifier.setXAdESProcessor(new TElXAdESVerifier(null));
        applyVerifierOptions(verifier.getXAdESProcessor());
        String prefix = this.eventPrefix;
        fireIntercept(0, prefix != null ? prefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", verifier.getXAdESProcessor());
    }
}
