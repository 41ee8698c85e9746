/*
 * Checks that TElReadCachingStream keeps its logical position right when seeks and cache resizes
 * cross its cached window. Because byte i holds i, each byte read names its own offset.
 */
package obnorix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TElReadCachingStream over a memory stream whose byte i holds the value i. */
public class BaseReadCachingStreamTest {

	static TElReadCachingStream cached(int cacheSize) {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		TElReadCachingStream s = new TElReadCachingStream();
		s.setStream(new TElMemoryStream(data, 0, data.length));
		s.setCacheSize(cacheSize);
		return s;
	}

	@Test
	public void relativeSeekPastTheCachedDataLandsOnTheRightByte() {
		TElReadCachingStream s = cached(16);
		s.read(new byte[4], 0, 4);
		// After 4 bytes the position is 4, so +20 lands on 24, beyond the 16-byte cache.
		assertEquals(24, s.seek(20, TSBSeekOrigin.soFromCurrent));
		assertEquals(24, s.readByte());

		s = cached(16);
		s.read(new byte[16], 0, 16);
		s.read(new byte[4], 0, 4);
		// 20 bytes have been read, so −8 lands on 12.
		assertEquals(12, s.seek(-8, TSBSeekOrigin.soFromCurrent));
		assertEquals(12, s.readByte());
	}

	@Test
	public void setCacheSizeKeepsThePositionAfterAPartialRead() {
		TElReadCachingStream s = cached(16);
		s.read(new byte[4], 0, 4);
		s.setCacheSize(32);
		assertEquals(4, s.readByte());
	}
}
