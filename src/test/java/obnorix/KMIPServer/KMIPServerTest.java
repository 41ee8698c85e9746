package obnorix.KMIPServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.freepascal.rtl.TObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPClient.TElKMIPClient;
import obnorix.KMIPCommon.SBKMIPEncodingCommon;
import obnorix.KMIPCommon.TElKMIPAttestationCredential;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPJSONEncoder;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.PKI.TElX509CertificateEx;

/**
 * TElKMIPClient against TElKMIPSimpleServer. Over HTTP the client's TElHTTPSClient stops at the
 * licence check, so the requests go, TTLV-encoded as on the wire, through the simple server's
 * request handling into the built-in server and its store file.
 */
public class KMIPServerTest implements TSBKMIPBuiltInAuthenticationValidateEvent.Callback, TSBKMIPBuiltInDestroyActionEvent.Callback {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String destroyed = "";

	public void tsbkmipBuiltInAuthenticationValidateEventCallback(TObject sender, long session, TElKMIPCredentialList credentials, TSBBoolean handled) {
		handled.value = true;
	}

	public void tsbkmipBuiltInDestroyActionEventCallback(TObject sender, long session, String id, int objectType, int state, TSBBoolean remove) {
		destroyed = objectType + "/" + state + "/" + remove.value;
	}

	TElKMIPSimpleServer server(File store) {
		TElKMIPSimpleServer server = new TElKMIPSimpleServer();
		server.initServer(store.getPath(), 1, 4, null);
		server.setOnAuthenticationValidate(new TSBKMIPBuiltInAuthenticationValidateEvent(this));
		server.setOnDestroyAction(new TSBKMIPBuiltInDestroyActionEvent(this));
		return server;
	}

	/** Sends the client's queued batch item and returns its (single) response item. */
	static TElKMIPResponseBatchItem send(TElKMIPSimpleServer server, TElKMIPClient client) {
		TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
		TElKMIPRequestMessage request = client.completeRequest();
		TElKMIPNode node = new TElKMIPNode();
		request.saveToNode(node);
		TElMemoryStream wire = new TElMemoryStream();
		encoder.encode(node, wire);
		wire.setPosition(0);
		TKMIPResponseData answer = new TKMIPResponseData();
		server.doRequestReceived(1, wire, answer);
		TElKMIPNode responseNode = new TElKMIPNode();
		encoder.decode(answer.getResponseStream(), responseNode);
		TElKMIPResponseMessage response = new TElKMIPResponseMessage();
		response.loadFromNode(responseNode, true);
		client.processResponse(request, response);
		client.initRequest(1, 4, false, false, 2, false);
		return client.getResponse(0);
	}

	static TElKMIPClient client() {
		TElKMIPClient client = new TElKMIPClient();
		client.initRequest(1, 4, false, false, 2, false);
		return client;
	}

	static String[] locateAes(TElKMIPSimpleServer server, TElKMIPClient client) {
		TElKMIPAttributesList wanted = new TElKMIPAttributesList();
		wanted.addCryptographicAlgorithm(3);
		client.locate(wanted, 0, 0, 0, 0, null);
		TElKMIPLocateResponse found = (TElKMIPLocateResponse) send(server, client);
		String[] ids = new String[found.getUniqueIdentifiersCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = found.getUniqueIdentifier(i);
		return ids;
	}

	static void assertFailed(int reason, TElKMIPResponseBatchItem item) {
		assertEquals(1, item.getResultStatus());
		assertEquals(reason, item.getResultReason());
	}

	@Test
	public void aesKeyLivesInTheStoreFromCreateToDestroy() {
		File store = new File(folder.getRoot(), "kmip.store");
		TElKMIPSimpleServer server = server(store);
		TElKMIPClient client = client();
		client.createObject(2, 3, 4 | 8, null);
		TElKMIPCreateResponse created = (TElKMIPCreateResponse) send(server, client);
		assertEquals(0, created.getResultStatus());
		String id = created.getUniqueIdentifier();
		assertArrayEquals(new String[] {id}, locateAes(server, client));

		// a Pre-Active key encrypts nothing; activated it does
		byte[] text = ("KMIP test text " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
		client.encrypt(id, null, text, null, null, false, false, null);
		assertFailed(12, send(server, client));
		client.activateObject(id, null);
		assertEquals(0, send(server, client).getResultStatus());
		client.encrypt(id, null, text, null, null, false, false, null);
		TElKMIPEncryptResponse encrypted = (TElKMIPEncryptResponse) send(server, client);
		assertEquals(16, encrypted.getIVCounterNonce().length);
		assertEquals(32, encrypted.getData().length);

		// a second server on the same file reads the key back
		TElKMIPSimpleServer restarted = server(store);
		assertArrayEquals(new String[] {id}, locateAes(restarted, client));
		client.decrypt(id, null, encrypted.getData(), encrypted.getIVCounterNonce(), null, false, false, null);
		assertArrayEquals(text, ((TElKMIPDecryptResponse) send(restarted, client)).getData());

		// an Active key is not destroyed; revoked (Deactivated, state 3) it is, and then unknown
		client.destroyObject(id, null);
		assertFailed(12, send(restarted, client));
		client.revokeObject(1, "test", id, null);
		assertEquals(0, send(restarted, client).getResultStatus());
		client.destroyObject(id, null);
		assertEquals(0, send(restarted, client).getResultStatus());
		assertEquals("2/3/true", destroyed);
		assertEquals(0, locateAes(server(store), client).length);
		client.getObject(id, null, null);
		assertFailed(1, send(server(store), client));
		client.decrypt("no-such-object", null, encrypted.getData(), encrypted.getIVCounterNonce(), null, false, false, null);
		assertFailed(1, send(server(store), client));
	}

	/** A request header may repeat Attestation Type; such a request is answered, not refused for duplicate fields. */
	@Test
	public void repeatedAttestationTypesAreAnswered() {
		TElKMIPSimpleServer server = server(new File(folder.getRoot(), "attestation.store"));
		TElKMIPClient client = client();
		client.addAttestationType(1);
		client.addAttestationType(2);
		client.createObject(2, 3, 4 | 8, null);
		assertEquals(0, send(server, client).getResultStatus());
	}

	@Test
	public void rsaKeyPairSignsAndVerifies() {
		TElKMIPSimpleServer server = server(new File(folder.getRoot(), "pair.store"));
		TElKMIPClient client = client();
		TElKMIPTemplateAttribute common = new TElKMIPTemplateAttribute();
		common.addCryptographicAlgorithm(4);
		common.addCryptographicLength(1024);
		common.addCryptographicUsageMask(1 | 2);
		client.createKeyPair(common, null, null, null);
		TElKMIPCreateKeyPairResponse pair = (TElKMIPCreateKeyPairResponse) send(server, client);
		assertEquals(0, pair.getResultStatus());
		byte[] data = "signed by the KMIP server".getBytes(StandardCharsets.UTF_8);
		client.activateObject(pair.getPrivateKeyUniqueIdentifier(), null);
		send(server, client);
		client.activateObject(pair.getPublicKeyUniqueIdentifier(), null);
		send(server, client);
		client.sign(pair.getPrivateKeyUniqueIdentifier(), null, data, null, false, false, null);
		byte[] signature = ((TElKMIPSignResponse) send(server, client)).getSignatureData();
		assertEquals(128, signature.length);
		client.signatureVerify(pair.getPublicKeyUniqueIdentifier(), null, data, signature, null, false, false, null);
		assertEquals(1, ((TElKMIPSignatureVerifyResponse) send(server, client)).getValidityIndicator());
		data[0] ^= 1;
		client.signatureVerify(pair.getPublicKeyUniqueIdentifier(), null, data, signature, null, false, false, null);
		assertEquals(2, ((TElKMIPSignatureVerifyResponse) send(server, client)).getValidityIndicator());
		// a public key does not sign
		client.sign(pair.getPublicKeyUniqueIdentifier(), null, data, null, false, false, null);
		assertFailed(12, send(server, client));
		// certify: without a CA certificate an illegal operation; with one, PKI's licence check
		// refuses the request and the refusal comes back as General Failure
		byte[] csr = "any PKCS#10 request".getBytes(StandardCharsets.US_ASCII);
		client.certify(pair.getPublicKeyUniqueIdentifier(), 2, csr, null, null);
		assertFailed(11, send(server, client));
		server.setCACertificate(new TElX509CertificateEx());
		client.certify(pair.getPublicKeyUniqueIdentifier(), 2, csr, null, null);
		TElKMIPResponseBatchItem refused = send(server, client);
		assertFailed(256, refused);
		assertTrue(refused.getResultMessage().toLowerCase().contains("licen"));
	}

	@Test
	public void messagesKeepWhatTheyCarry() {
		// a key compromised twice keeps one Compromise Date, found by its KMIP name
		TElKMIPSimpleServer server = server(new File(folder.getRoot(), "revoke.store"));
		TElKMIPClient client = client();
		client.createObject(2, 3, 4 | 8, null);
		String id = ((TElKMIPCreateResponse) send(server, client)).getUniqueIdentifier();
		for (int i = 0; i < 2; i++) {
			client.revokeObject(2, new java.util.Date(), "lost", id, null);
			assertEquals(0, send(server, client).getResultStatus());
		}
		client.getAttributes(id, new String[] {"Compromise Date"}, null);
		assertEquals(1, ((TElKMIPGetAttributesResponse) send(server, client)).getAttributes().getCount());
		// a queued Join Split Key keeps its identifiers through completeRequest's copy
		client.joinSplitKey(2, new String[] {"part-1", "part-2"}, null);
		assertEquals(2, ((TElKMIPJoinSplitKeyRequest) client.completeRequest().getBatchItem(0)).getUniqueIdentifiersCount());
		// JSON carries a Long Integer past 32 bits
		TElKMIPJSONEncoder json = new TElKMIPJSONEncoder();
		byte[][] text = new byte[1][];
		json.encode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_TOTAL), 3, 5000000000L), text);
		TElKMIPNode total = new TElKMIPNode();
		json.decode(text[0], total);
		assertEquals(5000000000L, total.getValueAsInt64());
		// an attestation measurement goes over TTLV byte for byte
		byte[] measurement = {(byte) 0x80, (byte) 0xff};
		TElKMIPNode credential = new TElKMIPNode();
		new TElKMIPAttestationCredential(new byte[] {1}, new byte[] {2}, 1, measurement, null).saveToNode(credential);
		TElKMIPTTLVEncoder ttlv = new TElKMIPTTLVEncoder();
		byte[][] wire = new byte[1][];
		ttlv.encode(credential, wire);
		TElKMIPNode read = new TElKMIPNode();
		ttlv.decode(wire[0], read);
		TElKMIPAttestationCredential loaded = new TElKMIPAttestationCredential();
		loaded.loadFromNode(read);
		assertArrayEquals(measurement, loaded.getAttestationMeasurement());
	}
}
