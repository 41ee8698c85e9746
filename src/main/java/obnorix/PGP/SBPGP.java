/*
 * Holds package-private numeric codes for reader modes, writer modes and writer option flags, and
 * declares no methods.
 */
package obnorix.PGP;

public final class SBPGP
{
	// Constants for Reader modes
	static final byte SB_PGP_READER_UNENVELOPE	= 0x0001;
	/**
	 * Reader modes run in sequence from 1 to 7, so they are single codes and not bit flags:
	 * UNENVELOPE | DECOMPRESS gives 0x0003, the same value as DECRYPT.
	 */
	static final byte SB_PGP_READER_DECOMPRESS	= 0x0002;
	static final byte SB_PGP_READER_DECRYPT		= 0x0003;
	static final byte SB_PGP_READER_DEARMOR		= 0x0004;
	static final byte SB_PGP_READER_VERIFY_CLEARTEXT	= 0x0005;
	static final byte SB_PGP_READER_VERIFY_ONEPASS	= 0x0006;
	static final byte SB_PGP_READER_VERIFY_CANONICAL	= 0x0007;

	// Constants for Writer modes
	static final byte SB_PGP_WRITER_ENVELOPE	= 0x0001;
	/**
	 * Writer modes are distinct powers of two, so they can be ORed without clashing: ENCRYPT |
	 * SIGN gives 0x000C.
	 */
	static final byte SB_PGP_WRITER_COMPRESS	= 0x0002;
	static final byte SB_PGP_WRITER_ENCRYPT		= 0x0004;
	static final byte SB_PGP_WRITER_SIGN		= 0x0008;
	static final byte SB_PGP_WRITER_ARMOR		= 0x0010;
	static final byte SB_PGP_WRITER_SIGN_CLEARTEXT	= 0x0020;

	// Writer option flags
	static final short SB_PGP_WRITER_USEONEPASSSIG	= 0x0800;
	/**
	 * 0x0800 and 0x0400 exceed the byte maximum of 127, so these are shorts, and they share no
	 * bits with the writer mode values.
	 */
	static final short SB_PGP_WRITER_USESYMENCPRO	= 0x0400;
}
