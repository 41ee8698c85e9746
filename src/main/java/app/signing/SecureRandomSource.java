/*
 * Wraps the library's SBRandom generator. It seeds the generator from an int, bytes, text or the
 * clock, and draws random bytes, 32-bit integers and strings. Strings come either from an alphabet
 * built from character-class flags or from the stored alphabet field.
 */
package app.signing;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class SecureRandomSource extends BaseSigner {
	protected PkiEvents owner;
	protected String alphabet;
	
	public  SecureRandomSource(Object dummy, Object listener) {
		super(dummy, listener);
		if (dummy instanceof PkiEvents) 
			owner = (PkiEvents) dummy;
		alphabet = "";
		// Registry initialization runs on each construction, before any generator call from this
		// object.
		Registry.getInstance().initialize();
	}

	public String getAlphabet() {
		return alphabet;
	}

	public String generateString(boolean lower, boolean upper, boolean digit, boolean symbol, int length) {
		String result = "";
		// Character classes are joined in the order lower, upper, digit, symbol. With lower and
		// digit set, the alphabet is the 26 lowercase letters followed by 0-9, 36 characters in
		// all.
		if (lower) 
			result += "abcdefghijklmnopqrstuvwxyz";
		if (upper) 
			result += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (digit) 
			result += "0123456789";
		if (symbol) 
			result += "#!_&$%()?*^[]{}";
		// With all four flags false the alphabet is empty, and throwIntError is called with code
		// 0x00100001 instead of generating a string.
		if (SBStrUtils.stringIsEmpty(result)) 
			CoreUtils.throwIntError(0x00100001, "Need set at least one mask option");
		return SBRandom.sbRndString(length, result);
	}

	public void seedWithInt(int seed) {
		// the seed is written big-endian into a 4-byte buffer
		byte[][] buffer = new byte[1][];
		int[] pos = {0};
		buffer[0] = CoreUtils.resizeBytes(buffer[0], 4);
		SBUtils.swapUInt32(seed, buffer, pos);
		SBRandom.sbRndSeed(buffer[0]);
	}

	public void setAlphabet(String value) {
		alphabet = value;
	}

	@Override
	protected void applySetting(String setting, String value) {
		super.applySetting(setting, value);
	}

	public void seedWithBytes(byte[] seed) {
		SBRandom.sbRndSeed(seed);
	}

	@Override
	protected String readSetting(String setting) {
		return super.readSetting(setting);
	}

	public void seedWithTime() {
		SBRandom.sbRndSeedTime();
	}

	public byte[] generateBytes(int size) {
		byte[] buffer = null;
		buffer = CoreUtils.resizeBytes(buffer, size);
		SBRandom.sbRndGenerate(buffer, 0, buffer == null ? 0 : buffer.length);
		return buffer;
	}

	public int nextInt() {
		byte[] buffer = null;
		buffer = CoreUtils.resizeBytes(buffer, 4);
		SBRandom.sbRndGenerate(buffer, 0, buffer == null ? 0 : buffer.length);
		// The four random bytes become the int through SBUtils.swapUInt32, read from offset 0.
		return SBUtils.swapUInt32(buffer, 0);
	}

	public String generateRandomString(int length) {
		// An empty alphabet field falls back to the library's default character set for
		// sbRndString.
		return SBStrUtils.stringIsEmpty(alphabet) ? SBRandom.sbRndString(length) : SBRandom.sbRndString(length, alphabet);
	}

	public void reseedFromTime() {
		SBRandom.sbRndSeedTime();
	}

	public void seedWithText(String seed) {
		SBRandom.sbRndSeed(seed);
	}
}
