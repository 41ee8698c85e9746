package obnorix.Base;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/** SRP (SBSRP) as a TLS server prepares it (RFC 5054). */
public class BaseSRPTest {

	static TLInt lint(byte[] bytes) {
		TLInt[] value = {null};
		SBMath.pointerToLInt(value, bytes, bytes.length);
		return value[0];
	}

	@Test
	public void serverPublicValueUsesTheMultiplierOfTheGroup() {
		TSRPContext context = new TSRPContext();
		SBSRP.srpInitContext(context);
		context.N = lint(SBSRP.TSRPPrimes_1024);
		context.G = lint(new byte[] { 2 });
		BigInteger v = new BigInteger("1234567890abcdef1234567890abcdef", 16);
		context.V = lint(v.toByteArray());
		SBSRP.srpPrepareServerPreKeyTLS(context);
		// k = SHA1(N | PAD(g)) for the 1024-bit group, RFC 5054 appendix B
		BigInteger k = new BigInteger("7556aa045aef2cdd07abaf0f665c3e818913186f", 16);
		assertEquals(k, BaseMathTest.big(context.K));
		BigInteger n = BaseMathTest.big(context.N);
		BigInteger b = BaseMathTest.big(context.B_Small);
		assertEquals(BigInteger.TWO.modPow(b, n).add(k.multiply(v)).mod(n), BaseMathTest.big(context.B));
	}
}
