package obnorix.Base;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/** SRP (SBSRP) as a TLS server prepares it (RFC 5054). */
public class BaseSRPTest {

	@Test
	public void serverPublicValueUsesTheMultiplierOfTheGroup() {
		TSRPContext context = new TSRPContext();
		SBSRP.srpInitContext(context);
		context.N = BaseMathTest.lint(new BigInteger(1, SBSRP.TSRPPrimes_1024));
		context.G = BaseMathTest.lint(BigInteger.TWO);
		BigInteger v = new BigInteger("1234567890abcdef1234567890abcdef", 16);
		context.V = BaseMathTest.lint(v);
		SBSRP.srpPrepareServerPreKeyTLS(context);
		// k = SHA1(N | PAD(g)) for the 1024-bit group, RFC 5054 appendix B
		BigInteger k = new BigInteger("7556aa045aef2cdd07abaf0f665c3e818913186f", 16);
		assertEquals(k, BaseMathTest.big(context.K));
		BigInteger n = BaseMathTest.big(context.N);
		BigInteger b = BaseMathTest.big(context.B_Small);
		assertEquals(BigInteger.TWO.modPow(b, n).add(k.multiply(v)).mod(n), BaseMathTest.big(context.B));
	}
}
