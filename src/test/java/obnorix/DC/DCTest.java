package obnorix.DC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * DC core classes driven directly (the standard server's process stops at the licence check).
 */
public class DCTest {

	@Test
	public void mdcKeyLongerThanOneDigestKeepsEveryBlock() {
		TElDCMDC mdc = new TElDCMDC();
		byte[] key = "secret".getBytes();
		byte[] one = mdc.generateMDCKey(7, key, 32);
		byte[] two = mdc.generateMDCKey(7, key, 64);
		assertArrayEquals(one, Arrays.copyOf(two, 32));
		assertFalse(Arrays.equals(new byte[32], Arrays.copyOfRange(two, 32, 64)));
	}
}
