/*
 * Callbacks a Pgpreader delivers to its single registered listener, one method per event class.
 * Handlers may change fields marked as outputs in some events. A throw from any handler other than
 * error is reported through error before being stored on the decryptor.
 */
package obnorix;

import java.util.EventListener;

public interface PgpreaderEventListener extends EventListener {

	public void encryptionInfo (PgpreaderEncryptionInfoEvent event);

	public void error (PgpreaderErrorEvent event);

	public void externalDecrypt (PgpreaderExternalDecryptEvent event);

	public void fileExtractionFinish (PgpreaderFileExtractionFinishEvent event);

	public void fileExtractionStart (PgpreaderFileExtractionStartEvent event);

	public void keyPassphraseNeeded (PgpreaderKeyPassphraseNeededEvent event);

	public void multipleFilesFound (PgpreaderMultipleFilesFoundEvent event);

	public void notification (PgpreaderNotificationEvent event);

	public void passphraseNeeded (PgpreaderPassphraseNeededEvent event);

	public void progress (PgpreaderProgressEvent event);

	public void signed (PgpreaderSignedEvent event);

	public void supercoreIntercept (PgpreaderSupercoreInterceptEvent event);
}
