/*
 * Reads a PE executable from a file or stream, collects its Authenticode signatures, and writes
 * the file back out with those signatures added, reordered, replaced or removed. readStream checks
 * the DOS and PE headers and finds the checksum field and the certificate table entry. It parses
 * any signature block into TElAuthenticodeSignature objects, and a nested-signature attribute on
 * the first signer becomes further list entries. One streaming pass then feeds the checksum,
 * FBaseChecksum and per-algorithm hashes, skipping the checksum field, the certificate entry and
 * the block itself. save picks signed or unsigned output from whether a block existed and whether
 * the list is empty, then rewrites the entry, the block and the checksum.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

/**
 * Holds the open stream, the header offsets found by readStream, the signature list and the cached
 * digests; every public operation except open and close expects a PE file to be loaded.
 */
public class TElAuthenticodeManager extends TSBBaseObject
{
	/**
	 * Offset of the PE stamp, read from position 60 of the file; zero means no file is loaded,
	 * which checkLoaded relies on.
	 */
	protected int FPEHeaderOffset;

	/**
	 * File offset of the signature block, taken from the certificate table entry; zero means the
	 * file is unsigned, which selects the appending and padding paths.
	 */
	protected int FPESignatureOffset;

	/**
	 * Length of the signature block from the same entry; forced to zero when the offset is zero.
	 */
	protected int FPESignatureSize;

	/**
	 * Either 0 or 16; it is added to the certificate table entry's position because PE32+ headers
	 * place the data directories 16 bytes later.
	 */
	protected int FPEDelta64Bit;

	protected TElStream FStream;

	/**
	 * True only when open(String) created the stream, so clear frees it; streams passed to
	 * open(TElStream) stay with the caller.
	 */
	protected boolean FStreamOwned;

	/**
	 * Blocks changes to the signature list and saving of a signed file; readStream clears it only
	 * when there is no block or the block ends exactly at the end of the stream.
	 */
	protected boolean FReadOnly;

	/**
	 * Checksum value stored in the PE header, read by readStream.
	 */
	protected int FSpecifiedChecksum;

	/**
	 * Checksum that calcStream computed over the loaded file, for comparison with
	 * FSpecifiedChecksum.
	 */
	protected int FActualChecksum;

	/**
	 * Cache of finished file digests, indexed by the ordinal of TSBAuthenticodeDigestAlgorithm (11
	 * slots, 0 to 10); an empty slot means the digest must be recomputed.
	 */
	protected byte[][] FDigests = new byte[11][];

	/**
	 * Index 0 is the primary signature written into the block; any later entries are saved as
	 * nested signatures inside it.
	 */
	protected ArrayList FSignatures;

	/**
	 * Zero-length unless the file is unsigned and its size is not a multiple of 16, in which case
	 * it holds the bytes that round the size up.
	 */
	protected byte[] FPadding;

	/**
	 * Running checksum over the bytes that stay when the signature block is stripped; it is fed
	 * once by readStream and later finished by saveUnsignedFile.
	 */
	protected TElAuthenticodeChecksum FBaseChecksum;

	/**
	 * Size that FBuffer is grown to before each streaming pass; the default is 100 KiB.
	 */
	protected int FBufferSize;

	/**
	 * Scratch buffer shared by calcPart and copyStreamPart; it is sized at the start of a pass and
	 * released in that pass's finally block.
	 */
	protected byte[] FBuffer;

	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	public TElAuthenticodeManager()
	{
		super();
		FBuffer = new byte[0];
		FPadding = new byte[0];
		FSignatures = new ArrayList();
		FStream = null;
		FPEDelta64Bit = 0;
		FPEHeaderOffset = 0;
		FPESignatureOffset = 0;
		FPESignatureSize = 0;
		FReadOnly = true;
		FSpecifiedChecksum = 0;
		FActualChecksum = 0;
		FBaseChecksum = new TElAuthenticodeChecksum();
		FBufferSize = 100*1024;
	}

	@Override
	public void Destroy() 
	{
		// clear must run first because it still uses FSignatures and FBaseChecksum, and it frees
		// the stream when it is owned.
		clear();
		Object[] temp = new Object[] { FSignatures };
		SBUtils.freeAndNil(temp);
		FSignatures = (ArrayList) temp[0];
		temp = new Object[]{ FBaseChecksum };
		SBUtils.freeAndNil(temp);
		FBaseChecksum = (TElAuthenticodeChecksum) temp[0];
		super.Destroy();
	}

	/**
	 * Reports the position and total to the handler if one is set. If the handler sets the cancel
	 * flag, an exception is thrown, which aborts whatever read or write is in progress. The
	 * handler receives total before current.
	 */
	protected final void doProgress(long current, long total)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.code != null)
		{
			FOnProgress.invoke(this, total, current, cancel);
			if (TSBBoolean.assign(cancel))
				throw new EElAuthenticodeError(9218, "Operation cancelled");
		}
	}

	/**
	 * simply finalize all hash functions
	 */
	protected final void finishHashes(TElHashFunction[] hashes)
	{
		{
			TElHashFunction[] hashesCopy = new TElHashFunction[hashes != null ? hashes.length : 0];
			system.fpc_copy_shallow_array(hashes,hashesCopy,-1,-1);
			hashes = hashesCopy;
		}
		TSBAuthenticodeDigestAlgorithm d = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		for(int i = 0, count = (hashes != null ? hashes.length : 0); i < count; i++)
		{
			{
				if (hashes[i] != null)
				{
					d = SBAuthenticode.getAuthenticodeDigestAlgorithm((hashes[i].getAlgorithm()));
					{
						byte[][] holder = new byte[1][];
						system.fpc_initialize_array_dynarr(holder, 0);
						holder[0] = FDigests[(d).fpcOrdinal()];
						SBUtils.releaseArray(holder);
						FDigests[(d).fpcOrdinal()] = holder[0];
					}
					FDigests[(d).fpcOrdinal()] = hashes[i].finish();
				}
			}
		}
	}

	/**
	 * adds signature
	 */
	public final TElAuthenticodeSignature addSignature(TSBAuthenticodeDigestAlgorithm digestAlgorithm, TElX509Certificate signingCertificate, TSBAuthenticodeStatementType statementType, String statementText, String staementURL, Date signingTime)
	{
		TElAuthenticodeSignature result = null;
		checkLoaded();
		checkReadOnly();
		if ((digestAlgorithm).fpcOrdinal() == 0)
			throw new EElAuthenticodeError(9217, "Invalid algorithm or unsupported algorithm");
		if ((statementType).fpcOrdinal() == 0)
			throw new EElAuthenticodeError(9217, "Statement type cannot have \"unknown\" value");
		if (signingCertificate == null)
			throw new EElAuthenticodeError(9217, "Signing certificate cannot be null/nil");
		if (!signingCertificate.getPrivateKeyExists())
			throw new EElAuthenticodeError(9217, "The signing certificate must have its private key available");
		result = new TElAuthenticodeSignature(this);
		try
		{
			result.init(digestAlgorithm, signingCertificate, statementType, statementText, staementURL, signingTime);
			result.calcSignature();
		}
		catch (Throwable e)
		{
			{
				Object[] temp = new Object[] { result };
				SBUtils.freeAndNil(temp);
				result = (TElAuthenticodeSignature) temp[0];
			}
			throw e;
		}
		FSignatures.add_2(result);
		return result;
	}

	protected final void calcBuffer(byte[] buff, TElAuthenticodeChecksum baseSum, TElAuthenticodeChecksum posSum, TElHashFunction[] hashes)
	{
		{
			TElHashFunction[] hashesCopy = new TElHashFunction[hashes != null ? hashes.length : 0];
			system.fpc_copy_shallow_array(hashes,hashesCopy,-1,-1);
			hashes = hashesCopy;
		}
		// Feeds the whole array; a null buffer is passed with a count of zero.
		calcBuffer(buff, 0, buff != null ? buff.length : 0, baseSum, posSum, hashes);
	}

	/**
	 * Sends the same byte range to both checksums and to every hash that is present. Null
	 * checksums or hash slots are skipped, which lets callers exclude a range from one consumer
	 * but not another.
	 */
	protected final void calcBuffer(byte[] buff, int offset, int count, TElAuthenticodeChecksum baseSum, TElAuthenticodeChecksum posSum, TElHashFunction[] hashes)
	{
		{
			TElHashFunction[] hashesCopy = new TElHashFunction[hashes != null ? hashes.length : 0];
			system.fpc_copy_shallow_array(hashes,hashesCopy,-1,-1);
			hashes = hashesCopy;
		}
		if (baseSum != null)
			baseSum.update(buff,offset,count);
		if (posSum != null)
			posSum.update(buff,offset,count);
		for(int i = 0, hashCount = (hashes != null ? hashes.length : 0); i < hashCount; i++)
		{
			{
				if (hashes[i] != null)
					hashes[i].update(buff,offset,count);
			}	 
		}
	}

	/**
	 * Only unsigned files get padding, because the signature block will be appended at the end.
	 * Example: a stream size of 1000 gives 1000 & 15 = 8, so 8 bytes of padding bring the size to
	 * 1008.
	 */
	protected final void calcPadding()
	{
		int k = 0;
		if (FPESignatureOffset == 0)
		{
			k = (int)(SBStreams.streamSize(FStream)) & 15;
			if (k != 0)
			{
				FPadding = (byte[]) system.fpc_setlength_dynarr_generic(FPadding, new byte[16 - k], false, true);
				SBBufferUtils.fillChar(FPadding, 0, (byte)(16 - k), 0);
			}
			else
				FPadding = new byte[0];
		}
	}

	/**
	 * Consumes the stream from its current position up to the absolute offset, in chunks no larger
	 * than FBuffer. That is why the callers' successive offsets must increase and FBuffer must
	 * already be sized. Progress is reported as the absolute position reached, offset minus the
	 * bytes still left.
	 */
	protected final void calcPart(TElStream stream, long offset, long total, TElAuthenticodeChecksum baseSum, TElAuthenticodeChecksum posSum, TElHashFunction[] hashes)
	{
		{
			TElHashFunction[] hashesCopy = new TElHashFunction[hashes != null ? hashes.length : 0];
			system.fpc_copy_shallow_array(hashes,hashesCopy,-1,-1);
			hashes = hashesCopy;
		}
		int bytesLeft = (int)(offset - (SBStreams.streamPosition(stream)));
		int bytesToRead = 0;
		while (bytesLeft > 0)
		{
			bytesToRead = (int)SBUtils.min((long)bytesLeft, (long)(FBuffer != null ? FBuffer.length : 0));
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FBuffer;
				SBStreams.streamRead(stream, holder, 0, bytesToRead);
				FBuffer = holder[0];
			}
			calcBuffer(FBuffer, 0,bytesToRead, baseSum, posSum, hashes);
			bytesLeft = bytesLeft - bytesToRead;
			doProgress(offset - bytesLeft,total);
		}
	}

	/**
	 * Hashes the file as Authenticode requires. The 4-byte checksum field is skipped entirely. The
	 * 8-byte certificate table entry goes only to the checksum, through an empty hash array and a
	 * null position sum. An existing signature block is likewise only checksummed. For unsigned
	 * files the padding is hashed but not checksummed. When includePos is set, FBaseChecksum
	 * receives exactly the bytes that the hashes receive, apart from the padding.
	 */
	protected final void calcStream(TElStream stream, TElAuthenticodeChecksum checksum, boolean includePos, TElHashFunction[] hashes)
	{
		{
			TElHashFunction[] hashesCopy = new TElHashFunction[hashes != null ? hashes.length : 0];
			system.fpc_copy_shallow_array(hashes,hashesCopy,-1,-1);
			hashes = hashesCopy;
		}
		TElAuthenticodeChecksum pos = null;
		TElHashFunction[] dummies = new TElHashFunction[0];
		try
		{
			// Sizes the shared buffer for calcPart; the finally block releases it.
			FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufferSize], false, true);
			if (includePos)
				pos = FBaseChecksum;
			else
				pos = null;
			{
				TElHashFunction[][] hashHolder = new TElHashFunction[1][];
				system.fpc_initialize_array_dynarr(hashHolder, 0);
				hashHolder[0] = dummies;
				SBAuthenticode.hfaSetLength(hashHolder, 0);
				dummies = hashHolder[0];
			}
			SBStreams.streamRewind(stream);
			long streamSize = SBStreams.streamSize(stream);
			doProgress(0, streamSize);
			// the checksum field and the certificate table entry are excluded from the hashes
			calcPart(stream, (FPEHeaderOffset + 88) & 0xffffffffL, streamSize, checksum, pos, hashes);
			// Skips the checksum field so it reaches neither the checksum nor the hashes.
			SBStreams.streamSkip(stream,4);
			calcPart(stream, (FPEHeaderOffset + FPEDelta64Bit + 152) & 0xffffffffL, streamSize, checksum, pos, hashes);
			// The certificate table entry, offset and size, ends 8 bytes after its start.
			calcPart(stream, (FPEHeaderOffset + FPEDelta64Bit + 160) & 0xffffffffL, streamSize, checksum, null, dummies);
			if (FPESignatureOffset != 0)
			{
				calcPart(stream, FPESignatureOffset & 0xffffffffL, streamSize, checksum, pos, hashes);
				calcPart(stream, SBStreams.streamSize(stream), streamSize, checksum, null, dummies);
			}
			else
			{
				calcPart(stream, SBStreams.streamSize(stream), streamSize, checksum, pos, hashes);
				if ((FPadding != null ? FPadding.length : 0) != 0)
					calcBuffer(FPadding, null, null, hashes);
			}
		}
		finally
		{
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FBuffer;
				SBUtils.releaseArray(holder);
				FBuffer = holder[0];
			}
		}
	}

	/**
	 * Runs the full pass done on load: it builds one hash for each distinct file digest algorithm
	 * used by the loaded signatures, then records FActualChecksum and fills the FDigests cache.
	 */
	protected final void calcStream(TElStream stream)
	{
		// Maps an algorithm ordinal to its slot in hashes. Example: signatures using ordinals 3, 3
		// and 5 give lookup[3]=0, lookup[5]=1 and cnt=2. With no signatures the zeros are never
		// reset, but hashes stays empty, so the creation loop below is skipped.
		int[] lookup = new int[] { 0,0,0,0,0,0,0,0,0,0,0 };
		int cnt = 0;
		TElHashFunction[] hashes = new TElHashFunction[0];
		TSBAuthenticodeDigestAlgorithm d = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		TElAuthenticodeChecksum checksum = null;
		if (FSignatures.getCount() != 0)
		{
			for(int last = (10), i = 0; i <= last; i++)
			{
				lookup[i] = - (1);
			}
			// one hash function per distinct file digest algorithm
			for(int i = 0, last = FSignatures.getCount() - 1; i <= last; i++)
			{
				if (lookup[((TElAuthenticodeSignature)(FSignatures.getItem(i))).getFileDigestAlgorithm().fpcOrdinal()] < 0)
				{
					lookup[((TElAuthenticodeSignature)(FSignatures.getItem(i))).getFileDigestAlgorithm().fpcOrdinal()] = cnt;
					cnt = cnt + 1;
				}
			}
			{
				TElHashFunction[][] hashHolder = new TElHashFunction[1][];
				system.fpc_initialize_array_dynarr(hashHolder, 0);
				hashHolder[0] = hashes;
				SBAuthenticode.hfaSetLength(hashHolder, cnt);
				hashes = hashHolder[0];
			}
		}
		else
		{
			{
				TElHashFunction[][] hashHolder = new TElHashFunction[1][];
				system.fpc_initialize_array_dynarr(hashHolder, 0);
				hashHolder[0] = hashes;
				SBAuthenticode.hfaSetLength(hashHolder, 0);
				hashes = hashHolder[0];
			}
		}
		checksum = new TElAuthenticodeChecksum();
		try
		{
			if ((hashes != null ? hashes.length : 0) != 0)
			{
				for(int last = (10), i = 0; i <= last; i++)
				{
					d = TSBAuthenticodeDigestAlgorithm.fpcValueOf(i);
					if (lookup[(d).fpcOrdinal()] >= 0)
					{
						hashes[lookup[(d).fpcOrdinal()]] = new TElHashFunction(SBAuthenticode.getDigestAlgorithm(d), (TElCustomCryptoProvider)(null));
					}
				}
			}
			calcStream(stream, checksum, true, hashes);
			// The checksum is finished with the full stream length.
			FActualChecksum = checksum.finish((int)(SBStreams.streamSize(stream)));
			finishHashes(hashes);
		}
		finally
		{
			// Frees the hashes and the temporary checksum even when the pass is cancelled or
			// fails.
			for(int i = 0, last = (hashes != null ? hashes.length : 0) - 1; i <= last; i++)
			{
				{
					Object[] temp = new Object[] { hashes[i] };
					SBUtils.freeAndNil(temp);
					hashes[i] = (TElHashFunction) temp[0];
				}
			}
			{
				Object[] temp = new Object[] { checksum };
				SBUtils.freeAndNil(temp);
				checksum = (TElAuthenticodeChecksum) temp[0];
			}
		}
	}

	/**
	 * checks whether any PE file is loaded
	 */
	protected final void checkLoaded()
	{
		// FStream alone is not enough, because a failed readStream can leave the stream set while
		// FPEHeaderOffset is still zero.
		if ((FStream == null) || (FPEHeaderOffset == 0))
			throw new EElAuthenticodeError(9224, "No PE file open");
	}

	/**
	 * checks whether authenticode is modifiable
	 */
	protected final void checkReadOnly()
	{
		// Example: a block at 0x5000 of size 0x800 in a 0x5800-byte file is editable, but in a
		// 0x5900-byte file it is not, because data follows the block.
		if (FReadOnly)
			throw new EElAuthenticodeError(9225, "Authenticode block is not at the file end so, it's not safe to remove it");
	}

	/**
	 * clears all information about current file.
	 */
	protected final void clear()
	{
		// Resets to the state of a new instance. Signatures and the digest cache go first, then
		// the scratch buffers and header fields. The stream is freed only if this object created
		// it.
		clearSignatures();
		clearDigests();
		FActualChecksum = 0;
		FBaseChecksum.clear();
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = FBuffer;
			SBUtils.releaseArray(holder);
			FBuffer = holder[0];
		}
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = FPadding;
			SBUtils.releaseArray(holder);
			FPadding = holder[0];
		}
		FPEDelta64Bit = 0;
		FPEHeaderOffset = 0;
		FPESignatureOffset = 0;
		FPESignatureSize = 0;
		FReadOnly = true;
		FSpecifiedChecksum = 0;
		if (!FStreamOwned)
			FStream = null;
		else
		{
			Object[] temp = new Object[] { FStream };
			SBUtils.freeAndNil(temp);
			FStream = (TElStream) temp[0];
		}
	}

	/**
	 * clears all authenticode cached digests
	 */
	protected final void clearDigests()
	{
		TSBAuthenticodeDigestAlgorithm d = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		// Releases the cached digest of all 11 algorithm ordinals.
		for(int last = (10), i = 0; i <= last; i++)
		{
			d = TSBAuthenticodeDigestAlgorithm.fpcValueOf(i);
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FDigests[(d).fpcOrdinal()];
				SBUtils.releaseArray(holder);
				FDigests[(d).fpcOrdinal()] = holder[0];
			}
		}
	}

	protected final void clearSignatures()
	{
		int i = 0;
		// Each slot is set to null before its signature is freed, so the list never holds a freed
		// object while clearing.
		for(int index = 0, last = FSignatures.getCount() - 1; index <= last; index++)
		{
			i = index;
			{
				TElAuthenticodeSignature temp = (TElAuthenticodeSignature)(FSignatures.getItem(i));
				FSignatures.setItem(i, null);
				Object[] holder = new Object[] { temp };
				SBUtils.freeAndNil(holder);
				temp = (TElAuthenticodeSignature) holder[0];
			}
		}
		FSignatures.clear();
	}

	public final void close()
	{
		clear();
	}

	/**
	 * Copies the source from its current position up to the absolute offset into dest, in
	 * FBuffer-sized chunks. The copied bytes are fed to posSum when one is given.
	 */
	protected final void copyStreamPart(TElStream source, TElStream dest, long offset, long total, TElAuthenticodeChecksum posSum)
	{
		int bytesLeft = (int)(offset - (SBStreams.streamPosition(source)));
		int bytesToRead = 0;
		while (bytesLeft > 0)
		{
			bytesToRead = (int)SBUtils.min((long)bytesLeft, (long)(FBuffer != null ? FBuffer.length : 0));
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FBuffer;
				SBStreams.streamRead(source, holder, 0, bytesToRead);
				FBuffer = holder[0];
			}
			if (posSum != null)
				posSum.update(FBuffer,0,bytesToRead);
			SBStreams.streamWrite(dest, FBuffer, 0, bytesToRead);
			bytesLeft = bytesLeft - bytesToRead;
			doProgress(offset - bytesLeft,total);
		}
	}

	/**
	 * returns a cached digest of the given algorithm
	 */
	protected final byte[] getDigest(TSBAuthenticodeDigestAlgorithm mc)
	{
		byte[] result = new byte[0];
		TElHashFunction[] hashes = new TElHashFunction[0];
		// Ordinal 0 is the unknown algorithm, which has no hash.
		if ((mc).fpcOrdinal() == 0)
			throw new EElAuthenticodeError(9217, "Invalid algorithm or unsupported algorithm");
		if ((FDigests[(mc).fpcOrdinal()] != null ? FDigests[(mc).fpcOrdinal()].length : 0) == 0)
		{
			{
				TElHashFunction[][] hashHolder = new TElHashFunction[1][];
				system.fpc_initialize_array_dynarr(hashHolder, 0);
				hashHolder[0] = hashes;
				SBAuthenticode.hfaSetLength(hashHolder, 1);
				hashes = hashHolder[0];
			}
			hashes[0] = new TElHashFunction(SBAuthenticode.getDigestAlgorithm(mc), (TElCustomCryptoProvider)(null));
			try
			{
				calcStream(FStream, null, false, hashes);
				FDigests[(mc).fpcOrdinal()] = hashes[0].finish();
			}
			finally
			{
				{
					Object[] temp = new Object[] { hashes[0] };
					SBUtils.freeAndNil(temp);
					hashes[0] = (TElHashFunction) temp[0];
				}
				{
					TElHashFunction[][] hashHolder = new TElHashFunction[1][];
					system.fpc_initialize_array_dynarr(hashHolder, 0);
					hashHolder[0] = hashes;
					SBAuthenticode.hfaSetLength(hashHolder, 0);
					hashes = hashHolder[0];
				}
			}
		}
		result = SBBufferUtils.cloneArray(FDigests[(mc).fpcOrdinal()]);
		return result;
	}

	/**
	 * signatures collection
	 */
	protected final TElAuthenticodeSignature getSignature(int idx)
	{
		// Index order is save order: entry 0 becomes the primary signature.
		return (TElAuthenticodeSignature)(FSignatures.getItem(idx));
	}
	public final int getSignatureCount()
	{
		return FSignatures.getCount();
	}
	/**
	 * parse and load ALL related signatures
	 */
	protected final void loadNestedAuthenticode(TElByteArrayList data)
	{
		TElAuthenticodeSignature signature = null;
		TElMemoryStream m = null;
		if (data.getCount() != 0)
			for(int i = 0, last = data.getCount() - 1; i <= last; i++)
			{
				m = new TElMemoryStream();
				try
				{
					SBStreams.streamWrite(m, data.getItem(i), 0, data.getItem(i) != null ? data.getItem(i).length : 0);
					SBStreams.streamRewind(m);
					signature = new TElAuthenticodeSignature(this);
					try
					{
						// The signature is added to the list before loading. If loading fails it
						// is removed from the list and freed, and the exception is rethrown only
						// when the default handler asks for it.
						FSignatures.add_2(signature);
						signature.load(m, false);
					}
					catch (Exception e)
					{
						// Removes the half-loaded signature from the list before freeing it.
						FSignatures.remove(signature);
						{
							Object[] temp = new Object[] { signature };
							SBUtils.freeAndNil(temp);
							signature = (TElAuthenticodeSignature) temp[0];
						}
						if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
							throw e;
					}
				}
				catch (Throwable e)
				{
					{
						// The memory stream is freed here only on an escaping exception.
						Object[] temp = new Object[] { m };
						SBUtils.freeAndNil(temp);
						m = (TElMemoryStream) temp[0];
					}
					throw e;
				}
			}
	}

	/**
	 * move signatures up/down the CMS stack
	 */
	public final void moveSignature(int idxfrom, int idxto)
	{
		// The read-only check applies only to a real move, so a move to the same index is allowed
		// on a read-only file.
		if (idxto != idxfrom)
		{
			checkReadOnly();
			{
				TElAuthenticodeSignature temp = getSignatures(idxfrom);
				// Removing first shifts later entries down, so idxto refers to positions after the
				// removal.
				FSignatures.remove(idxfrom);
				FSignatures.insert(idxto,temp);
			}
		}
	}

	protected final void moveSignature(TElAuthenticodeSignature signature, int idxto)
	{
		// A signature not in the list is ignored; otherwise the target is clamped into the list.
		// Example: with 3 entries, 7 becomes 2 and -1 becomes 0.
		int i = FSignatures.indexOf(signature);
		if (i >= 0)
		{
			if (idxto >= 0)
			{
				if (FSignatures.getCount() <= idxto)
					idxto = FSignatures.getCount() - 1;
			}
			else
				idxto = 0;
			moveSignature(i, idxto);
		}
	}

	/**
	 * Returns true only when the file carries a signature block. An unsigned PE opens without
	 * error and returns false, while a malformed file throws. The stream this method creates is
	 * owned and freed by close.
	 */
	public boolean open(String filename)
	{
		boolean result = false;
		close();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		FStream = (TElStream)(new TElFileStream(filename, 66));
		FStreamOwned = true;
		result = readStream(FStream);
		return result;
	}

	public boolean open(TElStream stream)
	{
		boolean result = false;
		close();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// readStream relies on starting at offset 0 to read the MZ stamp.
		if (SBStreams.streamPosition(stream) != 0)
			SBStreams.streamRewind(stream);
		FStream = stream;
		FStreamOwned = false;
		result = readStream(stream);
		return result;
	}

	/**
	 * Validates the block header: the first 32-bit value must equal the whole block length and the
	 * second must match the expected magic. The rest is loaded as the primary signature.
	 * Nested-signature attributes of its first signer are then turned into further list entries.
	 */
	protected final void parseAuthenticode(byte[] winCert)
	{
		int actualSize = 0;
		TElAuthenticodeSignature signature = null;
		TElMemoryStream m = null;
		TElPKCS7Attributes unsAttrs = null;
		int i = 0;
		if ((winCert == null) || (winCert.length <= 8))
			throw new EElAuthenticodeError(9223, "Signature section is too small, so it must be corrupted");
		actualSize = SBAuthenticode.bytesToUInt32(winCert, 0);
		if ((winCert != null ? winCert.length : 0) != actualSize)
			throw new EElAuthenticodeError(9223, "Actual signature size differs from the size stored in the signature");
		// certificate revision and type words
		if (SBAuthenticode.bytesToUInt32(winCert, 4) != 0x00020200)
			throw new EElAuthenticodeError(9223, "There is no \"magic\" number, the signature must be corrupted");
		m = new TElMemoryStream();
		try
		{
			SBStreams.streamWrite(m, winCert, 8, actualSize - 8);
			SBStreams.streamRewind(m);
			signature = new TElAuthenticodeSignature(this);
			try
			{
				signature.load(m, true);
				// After a successful load m is nulled, so neither the catch below nor the cleanup
				// after the try frees it.
				m = null;
				// The primary is added before nested signatures load, so it sits at index 0 as
				// assembleSignatures expects.
				FSignatures.add_2(signature);
			}
			catch (Throwable e)
			{
				{
					Object[] temp = new Object[] { signature };
					SBUtils.freeAndNil(temp);
					signature = (TElAuthenticodeSignature) temp[0];
				}
				throw e;
			}
		}
		catch (Throwable e)
		{
			{
				Object[] temp = new Object[] { m };
				SBUtils.freeAndNil(temp);
				m = (TElMemoryStream) temp[0];
			}
			throw e;
		}
		{
			Object[] temp = new Object[] { m };
			SBUtils.freeAndNil(temp);
			m = (TElMemoryStream) temp[0];
		}
		unsAttrs = (signature).FMessage.getSignature(0).getCustomUnsignedAttributes();
		// i advances only when no attribute is removed, because removal shifts the next attribute
		// into slot i.
		for(; unsAttrs.getCount() > i; )
			if (SBBufferUtils.compareContent(unsAttrs.getAttribute(i), SBConstants.SB_OID_SPC_NESTED_SIGNATURE))
			{
				loadNestedAuthenticode(unsAttrs.getValue(i));
				unsAttrs.remove(i);
			}
			else
				i = i + 1;
	}

	/**
	 * Parses the headers and records the offsets and checksum. It loads any signature block and
	 * sets FReadOnly. Then it computes padding and runs the hashing pass. calcPadding must come
	 * before calcStream because an unsigned file's padding is part of the hashes.
	 */
	protected final boolean readStream(TElStream s)
	{
		boolean result = false;
		byte[] header = new byte[0];
		SBUtils.checkLicenseKey();
		// A license key that does not include the needed package raises a license error before any
		// file access.
		if ((SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((1L - (SBUtils.getTimeLen() & 0xffffffffL)) != 0L)
			SBAuthenticode.tickCounter();
		if (SBStreams.streamSize(s) < 64)
			throw new EElAuthenticodeError(9219, "File size is too small, so it is not a correct EXE-file");
		// Four bytes are allocated and then reused for both 2-byte and 4-byte reads.
		header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[4], false, true);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 2);
			header = holder[0];
		}
		if (!((((header[0] & 0xFF) == 0x4D) && ((header[1] & 0xFF) == 0x5A))))
			throw new EElAuthenticodeError(9220, "The file seems not to be a valid EXE-file as it doesn't contain a correct MZ stamp");
		// offset of the PE header
		SBStreams.streamSetPosition(s, 60);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 4);
			header = holder[0];
		}
		FPEHeaderOffset = SBAuthenticode.bytesToUInt32(header, 0);
		// Every header field used later lies within 160 bytes past the PE stamp, so the file must
		// be at least that long beyond the offset.
		if (((FPEHeaderOffset & 0xffffffffL) + 160L) > SBStreams.streamSize(s))
			throw new EElAuthenticodeError(9221, "PE header offset %d is greater then file size %d", FPEHeaderOffset + 160, (int)(SBStreams.streamSize(s)));
		SBStreams.streamSetPosition(s, FPEHeaderOffset & 0xffffffffL);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 4);
			header = holder[0];
		}
		if ((!((((header[0] & 0xFF) == 0x50) && ((header[1] & 0xFF) == 0x45) && ((header[2] & 0xFF) == 0) && ((header[3] & 0xFF) == 0)))))
			throw new EElAuthenticodeError(9221, "The file seems not to be a valid PE-file as it doesn't contain a correct PE stamp");
		if (SBStreams.streamSize(s) <= (SBStreams.streamPosition(s) + 20))
			throw new EElAuthenticodeError(9219, "File size is too small, so it is not a correct EXE-file");
		// Moves to the optional header, 20 bytes after the 4-byte stamp, whose first 2 bytes
		// decide FPEDelta64Bit.
		SBStreams.streamSetPosition(s, SBStreams.streamPosition(s) + 20);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 2);
			header = holder[0];
		}
		// PE32+ optional header has larger fields before the data directories
		if ((((header[0] & 0xFF) == 0x0B) && ((header[1] & 0xFF) == 0x02)))
			FPEDelta64Bit = 16;
		SBStreams.streamSetPosition(s, (FPEHeaderOffset + 88) & 0xffffffffL);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 4);
			header = holder[0];
		}
		FSpecifiedChecksum = SBAuthenticode.bytesToUInt32(header, 0);
		SBStreams.streamSetPosition(s, ((FPEHeaderOffset + 152) + FPEDelta64Bit) & 0xffffffffL);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 4);
			header = holder[0];
		}
		// The entry holds the offset and then the size, so the second read continues directly
		// after the first.
		FPESignatureOffset = SBAuthenticode.bytesToUInt32(header, 0);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBStreams.streamRead(s, holder, 0, 4);
			header = holder[0];
		}
		FPESignatureSize = SBAuthenticode.bytesToUInt32(header, 0);
		if (FPESignatureOffset != 0)
		{
			// The size is an int, so a stored value above 2^31-1 shows up as negative and is
			// rejected along with zero and blocks that would run past the end of the file.
			if ((FPESignatureSize == 0) || (FPESignatureSize < 0) || (((FPESignatureOffset & 0xffffffffL) + (FPESignatureSize & 0xffffffffL)) > SBStreams.streamSize(s)))
				throw new EElAuthenticodeError(9223, "Signature parameters are invalid");
		}
		else
			FPESignatureSize = 0;
		if (FPESignatureOffset != 0)
		{
			SBStreams.streamSetPosition(s, FPESignatureOffset & 0xffffffffL);
			header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[FPESignatureSize], false, true);
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = header;
				SBStreams.streamRead(s, holder, 0, FPESignatureSize);
				header = holder[0];
			}
			parseAuthenticode(header);
			result = true;
		}
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = header;
			SBUtils.releaseArray(holder);
			header = holder[0];
		}
		if (result)
			FReadOnly = ((FPESignatureOffset + FPESignatureSize) & 0xffffffffL) != SBStreams.streamSize(s);
		else
			FReadOnly = false;
		calcPadding();
		calcStream(s);
		return result;
	}

	/**
	 * Removes every signature; saving afterwards strips the block from a signed file.
	 */
	public final void removeSignatures()
	{
		checkReadOnly();
		clearSignatures();
	}

	/**
	 * removes the signature at the given index
	 */
	public final void removeSignature(int idx)
	{
		// The protected overload below does not check read-only, so the public entry points do the
		// check.
		checkReadOnly();
		removeSignature(getSignatures(idx));
	}

	protected final void removeSignature(TElAuthenticodeSignature signature)
	{
		FSignatures.remove(signature);
		{
			Object[] temp = new Object[] { signature };
			SBUtils.freeAndNil(temp);
			signature = (TElAuthenticodeSignature) temp[0];
		}
	}

	public final void save(String filename)
	{
		// Checked before the output file is created, so nothing is written when no PE is loaded.
		checkLoaded();
		TElFileStream f = new TElFileStream(filename, 65);
		try
		{
			save(f);
		}
		finally
		{
			{
				Object[] temp = new Object[] { f };
				SBUtils.freeAndNil(temp);
				f = (TElFileStream) temp[0];
			}
		}
	}

	/**
	 * Builds the block contents. Entry 0 is saved with the serialized forms of all later entries
	 * passed as nested signatures. With one signature nested stays null. The caller must ensure
	 * the list is not empty, since item 0 is read unconditionally.
	 */
	public static final byte[] assembleSignatures(TElAuthenticodeManager mgr, TElStream base)
	{
		TElByteArrayList nested = null;
		byte[] tmp = null;
		TElAuthenticodeSignature signature = (TElAuthenticodeSignature)(mgr.FSignatures.getItem(0));
		try
		{
			if (mgr.FSignatures.getCount() > 1)
			{
				nested = new TElByteArrayList();
				for(int i = 1, last = mgr.FSignatures.getCount() - 1; i <= last; i++)
				{
					{
						byte[][] holder = new byte[1][];
						system.fpc_initialize_array_dynarr(holder, 0);
						holder[0] = tmp;
						holder[0] = ((TElAuthenticodeSignature)(mgr.FSignatures.getItem(i))).save(null,false);
						tmp = holder[0];
					}
					nested.add(tmp);
					{
						byte[][] holder = new byte[1][];
						system.fpc_initialize_array_dynarr(holder, 0);
						holder[0] = tmp;
						SBUtils.releaseArray(holder);
						tmp = holder[0];
					}
				}
			}
			tmp = signature.save(nested, true);
		}
		finally
		{
			{
				Object[] temp = new Object[] { nested };
				SBUtils.freeAndNil(temp);
				nested = (TElByteArrayList) temp[0];
			}
		}
		return tmp;
	}

	/**
	 * Writes the source with a new signature block. With addExtra the block is appended after the
	 * source and its padding; otherwise it replaces the existing block in place, and source bytes
	 * from the old block onward are not copied. The header checksum is written as zero first and
	 * patched once the whole output has been checksummed, so s2 must allow seeking back.
	 */
	protected final void saveSignedFile(TElStream s1, TElStream s2, boolean addExtra)
	{
		byte[] signData = new byte[0];
		long total = 0;
		int sigOffset = 0;
		int sigLen = 0;
		TElAuthenticodeChecksum checksum = null;
		signData = assembleSignatures(this,s1);
		try
		{
			if (!addExtra)
				sigOffset = FPESignatureOffset;
			else
				sigOffset = (int)(SBStreams.streamSize(s1)) + (FPadding != null ? FPadding.length : 0);
			// The 8 extra bytes are the length and magic words written before the data;
			// parseAuthenticode checks that the length word covers them.
			sigLen = (signData != null ? signData.length : 0) + 8;
			FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufferSize], false, true);
			checksum = new TElAuthenticodeChecksum();
			try
			{
				SBStreams.streamRewind(s1);
				// The block is the last thing written, so this is the final output length, used
				// for progress and the checksum.
				total = (sigOffset + sigLen) & 0xffffffffL;
				doProgress(0, total);
				copyStreamPart(s1, s2, (FPEHeaderOffset + 88) & 0xffffffffL, total, checksum);
				SBStreams.streamSkip(s1,4);
				// the checksum field is patched once the whole file is written
				byte[] temp = new byte[0];
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(0);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				copyStreamPart(s1, s2, (FPEHeaderOffset + FPEDelta64Bit + 152) & 0xffffffffL, total, checksum);
				// Skips the old certificate table entry in the source; the new offset and size
				// written below take its place and are checksummed.
				SBStreams.streamSkip(s1,8);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(sigOffset);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				checksum.update(temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(sigLen);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				checksum.update(temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				if (addExtra)
				{
					copyStreamPart(s1, s2, SBStreams.streamSize(s1), total, checksum);
					if ((FPadding != null ? FPadding.length : 0) != 0)
					{
						SBStreams.streamWrite(s2, FPadding);
						checksum.update(FPadding);
					}
				}
				else
					copyStreamPart(s1, s2, sigOffset & 0xffffffffL, total, checksum);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(sigLen);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				checksum.update(temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(0x00020200);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				checksum.update(temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				// Moved past the 8-byte block header only for progress reporting.
				sigOffset = sigOffset + 8;
				doProgress(sigOffset & 0xffffffffL, total);
				SBStreams.streamWrite(s2,signData);
				checksum.update(signData);
				doProgress(total, total);
				SBStreams.streamSetPosition(s2, (FPEHeaderOffset + 88) & 0xffffffffL);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(checksum.finish((int)(total)));
					temp = holder[0];
				}
				SBStreams.streamWrite(s2, temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
			}
			finally
			{
				{
					Object[] temp = new Object[] { checksum };
					SBUtils.freeAndNil(temp);
					checksum = (TElAuthenticodeChecksum) temp[0];
				}
			}
		}
		finally
		{
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FBuffer;
				SBUtils.releaseArray(holder);
				FBuffer = holder[0];
			}
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = signData;
				SBUtils.releaseArray(holder);
				signData = holder[0];
			}
		}
	}

	/**
	 * Writes the source with no signature block. When hasSign is false the file is copied
	 * unchanged, except that a wrong header checksum is replaced with the recomputed one. When
	 * hasSign is true the output stops at the old block, and the certificate table entry is
	 * zeroed. The new checksum comes from FBaseChecksum, which readStream fed with exactly the
	 * bytes kept.
	 */
	protected final void saveUnsignedFile(TElStream s1, TElStream s2, boolean hasSign)
	{
		long total = 0;
		int actualChecksum = 0;
		byte[] temp = new byte[0];
		SBStreams.streamRewind(s1);
		FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufferSize], false, true);
		try
		{
			if (!hasSign)
			{
				total = SBStreams.streamSize(s1);
				doProgress(0,total);
				actualChecksum = FBaseChecksum.finish((int)(SBStreams.streamSize(s1)));
				if (FSpecifiedChecksum != actualChecksum)
				{
					copyStreamPart(s1, s2, (FPEHeaderOffset + 88) & 0xffffffffL, total, null);
					{
						byte[][] holder = new byte[1][];
						system.fpc_initialize_array_dynarr(holder, 0);
						holder[0] = temp;
						holder[0] = SBAuthenticode.uInt32ToBytes(actualChecksum);
						temp = holder[0];
					}
					SBStreams.streamWrite(s2, temp);
					{
						byte[][] holder = new byte[1][];
						system.fpc_initialize_array_dynarr(holder, 0);
						holder[0] = temp;
						SBUtils.releaseArray(holder);
						temp = holder[0];
					}
					SBStreams.streamSkip(s1,4);
					copyStreamPart(s1, s2, SBStreams.streamSize(s1), total, null);
				}
				else
					copyStreamPart(s1, s2, SBStreams.streamSize(s1), total, null);
			}
			else
			{
				total = FPESignatureOffset & 0xffffffffL;
				doProgress(0,total);
				// The stripped output is FPESignatureOffset bytes long, so that is the length used
				// to finish the checksum.
				actualChecksum = FBaseChecksum.finish(FPESignatureOffset);
				copyStreamPart(s1, s2, (FPEHeaderOffset + 88) & 0xffffffffL, total, null);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(actualChecksum);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2, temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				SBStreams.streamSkip(s1,4);
				copyStreamPart(s1, s2, (FPEHeaderOffset + FPEDelta64Bit + 152) & 0xffffffffL, total, null);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					holder[0] = SBAuthenticode.uInt32ToBytes(0);
					temp = holder[0];
				}
				SBStreams.streamWrite(s2,temp);
				SBStreams.streamWrite(s2,temp);
				{
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = temp;
					SBUtils.releaseArray(holder);
					temp = holder[0];
				}
				SBStreams.streamSkip(s1,8);
				// Nothing after the block is lost, because save allows this path only when the
				// block ends the file.
				copyStreamPart(s1, s2, FPESignatureOffset & 0xffffffffL, total, null);
			}
		}
		finally
		{
			{
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = FBuffer;
				SBUtils.releaseArray(holder);
				FBuffer = holder[0];
			}
		}
	}

	/**
	 * Chooses the output form. A file that had a block needs it at the end (checkReadOnly) and is
	 * rewritten either with the current signatures or with none. An unsigned file gets a block
	 * appended only if signatures were added; otherwise it is copied with its checksum corrected.
	 */
	public final void save(TElStream stream)
	{
		checkLoaded();
		if (FPESignatureOffset != 0)
		{
			checkReadOnly();
			if (FSignatures.getCount() != 0)
				saveSignedFile(FStream, stream, false);
			else
				saveUnsignedFile(FStream, stream, true);
		}
		else if (FSignatures.getCount() != 0)
			saveSignedFile(FStream, stream, true);
		else
			saveUnsignedFile(FStream, stream, false);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Compare with getSpecifiedChecksum to see whether the stored header checksum matches the
	 * file.
	 */
	public int getActualChecksum(){
		return FActualChecksum;
	}

	public int getBufferSize(){
		return FBufferSize;
	}

	/**
	 * Returns a deep copy, so changing the result does not change the handler; use setOnProgress
	 * for that.
	 */
	public TSBProgressEvent getOnProgress(){
		TSBProgressEvent copy = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(copy);
		return copy;
	}

	public boolean getReadOnly(){
		return FReadOnly;
	}

	public final TElAuthenticodeSignature getSignatures(int Index){
		return getSignature(Index);
	}

	public int getSpecifiedChecksum(){
		return FSpecifiedChecksum;
	}

	/**
	 * Takes effect at the next hashing or save pass, when FBuffer is resized.
	 */
	public void setBufferSize(int value){
		FBufferSize = value;
	}

	/**
	 * Copies the handler into the field rather than keeping the caller's object.
	 */
	public void setOnProgress(TSBProgressEvent value){
		value.fpcDeepCopy(FOnProgress);
	}

}
