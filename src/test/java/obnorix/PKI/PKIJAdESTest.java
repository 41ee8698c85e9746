package obnorix.PKI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obnorix.Base.TSBBoolean;

/**
 * A JAdES signature's objects referenced by URI with a hash: each must be confirmed by the
 * validate-object handler.
 */
public class PKIJAdESTest {

	@Test
	public void uriObjectMatchesOnlyWhenTheHandlerConfirmsIt() throws Exception {
		TElJAdESSignatureProcessor processor = new TElJAdESSignatureProcessor();
		TElJAdESSignatureInfo info = new TElJAdESSignatureInfo(processor);
		TSBBoolean match = new TSBBoolean();
		info.doValidateObjectByURIWithHash("doc.txt", "", 28929, new byte[20], match);
		assertFalse(match.value);
		processor.setOnValidateObjectByURIWithHash(new TSBJAdESValidateObjectByURIWithHashEvent(
				(sender, signature, uri, baseUri, hashAlgorithm, hash) -> true));
		info.doValidateObjectByURIWithHash("doc.txt", "", 28929, new byte[20], match);
		assertTrue(match.value);
	}
}
