package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

/** Elgamal key generation (SBElgamal). */
public class BaseElgamalTest {

	static BigInteger big(TLInt value) {
		byte[][] bytes = new byte[1][];
		SBMath.lIntToPointer(value, bytes);
		return new BigInteger(1, bytes[0]);
	}

	static TLInt create() {
		TLInt[] value = new TLInt[1];
		SBMath.lCreate(value);
		return value[0];
	}

	@Test
	public void externalGenerateFillsTheCallersNumbers() {
		// the caller's order, as TElBuiltInElgamalCryptoKey passes it: modulus, generator, x, y
		TLInt p = create(), g = create(), x = create(), y = create();
		assertTrue(SBElgamal.externalGenerate(256, p, g, x, y, new TSBMathProgressFunc(), null));
		assertEquals(256, big(p).bitLength());
		assertEquals(big(y), big(g).modPow(big(x), big(p)));
	}
}
