package obnorix;

/**
 * Adapter for PgpreaderEventListener in which every handler does nothing, so subclasses override
 * only the events they handle. Request-style events such as passphraseNeeded, keyPassphraseNeeded,
 * externalDecrypt and multipleFilesFound receive no answer here. Their event objects keep whatever
 * values they held when fired. A method added to the interface needs a matching empty override in
 * this class.
 */
public class DefaultPgpreaderEventListener implements PgpreaderEventListener  {

    /**
     * Fires after processing encryption layer information.
     * @param e the event object
     */
	@Override
	public void encryptionInfo(PgpreaderEncryptionInfoEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(PgpreaderErrorEvent e) {}


    /**
     * Fires when the information about external decryption is needed.
     * @param e the event object
     */
	@Override
	public void externalDecrypt(PgpreaderExternalDecryptEvent e) {}


    /**
     * Fires when a file is extracted from an archive.
     * @param e the event object
     */
	@Override
	public void fileExtractionFinish(PgpreaderFileExtractionFinishEvent e) {}


    /**
     * Fires when a file extraction starts.
     * @param e the event object
     */
	@Override
	public void fileExtractionStart(PgpreaderFileExtractionStartEvent e) {}


    /**
     * Fires when a private key passphrase is required for decryption.
     * @param e the event object
     */
	@Override
	public void keyPassphraseNeeded(PgpreaderKeyPassphraseNeededEvent e) {}


    /**
     * Fires when the OpenPGP data contains several files inside.
     * @param e the event object
     */
	@Override
	public void multipleFilesFound(PgpreaderMultipleFilesFoundEvent e) {}


    /**
     * Fires to provide user-facing information about general component activity.
     * @param e the event object
     */
	@Override
	public void notification(PgpreaderNotificationEvent e) {}


    /**
     * Fires when a passphrase is required for decryption.
     * @param e the event object
     */
	@Override
	public void passphraseNeeded(PgpreaderPassphraseNeededEvent e) {}


    /**
     * Fires when processing Open PGP data reports some progress on the operation.
     * @param e the event object
     */
	@Override
	public void progress(PgpreaderProgressEvent e) {}


    /**
     * Fires after PgpReader verifies a signature.
     * @param e the event object
     */
	@Override
	public void signed(PgpreaderSignedEvent e) {}


    /**
     * (Advanced) Provides access to the internal processing events fired by the Supercore state machine. This information can be useful when debugging component execution.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(PgpreaderSupercoreInterceptEvent e) {}


}
