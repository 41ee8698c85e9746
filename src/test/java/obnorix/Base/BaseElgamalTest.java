package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static obnorix.Base.BaseMathTest.big;
import static obnorix.Base.BaseMathTest.create;

import org.junit.Test;

/** Elgamal key generation (SBElgamal). */
public class BaseElgamalTest {

	@Test
	public void externalGenerateFillsTheCallersNumbers() {
		// the caller's order, as TElBuiltInElgamalCryptoKey passes it: modulus, generator, x, y
		TLInt p = create(), g = create(), x = create(), y = create();
		assertTrue(SBElgamal.externalGenerate(256, p, g, x, y, new TSBMathProgressFunc(), null));
		assertEquals(256, big(p).bitLength());
		assertEquals(big(y), big(g).modPow(big(x), big(p)));
	}
}
