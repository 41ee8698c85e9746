package obnorix.HTTPCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;

/**
 * The HTTP rules under the GET/POST job that run without the licence check: chunked transfer coding
 * (RFC 9112 7.1), header lines, HTTP dates (RFC 9110 5.6.7), cookies and URL parameters.
 */
public class HTTPRulesTest {

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The sizes are hex: 4 "Wiki", 5 "pedia", E = 14 " in\r\n\r\nchunks.". The CRLFs inside that
	 * chunk are data, not framing. "0" ends the body, followed by an empty trailer.
	 */
	static final String CHUNKED = "4\r\nWiki\r\n5\r\npedia\r\nE\r\n in\r\n\r\nchunks.\r\n0\r\n\r\n";

	@Test
	public void chunkedBodyDecodes() {
		TElHTTPChunkedProcessor p = new TElHTTPChunkedProcessor();
		p.initialize(false);
		byte[] src = ascii(CHUNKED);
		int[] processed = {0};
		TSBBoolean end = new TSBBoolean();
		byte[] body = p.decodeData(src, 0, src.length, processed, end);
		assertEquals("Wikipedia in\r\n\r\nchunks.", new String(body, StandardCharsets.US_ASCII));
		assertEquals(src.length, processed[0]);

		// the same body arriving in two reads, split inside the second chunk's data
		p.initialize(false);
		// "4\r\nWiki\r\n" is 9 bytes and "5\r\n" is 3 more, so "pedia" starts at 12 and 15 cuts
		// after "ped". Decoding resumes mid-chunk on the next call.
		int cut = 15;
		byte[] first = p.decodeData(src, 0, cut, processed, end);
		assertEquals(cut, processed[0]);
		assertTrue(!end.value);
		byte[] rest = p.decodeData(src, cut, src.length - cut, processed, end);
		assertEquals(src.length - cut, processed[0]);
		assertEquals("Wikipedia in\r\n\r\nchunks.",
			new String(first, StandardCharsets.US_ASCII) + new String(rest, StandardCharsets.US_ASCII));

		// a size line whose LF lies past the given size waits for more data
		p.initialize(false);
		// Only "14\r" is given and its LF lies at index 3. Nothing is consumed, so the caller must
		// resend these bytes with more data.
		p.decodeData(ascii("14\r\nx"), 0, 3, processed, end);
		assertEquals(0, processed[0]);
	}

	@Test
	public void chunkedBodyEncodes() {
		TElHTTPChunkedProcessor enc = new TElHTTPChunkedProcessor();
		enc.initialize(true);
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) ('a' + i % 26);
		byte[] wire = enc.encodeLastData(data, 0, data.length);
		// 300 = 0x12C, written in upper-case hex, so the whole input goes out as one chunk.
		assertEquals("12C\r\n", new String(wire, 0, 5, StandardCharsets.US_ASCII));
		// These 7 bytes are the data's closing CRLF, then the last chunk "0\r\n" and the empty
		// trailer "\r\n".
		assertEquals("\r\n0\r\n\r\n", new String(wire, wire.length - 7, 7, StandardCharsets.US_ASCII));
		assertEquals(300L, enc.getBytesEncoded());
		TElHTTPChunkedProcessor dec = new TElHTTPChunkedProcessor();
		dec.initialize(false);
		int[] processed = {0};
		TSBBoolean end = new TSBBoolean();
		assertArrayEquals(data, dec.decodeData(wire, 0, wire.length, processed, end));
		assertEquals(wire.length, processed[0]);
		assertEquals("a final empty flush ends the body once", "0\r\n\r\n",
			new String(enc.encodeLastData(new byte[0], 0, 0), StandardCharsets.US_ASCII));
	}

	@Test
	public void headerLinesByName() {
		TElStringList headers = new TElStringList();
		// "Hostname" must not match a lookup of "Host": names match whole, not by prefix.
		headers.add("Hostname: other");
		headers.add("Host: 127.0.0.1:8080");
		// The lowercase name and surrounding spaces show that lookup ignores case and trims the
		// value.
		headers.add("content-type:  text/plain ");
		headers.add("Set-Cookie: a=1");
		headers.add("Set-Cookie: b=2");
		assertEquals("127.0.0.1:8080", TElHTTPUtils.getHeaderByName(headers, "Host"));
		assertEquals("names match without case", "text/plain", TElHTTPUtils.getHeaderByName(headers, "Content-Type"));
		assertEquals("", TElHTTPUtils.getHeaderByName(headers, "Accept"));
		TElStringList cookies = new TElStringList();
		TElHTTPUtils.getHeadersByName(headers, "set-cookie", cookies);
		assertEquals(2, cookies.getCount());
		assertEquals("b=2", cookies.getString(1));
		// An existing header is rewritten in place at index 2, keeping the caller's name spelling.
		// A missing one is appended after the five lines, at index 5.
		TElHTTPUtils.setHeaderByName(headers, "Content-Type", "application/json");
		assertEquals("Content-Type: application/json", headers.getString(2));
		TElHTTPUtils.setHeaderByName(headers, "Accept", "*/*");
		assertEquals("Accept: */*", headers.getString(5));
	}

	/** The HTTP date is read and written in the JVM's zone, as the library does. */
	@Test
	public void httpDatesInTheThreeFormats() {
		Date expected = Date.from(LocalDateTime.parse("1994-11-06T08:49:37").atZone(ZoneId.systemDefault()).toInstant());
		assertEquals(expected, TElHTTPUtils.httpTimeToDateTime("Sun, 06 Nov 1994 08:49:37 GMT"));
		// The RFC 850 form has a two-digit year, and "94" must read as 1994.
		assertEquals(expected, TElHTTPUtils.httpTimeToDateTime("Sunday, 06-Nov-94 08:49:37 GMT"));
		// In the asctime form, a one-digit day is padded with a space, hence the two spaces before
		// 6.
		assertEquals(expected, TElHTTPUtils.httpTimeToDateTime("Sun Nov  6 08:49:37 1994"));
		// Writing always uses the first, IMF-fixdate form, whichever form was read.
		assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", TElHTTPUtils.dateTimeToHTTPTime(expected));
	}

	@Test
	public void cookiesGoBackToMatchingUrls() {
		TElCookieManager jar = new TElCookieManager();
		TElStringList set = new TElStringList();
		set.add("sid=abc123; Path=/app; HttpOnly");
		set.add("theme=dark");
		set.add("token=t; Secure");
		jar.setCookiesForURL("http://127.0.0.1/app/", set, new Date(), SBCookieMgr.cfRFC6265);
		int[] format = {0};
		// format is an out parameter. Its value is not checked here.
		String sent = jar.getCookiesForURL("http://127.0.0.1/app/page", false, format);
		assertTrue(sent, sent.contains("sid=abc123"));
		assertTrue("a cookie set without Path is kept: " + sent, sent.contains("theme=dark"));
		assertTrue("a Secure cookie stays off plain HTTP: " + sent, !sent.contains("token="));
		assertTrue("Path=/app matches /app itself", jar.getCookiesForURL("http://127.0.0.1/app", false, format).contains("sid=abc123"));
		// Path matching is by path segment, not string prefix, so "/apple" does not match "/app".
		assertEquals("Path=/app does not match /apple", "", jar.getCookiesForURL("http://127.0.0.1/apple", false, format));
		assertEquals("", jar.getCookiesForURL("http://127.0.0.1/other", false, format));
		assertTrue(jar.getCookiesForURL("https://127.0.0.1/app/x", true, format).contains("token=t"));
	}

	/** RFC 6265 5.1.4, 5.3: a cookie without Path takes the request path up to its last '/'; one without Domain stays on its host. */
	@Test
	public void cookieWithoutPathTakesTheDefaultPath() {
		TElCookieManager jar = new TElCookieManager();
		TElStringList set = new TElStringList();
		set.add("sid=1");
		jar.setCookiesForURL("http://127.0.0.1/app/login", set, new Date(), SBCookieMgr.cfRFC6265);
		int[] format = {0};
		assertTrue(jar.getCookiesForURL("http://127.0.0.1/app/other", false, format).contains("sid=1"));
		assertEquals("", jar.getCookiesForURL("http://127.0.0.1/other", false, format));
		// The host has no Domain attribute, so the cookie is host-only and is not sent to
		// subdomains.
		jar.setCookiesForURL("http://example.com/", set, new Date(), SBCookieMgr.cfRFC6265);
		assertEquals("", jar.getCookiesForURL("http://www.example.com/", false, format));
	}

	@Test
	public void urlParameters() {
		// The fragment "#top" is not part of the parameters.
		assertEquals("a=1&b=2", TElHTTPUtils.extractURLParams("http://127.0.0.1:8080/p/q?a=1&b=2#top"));
		assertEquals("", TElHTTPUtils.extractURLParams("http://127.0.0.1/p"));
		assertEquals("http://127.0.0.1:8080/p/q", TElHTTPUtils.removeURLParams("http://127.0.0.1:8080/p/q?a=1&b=2"));
		TElStringList params = new TElStringList();
		// A leading '?' is skipped, and an empty value is kept as "b=" rather than dropped.
		TElHTTPUtils.parseHTTPParameters("?a=1&b=&c=x%20y", params);
		assertEquals(3, params.getCount());
		assertEquals("b=", params.getString(1));
		// The trailing and leading slash are merged into one.
		assertEquals("http://h/a/b", TElHTTPUtils.urlConcat("http://h/a/", "/b"));
	}

	@Test
	public void gzipBodyDecodes() throws Exception {
		java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz)) {
			out.write(ascii("a gzip-coded body"));
		}
		TElHTTPCompressedProcessor p = new TElHTTPCompressedProcessor();
		p.initialize(false);
		// This test turns gzip decoding on after initialize(false).
		p.setGzipped(true);
		byte[] src = gz.toByteArray();
		// The processed count and end flag are not checked, so only the decoded bytes are
		// compared.
		byte[] body = p.decodeData(src, 0, src.length, new int[1], new TSBBoolean());
		assertEquals("a gzip-coded body", new String(body, StandardCharsets.US_ASCII));
	}
}
