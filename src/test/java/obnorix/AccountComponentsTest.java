/*
 * Runs each account component under Robolectric, one job per test. The components are the OTP
 * client and server, user manager save and load, password authentication, SAML writer and reader
 * round trips, DC auth, the SAML identity and service provider servers, the DC auth web server,
 * and OID encoding in Utils. Jobs the core stops are checked through assertRefused, which expects
 * the component exception carrying the licence message. Server tests take a free port, start the
 * server, probe it with plain sockets, then stop it and check the saved metadata. Some SAML output
 * is also parsed by the JDK's DOM parser, where element structure matters.
 */
package obnorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SAML, DC and accounts: each component runs one job through its engine to the core, and asserts
 * what came back or the core's licence refusal (SBUtils.checkLicenseKey) where it stops the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountComponentsTest {
	/**
	 * Only a substring of the exception message is matched, so the wording around it may change.
	 */
	private static final String NO_LICENCE = "No ObnoRix license was found";
	/** The RFC 4226 test secret. */
	private static final byte[] SECRET = "12345678901234567890".getBytes();
	/**
	 * A bare HTTP/1.1 request for the metadata path, ended by the empty line the protocol
	 * requires; processGenericRequest gets its bytes directly.
	 */
	private static final String REQUEST = "GET /metadata HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";

	/**
	 * Robolectric's application context, which each component constructor takes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fails if the job completes or throws another exception type; the message doubles as the
	 * assertion text, so a different refusal shows what it said.
	 */
	private static void assertRefused(ThrowingRunnable job) {
		ObnoRixException e = assertThrows(ObnoRixException.class, job);
		assertTrue(e.getMessage(), e.getMessage().contains(NO_LICENCE));
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed and only the number is
	 * returned.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The servers listen from a thread of their own: wait a little for it. */
	private static boolean accepts(int port) throws Exception {
		// Up to 30 tries 100 ms apart, about three seconds in all; the first connection that
		// succeeds returns true and is closed at once.
		for (int i = 0; i < 30; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		return false;
	}

	private static void assertMetadata(Object server, String base) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Anything that is not a Samlidpserver is cast to Samlspserver, so a different object
		// fails with ClassCastException.
		if (server instanceof Samlidpserver) ((Samlidpserver) server).saveMetadataToStream(out);
		else ((Samlspserver) server).saveMetadataToStream(out);
		String xml = out.toString("UTF-8");
		// Callers pass the server URL plus /idp/ or /sp/, so these checks show the path each
		// server puts before its endpoint names.
		assertTrue(xml, xml.contains("entityID=\"" + base + "metadata\""));
		assertTrue(xml, xml.contains("Location=\"" + base + "SingleLogoutService\""));
	}

	private static UserAccount user(String name, String password) throws Exception {
		UserAccount user = new UserAccount();
		user.setUsername(name);
		user.setPassword(password);
		return user;
	}

	@Test
	public void otpClientAndServerAreRefusedByTheCore() throws Exception {
		Otpclient client = new Otpclient(context);
		client.setKeySecret(SECRET);
		client.setPasswordLength(6);
		// Counter 0 with a six-digit length; the job still ends in the licence refusal.
		assertRefused(() -> client.generateHOTPPassword(0));
		Otpserver server = new Otpserver(context);
		// key, password length, counter, password: the order the engine and the core take
		assertRefused(() -> server.isHOTPPasswordValid(SECRET, 6, 0, "755224"));
	}

	@Test
	public void userManagerSavesAndLoadsItsUsersUnderAPassword() throws Exception {
		Usermanager manager = new Usermanager(context);
		UserAccount bob = user("bob", "pw");
		bob.setSharedSecret(SECRET);
		bob.setOtpAlgorithm(UserAccount.oaHmac);
		manager.getUsers().add(bob);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The stream is written under the password file-pw; loading with another password fails
		// further down.
		manager.saveToStream(saved, "file-pw");

		Usermanager loaded = new Usermanager(context);
		loaded.loadFromStream(new ByteArrayInputStream(saved.toByteArray()), "file-pw");
		assertEquals(1, loaded.getUsers().size());
		UserAccount back = loaded.getUsers().item(0);
		assertEquals("bob", back.getUsername());
		// Compared with the original account's stored password rather than "pw", so the check
		// holds whatever form the account keeps it in.
		assertEquals(manager.getUsers().item(0).getPassword(), back.getPassword());
		assertArrayEquals(SECRET, back.getSharedSecret());
		assertEquals(UserAccount.oaHmac, back.getOtpAlgorithm());

		// A wrong password must fail with a message containing "Invalid user data"; any exception
		// type is accepted.
		Exception wrong = assertThrows(Exception.class, () -> new Usermanager(context)
				.loadFromStream(new ByteArrayInputStream(saved.toByteArray()), "other"));
		assertTrue(wrong.getMessage(), wrong.getMessage().contains("Invalid user data"));
	}

	@Test
	public void userManagerSavesAndLoadsOneUserThroughAFile() throws Exception {
		Usermanager manager = new Usermanager(context);
		UserAccount bob = user("bob", "pw");
		bob.setBasePath("/home/bob");
		manager.getUsers().add(bob);
		File file = File.createTempFile("user", ".dat");
		file.deleteOnExit();
		// Index 0 selects the account to save; loadUser below puts it back at index 0 of the other
		// manager.
		manager.saveUser(0, file.getPath());

		Usermanager loaded = new Usermanager(context);
		// A placeholder at index 0; after loadUser, item 0 is the saved account, so the load
		// replaces it instead of appending.
		loaded.getUsers().add(user("other", "x"));
		loaded.loadUser(0, file.getPath());
		UserAccount back = loaded.getUsers().item(0);
		assertEquals("bob", back.getUsername());
		assertEquals("/home/bob", back.getBasePath());
		assertEquals(bob.getPassword(), back.getPassword());
	}

	@Test
	public void authenticatorChecksThePasswordStep() throws Exception {
		Authenticator auth = new Authenticator(context);
		auth.getUsers().add(user("bob", "pw"));
		// startAuth returns 0 and names password as the next step's method; continueAuth returns 2
		// for a wrong answer and 1 for the right one.
		assertEquals(0, auth.startAuth("bob"));
		assertEquals("password", auth.getAuthInfo().getAuthMethod());
		assertEquals(2, auth.continueAuth(auth.getAuthInfo().getState(), "wrong"));
		// The second try starts over with startAuth, and continueAuth takes the state of that new
		// attempt.
		assertEquals(0, auth.startAuth("bob"));
		assertEquals(1, auth.continueAuth(auth.getAuthInfo().getState(), "pw"));
	}

	@Test
	public void samlWriterBuildsAnAuthnRequestThatTheReaderReadsBack() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://sp.localhost/");
		writer.setDestination("https://idp.localhost/sso");
		// Issuer and destination are set before createNew here, and the saved request carries
		// both.
		writer.createNew(Samlwriter.cstyAuthnRequest);
		String xml = writer.save();
		assertTrue(xml, xml.startsWith("<samlp:AuthnRequest "));
		assertTrue(xml, xml.contains("<saml:Issuer>https://sp.localhost/</saml:Issuer>"));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		assertEquals("AuthnRequest", reader.getInputTypeString());
		assertEquals("https://idp.localhost/sso", reader.getDestination());
		// The reader reports the issuer as name=value fields, so only the Value part is matched.
		assertTrue(reader.getIssuer(), reader.getIssuer().contains("Value=https://sp.localhost/"));
	}

	/** A reader that opens an attribute query twice reports its one attribute once. */
	@Test
	public void samlReaderReportsOnlyTheLastAttributeQuerysAttributes() throws Exception {
		String xml = "<samlp:AttributeQuery xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
			+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_q1\" Version=\"2.0\" IssueInstant=\"2026-12-13T10:00:00Z\">"
			+ "<saml:Issuer>https://sp.localhost/</saml:Issuer><saml:Subject><saml:NameID>user@localhost</saml:NameID></saml:Subject>"
			+ "<saml:Attribute Name=\"mail\"/></samlp:AttributeQuery>";
		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		reader.open(xml);
		assertEquals(1, reader.getAttrQueryAttributes().size());
	}

	/**
	 * Writes a Response whose assertion has an audience condition and a bearer confirmation
	 * (recipient only), with the condition dates given ("" for none); Samlreader reads them back.
	 */
	private String samlAssertion(String notBefore, String notOnOrAfter) throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://idp.localhost/");
		// The Response is created before the assertion's own issuer, subject and conditions are
		// filled in; addAssertion then adds them to it.
		writer.createNew(Samlwriter.cstyResponse);
		writer.setAssertionIssuer("https://idp.localhost/");
		writer.setAssertionSubjectID("user@localhost");
		writer.getAssertionInfo().setAssertionType(SAMLAssertionInfo.csatAssertion);
		writer.getAssertionInfo().setConditionsNotBefore(notBefore);
		writer.getAssertionInfo().setConditionsNotOnOrAfter(notOnOrAfter);
		SAMLAssertionCondition audience = new SAMLAssertionCondition();
		audience.setConditionType(SAMLAssertionCondition.csctAudienceRestriction);
		audience.setAudienceList("https://sp.localhost/");
		writer.getAssertionConditions().add(audience);
		SAMLSubjectConfirmation bearer = new SAMLSubjectConfirmation();
		bearer.setMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		bearer.setDataRecipient("https://sp.localhost/acs");
		writer.getAssertionSubjectConfirmations().add(bearer);
		writer.addAssertion();
		String xml = writer.save();

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		// pinAssertion(0) selects the first assertion, which the getPinned getters then read.
		reader.pinAssertion(0);
		// The dates must come back exactly as given, so the reader returns them in the form passed
		// in.
		assertEquals(notBefore, reader.getPinnedAssertionInfo().getConditionsNotBefore());
		assertEquals(notOnOrAfter, reader.getPinnedAssertionInfo().getConditionsNotOnOrAfter());
		return xml;
	}

	@Test
	public void samlWriterWritesConditionDatesOnlyWhenSet() throws Exception {
		String xml = samlAssertion("", "");
		// With no dates set, Conditions holds only the audience restriction and has no attributes.
		assertTrue(xml, xml.contains("<saml:Conditions><saml:AudienceRestriction>"));
		assertFalse(xml, xml.contains("NotBefore") || xml.contains("NotOnOrAfter"));
		// Dates given as date, space, time are written in xs:dateTime form with T and a trailing
		// Z, and the reader turns them back into the space form, as samlAssertion checks.
		xml = samlAssertion("2026-12-13 10:00:00", "2026-12-13 11:30:00");
		assertTrue(xml, xml.contains("<saml:Conditions NotBefore=\"2026-12-13T10:00:00Z\" NotOnOrAfter=\"2026-12-13T11:30:00Z\">"));
	}

	@Test
	public void samlReaderReadsAnAssertionWithoutConditionsAndItsAttributeStatement() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://idp.localhost/");
		writer.createNew(Samlwriter.cstyResponse);
		writer.setAssertionIssuer("https://idp.localhost/");
		writer.setAssertionSubjectID("user@localhost");
		writer.getAssertionInfo().setAssertionType(SAMLAssertionInfo.csatAssertion);
		SAMLAssertionStatement statement = new SAMLAssertionStatement();
		statement.setStatementType(SAMLAssertionStatement.csastAttribute);
		writer.getAssertionStatements().add(statement);
		// Two attributes, both tied to statement 0 by setStatementIndex; values use the
		// ContentType=...;Value=... field form.
		for (String name : new String[] {"mail", "role"}) {
			SAMLAttribute attribute = new SAMLAttribute();
			attribute.setName(name);
			attribute.setValues("ContentType=xs:string;Value=" + name + "-value");
			attribute.setStatementIndex(0);
			writer.getAssertionAttributes().add(attribute);
		}
		writer.addAssertion();
		String xml = writer.save();
		// No condition was set, so no Conditions element is written at all.
		assertFalse(xml, xml.contains("Conditions"));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		reader.pinAssertion(0);
		// An absent element reads back as an empty string.
		assertEquals("", reader.getPinnedAssertionInfo().getConditionsNotBefore());
		// The subject ID is reported as fields beginning with Value=, with more fields after the
		// semicolon.
		assertTrue(reader.getPinnedAssertionSubjectID(), reader.getPinnedAssertionSubjectID().startsWith("Value=user@localhost;"));
		// A statement lists its attribute names in the order they were added, each ended by CRLF.
		assertEquals("mail\r\nrole\r\n", reader.getPinnedAssertionStatements().item(0).getAttributes());
		assertEquals("ContentType=xs:string;Value=role-value\r\n", reader.getPinnedAssertionAttributes().item(1).getValues());
	}

	@Test
	public void samlWriterWritesANameIdMappingResponse() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://idp.localhost/");
		// Response type, status and name ID are set before createNew, which then writes a
		// NameIDMappingResponse element instead of a plain Response.
		writer.getResponse().setResponseType(SAMLResponse.csrtNameIDMappingResponse);
		writer.getResponse().setStatusCodeValue("urn:oasis:names:tc:SAML:2.0:status:Success");
		writer.getResponse().setNameID("Value=user@localhost");
		writer.createNew(Samlwriter.cstyResponse);
		String xml = writer.save();
		assertTrue(xml, xml.startsWith("<samlp:NameIDMappingResponse "));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		assertEquals(SAMLResponse.csrtNameIDMappingResponse, reader.getResponse().getResponseType());
		assertEquals("urn:oasis:names:tc:SAML:2.0:status:Success", reader.getResponse().getStatusCodeValue());
		assertTrue(reader.getResponse().getNameID(), reader.getResponse().getNameID().startsWith("Value=user@localhost;"));
	}

	@Test
	public void dcAuthRequestIsRefusedByTheDcCore() throws Exception {
		Dcauth dc = new Dcauth(context);
		dc.setKeyId("key");
		dc.setKeySecret("secret");
		dc.setInput("<request/>");
		// Key ID, secret and input are all set, and processRequest still throws the licence
		// refusal.
		assertRefused(dc::processRequest);
	}

	/** The DC core starts a request signing certificate as refused; nothing here trusts one. */
	@Test
	public void dcAuthKeepsARequestSigningCertificateRefused() throws Exception {
		app.signing.SignServiceClient core = new app.signing.SignServiceClient(new Dcauth(context), new Object());
		obnorix.Base.TSBBoolean accept = new obnorix.Base.TSBBoolean();
		// The callback gets a new certificate and an empty store; accept.value must come back
		// false.
		core.tsbdcServerCertificateValidateEventCallback(null, new obnorix.Base.TElX509Certificate(),
				new obnorix.Base.TElMemoryCertStorage(), accept);
		assertFalse(accept.value);
	}

	/** An auth token's saveToStream writes SEQUENCE { OID, SEQUENCE content } to the stream. */
	@Test
	public void dcAuthTokenIsWrittenToTheStream() throws Exception {
		obnorix.Base.TElMemoryStream stream = new obnorix.Base.TElMemoryStream();
		// A default-constructed token, so the bytes are whatever the token writes with no fields
		// set.
		new obnorix.DC.TElBasicDCAuthToken().saveToStream(stream);
		byte[] token = stream.toByteArray();
		obnorix.Base.TElASN1ConstrainedTag tag = obnorix.Base.TElASN1ConstrainedTag.createInstance();
		// The bytes must parse as ASN.1 with exactly one top-level element, whose tag byte is
		// 0x30, a SEQUENCE.
		assertTrue(tag.loadFromBuffer(token));
		assertEquals(1, tag.getCount());
		assertTrue(tag.getField(0).checkType((byte) 0x30, true));
	}

	@Test
	public void samlIdentityProviderListensAndItsCoreRefusesRequests() throws Exception {
		// The same port goes into both the port and the URL, so the metadata base can be
		// predicted.
		int port = freePort();
		Samlidpserver idp = new Samlidpserver(context);
		idp.setHost("127.0.0.1");
		idp.setPort(port);
		idp.setURL("http://127.0.0.1:" + port);
		idp.start();
		try {
			assertTrue(idp.isActive());
			// isActive alone is not enough: accepts waits until the listening thread takes
			// connections.
			assertTrue(accepts(port));
			// The request bytes are handed in directly, not sent through the socket; the core
			// refuses them.
			assertRefused(() -> idp.processGenericRequest(REQUEST.getBytes()));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound for later
			// tests.
			idp.stop();
		}
		// Metadata can still be saved after stop; its base is the URL followed by /idp/.
		assertFalse(idp.isActive());
		assertMetadata(idp, "http://127.0.0.1:" + port + "/idp/");
	}

	@Test
	public void samlServiceProviderListensAndItsCoreRefusesRequests() throws Exception {
		int port = freePort();
		Samlspserver sp = new Samlspserver(context);
		// Unlike the identity provider test, a base directory is set, here the system temp
		// directory.
		sp.setBaseDir(System.getProperty("java.io.tmpdir"));
		sp.setHost("127.0.0.1");
		sp.setPort(port);
		sp.setURL("http://127.0.0.1:" + port);
		sp.start();
		try {
			assertTrue(sp.isActive());
			assertTrue(accepts(port));
			assertRefused(() -> sp.processGenericRequest(REQUEST.getBytes()));
		} finally {
			sp.stop();
		}
		assertFalse(sp.isActive());
		// The service provider's metadata base ends in /sp/ instead.
		assertMetadata(sp, "http://127.0.0.1:" + port + "/sp/");
	}

	@Test
	public void dcAuthWebServerListensOnTheConfiguredPort() throws Exception {
		int port = freePort();
		Dcauthwebserver server = new Dcauthwebserver(context);
		// No URL is set for this server; only listening and stopping are checked.
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.start();
		try {
			assertTrue(server.isActive());
			assertTrue(accepts(port));
		} finally {
			server.stop();
		}
		assertFalse(server.isActive());
	}

	private static final String SAMLP = "urn:oasis:names:tc:SAML:2.0:protocol";

	/** The JDK's namespace-aware parse of what a Samlwriter saved. */
	private static org.w3c.dom.Document samlDom(String xml) throws Exception {
		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		// Without namespace awareness the parsed nodes have no local names, and
		// getElementsByTagNameNS would find no samlp elements.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void samlWriterWritesAuthnRequestScopingWithRequesterIdsBesideTheIdpList() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://sp.localhost/");
		SAMLIDPEntry idp = new SAMLIDPEntry();
		idp.setProviderID("https://idp.localhost/");
		writer.getAuthnRequestScopingIDPList().add(idp);
		// Requester IDs are one CRLF-separated string, which becomes one RequesterID element per
		// line.
		writer.getAuthnRequest().setScopingRequesterIDs("https://r1.localhost/\r\nhttps://r2.localhost/");
		writer.createNew(Samlwriter.cstyAuthnRequest);
		String xml = writer.save();
		org.w3c.dom.Element scoping = (org.w3c.dom.Element) samlDom(xml).getElementsByTagNameNS(SAMLP, "Scoping").item(0);
		// No proxy count was set, so the attribute must be absent.
		assertFalse(xml, scoping.hasAttribute("ProxyCount"));
		assertEquals(xml, "https://idp.localhost/", ((org.w3c.dom.Element) scoping.getElementsByTagNameNS(SAMLP, "IDPEntry").item(0)).getAttribute("ProviderID"));
		// Item 1 is the second requester ID, so the string was split in order.
		assertEquals(xml, "https://r2.localhost/", scoping.getElementsByTagNameNS(SAMLP, "RequesterID").item(1).getTextContent());

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		// The reader gives them back joined the same way, with a CRLF after the last one too.
		assertEquals("https://r1.localhost/\r\nhttps://r2.localhost/\r\n", reader.getAuthnRequest().getScopingRequesterIDs());
		assertEquals("https://idp.localhost/", reader.getAuthnRequestScopingIDPList().item(0).getProviderID());
	}

	@Test
	public void samlReaderReadsTheRequestedAuthnContextComparison() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://sp.localhost/");
		writer.setSubjectID("Value=user@localhost");
		writer.getAuthnQuery().setContextClassRefs("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
		// Class reference type with comparison better; the written Comparison attribute must be
		// the lowercase word better.
		writer.getAuthnQuery().setRefType(SAMLAuthnQuery.cacrtClass);
		writer.getAuthnQuery().setComparison(SAMLAuthnQuery.cacctBetter);
		writer.createNew(Samlwriter.cstyAuthnQuery);
		String xml = writer.save();
		assertEquals(xml, "better", ((org.w3c.dom.Element) samlDom(xml).getElementsByTagNameNS(SAMLP, "RequestedAuthnContext").item(0)).getAttribute("Comparison"));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		assertEquals(SAMLAuthnQuery.cacctBetter, reader.getAuthnQuery().getComparison());
	}

	@Test
	public void samlReaderReadsAnAuthzDecisionStatementWithoutEvidence() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://idp.localhost/");
		writer.createNew(Samlwriter.cstyResponse);
		writer.setAssertionIssuer("https://idp.localhost/");
		writer.setAssertionSubjectID("user@localhost");
		writer.getAssertionInfo().setAssertionType(SAMLAssertionInfo.csatAssertion);
		SAMLAssertionStatement statement = new SAMLAssertionStatement();
		statement.setStatementType(SAMLAssertionStatement.csastAuthzDecision);
		statement.setAuthzDecisionResource("https://res.localhost/");
		statement.setAuthzDecision(SAMLAssertionStatement.csadnDeny);
		// Actions use the Namespace=...;Value=... field form; the reader returns them with a
		// trailing CRLF.
		statement.setAuthzActions("Namespace=urn:oasis:names:tc:SAML:1.0:action:rwedc;Value=Read");
		writer.getAssertionStatements().add(statement);
		writer.addAssertion();
		String xml = writer.save();
		assertFalse(xml, xml.contains("Evidence"));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		reader.pinAssertion(0);
		SAMLAssertionStatement back = reader.getPinnedAssertionStatements().item(0);
		assertEquals("https://res.localhost/", back.getAuthzDecisionResource());
		assertEquals(SAMLAssertionStatement.csadnDeny, back.getAuthzDecision());
		assertEquals("Namespace=urn:oasis:names:tc:SAML:1.0:action:rwedc;Value=Read\r\n", back.getAuthzActions());
		// No evidence was set, so none is written and it reads back empty.
		assertEquals("", back.getAuthzDecisionEvidence());
	}

	@Test
	public void samlReaderReadsAnAuthzDecisionQueryWithoutEvidence() throws Exception {
		Samlwriter writer = new Samlwriter(context);
		writer.setIssuer("https://sp.localhost/");
		writer.setSubjectID("Value=user@localhost");
		writer.getAuthzDecisionQuery().setResource("https://res.localhost/");
		writer.getAuthzDecisionQuery().setActions("Namespace=urn:oasis:names:tc:SAML:1.0:action:rwedc;Value=Read");
		writer.createNew(Samlwriter.cstyAuthzDecisionQuery);
		String xml = writer.save();
		assertFalse(xml, xml.contains("Evidence"));

		Samlreader reader = new Samlreader(context);
		reader.open(xml);
		assertEquals("AuthzDecisionQuery", reader.getInputTypeString());
		assertEquals("https://res.localhost/", reader.getAuthzDecisionQuery().getResource());
		assertEquals("Namespace=urn:oasis:names:tc:SAML:1.0:action:rwedc;Value=Read\r\n", reader.getAuthzDecisionQuery().getActions());
		// A decision query carries no assertions.
		assertEquals(0, reader.getAssertionCount());
	}

	/**
	 * An OID arc of 2^31 or more (a 32-bit unsigned arc, as oidToString reads it) is encoded in
	 * base 128 (X.690 8.19): 3000000000 = 0x0B.16.41.3C.00 in 7-bit groups.
	 */
	@Test
	public void utilsEncodesAnOidArcOfTwoToThe31OrMore() throws Exception {
		Utils utils = new Utils(context);
		// Per X.690, 1.2 gives 40*1+2 = 42 = 0x2A and 840 gives 86 48; every 7-bit group of
		// 3000000000 except the last gets the 0x80 bit, so 0B 16 41 3C 00 becomes 8B 96 C1 BC 00,
		// then 5 is 05.
		byte[] oid = utils.stringToOid("1.2.840.3000000000.5");
		assertArrayEquals(java.util.HexFormat.of().parseHex("2a86488b96c1bc0005"), oid);
		// Decoding must give back the same dotted string, so the large arc survives both
		// directions.
		assertEquals("1.2.840.3000000000.5", utils.oidToString(oid));
	}
}
