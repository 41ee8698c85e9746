package obnorix;

/**
 * Adapter for SoapquicksignerEventListener in which every handler is a no-op. Subclasses override
 * only what they need. Unhandled formatElement, formatText, resolveReference and externalSign
 * events leave their event objects with the values they were fired with.
 */
public class DefaultSoapquicksignerEventListener implements SoapquicksignerEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SoapquicksignerErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SoapquicksignerExternalSignEvent e) {}


    /**
     * Fires when formatting a document fragment to be signed and applies only to structured signing.
     * @param e the event object
     */
	@Override
	public void formatElement(SoapquicksignerFormatElementEvent e) {}


    /**
     * Fires when formatting some document data.
     * @param e the event object
     */
	@Override
	public void formatText(SoapquicksignerFormatTextEvent e) {}


    /**
     * Fires to provide information on the component's progression towards signing the document.
     * @param e the event object
     */
	@Override
	public void notification(SoapquicksignerNotificationEvent e) {}


    /**
     * Fires when an unknown reference is encountered.
     * @param e the event object
     */
	@Override
	public void resolveReference(SoapquicksignerResolveReferenceEvent e) {}


    /**
     * Allows for fine-tuning of the component's internals in exotic scenarios.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SoapquicksignerSupercoreInterceptEvent e) {}


}
