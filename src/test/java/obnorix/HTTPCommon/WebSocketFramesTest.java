package obnorix.HTTPCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.freepascal.rtl.TObject;
import org.junit.Test;

import obnorix.HTTPClient.TElWebSocketClient;
import obnorix.HTTPServer.TElWebSocketServer;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLServer.TElSSLServer;

/**
 * WebSocket framing (RFC 6455) by the client and server ends that sit on an upgraded TLS control,
 * with the frames they send taken where the control would send them: the RFC's example frames,
 * masking by direction, extended lengths, ping/pong, closing and a text echo through the frames.
 */
public class WebSocketFramesTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	static class Client extends TElWebSocketClient {
		final List<byte[]> sent = new ArrayList<>();
		final List<String> texts = new ArrayList<>();
		final List<Integer> closes = new ArrayList<>();

		Client() {
			setControl(new TElSSLClient());
			setOnTextData(new TSBWSTextDataEvent((TSBWSTextDataEvent.Callback)
				(TObject s, String data, boolean end) -> texts.add(data + (end ? "|" : ""))));
			setOnCloseConnection(new TSBWSCloseConnectionEvent((TSBWSCloseConnectionEvent.Callback)
				(TObject s, boolean remote, int status) -> closes.add(remote ? status : -status)));
		}

		@Override
		protected void intDoSend(byte[] data) {
			sent.add(data);
		}

		@Override
		protected void intCloseControl(boolean force) {
		}
	}

	static class Server extends TElWebSocketServer {
		final List<byte[]> sent = new ArrayList<>();
		final List<String> texts = new ArrayList<>();
		final List<byte[]> binaries = new ArrayList<>();
		final List<Integer> closes = new ArrayList<>();

		Server() throws ClassNotFoundException {
			setControl(new TElSSLServer());
			setOnTextData(new TSBWSTextDataEvent((TSBWSTextDataEvent.Callback)
				(TObject s, String data, boolean end) -> texts.add(data + (end ? "|" : ""))));
			setOnBinaryData(new TSBWSBinaryDataEvent((TSBWSBinaryDataEvent.Callback)
				(TObject s, byte[] data, boolean end) -> binaries.add(data)));
			setOnCloseConnection(new TSBWSCloseConnectionEvent((TSBWSCloseConnectionEvent.Callback)
				(TObject s, boolean remote, int status) -> closes.add(remote ? status : -status)));
		}

		@Override
		protected void intDoSend(byte[] data) {
			sent.add(data);
		}

		@Override
		protected void intCloseControl(boolean force) {
		}
	}

	/** The payload of a client frame, unmasked with its key; checks the header on the way. */
	static byte[] unmask(byte[] frame, int firstByte, int payloadLen) {
		assertEquals(firstByte, frame[0] & 0xFF);
		assertEquals("client frames are masked", 0x80 | payloadLen, frame[1] & 0xFF);
		byte[] payload = new byte[payloadLen];
		for (int i = 0; i < payloadLen; i++)
			payload[i] = (byte) (frame[6 + i] ^ frame[2 + (i & 3)]);
		return payload;
	}

	@Test
	public void rfcExampleFramesAreRead() throws Exception {
		Client client = new Client();
		client.handleControlData(null, hex("81 05 48 65 6c 6c 6f"));
		client.handleControlData(null, hex("01 03 48 65 6c"));
		client.handleControlData(null, hex("80 02 6c 6f"));
		assertEquals(List.of("Hello|", "Hel", "lo|"), client.texts);

		Server server = new Server();
		// the masked frame arriving a byte at a time
		for (byte b : hex("81 85 37 fa 21 3d 7f 9f 4d 51 58"))
			server.handleControlData(null, new byte[] {b});
		assertEquals(List.of("Hello|"), server.texts);
		byte[] big = new byte[256];
		big[255] = 7;
		byte[] frame = new byte[8 + 256];
		System.arraycopy(hex("82 fe 01 00 00 00 00 00"), 0, frame, 0, 8);
		System.arraycopy(big, 0, frame, 8, 256);
		server.handleControlData(null, frame);
		assertArrayEquals(big, server.binaries.get(0));
	}

	@Test
	public void framesAreWrittenWithLengthsAndMasks() throws Exception {
		Server server = new Server();
		server.sendText("Hello");
		assertArrayEquals("RFC 6455 5.7 unmasked text", hex("81 05 48 65 6c 6c 6f"), server.sent.get(0));
		server.sendData(new byte[256]);
		assertArrayEquals(hex("82 7e 01 00"), java.util.Arrays.copyOf(server.sent.get(1), 4));
		assertEquals(4 + 256, server.sent.get(1).length);
		server.sendData(new byte[65536]);
		assertArrayEquals(hex("82 7f 00 00 00 00 00 01 00 00"), java.util.Arrays.copyOf(server.sent.get(2), 10));
		assertEquals(10 + 65536, server.sent.get(2).length);

		Client client = new Client();
		client.sendText("Hello");
		assertArrayEquals("Hello".getBytes(), unmask(client.sent.get(0), 0x81, 5));
		// an unmasked ping from the server is answered by a masked pong with the same data
		client.handleControlData(null, hex("89 05 48 65 6c 6c 6f"));
		assertArrayEquals("Hello".getBytes(), unmask(client.sent.get(1), 0x8a, 5));
	}

	@Test
	public void textEchoesThroughTheFrames() throws Exception {
		Client client = new Client();
		Server server = new Server();
		server.setOnTextData(new TSBWSTextDataEvent((TSBWSTextDataEvent.Callback)
			(TObject s, String data, boolean end) -> server.sendText(data)));
		String text = "h\u00e9llo w\u00f6rld \u20ac";
		client.sendText(text);
		server.handleControlData(null, client.sent.get(0));
		client.handleControlData(null, server.sent.get(0));
		assertEquals(List.of(text + "|"), client.texts);
	}

	@Test
	public void maskingDirectionAndClosing() throws Exception {
		Server server = new Server();
		server.handleControlData(null, hex("81 05 48 65 6c 6c 6f"));
		assertEquals("an unmasked client frame is refused", List.of(), server.texts);
		assertArrayEquals("close 1002", hex("88 02 03 ea"), server.sent.get(0));
		assertEquals(List.of(-1002), server.closes);
		assertFalse(server.getActive());

		Client client = new Client();
		client.handleControlData(null, hex("81 85 37 fa 21 3d 7f 9f 4d 51 58"));
		assertEquals("a masked server frame is refused", List.of(), client.texts);
		assertArrayEquals(hex("03 ea"), unmask(client.sent.get(0), 0x88, 2));

		Client closing = new Client();
		closing.handleControlData(null, hex("88 02 03 e8"));
		assertArrayEquals("the peer's close is answered", hex("03 e8"), unmask(closing.sent.get(0), 0x88, 2));
		assertEquals(List.of(1000), closing.closes);
		assertFalse(closing.getActive());
	}

	@Test
	public void acceptKeyOfRfcExample() {
		assertEquals("s3pPLMBiTxaQ9kYGzzhZRbK+xOo=",
			TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, "dGhlIHNhbXBsZSBub25jZQ=="));
	}
}
