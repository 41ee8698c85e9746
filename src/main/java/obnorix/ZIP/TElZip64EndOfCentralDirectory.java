/*
 * Reads and writes the ZIP64 end-of-central-directory record. The record holds the central
 * directory's offset and size, its entry counts, disk numbers and extensible data, and for
 * structure version 2 also compression, encryption and hash fields. Loading runs in stages: load
 * asks the spool for 8 bytes, dataAvailable reads the record size from them and widens the
 * request, and bodyLoaded parses the spool once it holds 8 plus that size. bodyLoaded picks the
 * layout from FVersionToExtract while save picks it from FStructureVersion, so the two must agree
 * for a saved record to load back the same way. save builds the whole record, signature included,
 * in FInputSpool, writes it, then empties the spool.
 */
package obnorix.ZIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZip64EndOfCentralDirectory extends TElZipEntity
{
	protected long FCentralDirOffset = 0L;
	protected long FCentralDirSize = 0L;
	protected int FCentralDirStartDisk = 0;
	protected long FCompressedSize = 0L;
	protected int FCompressionMethod = 0;
	protected int FDiskNumber = 0;
	protected int FEncryptionAlgorithm = 0;
	protected int FEncryptionFlags = 0;
	protected long FEntriesCount = 0L;
	protected long FEntriesOnDiskCount = 0L;
	/**
	 * Trailing bytes after the fixed fields (and, in version 2, after the hash); on load its
	 * length is whatever the record size leaves over.
	 */
	protected byte[] FExtensibleData = SBUtils.emptyArray();
	/**
	 * Read and written only for structure version 2, where its length is stored in a 16-bit field
	 * just before it.
	 */
	protected byte[] FHash = SBUtils.emptyArray();
	protected int FHashAlgorithm = 0;
	protected int FKeyLength = 0;
	protected long FOriginalSize = 0L;
	/**
	 * Selects the layout save writes; bodyLoaded resets it to 1 or 2 from FVersionToExtract.
	 */
	protected int FStructureVersion = 1;
	protected int FVersionMadeBy = 45;
	/**
	 * The default 45 is below the 62 threshold bodyLoaded uses, so a default record, saved as
	 * version 1, also loads as version 1.
	 */
	protected int FVersionToExtract = 45;
	
	/**
	 * Sums the version-1 fixed fields listed below (56 bytes, signature and size field included)
	 * plus the extensible data; only the extensible data length varies the result, whatever
	 * FStructureVersion is, e.g. 10 bytes of it give 66.
	 */
	public int getBodySize()
	{
		int result;
		int i1;
		if (FExtensibleData != null)
		{
			i1 = FExtensibleData.length;
		}
		else
		{
			i1 = 0;
		}
		// Structure version 1:
		// 4 bytes signature
		// 8 bytes record size
		// 2 bytes version made by
		// 2 bytes version needed to extract
		// 4 bytes disk
		// 4 bytes disk with central directory start
		// 8 bytes number of entries on disk
		// 8 bytes number of entries in central directory
		// 8 bytes central directory size
		// 8 bytes relative offset
		// n bytes extensible data
		result = 56 + i1;
		return result;
	}
	
	public void Destroy()
	{
// releaseArray takes a one-element holder so it can replace the reference; each field is reloaded
// from its holder afterwards.
byte[][] tmpArray = new byte[1][];
org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpArray,0);
tmpArray[0] = FHash;
SBUtils.releaseArray(tmpArray);
FHash = tmpArray[0];
byte[][] tmpArray2 = new byte[1][];
org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpArray2,0);
tmpArray2[0] = FExtensibleData;
SBUtils.releaseArray(tmpArray2);
FExtensibleData = tmpArray2[0];
		super.Destroy();
	}
	
	/**
	 * Copies every field, structure version included, so the target saves with the same layout;
	 * super.assign runs before the type check, so a source of another entity type throws
	 * EElZipError after the base part was already copied.
	 */
	public void assign(TElZipEntity from)
	{
		super.assign(from);
		
		if (!(from instanceof TElZip64EndOfCentralDirectory))
		{
			throw new EElZipError("Invalid type cast");
		}
		
		TElZip64EndOfCentralDirectory lFrom = (TElZip64EndOfCentralDirectory) (from);
		
		FStructureVersion = lFrom.FStructureVersion;
		
		FVersionMadeBy = lFrom.FVersionMadeBy;
		FVersionToExtract = lFrom.FVersionToExtract;
		FDiskNumber = lFrom.FDiskNumber;
		FCentralDirStartDisk = lFrom.FCentralDirStartDisk;
		FEntriesOnDiskCount = lFrom.FEntriesOnDiskCount;
		FEntriesCount = lFrom.FEntriesCount;
		FCentralDirSize = lFrom.FCentralDirSize;
		FCentralDirOffset = lFrom.FCentralDirOffset;
		FExtensibleData = SBBufferUtils.cloneArray(lFrom.FExtensibleData);
		FCompressionMethod = lFrom.FCompressionMethod;
		FCompressedSize = lFrom.FCompressedSize;
		FOriginalSize = lFrom.FOriginalSize;
		FEncryptionAlgorithm = lFrom.FEncryptionAlgorithm;
		FKeyLength = lFrom.FKeyLength;
		FEncryptionFlags = lFrom.FEncryptionFlags;
		FHashAlgorithm = lFrom.FHashAlgorithm;
		FHash = SBBufferUtils.cloneArray(lFrom.FHash);
	}
	
	/**
	 * Hands off to the target's assign, so the same field set is copied with this object as the
	 * source.
	 */
	public void assignTo(TElZipEntity to)
	{
		if (!(to instanceof TElZip64EndOfCentralDirectory))
		{
			throw new EElZipError("Invalid type cast");
		}
		((TElZip64EndOfCentralDirectory) (to)).assign(this);
	}
	
	/**
	 * FInputSpool starts at the 8-byte record size, with no signature, so each offset here is 4
	 * less than in save; the version-1 fixed fields end at 52, which is 44 bytes past the size
	 * field.
	 */
	protected void bodyLoaded()
	{
		long bodySize = 0;
		long readBytes = 0;
		int hashSize = 0;
		
		bodySize = SBZipUtils.bufferToUINT64( FInputSpool, 0);
		FVersionMadeBy = SBZipUtils.bufferToUINT16( FInputSpool, 8);
		FVersionToExtract = SBZipUtils.bufferToUINT16( FInputSpool, 10);
		FDiskNumber = SBZipUtils.bufferToUINT32( FInputSpool, 12);
		FCentralDirStartDisk = SBZipUtils.bufferToUINT32( FInputSpool, 16);
		FEntriesOnDiskCount = SBZipUtils.bufferToUINT64( FInputSpool, 20);
		FEntriesCount = SBZipUtils.bufferToUINT64( FInputSpool, 28);
		FCentralDirSize = SBZipUtils.bufferToUINT64( FInputSpool, 36);
		FCentralDirOffset = SBZipUtils.bufferToUINT64( FInputSpool, 44);
		
		// Records needing a version below 62 to extract use structure version 1.
		if ((FVersionToExtract ^ 0x80000000) < (62 ^ 0x80000000))
		{
			// The sign-bit XOR above makes this an unsigned 32-bit comparison.
			FStructureVersion = 1;
			
			// Only a size above 44 leaves extensible data: e.g. size 50 copies 6 bytes from spool
			// offsets 52 to 57; dataAvailable has already refused sizes below 44.
			if ((bodySize ^ 0x8000000000000000L) > (44L ^ 0x8000000000000000L))
			{
				FExtensibleData = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FExtensibleData,new byte[(int) (bodySize - 44)],false,true);
				SBBufferUtils.sbMove( FInputSpool, 52, FExtensibleData, 0, (int)(bodySize - 44));
			}
		}
		else
		{
			FStructureVersion = 2;
			
			// Structure version 2 adds compression, encryption and hash fields.
			if ((bodySize ^ 0x8000000000000000L) < (72L ^ 0x8000000000000000L))
			{
				// A size under 72 cannot hold the version-2 fields read below, which run up to
				// spool offset 80.
				throw new EElZipError("Invalid ZIP packet");
			}
			
			// 72 is the byte count after the size field up to the hash (spool offsets 8 to 79);
			// adding the hash length gives where the hash ends, counted the same way.
			readBytes = 72;
			
			FCompressionMethod = SBZipUtils.bufferToUINT16( FInputSpool, 52);
			FCompressedSize = SBZipUtils.bufferToUINT64( FInputSpool, 54);
			FOriginalSize = SBZipUtils.bufferToUINT64( FInputSpool, 62);
			FEncryptionAlgorithm = SBZipUtils.bufferToUINT16( FInputSpool, 70);
			FKeyLength = SBZipUtils.bufferToUINT16( FInputSpool, 72);
			FEncryptionFlags = SBZipUtils.bufferToUINT16( FInputSpool, 74);
			FHashAlgorithm = SBZipUtils.bufferToUINT16( FInputSpool, 76);
			
			// The hash length comes from the 16-bit field at 78; the hash itself starts at 80.
			hashSize = SBZipUtils.bufferToUINT16( FInputSpool, 78);
			
			readBytes += hashSize;
			
			// Refuses a hash that would run past the record end: e.g. size 80 with hash length 10
			// gives 82 > 80 and throws.
			if ((readBytes ^ 0x8000000000000000L) > (bodySize ^ 0x8000000000000000L))
			{
				throw new EElZipError("Invalid ZIP packet");
			}
			
			FHash = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FHash,new byte[hashSize],false,true);
			SBBufferUtils.sbMove( FInputSpool, 80, FHash, 0, hashSize);
			
			// Bytes left after the hash become extensible data at 80 plus the hash length: e.g.
			// size 90 with hash length 8 leaves 10 bytes at offsets 88 to 97.
			if ((readBytes ^ 0x8000000000000000L) < (bodySize ^ 0x8000000000000000L))
			{
				FExtensibleData = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FExtensibleData,new byte[(int) (bodySize - readBytes)],false,true);
				SBBufferUtils.sbMove( FInputSpool, 80 + hashSize, FExtensibleData, 0, (int)(bodySize - readBytes));
			}
		}
		
		super.bodyLoaded();
	}
	
	/**
	 * Asks for just the 8-byte record size first; it is set after super.load so it replaces the
	 * base's request, and dataAvailable extends it once the size is known.
	 */
	public void load(org.freepascal.rtl.TObject oStream)
	{
		super.load(oStream);
		FBytesNeeded = 8;
	}
	
	/**
	 * The record is written with its 4-byte signature, so each field sits 4 bytes later than where
	 * bodyLoaded reads it.
	 */
	public void save(org.freepascal.rtl.TObject oStream)
	{
		int headerSize = 0;
		long recordSize = 0;
		
		// Prepare header size.
		if (FStructureVersion == 2)
		{
			// 84 = 4 signature + 8 size field + 72 fixed bytes up to the end of the hash-length
			// field.
			headerSize = 84;
			if (FHash != null)
			{
				headerSize += FHash.length;
			}
			if (FExtensibleData != null)
			{
				headerSize += FExtensibleData.length;
			}
		}
		else
		{
			// 56 = 4 signature + 8 size field + 44 fixed bytes.
			headerSize = 56;
			if (FExtensibleData != null)
			{
				headerSize += FExtensibleData.length;
			}
		}
		
		// FInputSpool doubles as the output buffer, sized to the exact record length.
		FInputSpool = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FInputSpool,new byte[headerSize],false,true);
		
		
		
		// The buffer writers take a one-element holder, and FInputSpool is refreshed from it after
		// each group of writes.
		byte[][] tmpArray = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpArray,0);
		tmpArray[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer( tmpArray, 0,SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR);
		FInputSpool = tmpArray[0];
		
		// Fill length.
		recordSize = headerSize - 12;
		
		// The record size leaves out the signature and the size field itself (12 bytes): version 1
		// without extensible data gives 56 - 12 = 44, the minimum dataAvailable accepts, and
		// version 2 without hash or extensible data gives 72, the minimum bodyLoaded accepts.
		SBZipUtils.uint64ToBuffer( tmpArray, 4, recordSize);
		
		SBZipUtils.uint16ToBuffer( tmpArray, 12, FVersionMadeBy);
		SBZipUtils.uint16ToBuffer( tmpArray, 14, FVersionToExtract);
		SBZipUtils.uint32ToBuffer( tmpArray, 16, FDiskNumber);
		SBZipUtils.uint32ToBuffer( tmpArray, 20, FCentralDirStartDisk);
		SBZipUtils.uint64ToBuffer( tmpArray, 24, FEntriesOnDiskCount);
		SBZipUtils.uint64ToBuffer( tmpArray, 32, FEntriesCount);
		SBZipUtils.uint64ToBuffer( tmpArray, 40, FCentralDirSize);
		SBZipUtils.uint64ToBuffer( tmpArray, 48, FCentralDirOffset);
		FInputSpool = tmpArray[0];
		
		// Store additional data depending on different versions.
		if (FStructureVersion != 2)
		{
			// Any structure version other than 2 gets the version-1 layout.
			SBBufferUtils.sbMove( FExtensibleData, 0, FInputSpool, 56, ((FExtensibleData != null) ? FExtensibleData.length : 0));
		}
		else
		{
			// Version-2 fields start at 56, where version 1 puts its extensible data.
			SBZipUtils.uint16ToBuffer( tmpArray, 56, FCompressionMethod);
			SBZipUtils.uint64ToBuffer( tmpArray, 58, FCompressedSize);
			SBZipUtils.uint64ToBuffer( tmpArray, 66, FOriginalSize);
			SBZipUtils.uint16ToBuffer( tmpArray, 74, FEncryptionAlgorithm);
			SBZipUtils.uint16ToBuffer( tmpArray, 76, FKeyLength);
			SBZipUtils.uint16ToBuffer( tmpArray, 78, FEncryptionFlags);
			SBZipUtils.uint16ToBuffer( tmpArray, 80, FHashAlgorithm);
			// bodyLoaded reads this length back at spool offset 78 to size the hash.
			SBZipUtils.uint16ToBuffer( tmpArray, 82, (FHash != null) ? FHash.length : 0);
			FInputSpool = tmpArray[0];
			SBBufferUtils.sbMove( FHash, 0, FInputSpool, 84, ((FHash != null) ? FHash.length : 0));
			// Extensible data follows the hash, at 84 plus the hash length.
			SBBufferUtils.sbMove( FExtensibleData, 0, FInputSpool, 84 + ((FHash != null) ? FHash.length : 0), ((FExtensibleData != null) ? FExtensibleData.length : 0));
		}
		
		// The spool is emptied after writing, so the record bytes are not kept on the entity.
		doWrite( FInputSpool,0,( FInputSpool != null) ? FInputSpool.length : 0);
		FInputSpool = new byte[0];
	}
	
	/**
	 * Two-stage read: when the spool first holds 8 bytes, the record size is read and added to
	 * FBytesNeeded, and when the spool reaches that total, bodyLoaded parses it.
	 */
	public void dataAvailable()
	{
		long recordSize = 0;
		
		super.dataAvailable();
		
		if (FBytesNeeded == FDataInSpool)
		{
			if (FBytesNeeded == 8)
			{
				recordSize = SBZipUtils.bufferToUINT64( FInputSpool, 0);
				
				if (((recordSize ^ 0x8000000000000000L) < (44L ^ 0x8000000000000000L)) || ((recordSize ^ 0x8000000000000000L) > (65536L ^ 0x8000000000000000L)))
				{
					// Sizes outside 44 to 65536, compared as unsigned, are refused, which keeps
					// the int cast below exact and the spool bounded.
					throw new EElZipError("Invalid ZIP packet");
				}
				
				// Since the size is at least 44, FBytesNeeded becomes at least 52 and the 8-byte
				// branch cannot run again; e.g. size 44 means bodyLoaded fires at 52 bytes.
				FBytesNeeded = FBytesNeeded + (int)(recordSize);
			}
			
			// Right after the extension above this is false; it succeeds on a later call, once the
			// spool holds the whole record.
			if (FDataInSpool == FBytesNeeded)
			{
				bodyLoaded();
			}
		}
	}
	
	
	public long getCentralDirOffset()
	{
		return FCentralDirOffset;
	}
	
	public void setCentralDirOffset(long value)
	{
		FCentralDirOffset = value;
	}
	
	public long getCentralDirSize()
	{
		return FCentralDirSize;
	}
	
	public void setCentralDirSize(long value)
	{
		FCentralDirSize = value;
	}
	
	public int getCentralDirStartDisk()
	{
		return FCentralDirStartDisk;
	}
	
	public void setCentralDirStartDisk(int value)
	{
		FCentralDirStartDisk = value;
	}
	
	public long getCompressedSize()
	{
		return FCompressedSize;
	}
	
	public void setCompressedSize(long value)
	{
		FCompressedSize = value;
	}
	
	public int getCompressionMethod()
	{
		return FCompressionMethod;
	}
	
	public void setCompressionMethod(int value)
	{
		FCompressionMethod = value;
	}
	
	public int getDiskNumber()
	{
		return FDiskNumber;
	}
	
	public void setDiskNumber(int value)
	{
		FDiskNumber = value;
	}
	
	public int getEncryptionAlgorithm()
	{
		return FEncryptionAlgorithm;
	}
	
	public void setEncryptionAlgorithm(int value)
	{
		FEncryptionAlgorithm = value;
	}
	
	public int getEncryptionFlags()
	{
		return FEncryptionFlags;
	}
	
	public void setEncryptionFlags(int value)
	{
		FEncryptionFlags = value;
	}
	
	public long getEntriesCount()
	{
		return FEntriesCount;
	}
	
	public void setEntriesCount(long value)
	{
		FEntriesCount = value;
	}
	
	public long getEntriesOnDiskCount()
	{
		return FEntriesOnDiskCount;
	}
	
	public void setEntriesOnDiskCount(long value)
	{
		FEntriesOnDiskCount = value;
	}
	
	public byte[] getExtensibleData()
	{
		return FExtensibleData;
	}
	
	/**
	 * Stores the reference as given; getBodySize and save treat null as zero length.
	 */
	public void setExtensibleData(byte[] value)
	{
		FExtensibleData = value;
	}
	
	public byte[] getHash()
	{
		return FHash;
	}
	
	public void setHash(byte[] value)
	{
		FHash = value;
	}
	
	public int getHashAlgortihm()
	{
		return FHashAlgorithm;
	}
	
	public void setHashAlgortihm(int value)
	{
		FHashAlgorithm = value;
	}
	
	public int getKeyLength()
	{
		return FKeyLength;
	}
	
	public void setKeyLength(int value)
	{
		FKeyLength = value;
	}
	
	public long getOriginalSize()
	{
		return FOriginalSize;
	}
	
	public void setOriginalSize(long value)
	{
		FOriginalSize = value;
	}
	
	public int getStructureVersion()
	{
		return FStructureVersion;
	}
	
	/**
	 * Changes only the layout save writes; loading sets it again from FVersionToExtract.
	 */
	public void setStructureVersion(int value)
	{
		FStructureVersion = value;
	}
	
	public int getVersionMadeBy()
	{
		return FVersionMadeBy;
	}
	
	public void setVersionMadeBy(int value)
	{
		FVersionMadeBy = value;
	}
	
	public int getVersionToExtract()
	{
		return FVersionToExtract;
	}
	
	/**
	 * Decides which layout bodyLoaded parses: below 62 gives version 1, otherwise version 2.
	 */
	public void setVersionToExtract(int value)
	{
		FVersionToExtract = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
