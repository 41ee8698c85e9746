/*
 * Reads and writes a keystore in the JKS layout (a magic value, a version, an entry count, the
 * entries, then a 20-byte SHA-1 check value) from byte buffers or streams, and keeps the entries
 * in memory for editing. Each stored byte is read or written through the four ViaSha helpers,
 * which feed it into the shared digest FSha. The load and save routines first seed FSha with the
 * password as big-endian UTF-16 bytes and then a fixed literal, so the trailing check value
 * depends on both the password and the content. An entry is either a key entry (non-empty
 * EncodedKey plus a certificate chain) or a trusted-certificate entry (empty EncodedKey, one
 * certificate), and keys are masked by encryptkey and decryptkey. Results are integer codes: 0
 * success, 1 bad magic, 2 incomplete data, 3 write failure, 4 unsupported version, 5 unparseable
 * key, 6 from the certificate name check, 8 check-value mismatch, 9 buffer too small.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJKS extends TObject {

	/**
	 * Entry count used by the index checks and the save loops; the add, delete and load methods
	 * change it together with the length of FEntries.
	 */
	int FEntries_Count;

	/**
	 * Entries in order; an empty EncodedKey is what marks an entry as a trusted certificate rather
	 * than a key entry.
	 */
	TJKSEntry[] FEntries;

	/**
	 * Running SHA-1 shared by all the ViaSha helpers; loadFromBuffer, loadFromStream, saveToBuffer
	 * and saveToStream reinitialize it at their start, so one load or save at a time per object
	 * keeps the digest consistent.
	 */
	TSHA1Context FSha;

	/**
	 * When true, a check-value mismatch at the end of a load yields 0 instead of 8; parsing itself
	 * is unaffected.
	 */
	boolean FIgnoreBadStorageSignature;


	/**
	 * Starts with no entries, a fresh digest context and check-value verification enabled.
	 */
	public TElJKS() {
		super();
		FSha = new TSHA1Context();
		FEntries = new TJKSEntry[0];
		system.fpc_initialize_array_record(FEntries, 0, new TJKSEntry());
		FIgnoreBadStorageSignature = false;
	}
	
	@Override
	public void Destroy() {
		int i, k;
		int entryCount, chainLen;
		entryCount = FEntries == null ? 0 : FEntries.length;
		if (entryCount != 0) {
			for (i = 0; i < entryCount; i++) {
				chainLen = FEntries[i].Certificate_Chain == null ? 0 : FEntries[i].Certificate_Chain.length;
				for (k = 0; k < chainLen; k++)
					FEntries[i].Certificate_Chain[k].Free();
				FEntries[i].Certificate_Chain = new TElX509Certificate[0];
			}
			FEntries = new TJKSEntry[0];
			system.fpc_initialize_array_record(FEntries, 0, new TJKSEntry());
		}
		super.Destroy();
	}
	
	/**
	 * Copies count bytes from source at position[0] into dest[0], hashes them into FSha and
	 * advances position[0]; returns count, or 0 when fewer than count bytes remain before length.
	 * For example, with length 10, position 8 and count 4 the result is 0, and neither the
	 * position nor the digest changes. dest[0] must already hold at least count bytes.
	 */
	final int loadFromBufferViaSha(byte[] source, int length, int[] position, byte[][] dest, int count) {
		int Result;
		byte[] localDest;
		Result = 0;
		localDest = new byte[0];
		// The bound is the caller's length, not source.length, so the stream helper can pass the
		// number of bytes it actually received.
		if ((position[0] + count) > length) return Result;
		try {
			localDest = new byte[count];
			SBBufferUtils.sbMove(source, position[0], localDest, 0, count);
			SBSHA.hashSHA1(FSha, localDest, count);
			SBBufferUtils.sbMove(localDest, 0, dest[0], 0, count);
			position[0] += count;
			Result = count;
		} finally {
			SBUtils.releaseArray(new byte [][] {localDest});
		}
		return Result;
	}
	
	/**
	 * Reads with a single read call and hands the bytes to the buffer helper with the received
	 * count as the length. A short read (3 of 4 bytes) or end of stream (read is -1) makes the
	 * bound check fail, so 0 comes back and nothing is hashed, although those bytes are already
	 * consumed from the stream.
	 */
	final int loadFromStreamViaSha(InputStream source, byte[][] dest, int count) throws IOException {
		int Result;
		byte [] localDest;
		int [] position;
		int read;
		Result = 0;
		localDest = new byte[0];
		try {
			localDest = new byte[count];
			read = source.read(localDest, 0, count);
			position = new int[]{0};
			Result = loadFromBufferViaSha(SBUtils.jByteArrayToByteArray(localDest), read, position, dest, count);
		} finally {
			SBUtils.releaseArray(new byte [][] {localDest}, 0);
		}
		return Result;
	}
	
	/**
	 * Hashes the first count bytes of source and writes them into dest[0] at position[0], then
	 * advances the position; nothing here checks room in dest[0], which is why saveToBuffer checks
	 * the total size first.
	 */
	final int saveToBufferViaSha(byte[] source, byte[][] dest, int[] position, int count) {
		int Result;
		byte[] mcopy;
		
		Result = 0;
		mcopy = new byte[0];
		try {
			mcopy = new byte[count];
			SBBufferUtils.sbMove(source, 0, mcopy, 0, count);
			SBSHA.hashSHA1(FSha, mcopy, count);
			SBBufferUtils.sbMove(mcopy, 0, dest[0], position[0], count);
			position[0] += count;
			Result = count;
		} finally {
			SBUtils.releaseArray(new byte [][] {mcopy});
		}
		return Result;
	}
	
	/**
	 * Hashes through the buffer helper into a scratch array at offset 0 and then writes that array
	 * to the stream, so the digest already includes the bytes even if the write fails.
	 */
	final int saveToStreamViaSha(OutputStream dest, byte[][] source, int count) throws IOException {
		int Result;
		byte [] mcopy_val;
		byte [][] copyRef;
		int [] position;
		
		Result = 0;
		mcopy_val = new byte[0];
		try {
			mcopy_val = new byte[count];
			copyRef = new byte[][] {mcopy_val};
			position = new int[]{0};
			Result = saveToBufferViaSha(source[0], copyRef, position, count);
			mcopy_val = copyRef[0];
			try {
				dest.write(SBUtils.byteArrayToJByteArray(mcopy_val), 0, count);
			} catch (Exception e) {
				// When the handler declines to rethrow, the exception is swallowed and 0 is
				// returned, which callers turn into code 3.
				if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
				Result = 0;
			}
		} finally {
			SBUtils.releaseArray(new byte [][] {mcopy_val});
		}
		return Result;
	}
	
	/**
	 * A key entry is one whose EncodedKey is non-empty. An idx at or above FEntries_Count throws
	 * EElJKSError; a negative idx passes this check and fails in the array access instead.
	 */
	public final boolean getIsPrivateKey(int idx) {
		boolean Result;
		if ((idx + 1) > FEntries_Count) throw new EElJKSError("Index out of entries count!");
		Result = (FEntries[idx].EncodedKey == null ? 0 : FEntries[idx].EncodedKey.length) != 0;
		return Result;
	}
	
	/**
	 * Returns the chain length for the entry, 0 for a null chain; it uses the same range check as
	 * getIsPrivateKey.
	 */
	protected final int getChainCount(int idx) {
		int Result;
		if ((idx + 1) > FEntries_Count) throw new EElJKSError("Index out of entries count!");
		Result = FEntries[idx].Certificate_Chain == null ? 0 : FEntries[idx].Certificate_Chain.length;
		return Result;
	}
	
	/**
	 * Parses one certificate record: a 2-byte big-endian length and that many bytes of a name
	 * field, a 4-byte big-endian certificate length, then the certificate bytes, which dest[0]
	 * parses. Returns 2 as soon as any field is short, 6 from the name comparison before the
	 * certificate body is consumed, and 0 after the certificate is loaded. Every byte consumed is
	 * hashed into FSha.
	 */
	final int loadCertFromBuffer(byte[] source, int bufferlen, int[] position, TElX509Certificate[] dest) {
		int Result;
		String aliasName;
		byte[] sh;
		int certLen;
		int j;
		int aliasLen;
		// returned while the data is incomplete
		Result = 2;
		aliasName = "";
		sh = new byte[0];
		try {
			// A 4-byte array serves the 2-byte read; the helper only needs dest to be at least
			// count long.
			sh = SBBufferUtils.newByteArray(4);
			j = loadFromBufferViaSha(source, bufferlen, position, new byte[][] {sh}, 2);
			if (j != 2) return Result;
			// The two length bytes 00 05, for example, decode to 5.
			aliasLen = SBJKS.beData2Int(sh, 2);
			sh = SBBufferUtils.newByteArray(aliasLen);
			j = loadFromBufferViaSha(source, bufferlen, position, new byte[][] {sh}, aliasLen);
			if (aliasLen != j) return Result;
			aliasName = SBUtils.stringOfBytes(sh);
			sh = SBBufferUtils.newByteArray(4);
			j = loadFromBufferViaSha(source, bufferlen, position, new byte[][] {sh}, 4);
			if (j != 4) return Result;
			certLen = SBJKS.beData2Int(sh, 4);
			// On code 6 the position is left just after the certificate length field, with the
			// certificate body unread.
			if (system.fpc_unicodestr_compare_equal(aliasName, "") != 0) {
				Result = 6;
				return Result;
			}
			// The array is sized to the decoded length, so a truncated buffer is caught by the
			// count comparison rather than by an overrun.
			sh = SBBufferUtils.newByteArray(certLen);
			j = loadFromBufferViaSha(source, bufferlen, position, new byte[][] {sh}, certLen);
			if (j != certLen) return Result;
			dest[0].loadFromBuffer(sh, 0, certLen);
			Result = 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {sh});
			SBUtils.releaseString(new String [] {aliasName});
		}
		return Result;
	}
	
	/**
	 * A stream cannot be rewound, so this reads the record piece by piece and rebuilds it in sh
	 * with the buffer layout (name length, name, certificate length, certificate), then parses it
	 * with loadCertFromBuffer. For a 5-byte name and a 300-byte certificate, sh ends up 2 + 5 + 4
	 * + 300 = 311 bytes, with the certificate length at offset 7 and the certificate at offset 11.
	 */
	final int loadCertFromStream(InputStream source, TElX509Certificate[] dest) throws IOException {
		int Result;
		String aliasName;
		byte[] sh;
		byte[] gash;
		int j;
		int [] position;
		int aliasLen;
		int certLen;
		TSHA1Context shaBefore;
		// returned while the data is incomplete
		Result = 2;
		aliasName = "";
		sh = new byte[0];
		gash = new byte[0];
		// Snapshot of the digest before any byte of this record, used to undo the hashing done by
		// the stream reads.
		shaBefore = (TSHA1Context) FSha.clone();
		try {
			sh = SBBufferUtils.newByteArray(4);
			j = loadFromStreamViaSha(source, new byte[][] {sh}, 2);
			if (j != 2) return Result;
			aliasLen = SBJKS.beData2Int(sh, 2);
			// the collected header bytes are kept while the buffer grows
			sh = (byte[]) system.fpc_setlength_dynarr_generic(sh, new byte[aliasLen + 2], false, true);
			// gash receives each field in turn and is then copied into its slot in sh.
			gash = SBBufferUtils.newByteArray(aliasLen);
			j = loadFromStreamViaSha(source, new byte[][] {gash}, aliasLen);
			if (aliasLen != j) return Result;
			SBBufferUtils.sbMove(gash, 0, sh, 2, j);
			aliasName = SBUtils.stringOfBytes(gash);
			// Grown to hold the 4-byte certificate length after the name, at offset 2 + aliasLen.
			sh = (byte[]) system.fpc_setlength_dynarr_generic(sh, new byte[6 + aliasLen], false, true);
			gash = SBBufferUtils.newByteArray(4);
			j = loadFromStreamViaSha(source, new byte[][] {gash}, 4);
			if (j != 4) return Result;
			SBBufferUtils.sbMove(gash, 0, sh, 2 + aliasLen, j);
			certLen = SBJKS.beData2Int(gash, 4);
			// Returns 6 like the buffer variant; in this case the digest keeps the bytes read so
			// far and is not rewound to the snapshot.
			if (system.fpc_unicodestr_compare_equal(aliasName, "") != 0) {
				Result = 6;
				return Result;
			}
			sh = (byte[]) system.fpc_setlength_dynarr_generic(sh, new byte[6 + aliasLen + certLen], false, true);
			gash = SBBufferUtils.newByteArray(certLen);
			j = loadFromStreamViaSha(source, new byte[][] {gash}, certLen);
			// The received bytes are copied before the count check, but a short read still ends
			// with code 2 and the copy is discarded.
			SBBufferUtils.sbMove(gash, 0, sh, 6 + aliasLen, j);
			if (j != certLen) return Result;
			position = new int[]{0};
			// loadCertFromBuffer hashes the bytes read above, so the digest goes back to its state before them
			shaBefore.fpcDeepCopy(FSha);
			// The rebuilt buffer's exact length is passed as the bound, so the parse consumes the
			// whole record and hashes it once.
			Result = loadCertFromBuffer(sh, 6 + aliasLen + certLen, position, dest);
		} finally {
			SBUtils.releaseArray(new byte [][] {sh});
			SBUtils.releaseArray(new byte [][] {gash});
			SBUtils.releaseString(new String [] {aliasName});
		}
		return Result;
	}
	
	/**
	 * Writes one certificate record in the layout that loadCertFromBuffer reads: a 2-byte length
	 * field, the name bytes, a 4-byte certificate length, then the certificate bytes. The
	 * certificate is serialized into a 32000-byte scratch array, and bufLen receives its actual
	 * size. Any write whose byte count differs from the one requested returns 3; limit is not
	 * consulted here.
	 */
	final int saveCertToBuffer(TElX509Certificate source, byte[][] dest, int limit, int[] position) {
		int Result;
		String aliasName;
		byte[] sh;
		byte[] sz;
		byte[][] ref;
		int[] bufLen;
		sh = new byte[0];
		aliasName = "";
		sz = new byte[0];
		// returned when writing fails
		Result = 3;
		try {
			sh = SBBufferUtils.newByteArray(4);
			aliasName = "";
			ref = new byte[][] {sh};
			// The 2-byte length field written here holds the value 5.
			SBJKS.int2BEData(5, ref, 2);
			sh = ref[0];
			if (saveToBufferViaSha(sh, dest, position, 2) != 2) return Result;
			sz = SBUtils.bytesOfString(aliasName);
			// The name bytes must number exactly 5 for this record to continue; any other count
			// returns 3.
			if (5 != saveToBufferViaSha(sz, dest, position, sz == null ? 0 : sz.length)) return Result;
			sh = (byte[]) system.fpc_setlength_dynarr_generic(sh, new byte[32000], false, true);
			ref = new byte[][] {sh};
			bufLen = new int[] {32000};
			// bufLen starts as the scratch capacity and comes back as the number of certificate
			// bytes produced.
			source.saveToBuffer(ref, bufLen);
			sh = ref[0];
			sz = (byte[]) system.fpc_setlength_dynarr_generic(sz, new byte[4], false, true);
			ref = new byte[][] {sz};
			SBJKS.int2BEData(bufLen[0], ref, 4);
			sz = ref[0];
			// The mask keeps only the low 16 bits of the written count; for 4 this changes
			// nothing.
			if ((saveToBufferViaSha(sz, dest, position, 4) & 0xffff) != 4) return Result;
			// Under the mask, a count of 70000 would compare as 4464 and fail the test against
			// bufLen.
			if ((saveToBufferViaSha(sh, dest, position, bufLen[0]) & 0xffff) != bufLen[0]) return Result;
			Result = 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {sh});
			SBUtils.releaseArray(new byte [][] {sz});
			SBUtils.releaseString(new String [] {aliasName});
		}
		return Result;
	}
	
	/**
	 * Same record layout and result codes as saveCertToBuffer, but each piece goes straight to the
	 * stream through saveToStreamViaSha.
	 */
	final int saveCertToStream(OutputStream dest, TElX509Certificate source) throws IOException {
		int Result;
		String aliasName;
		byte[] sh;
		byte[] sz;
		byte[][] ref;
		int[] bufLen;
		sh = new byte[0];
		aliasName = "";
		sz = new byte[0];
		// returned when writing fails
		Result = 3;
		try {
			sh = SBBufferUtils.newByteArray(4);
			aliasName = "";
			ref = new byte[][] {sh};
			SBJKS.int2BEData(5, ref, 2);
			sh = ref[0];
			// Returns 3 before the name is written if the 2-byte length field could not be
			// written.
			if (saveToStreamViaSha(dest, new byte[][] {sh}, 2) != 2) return Result;
			sz = SBUtils.bytesOfString(aliasName);
			if (5 != saveToStreamViaSha(dest, new byte[][] {sz}, sz == null ? 0 : sz.length)) return Result;
			sh = (byte[]) system.fpc_setlength_dynarr_generic(sh, new byte[32000], false, true);
			ref = new byte[][] {sh};
			bufLen = new int[] {32000};
			source.saveToBuffer(ref, bufLen);
			sh = ref[0];
			sz = (byte[]) system.fpc_setlength_dynarr_generic(sz, new byte[4], false, true);
			ref = new byte[][] {sz};
			SBJKS.int2BEData(bufLen[0], ref, 4);
			sz = ref[0];
			if ((saveToStreamViaSha(dest, new byte[][] {sz}, 4) & 0xffff) != 4) return Result;
			if ((saveToStreamViaSha(dest, new byte[][] {sh}, bufLen[0]) & 0xffff) != bufLen[0]) return Result;
			Result = 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {sh});
			SBUtils.releaseArray(new byte [][] {sz});
			SBUtils.releaseString(new String [] {aliasName});
		}
		return Result;
	}
	
	/**
	 * Returns the certificate instance held in the chain, not a copy, so changes made through it
	 * affect the store. Non-key entries and a certIdx at or past the chain length throw
	 * EElJKSError.
	 */
	public final TElX509Certificate getKeyCertificate(int entryIdx, int certIdx) {
		TElX509Certificate Result;
		if (!getIsPrivateKey(entryIdx)) throw new EElJKSError("Entry is not a private key!");
		if ((certIdx + 1) > getChainCount(entryIdx)) throw new EElJKSError("Cert number out of index!");
		Result = FEntries[entryIdx].Certificate_Chain[certIdx];
		return Result;
	}
	
	/**
	 * Grows the chain by one and clones value into a new certificate in the last slot, so the
	 * caller keeps ownership of value; returns the new chain length, for example 3 after adding to
	 * a chain of 2.
	 */
	public final int addKeyCertificate(int entryIdx, TElX509Certificate value) {
		int Result;
		if (!getIsPrivateKey(entryIdx)) throw new EElJKSError("Entry is not a private key!");
		FEntries[entryIdx].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(FEntries[entryIdx].Certificate_Chain, new TElX509Certificate[(FEntries[entryIdx].Certificate_Chain == null ? 0 : FEntries[entryIdx].Certificate_Chain.length) + 1], false, true);
		FEntries[entryIdx].Certificate_Chain[(FEntries[entryIdx].Certificate_Chain == null ? 0 : FEntries[entryIdx].Certificate_Chain.length) - 1] = new TElX509Certificate(null);
		value.clone(FEntries[entryIdx].Certificate_Chain[(FEntries[entryIdx].Certificate_Chain == null ? 0 : FEntries[entryIdx].Certificate_Chain.length) - 1], true);
		Result = FEntries[entryIdx].Certificate_Chain == null ? 0 : FEntries[entryIdx].Certificate_Chain.length;
		return Result;
	}
	
	/**
	 * Removes one certificate by shifting the later ones left and shrinking the array. With a
	 * chain of 3 and certIdx 0: newLen is 2; i=0 copies slot 1 into slot 0 and continues since 2 >
	 * 1; i=1 copies slot 2 into slot 1 and stops since 2 > 2 is false; the array is then cut to 2.
	 */
	public final void delKeyCertificate(int entryIdx, int certIdx) {
		int i,newLen;
		if (!getIsPrivateKey(entryIdx)) throw new EElJKSError("Entry is not a private key!");
		if ((certIdx + 1) > getChainCount(entryIdx)) throw new EElJKSError("Cert number out of index!");
		newLen = getChainCount(entryIdx) - 1;
		// Removing the last certificate skips the shift and only shrinks the array.
		if (newLen >= (certIdx + 1)) {
			boolean _do = true;
			i = certIdx;
			for (;_do;i++) {
				FEntries[entryIdx].Certificate_Chain[i] = FEntries[entryIdx].Certificate_Chain[i + 1];
				_do = newLen > i + 1;
			}
		}
		FEntries[entryIdx].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(FEntries[entryIdx].Certificate_Chain, new TElX509Certificate[newLen], false, true);
	}
	
	/**
	 * A trusted entry keeps its certificate in slot 0, and the stored instance is returned. Key
	 * entries, and a trusted entry without a certificate, throw.
	 */
	public final TElX509Certificate getTrustedCertificate(int idx) {
		TElX509Certificate Result;
		if (getIsPrivateKey(idx)) throw new EElJKSError("Entry is not a trusted certificate!");
		if (getChainCount(idx) == 0) throw new EElJKSError("Cert number out of index!");
		Result = FEntries[idx].Certificate_Chain[0];
		return Result;
	}
	
	/**
	 * Appends a trusted entry holding a clone of value, with an empty key (which is what
	 * classifies it as trusted), an empty alias that a save later replaces with "alias" plus its
	 * 1-based index, and the current time converted to UTC. Returns the new count, which is the
	 * new entry's index plus one.
	 */
	public final int addTrustedCertificate(TElX509Certificate value) {
		int Result;
		TJKSEntry[] newEntries;
		FEntries_Count++;
		newEntries = new TJKSEntry[FEntries_Count];
		system.fpc_initialize_array_record(newEntries, 0, new TJKSEntry());
		// Resizes FEntries to the new count, keeping the existing records; only the last slot is
		// filled in below.
		FEntries = (TJKSEntry[]) system.fpc_setlength_dynarr_jrecord(FEntries, newEntries, false);
		FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].Certificate_Chain, new TElX509Certificate[1], false, true);
		FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
		FEntries[FEntries_Count - 1].Certificate_Chain[0] = new TElX509Certificate(null);
		value.clone(FEntries[FEntries_Count - 1].Certificate_Chain[0], true);
		FEntries[FEntries_Count - 1].Alias = "";
		FEntries[FEntries_Count - 1].CreationDate = new Date();
		FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
		Result = FEntries_Count;
		return Result;
	}
	
	/**
	 * Frees the entry's certificate, copies each later entry into the slot before it with
	 * fpcDeepCopy, then shrinks the array and the count by one. Key entries throw EElJKSError.
	 */
	public final void delTrustedCertificate(int idx) {
		int i,newLen;
		TJKSEntry[] newEntries;
		if (getIsPrivateKey(idx)) throw new EElJKSError("Entry is not a trusted certificate!");
		FEntries[idx].Certificate_Chain[0].Free();
		newLen = FEntries_Count - 1;
		// Deleting the last entry skips the copy loop.
		if (newLen >= (idx + 1)) {
			boolean _do = true;
			i = idx;
			for (;_do;i++) {
				FEntries[i + 1].fpcDeepCopy(FEntries[i]);
				_do = newLen > i + 1;
			}
		}
		newEntries = new TJKSEntry[FEntries_Count - 1];
		system.fpc_initialize_array_record(newEntries, 0, new TJKSEntry());
		FEntries = (TJKSEntry[]) system.fpc_setlength_dynarr_jrecord(FEntries, newEntries, false);
		FEntries_Count--;
	}
	
	/**
	 * Unmasks the stored key with the password in big-endian UTF-16. A false result means the
	 * check value did not match (wrong password or altered data); dest[0] is filled either way.
	 */
	public final boolean getPrivateKey(int entryIdx, String password, byte[][] dest) {
		boolean Result;
		byte[] unichar_pass;
		if (!getIsPrivateKey(entryIdx)) throw new EElJKSError("Entry is not a private key!");
		unichar_pass = SBJKS.stringToUniBe(password);
		Result = decryptkey(FEntries[entryIdx].EncodedKey, unichar_pass, dest);
		SBUtils.releaseArray(new byte [][] {unichar_pass});
		return Result;
	}
	
	/**
	 * Re-encrypts value under the password with a fresh random salt and replaces the stored
	 * EncodedKey; it works only on entries that are already key entries.
	 */
	public final boolean setPrivateKey(int entryIdx, String password, byte[] value) {
		boolean Result;
		byte[] unichar_pass;
		byte[][] keyRef;
		if (!getIsPrivateKey(entryIdx)) throw new EElJKSError("Entry is not a private key!");
		unichar_pass = SBJKS.stringToUniBe(password);
		keyRef = new byte[][] {FEntries[entryIdx].EncodedKey};
		Result = encryptkey(value, unichar_pass, keyRef);
		FEntries[entryIdx].EncodedKey = keyRef[0];
		SBUtils.releaseArray(new byte [][] {unichar_pass});
		return Result;
	}
	
	/**
	 * Appends a key entry with an empty chain and returns the new count. If value is empty,
	 * EncodedKey ends up empty, so getIsPrivateKey then treats the new entry as a
	 * trusted-certificate entry without a certificate.
	 */
	public final int addPrivateKey(String password, byte[] value) {
		int Result;
		byte[] unichar_pass;
		byte[][] keyRef;
		TJKSEntry[] newEntries;
		unichar_pass = SBJKS.stringToUniBe(password);
		FEntries_Count++;
		newEntries = new TJKSEntry[FEntries_Count];
		system.fpc_initialize_array_record(newEntries, 0, new TJKSEntry());
		FEntries = (TJKSEntry[]) system.fpc_setlength_dynarr_jrecord(FEntries, newEntries, false);
		FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
		// Pre-sized to 40 bytes plus the key length, which is the size that encryptkey produces:
		// 20 bytes of salt, the masked key, and 20 bytes of check value.
		FEntries[FEntries_Count - 1].EncodedKey = (byte[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].EncodedKey, new byte[40 + (value == null ? 0 : value.length)], false, true);
		if ((value == null ? 0 : value.length) != 0) {
			keyRef = new byte[][] {FEntries[FEntries_Count - 1].EncodedKey};
			encryptkey(value, unichar_pass, keyRef);
			FEntries[FEntries_Count - 1].EncodedKey = keyRef[0];
		} else
				FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
		FEntries[FEntries_Count - 1].Alias = "";
		FEntries[FEntries_Count - 1].CreationDate = new Date();
		FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
		Result = FEntries_Count;
		SBUtils.releaseArray(new byte [][] {unichar_pass});
		return Result;
	}
	
	/**
	 * No range check here; the alias stays empty until set or until a save assigns a default one.
	 */
	public final String getAlias(int idx) {
		String Result;
		Result = FEntries[idx].Alias;
		return Result;
	}
	
	public final void setAlias(int idx, String value) {
		FEntries[idx].Alias = value;
	}
	
	// Encrypted key layout: 20-byte salt, XOR-masked data, 20-byte SHA-1 check value
	final boolean decryptkey(byte[] inp, byte[] pass, byte[][] out) {
		boolean Result;
		TSHA1Context sh;
		TMessageDigest160 rec;
		byte[] i;
		byte[] j;
		byte[] k;
		int b;
		int pos;
		sh = new TSHA1Context();
		rec = new TMessageDigest160();
		i = new byte[0];
		j = new byte[0];
		k = new byte[0];
		try {
			i = SBBufferUtils.newByteArray(20);
			j = SBBufferUtils.newByteArray(20);
			k = SBBufferUtils.newByteArray(20);
			// The output length is the input length minus the 40 bytes of salt and check value.
			out[0] = SBBufferUtils.newByteArray((inp == null ? 0 : inp.length) - 40);
			SBBufferUtils.sbMove(inp, 0, i, 0, 20);
			SBBufferUtils.sbMove(inp, (inp == null ? 0 : inp.length) - 20, j, 0, 20);
			pos = 0;
			while ((out[0] == null ? 0 : out[0].length) > pos) {
				SBSHA.initializeSHA1(sh);
				SBSHA.hashSHA1(sh, pass, pass == null ? 0 : pass.length);
				SBSHA.hashSHA1(sh, i, i == null ? 0 : i.length);
				SBSHA.finalizeSHA1(sh).fpcDeepCopy(rec);
				k = SBBufferUtils.digestToByteArray160(rec);
				// i now holds the latest block, which seeds the next block and serves as the
				// current XOR mask.
				SBBufferUtils.sbMove(k, 0, i, 0, 20);
				for (b = 0; (i == null ? 0 : i.length) > b; b++) {
					if ((out[0] == null ? 0 : out[0].length) <= pos) break;
					// Payload bytes start at offset 20, after the salt.
					out[0][pos] = (byte) (inp[pos + 20] ^ i[b]);
					pos++;
				}
			}
			// The check value covers the recovered plaintext, so a wrong password produces
			// different plaintext and a mismatch.
			SBSHA.initializeSHA1(sh);
			SBSHA.hashSHA1(sh, pass, pass == null ? 0 : pass.length);
			SBSHA.hashSHA1(sh, out[0], out[0] == null ? 0 : out[0].length);
			SBSHA.finalizeSHA1(sh).fpcDeepCopy(rec);
			k = SBBufferUtils.digestToByteArray160(rec);
			Result = SBBufferUtils.compareMem(j, k);
		} finally {
			SBUtils.releaseArray(new byte [][] {i});
			SBUtils.releaseArray(new byte [][] {j});
			SBUtils.releaseArray(new byte [][] {k});
		}
		return Result;
	}
	
	/**
	 * Inverse of decryptkey: 20 random salt bytes first, then the input XORed with the same SHA-1
	 * chained blocks, then SHA-1(pass || input) in the last 20 bytes. A 100-byte key becomes 140
	 * bytes; the method returns true in every case.
	 */
	final boolean encryptkey(byte[] inp, byte[] pass, byte[][] out) {
		TSHA1Context sh;
		TMessageDigest160 rec;
		byte[] _j;
		byte[] k;
		int a,b;
		sh = new TSHA1Context();
		rec = new TMessageDigest160();
		out[0] = (byte[]) system.fpc_setlength_dynarr_generic(out[0], new byte[40 + (inp == null ? 0 : inp.length)], false, true);
		_j = SBBufferUtils.newByteArray(20);
		SBRandom.sbRndGenerate(_j, 20);
		SBBufferUtils.sbMove(_j, 0, out[0], 0, 20);
		a = 0;
		while ((inp == null ? 0 : inp.length) > a) {
			SBSHA.initializeSHA1(sh);
			SBSHA.hashSHA1(sh, pass, pass == null ? 0 : pass.length);
			SBSHA.hashSHA1(sh, _j, _j == null ? 0 : _j.length);
			SBSHA.finalizeSHA1(sh).fpcDeepCopy(rec);
			k = SBBufferUtils.digestToByteArray160(rec);
			SBBufferUtils.sbMove(k, 0, _j, 0, 20);
			SBUtils.releaseArray(new byte [][] {k});
			// Both counters advance together, so a block covers at most 20 bytes and the last
			// block stops at the end of the input.
			for (b = 0; (_j == null ? 0 : _j.length) > b && (inp == null ? 0 : inp.length) > a; a++, b++)
				out[0][a + 20] = (byte) (_j[b] ^ inp[a]);
		}
		SBSHA.initializeSHA1(sh);
		SBSHA.hashSHA1(sh, pass, pass == null ? 0 : pass.length);
		SBSHA.hashSHA1(sh, inp, inp == null ? 0 : inp.length);
		SBSHA.finalizeSHA1(sh).fpcDeepCopy(rec);
		k = SBBufferUtils.digestToByteArray160(rec);
		SBBufferUtils.sbMove(k, 0, out[0], (out[0] == null ? 0 : out[0].length) - 20, 20);
		SBUtils.releaseArray(new byte [][] {k});
		SBUtils.releaseArray(new byte [][] {_j});
		return true;
	}
	
	/**
	 * Parses a keystore at position[0] and appends its entries to those already held. Each entry
	 * is a 4-byte tag (1 means a key entry), a 2-byte name length, the UTF-8 name, and an 8-byte
	 * millisecond timestamp. A trusted entry then has one certificate record; a key entry has a
	 * length-prefixed PKCS#8 encrypted key info, a 4-byte chain count and that many certificate
	 * records. Early returns leave the entries added so far in place.
	 */
	public final int loadFromBuffer(byte[] source, int length, int[] position, String password) {
		int Result;
		byte[] i;
		TMessageDigest160 rec;
		byte[] unicode_pass;
		byte[] sha_check;
		byte[] hash;
		byte[] private_key;
		byte[] MA;
		long curdatetmp,curdatetmp1;
		TElPKCS8EncryptedPrivateKeyInfo ki;
		TJKSEntry[] newEntries;
		TElX509Certificate[] chain;
		TElX509Certificate[] certRef;
		int j,sz,count,chainLen,k;
		int cc;
		int curdate;
		int curmseconds;
		int aliasLen;
		String aliasName;
		boolean isKeyEntry;
		// returned while the data is incomplete
		Result = 2;
		rec = new TMessageDigest160();
		i = SBBufferUtils.newByteArray(1024);
		// The digest is reset here, so the check value covers only this load: password bytes, the
		// fixed literal, then the file bytes.
		SBSHA.initializeSHA1(FSha);
		unicode_pass = SBJKS.stringToUniBe(password);
		SBSHA.hashSHA1(FSha, unicode_pass, unicode_pass == null ? 0 : unicode_pass.length);
		SBUtils.releaseArray(new byte [][] {unicode_pass});
		MA = SBUtils.bytesOfString("Mighty Aphrodite");
		SBSHA.hashSHA1(FSha, MA, MA == null ? 0 : MA.length);
		SBUtils.releaseArray(new byte [][] {MA});
		if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
		// The first four bytes must be FE ED FE ED.
		if ((i[0] & 0xff) != 0xFE || (i[1] & 0xff) != 0xED || (i[2] & 0xff) != 0xFE || (i[3] & 0xff) != 0xED) {
			// not a JKS storage
			Result = 1;
			return Result;
		}
		if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
		// Only the last byte of the version field is compared; the other three are not checked.
		if ((i[3] & 0xff) != 2) {
			// unsupported storage version
			Result = 4;
			return Result;
		}
		if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
		count = SBJKS.beData2Int(i, 4);
		// A count of 0 skips straight to the check value; otherwise the do-while runs with cc
		// equal to 1..count, compared unsigned, so a count of 3 runs three times.
		if (count != 0) {
			cc = 0;
			do {
				cc++;
				// The entry is appended before its data is read, so a truncated file leaves a
				// partly filled entry in FEntries and the count.
				FEntries_Count++;
				newEntries = new TJKSEntry[FEntries_Count];
				system.fpc_initialize_array_record(newEntries, 0, new TJKSEntry());
				FEntries = (TJKSEntry[]) system.fpc_setlength_dynarr_jrecord(FEntries, newEntries, false);
				FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
				FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
				FEntries[FEntries_Count - 1].Alias = "";
				FEntries[FEntries_Count - 1].CreationDate = new Date();
				FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
				if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
				// Any tag other than 1 is treated as a trusted certificate.
				isKeyEntry = SBJKS.beData2Int(i, 4) == 1;
				if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 2) != 2) return Result;
				aliasLen = SBJKS.beData2Int(i, 2);
				MA = SBBufferUtils.newByteArray(aliasLen);
				sz = loadFromBufferViaSha(source, length, position, new byte[][] {MA}, aliasLen);
				// The name is decoded before the length check; on a short read the method returns
				// 2 and the decoded name is not stored.
				aliasName = SBStrUtils.utf8ToStr(MA);
				if (aliasLen != sz) return Result;
				FEntries[FEntries_Count - 1].Alias = aliasName;
				if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
				curdatetmp = SBJKS.beData2Int(i, 4) & 0xFFFFFFFFL;
				if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
				// milliseconds since 1970, stored as two 32-bit halves
				curdatetmp1 = (curdatetmp << 32) + (SBJKS.beData2Int(i, 4) & 0xFFFFFFFFL);
				// The timestamp is split into whole days and a remainder; 90061001 ms gives
				// curdate 1 and curmseconds 3661001, that is 1 h 1 min 1.001 s into the day.
				curdate = (int) (curdatetmp1 / 86400000L);
				curmseconds = (int) (curdatetmp1 % 86400000L);
				// The date is rebuilt from the same base date that the save path measures from
				// with daysBetween and milliSecondOfTheDay.
				FEntries[FEntries_Count - 1].CreationDate = SBJKS.incDay(new Date(1970, 1, 1), curdate);
				FEntries[FEntries_Count - 1].CreationDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate, curmseconds);
				if (!isKeyEntry) {
					FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].Certificate_Chain, new TElX509Certificate[1], false, true);
					FEntries[FEntries_Count - 1].Certificate_Chain[0] = new TElX509Certificate(null);
					certRef = new TElX509Certificate[] {FEntries[FEntries_Count - 1].Certificate_Chain[0]};
					j = loadCertFromBuffer(source, length, position, certRef);
					FEntries[FEntries_Count - 1].Certificate_Chain[0] = certRef[0];
					if (j != 0) return j;
				} else {
					if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
					j = SBJKS.beData2Int(i, 4);
					private_key = SBBufferUtils.newByteArray(j);
					sz = loadFromBufferViaSha(source, length, position, new byte[][] {private_key}, j);
					if (j != sz) return Result;
					ki = new TElPKCS8EncryptedPrivateKeyInfo();
					try {
						// Only the encrypted data of the key info is kept as EncodedKey; its
						// algorithm fields are dropped, and a parse failure returns 5.
						if (ki.loadFromBuffer(private_key, 0, j) == 0) {
							FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
							FEntries[FEntries_Count - 1].EncodedKey = (byte[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].EncodedKey, new byte[ki.getEncryptedData() == null ? 0 : ki.getEncryptedData().length], false, true);
							SBBufferUtils.sbMove(ki.getEncryptedData(), 0, FEntries[FEntries_Count - 1].EncodedKey, 0, ki.getEncryptedData() == null ? 0 : ki.getEncryptedData().length);
						} else {
							Result = 5;
							return Result;
						}
					} finally {
						SBUtils.freeAndNil(new Object [] {ki});
					}
					if (loadFromBufferViaSha(source, length, position, new byte[][] {i}, 4) != 4) return Result;
					chainLen = SBJKS.beData2Int(i, 4);
					// The chain grows by one slot per record, so on an early return it holds the
					// certificates read up to that point.
					for (k = 0; k < chainLen; k++) {
						chain = FEntries[FEntries_Count - 1].Certificate_Chain;
						sz = chain == null ? 0 : chain.length;
						FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(chain, new TElX509Certificate[sz + 1], false, true);
						FEntries[FEntries_Count - 1].Certificate_Chain[sz] = new TElX509Certificate(null);
						certRef = new TElX509Certificate[] {FEntries[FEntries_Count - 1].Certificate_Chain[sz]};
						j = loadCertFromBuffer(source, length, position, certRef);
						FEntries[FEntries_Count - 1].Certificate_Chain[sz] = certRef[0];
						if (j != 0) return j;
					}
				}
			} while (Integer.compareUnsigned(count, cc) > 0);
		}
		// The digest is finalized before the stored check value is read, so it covers the seed and
		// every byte before the last 20.
		SBSHA.finalizeSHA1(FSha).fpcDeepCopy(rec);
		hash = SBBufferUtils.digestToByteArray160(rec);
		sha_check = SBBufferUtils.newByteArray(20);
		if (loadFromBufferViaSha(source, length, position, new byte[][] {sha_check}, 20) != 20) return Result;
		// 8: storage signature mismatch
		Result = !FIgnoreBadStorageSignature && !SBBufferUtils.compareMem(hash, sha_check) ? 8 : 0;
		SBUtils.releaseArray(new byte [][] {sha_check});
		SBUtils.releaseArray(new byte [][] {hash});
		return Result;
	}
	
	/**
	 * Same format, result codes and appending behaviour as loadFromBuffer, read from a stream;
	 * certificate records go through loadCertFromStream, and the scratch arrays are released in
	 * the finally block on every return path.
	 */
	public final int loadFromStream(InputStream source, String password) throws IOException {
		int Result;
		byte[] i;
		TMessageDigest160 rec;
		byte[] unicode_pass;
		byte[] sha_check;
		byte[] hash;
		byte[] private_key;
		byte[] MA;
		long curdatetmp;
		long curdatetmp1;
		TElPKCS8EncryptedPrivateKeyInfo ki;
		TJKSEntry[] newEntries;
		TElX509Certificate[] chain;
		TElX509Certificate[] certRef;
		int j,sz,count,chainLen,k;
		int cc_;
		int curdate;
		int curmseconds;
		int aliasLen;
		String aliasName;
		boolean isKeyEntry;
		// returned while the data is incomplete
		Result = 2;
		i = new byte[0];
		MA = new byte[0];
		private_key = new byte[0];
		hash = new byte[0];
		sha_check = new byte[0];
		try {
			rec = new TMessageDigest160();
			i = SBBufferUtils.newByteArray(1024);
			SBSHA.initializeSHA1(FSha);
			unicode_pass = SBJKS.stringToUniBe(password);
			SBSHA.hashSHA1(FSha, unicode_pass, unicode_pass == null ? 0 : unicode_pass.length);
			SBUtils.releaseArray(new byte [][] {unicode_pass});
			MA = SBUtils.bytesOfString("Mighty Aphrodite");
			SBSHA.hashSHA1(FSha, MA, MA == null ? 0 : MA.length);
			SBUtils.releaseArray(new byte [][] {MA});
			// A stream that ends early makes a helper return 0, which maps to code 2.
			if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
			if ((i[0] & 0xff) != 0xFE || (i[1] & 0xff) != 0xED || (i[2] & 0xff) != 0xFE || (i[3] & 0xff) != 0xED) {
				// not a JKS storage
				Result = 1;
				return Result;
			}
			if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
			if ((i[3] & 0xff) != 2) {
				// unsupported storage version
				Result = 4;
				return Result;
			}
			if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
			count = SBJKS.beData2Int(i, 4);
			if (count != 0) {
				cc_ = 0;
				do {
					cc_++;
					FEntries_Count++;
					newEntries = new TJKSEntry[FEntries_Count];
					system.fpc_initialize_array_record(newEntries, 0, new TJKSEntry());
					FEntries = (TJKSEntry[]) system.fpc_setlength_dynarr_jrecord(FEntries, newEntries, false);
					FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
					FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
					FEntries[FEntries_Count - 1].Alias = "";
					FEntries[FEntries_Count - 1].CreationDate = new Date();
					FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
					if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
					isKeyEntry = SBJKS.beData2Int(i, 4) == 1;
					if (loadFromStreamViaSha(source, new byte[][] {i}, 2) != 2) return Result;
					aliasLen = SBJKS.beData2Int(i, 2);
					MA = SBBufferUtils.newByteArray(aliasLen);
					sz = loadFromStreamViaSha(source, new byte[][] {MA}, aliasLen);
					aliasName = SBStrUtils.utf8ToStr(MA);
					if (aliasLen != sz) return Result;
					FEntries[FEntries_Count - 1].Alias = aliasName;
					if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
					curdatetmp = SBJKS.beData2Int(i, 4) & 0xFFFFFFFFL;
					if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
					// milliseconds since 1970, stored as two 32-bit halves
					curdatetmp1 = (curdatetmp << 32) + (SBJKS.beData2Int(i, 4) & 0xFFFFFFFFL);
					curdate = (int) (curdatetmp1 / 86400000L);
					curmseconds = (int) (curdatetmp1 % 86400000L);
					FEntries[FEntries_Count - 1].CreationDate = SBJKS.incDay(new Date(1970, 1, 1), curdate);
					FEntries[FEntries_Count - 1].CreationDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate, curmseconds);
					if (!isKeyEntry) {
						FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].Certificate_Chain, new TElX509Certificate[1], false, true);
						FEntries[FEntries_Count - 1].Certificate_Chain[0] = new TElX509Certificate(null);
						certRef = new TElX509Certificate[] {FEntries[FEntries_Count - 1].Certificate_Chain[0]};
						j = loadCertFromStream(source, certRef);
						FEntries[FEntries_Count - 1].Certificate_Chain[0] = certRef[0];
						if (j != 0) return j;
					} else {
						if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
						j = SBJKS.beData2Int(i, 4);
						private_key = SBBufferUtils.newByteArray(j);
						sz = loadFromStreamViaSha(source, new byte[][] {private_key}, j);
						if (j != sz) return Result;
						ki = new TElPKCS8EncryptedPrivateKeyInfo();
						try {
							if (ki.loadFromBuffer(private_key, 0, j) == 0) {
								FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
								FEntries[FEntries_Count - 1].EncodedKey = (byte[]) system.fpc_setlength_dynarr_generic(FEntries[FEntries_Count - 1].EncodedKey, new byte[ki.getEncryptedData() == null ? 0 : ki.getEncryptedData().length], false, true);
								SBBufferUtils.sbMove(ki.getEncryptedData(), 0, FEntries[FEntries_Count - 1].EncodedKey, 0, ki.getEncryptedData() == null ? 0 : ki.getEncryptedData().length);
							} else {
								Result = 5;
								return Result;
							}
						} finally {
							SBUtils.freeAndNil(new Object [] {ki});
						}
						if (loadFromStreamViaSha(source, new byte[][] {i}, 4) != 4) return Result;
						chainLen = SBJKS.beData2Int(i, 4);
						for (k = 0; k < chainLen; k++) {
							chain = FEntries[FEntries_Count - 1].Certificate_Chain;
							sz = chain == null ? 0 : chain.length;
							FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[]) system.fpc_setlength_dynarr_generic(chain, new TElX509Certificate[sz + 1], false, true);
							FEntries[FEntries_Count - 1].Certificate_Chain[sz] = new TElX509Certificate(null);
							certRef = new TElX509Certificate[] {FEntries[FEntries_Count - 1].Certificate_Chain[sz]};
							j = loadCertFromStream(source, certRef);
							FEntries[FEntries_Count - 1].Certificate_Chain[sz] = certRef[0];
							if (j != 0) return j;
						}
					}
				} while (Integer.compareUnsigned(count, cc_) > 0);
			}
			// The check value is computed before the final 20 bytes are read from the stream.
			SBSHA.finalizeSHA1(FSha).fpcDeepCopy(rec);
			hash = SBBufferUtils.digestToByteArray160(rec);
			sha_check = SBBufferUtils.newByteArray(20);
			if (loadFromStreamViaSha(source, new byte[][] {sha_check}, 20) != 20) return Result;
			// 8: storage signature mismatch
			Result = !FIgnoreBadStorageSignature && !SBBufferUtils.compareMem(hash, sha_check) ? 8 : 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {i});
			SBUtils.releaseArray(new byte [][] {MA});
			SBUtils.releaseArray(new byte [][] {private_key});
			SBUtils.releaseArray(new byte [][] {hash});
			SBUtils.releaseArray(new byte [][] {sha_check});
		}
		return Result;
	}
	
	/**
	 * Predicts the byte count saveToBuffer will write: 12 bytes of header, the per-entry sizes and
	 * 20 bytes of check value. 14 is the 4-byte tag, 2-byte name length and 8-byte date; a key
	 * entry adds 4 for the key-info length and 4 for the chain count, giving 22; 11 per
	 * certificate is the 2 + 5 + 4 framing saveCertToBuffer writes. One trusted entry with alias
	 * "alias1" and a 500-byte certificate gives 12 + 6 + 14 + 500 + 11 + 20 = 563.
	 */
	public final int getSaveBufferSize() {
		int Result;
		byte[] m;
		int aliasLen;
		int keyLen;
		int i;
		int cc;
		int[] sizeRef;
		TElPKCS8EncryptedPrivateKeyInfo pki;
		m = new byte[0];
		try {
			Result = 4 + 4 + 4;
			for (i = 0; i < FEntries_Count; i++) {
				// An empty alias is sized as the default name that the save will assign, for
				// example "alias3" for the third entry.
				if ((FEntries[i].Alias == null ? 0 : FEntries[i].Alias.length()) != 0) aliasLen = FEntries[i].Alias.length(); else
						aliasLen = ("alias" + SBStrUtils.intToStr(i + 1)).length();
				keyLen = FEntries[i].EncodedKey == null ? 0 : FEntries[i].EncodedKey.length;
				if (keyLen == 0)
					Result += aliasLen + 14 + FEntries[i].Certificate_Chain[0].getCertificateSize() + 11; else {
							Result += aliasLen + 22;
							// The key-info size is found by actually serializing one with the same
							// empty algorithm fields and key bytes that saveToBuffer uses.
							pki = new TElPKCS8EncryptedPrivateKeyInfo();
							try {
								pki.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
								pki.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
								m = SBUtils.bytesOfString("");
								// Extends m with space bytes up to keyLen before the key bytes are
								// copied over it.
								m = SBBufferUtils.suffixByteArray(m, keyLen - (m == null ? 0 : m.length), (byte) '\u0020');
								SBBufferUtils.sbMove(FEntries[i].EncodedKey, 0, m, 0, keyLen);
								pki.setEncryptedData(SBBufferUtils.cloneArray(m));
								// The scratch array is twice the key length, and sizeRef comes
								// back as the serialized size that is added to the total.
								m = new byte[keyLen << 1];
								sizeRef = new int[] {keyLen << 1};
								pki.saveToBuffer(m, 0, sizeRef);
								Result += sizeRef[0];
							} finally {
								SBUtils.freeAndNil(new Object [] {pki});
							}
							for (cc = 0; cc < (FEntries[i].Certificate_Chain == null ? 0 : FEntries[i].Certificate_Chain.length); cc++) Result += FEntries[i].Certificate_Chain[cc].getCertificateSize() + 11;
						}
			}
			Result += 20;
		} finally {
			SBUtils.releaseArray(new byte [][] {m});
		}
		return Result;
	}
	
	/**
	 * Writes the keystore into dest[0] at position[0]; limit is the total capacity of dest[0], and
	 * the size predicted by getSaveBufferSize must fit between position[0] and limit or 9 is
	 * returned before anything is written. The digest is seeded the same way as in loading.
	 * Entries with an empty alias are given the default name "alias" plus their 1-based index,
	 * which changes the stored entries. Certificate write errors pass their own code through.
	 */
	public final int saveToBuffer(byte[][] dest, int limit, int[] position, String password) {
		int Result;
		byte[] j;
		byte[] pad;
		byte[] unicode_pass;
		byte[] MA;
		byte[][] ref;
		int aliasLen;
		int keyLen;
		int i,cc,sz,bildsz,cert_limit;
		int longdate;
		long curdate,curdatemsec;
		int[] m2;
		TElPKCS8EncryptedPrivateKeyInfo ki;
		byte[] i_;
		TMessageDigest160 rec;
		bildsz = getSaveBufferSize();
		// For example, a predicted size of 563 with position 0 needs a limit of at least 563.
		if (limit - position[0] < bildsz) {
			// destination buffer too small
			Result = 9;
			return Result;
		}
		// returned when writing fails
		Result = 3;
		j = new byte[0];
		pad = new byte[0];
		i_ = new byte[0];
		try {
			rec = new TMessageDigest160();
			i_ = SBBufferUtils.newByteArray(1024);
			SBSHA.initializeSHA1(FSha);
			unicode_pass = SBJKS.stringToUniBe(password);
			SBSHA.hashSHA1(FSha, unicode_pass, unicode_pass == null ? 0 : unicode_pass.length);
			SBUtils.releaseArray(new byte [][] {unicode_pass});
			MA = SBUtils.bytesOfString("Mighty Aphrodite");
			SBSHA.hashSHA1(FSha, MA, MA == null ? 0 : MA.length);
			SBUtils.releaseArray(new byte [][] {MA});
			i_[0] = (byte) 0xFE;
			i_[1] = (byte) 0xED;
			i_[2] = (byte) 0xFE;
			i_[3] = (byte) 0xED;
			if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
			ref = new byte[][] {i_};
			SBJKS.int2BEData(2, ref, 4);
			i_ = ref[0];
			if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
			ref = new byte[][] {i_};
			SBJKS.int2BEData(FEntries_Count, ref, 4);
			i_ = ref[0];
			if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
			for (cc = 0; cc < FEntries_Count; cc++) {
				keyLen = FEntries[cc].EncodedKey == null ? 0 : FEntries[cc].EncodedKey.length;
				ref = new byte[][] {i_};
				// Tag 2 is written for trusted entries and 1 for key entries, matching the
				// loader's test for 1.
				if (keyLen == 0) SBJKS.int2BEData(2, ref, 4); else
						SBJKS.int2BEData(1, ref, 4);
				i_ = ref[0];
				if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
				if ((FEntries[cc].Alias == null ? 0 : FEntries[cc].Alias.length()) == 0) FEntries[cc].Alias = "alias" + SBStrUtils.intToStr(cc + 1);
				j = SBUtils.bytesOfString(FEntries[cc].Alias);
				aliasLen = j == null ? 0 : j.length;
				ref = new byte[][] {i_};
				SBJKS.int2BEData(aliasLen, ref, 2);
				i_ = ref[0];
				if (saveToBufferViaSha(i_, dest, position, 2) != 2) return Result;
				if (aliasLen != saveToBufferViaSha(j, dest, position, aliasLen)) return Result;
				// The timestamp is written as its high then low 32 bits; 1,700,000,000,000 ms
				// gives a high word of 395 and a low word of 3,487,918,080, which the int cast
				// stores with its bits unchanged.
				curdate = SBJKS.daysBetween(new Date(1970, 1, 1), FEntries[cc].CreationDate);
				curdatemsec = SBJKS.milliSecondOfTheDay(FEntries[cc].CreationDate) + curdate * 86400000L;
				longdate = (int) (curdatemsec >>> 32);
				ref = new byte[][] {i_};
				SBJKS.int2BEData(longdate, ref, 4);
				i_ = ref[0];
				if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
				longdate = (int) curdatemsec;
				ref = new byte[][] {i_};
				SBJKS.int2BEData(longdate, ref, 4);
				i_ = ref[0];
				if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
				if (keyLen == 0) {
					sz = saveCertToBuffer(FEntries[cc].Certificate_Chain[0], dest, limit - position[0], position);
					if (sz != 0) return sz;
				} else {
					ki = new TElPKCS8EncryptedPrivateKeyInfo();
					try {
						ki.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
						ki.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
						// The key bytes are copied over a space-filled array of the same length,
						// and a clone is handed to the key info.
						pad = (byte[]) system.fpc_setlength_dynarr_generic(pad, new byte[keyLen], false, true);
						SBBufferUtils.fillByteArray(pad, (byte) '\u0020');
						SBBufferUtils.sbMove(FEntries[cc].EncodedKey, 0, pad, 0, keyLen);
						ki.setEncryptedData(SBBufferUtils.cloneArray(pad));
						// The scratch array is twice the key length; m2 comes back as the
						// serialized size, which is written as the 4-byte length prefix.
						m2 = new int[] {keyLen << 1};
						j = new byte[m2[0]];
						ki.saveToBuffer(j, 0, m2);
						ref = new byte[][] {i_};
						SBJKS.int2BEData(m2[0], ref, 4);
						i_ = ref[0];
						if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
						if (m2[0] != saveToBufferViaSha(j, dest, position, m2[0])) return Result;
					} finally {
						SBUtils.freeAndNil(new Object [] {ki});
					}
					// The chain count is written first, then one certificate record per
					// certificate, as the loader expects.
					cert_limit = FEntries[cc].Certificate_Chain == null ? 0 : FEntries[cc].Certificate_Chain.length;
					ref = new byte[][] {i_};
					SBJKS.int2BEData(cert_limit, ref, 4);
					i_ = ref[0];
					if (saveToBufferViaSha(i_, dest, position, 4) != 4) return Result;
					for (i = 0; i < cert_limit; i++) {
						sz = saveCertToBuffer(FEntries[cc].Certificate_Chain[i], dest, limit - position[0], position);
						if (sz != 0) return sz;
					}
				}
			}
			// The check value is the digest of the seed and everything written so far, and it is
			// appended as the last 20 bytes.
			SBSHA.finalizeSHA1(FSha).fpcDeepCopy(rec);
			j = SBBufferUtils.digestToByteArray160(rec);
			if (saveToBufferViaSha(j, dest, position, 20) != 20) return Result;
			Result = 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {j});
			SBUtils.releaseArray(new byte [][] {i_});
		}
		return Result;
	}
	
	/**
	 * Same layout, seeding, default aliases and result codes as saveToBuffer, written to a stream;
	 * there is no size pre-check and no code 9 on this path.
	 */
	public final int saveToStream(OutputStream dest, String password) throws IOException {
		int Result;
		byte[] j;
		byte[] pad;
		byte[] unicode_pass;
		byte[] MA;
		byte[][] ref;
		int aliasLen;
		int keyLen;
		int i,cc,sz,cert_limit;
		int longdate;
		long curdate,curdatemsec;
		int[] m2;
		TElPKCS8EncryptedPrivateKeyInfo ki;
		byte[] i_;
		TMessageDigest160 rec;
		// returned when writing fails
		Result = 3;
		j = new byte[0];
		pad = new byte[0];
		i_ = new byte[0];
		try {
			rec = new TMessageDigest160();
			i_ = SBBufferUtils.newByteArray(1024);
			SBSHA.initializeSHA1(FSha);
			unicode_pass = SBJKS.stringToUniBe(password);
			SBSHA.hashSHA1(FSha, unicode_pass, unicode_pass == null ? 0 : unicode_pass.length);
			SBUtils.releaseArray(new byte [][] {unicode_pass});
			MA = SBUtils.bytesOfString("Mighty Aphrodite");
			SBSHA.hashSHA1(FSha, MA, MA == null ? 0 : MA.length);
			SBUtils.releaseArray(new byte [][] {MA});
			i_[0] = (byte) 0xFE;
			i_[1] = (byte) 0xED;
			i_[2] = (byte) 0xFE;
			i_[3] = (byte) 0xED;
			if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
			ref = new byte[][] {i_};
			SBJKS.int2BEData(2, ref, 4);
			i_ = ref[0];
			if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
			ref = new byte[][] {i_};
			SBJKS.int2BEData(FEntries_Count, ref, 4);
			i_ = ref[0];
			if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
			for (cc = 0; cc < FEntries_Count; cc++) {
				keyLen = FEntries[cc].EncodedKey == null ? 0 : FEntries[cc].EncodedKey.length;
				ref = new byte[][] {i_};
				if (keyLen == 0) SBJKS.int2BEData(2, ref, 4); else
						SBJKS.int2BEData(1, ref, 4);
				i_ = ref[0];
				if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
				if ((FEntries[cc].Alias == null ? 0 : FEntries[cc].Alias.length()) == 0) FEntries[cc].Alias = "alias" + SBStrUtils.intToStr(cc + 1);
				j = SBUtils.bytesOfString(FEntries[cc].Alias);
				aliasLen = j == null ? 0 : j.length;
				ref = new byte[][] {i_};
				SBJKS.int2BEData(aliasLen, ref, 2);
				i_ = ref[0];
				if (saveToStreamViaSha(dest, new byte[][] {i_}, 2) != 2) return Result;
				if (aliasLen != saveToStreamViaSha(dest, new byte[][] {j}, aliasLen)) return Result;
				curdate = SBJKS.daysBetween(new Date(1970, 1, 1), FEntries[cc].CreationDate);
				curdatemsec = SBJKS.milliSecondOfTheDay(FEntries[cc].CreationDate) + curdate * 86400000L;
				longdate = (int) (curdatemsec >>> 32);
				ref = new byte[][] {i_};
				SBJKS.int2BEData(longdate, ref, 4);
				i_ = ref[0];
				if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
				longdate = (int) curdatemsec;
				ref = new byte[][] {i_};
				SBJKS.int2BEData(longdate, ref, 4);
				i_ = ref[0];
				if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
				if (keyLen == 0) {
					sz = saveCertToStream(dest, FEntries[cc].Certificate_Chain[0]);
					if (sz != 0) return sz;
				} else {
					ki = new TElPKCS8EncryptedPrivateKeyInfo();
					try {
						ki.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
						ki.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0)));
						pad = (byte[]) system.fpc_setlength_dynarr_generic(pad, new byte[keyLen], false, true);
						SBBufferUtils.fillByteArray(pad, (byte) '\u0020');
						// Here the key info receives the stored EncodedKey array directly.
						ki.setEncryptedData(FEntries[cc].EncodedKey);
						m2 = new int[] {keyLen << 1};
						j = new byte[m2[0]];
						ki.saveToBuffer(j, 0, m2);
						ref = new byte[][] {i_};
						SBJKS.int2BEData(m2[0], ref, 4);
						i_ = ref[0];
						if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
						if (m2[0] != saveToStreamViaSha(dest, new byte[][] {j}, m2[0])) return Result;
					} finally {
						SBUtils.freeAndNil(new Object [] {ki});
					}
					cert_limit = FEntries[cc].Certificate_Chain == null ? 0 : FEntries[cc].Certificate_Chain.length;
					ref = new byte[][] {i_};
					SBJKS.int2BEData(cert_limit, ref, 4);
					i_ = ref[0];
					if (saveToStreamViaSha(dest, new byte[][] {i_}, 4) != 4) return Result;
					for (i = 0; i < cert_limit; i++) {
						sz = saveCertToStream(dest, FEntries[cc].Certificate_Chain[i]);
						if (sz != 0) return sz;
					}
				}
			}
			// The check value is produced from the digest of the seed and every byte written
			// before it.
			SBSHA.finalizeSHA1(FSha).fpcDeepCopy(rec);
			j = SBBufferUtils.digestToByteArray160(rec);
			if (saveToStreamViaSha(dest, new byte[][] {j}, 20) != 20) return Result;
			Result = 0;
		} finally {
			SBUtils.releaseArray(new byte [][] {j});
			SBUtils.releaseArray(new byte [][] {i_});
		}
		return Result;
	}
	
	
	/**
	 * The number of entries the save loops write and the index checks compare against.
	 */
	public int getEntries_Count() {
		return FEntries_Count;
	}
	
	public boolean getIgnoreBadStorageSignature() {
		return FIgnoreBadStorageSignature;
	}
	
	/**
	 * Public form of getChainCount, with the same EElJKSError on an out-of-range index.
	 */
	public final int getPrivateKeyCert_Count(int idx) {
		return getChainCount(idx);
	}
	
	/**
	 * Takes effect at the check-value comparison of the next load.
	 */
	public void setIgnoreBadStorageSignature(boolean value) {
		FIgnoreBadStorageSignature = value;
	}
	
	
	
	/**
	 * Empty hook run once by the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	
	static {
		fpc_init_typed_consts_helper();
	}

}
