/*
 * Checks SBMath's big-number routines against java.math.BigInteger. Each value goes into a TLInt
 * through its byte form, SBMath works on it, and the result comes back through bytes so it can be
 * compared with BigInteger's own answer. SBMath returns its results by filling one-element arrays.
 */
package obnorix.Base;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/** Big-number arithmetic in SBMath. */
public class BaseMathTest {

	static BigInteger big(TLInt value) {
		byte[][] bytes = new byte[1][];
		SBMath.lIntToPointer(value, bytes);
		// Signum 1 reads the bytes as an unsigned magnitude, so a set top bit never makes the
		// result negative.
		return new BigInteger(1, bytes[0]);
	}

	static TLInt create() {
		TLInt[] value = new TLInt[1];
		SBMath.lCreate(value);
		return value[0];
	}

	/**
	 * toByteArray is two's complement, so 2^511+187 (bitLength 512) comes out as 65 bytes with a
	 * leading zero byte, and pointerToLInt has to accept it. Only non-negative values are passed
	 * in.
	 */
	static TLInt lint(BigInteger value) {
		TLInt[] result = {create()};
		byte[] bytes = value.toByteArray();
		SBMath.pointerToLInt(result, bytes, bytes.length);
		return result[0];
	}

	static BigInteger powMod(BigInteger base, BigInteger exponent, BigInteger modulus) {
		TLInt[] result = {create()};
		SBMath.lbPowMod(lint(base), lint(exponent), lint(modulus), result, create());
		return big(result[0]);
	}

	@Test(timeout = 10000)
	public void barrettPowModMatchesBigInteger() {
		BigInteger modulus = BigInteger.ONE.shiftLeft(511).add(BigInteger.valueOf(187));
		BigInteger base = new BigInteger("1234567890123456789012345678901234567890123456789012345678901234567890");
		BigInteger exponent = new BigInteger("65537000000000000000000000001");
		assertEquals(base.modPow(exponent, modulus), powMod(base, exponent, modulus));
		assertEquals(BigInteger.TWO.modPow(exponent, modulus), powMod(BigInteger.TWO, exponent, modulus));

		// the low digits of the estimate's product exceed those of the input
		assertEquals(BigInteger.valueOf(5).shiftLeft(32), mod(BigInteger.valueOf(5).shiftLeft(96), BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE)));
		// the estimated quotient falls one short
		BigInteger value = new BigInteger("7ce42c8218072e8c35bf992dc9e9c616", 16), modulus64 = new BigInteger("e12e7696a6cecc1b", 16);
		assertEquals(value.mod(modulus64), mod(value, modulus64));
	}

	/**
	 * lbm derives mu from the modulus and its bit length, and lbMod is given that same bit length
	 * along with mu.
	 */
	static BigInteger mod(BigInteger value, BigInteger modulus) {
		TLInt modulusInt = lint(modulus), mu = create();
		TLInt[] rest = {create()};
		SBMath.lbm(modulusInt, mu, modulus.bitLength());
		SBMath.lbMod(lint(value), modulusInt, mu, rest, modulus.bitLength());
		return big(rest[0]);
	}
}
