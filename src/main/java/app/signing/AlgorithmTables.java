package app.signing;

import obnorix.Base.SBConstants;

/**
 * The name tables that HashAlgorithms searches by name and by code. The main table holds the names
 * that the engine already gives its public key, digest and symmetric codes; the alternate table
 * holds the named curves of SBConstants (SB_EC_*). Entries past the filled ones are empty with the
 * not-found code, so the searches' fixed bounds (85 and 97) stay within the tables.
 */
final class AlgorithmTables {
	static final String[] names = new String[85];
	static final int[] codes = new int[85];
	static final String[] altNames = new String[97];
	static final int[] altCodes = new int[97];

	private static final String[] CURVES = { "SECP112R1", "SECP112R2", "SECP128R1", "SECP128R2", "SECP160K1",
		"SECP160R1", "SECP160R2", "SECP192K1", "SECP192R1", "SECP224K1", "SECP224R1", "SECP256K1", "SECP256R1",
		"SECP384R1", "SECP521R1", "SECT113R1", "SECT113R2", "SECT131R1", "SECT131R2", "SECT163K1", "SECT163R1",
		"SECT163R2", "SECT193R1", "SECT193R2", "SECT233K1", "SECT233R1", "SECT239K1", "SECT283K1", "SECT283R1",
		"SECT409K1", "SECT409R1", "SECT571K1", "SECT571R1" };

	static {
		java.util.Arrays.fill(names, "");
		java.util.Arrays.fill(codes, SBConstants.SB_ALGORITHM_UNKNOWN);
		int n = 0;
		for (int code = 29697; code <= 29707; code++)
			n = put(names, codes, n, code, HashAlgorithms.publicKeyAlgorithmName(code));
		for (int code = 28929; code <= 28958; code++)
			n = put(names, codes, n, code, HashAlgorithms.digestAlgorithmName(code));
		for (int code = 28673; code <= 28708; code++)
			n = put(names, codes, n, code, HashAlgorithms.symmetricAlgorithmName(code));
		java.util.Arrays.fill(altNames, "");
		java.util.Arrays.fill(altCodes, SBConstants.SB_EC_CUSTOM);
		for (int i = 0; i < CURVES.length; i++)
			put(altNames, altCodes, i, SBConstants.SB_EC_SECP112R1 + i, CURVES[i]);
	}

	private static int put(String[] toNames, int[] toCodes, int at, int code, String name) {
		if ("Unknown".equals(name))
			return at;
		toNames[at] = name;
		toCodes[at] = code;
		return at + 1;
	}
}
