package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBaseTarHeader;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarFileHeader;
import obnorix.Base.TElUStarTarHeader;

public class TElTarArchiveDirectoryEntry extends TElArchiveDirectoryEntry
{
	protected int FCheckSum;

	protected long FCompressedSize;

	protected long FLocalHeaderOffset;

	protected long FLocalHeaderSize;

	protected String FExtractionPath;

	protected TElStream FExtractionStream;

	protected TElStream FInputStream;

	protected TElTarFileAttributes FAttributes;

	protected boolean FProcess;

	protected boolean FAlreadyCompressed;

	protected String FFileName;

	protected String FFileNameLastComponent;

	protected TElDictionary FEntriesDict;

	protected TElDictionary FEntriesDictNoCase;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void loadFromTarFileHeader(TElTarFileHeader Header)
	{
		FLocalHeaderOffset = Header.getLocalHeaderOffset();
		FLocalHeaderSize = Header.getLocalHeaderSize();
		FAttributes.setMode((int)SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(Header.getBase().getMode()))));
		FAttributes.setUID((int)SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getBase().getUID())))));
		FAttributes.setGID((int)SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getBase().getGID())))));
		if ((FAttributes.getUID() != 0) || (FAttributes.getGID() != 0))
		{
			FAttributes.setUIDAndGIDAvailable(true);
		}

		FAttributes.setFileSize(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getBase().getSize())))));
		FAttributes.setModifyTime(SBDateUtils.unixTimeToDateTime(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getBase().getMTime()))))));
		FCheckSum = (int)SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(Header.getBase().getCheckSum())));
		FAttributes.setFileTypeCode(system.fpc_char_to_uchar((byte)(Header.getBase().getTypeFlag()[0] & 0xFF)));
		FAttributes.setLinkName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getBase().getLinkName()))));
		if (Header.getHasUStar())
		{
			FAttributes.setHasUStar(true);
			FAttributes.setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getUStar().getUName()))));
			FAttributes.setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getUStar().getGName()))));
			FAttributes.setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getUStar().getDevMajor()))));
			FAttributes.setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getUStar().getDevMinor()))));
			FAttributes.setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(Header.getUStar().getPrefix()))));
		}

	}

	public final String getPath()
	{
		String Result = null;
		if ((getParent() == null))
		{
			Result = getFileName();
		}
		else
		{
			Result = SBStrUtils.pathConcatenate(getParent().getPath(), getFileName());
		}

		return Result;
	}

	public void setFileName(String newFileName)
	{
		if ((getParent() != null))
		{
			if (((FFileNameLastComponent == null ? 0 : FFileNameLastComponent.length()) > 0))
			{
				getParent().FEntriesDict.remove(FFileNameLastComponent);
				getParent().FEntriesDictNoCase.remove(SBStrUtils.stringToLower(FFileNameLastComponent));
			}

		}

		FFileNameLastComponent = SBStrUtils.zipPathTrim(newFileName);
		if ((getParent() != null))
		{
			if (((FFileNameLastComponent == null ? 0 : FFileNameLastComponent.length()) > 0))
			{
				getParent().FEntriesDict.setItem(FFileNameLastComponent, this);
				getParent().FEntriesDictNoCase.setItem(SBStrUtils.stringToLower(FFileNameLastComponent), this);
			}

		}

		String NewFileName = null;
		if ((getParent() == null))
		{
			NewFileName = FFileNameLastComponent;
		}
		else
		{
			NewFileName = SBStrUtils.pathReverseSlashes(SBStrUtils.pathConcatenate(getParent().getPath(), FFileNameLastComponent));
		}

		if (getIsDirectory())
		{
			NewFileName = NewFileName + "/";
		}

		FFileName = NewFileName;
	}

	public long getFileSize()
	{
		long Result = 0;
		Result = FAttributes.getFileSize();
		return Result;
	}

	public void setFileSize(long newFileSize)
	{
		FAttributes.setFileSize(newFileSize);
	}

	public boolean getIsDirectory()
	{
		boolean Result = false;
		Result = FIsDirectory;
		return Result;
	}

	public void setIsDirectory(boolean newIsDirectory)
	{
		if ((getIsDirectory() != newIsDirectory))
		{
			String FN = getFileName();
			FIsDirectory = newIsDirectory;
			setFileName(FN);
		}

	}

	public Date getFileDateModified()
	{
		Date Result = new Date();
		Result = FAttributes.getModifyTime();
		return Result;
	}

	public void setFileDateModified(Date newFileDateModified)
	{
		FAttributes.setModifyTime(newFileDateModified);
	}

	public Date getFileDateCreated()
	{
		Date Result = new Date();
		Result = FAttributes.getModifyTime();
		return Result;
	}

	public void setFileDateCreated(Date newFileDateCreated)
	{
		FAttributes.setModifyTime(newFileDateCreated);
	}

	public Date getFileDateAccessed()
	{
		Date Result = new Date();
		Result = FAttributes.getModifyTime();
		return Result;
	}

	public void setFileDateAccessed(Date newFileDateAccessed)
	{
		FAttributes.setModifyTime(newFileDateAccessed);
	}

	public final TElTarArchiveDirectoryEntry getParent()
	{
		return (TElTarArchiveDirectoryEntry)FParent;
	}

	protected final TElTarArchiveDirectoryEntry getEntries(int Index)
	{
		return (TElTarArchiveDirectoryEntry)internalGetEntries(Index);
	}

	public final TElTarArchiveDirectoryEntry getEntry(int Index)
	{
		return getEntries(Index);
	}

	public TElTarArchiveDirectoryEntry(TElBaseArchive archive)
	{
		super(archive);
		if (!(archive instanceof TElTarReader))
			throw new EElTarFatalError("Invalid class owner");

		FExtractionPath = "";
		FExtractionStream = null;
		FInputStream = null;
		FAttributes = new TElTarFileAttributes();
		FProcess = true;
		FAlreadyCompressed = false;
		FFileName = "";
		FFileNameLastComponent = "";
		FEntriesDict = new TElDictionary();
		FEntriesDictNoCase = new TElDictionary();
	}

	@Override
	public void Destroy()
	{
		clearEntries();
		Object[] dictRef = {FEntriesDict};
		SBUtils.freeAndNil(dictRef);
		FEntriesDict = (TElDictionary)dictRef[0];
		Object[] dictNoCaseRef = {FEntriesDictNoCase};
		SBUtils.freeAndNil(dictNoCaseRef);
		FEntriesDictNoCase = (TElDictionary)dictNoCaseRef[0];
		Object[] attributesRef = {FAttributes};
		SBUtils.freeAndNil(attributesRef);
		FAttributes = (TElTarFileAttributes)attributesRef[0];
		String[] extractionPathRef = {FExtractionPath};
		SBUtils.releaseString(extractionPathRef);
		FExtractionPath = extractionPathRef[0];
		String[] fileNameRef = {FFileName};
		SBUtils.releaseString(fileNameRef);
		FFileName = fileNameRef[0];
		String[] lastComponentRef = {FFileNameLastComponent};
		SBUtils.releaseString(lastComponentRef);
		FFileNameLastComponent = lastComponentRef[0];
		FExtractionStream = null;
		FInputStream = null;
		super.Destroy();
	}

	public final void clear()
	{
		clearEntries();
	}

	public final TElTarArchiveDirectoryEntry addEntry(String entryPath)
	{
		TElTarArchiveDirectoryEntry Result = null;
		String EntryFileName = null;
		TElTarArchiveDirectoryEntry tmpEntry = null;
		if (!getIsDirectory())
		{
			return Result;
		}

		tmpEntry = entryWithPath(entryPath);
		if ((tmpEntry != null))
		{
			return tmpEntry;
		}

		EntryFileName = SBStrUtils.zipPathFirstComponent(entryPath);
		if (((EntryFileName == null ? 0 : EntryFileName.length()) != 0))
		{
			tmpEntry = entryWithName(EntryFileName);
			if ((tmpEntry == null))
			{
				tmpEntry = new TElTarArchiveDirectoryEntry(FOwner);
				tmpEntry.FParent = this;
				tmpEntry.setFileName(EntryFileName);
				tmpEntry.setIsDirectory(true);
				addEntry(tmpEntry);
				((TElTarReader)FOwner).doEntryAdded(tmpEntry);
			}

			Result = tmpEntry.addEntry(SBStrUtils.pathCutFirstComponent(entryPath));
		}
		else
		{
			Result = new TElTarArchiveDirectoryEntry(FOwner);
			Result.FParent = this;
			Result.setFileName(entryPath);
			if (SBStrUtils.pathIsDirectory(entryPath))
			{
				Result.setIsDirectory(true);
			}

			addEntry(Result);
			((TElTarReader)FOwner).doEntryAdded(Result);
		}

		String[] nameRef = {EntryFileName};
		SBUtils.releaseString(nameRef);
		return Result;
	}

	public final TElTarArchiveDirectoryEntry addNewEntry(String entryPath)
	{
		TElTarArchiveDirectoryEntry Result = null;
		String EntryFileName = null;
		TElTarArchiveDirectoryEntry tmpEntry = null;
		if (!getIsDirectory())
		{
			return Result;
		}

		EntryFileName = SBStrUtils.zipPathFirstComponent(entryPath);
		if (((EntryFileName == null ? 0 : EntryFileName.length()) != 0))
		{
			// a leading drive component such as "C:" is skipped
			if ((EntryFileName.charAt(EntryFileName.length() - 1) == ':'))
			{
				Result = addNewEntry(SBStrUtils.pathCutFirstComponent(entryPath));
			}
			else
			{
				tmpEntry = entryWithName(EntryFileName);
				if ((tmpEntry == null))
				{
					tmpEntry = new TElTarArchiveDirectoryEntry(FOwner);
					tmpEntry.FParent = this;
					tmpEntry.setFileName(EntryFileName);
					tmpEntry.setIsDirectory(true);
					addEntry(tmpEntry);
					((TElTarReader)FOwner).doEntryAdded(tmpEntry);
				}

				Result = tmpEntry.addNewEntry(SBStrUtils.pathCutFirstComponent(entryPath));
			}

		}
		else
		{
			Result = entryWithName(entryPath);
			if ((Result == null))
			{
				Result = new TElTarArchiveDirectoryEntry(FOwner);
				Result.FParent = this;
				Result.setFileName(entryPath);
				if (SBStrUtils.pathIsDirectory(entryPath))
				{
					Result.setIsDirectory(true);
				}

				addEntry(Result);
				((TElTarReader)FOwner).doEntryAdded(Result);
			}

		}

		String[] nameRef = {EntryFileName};
		SBUtils.releaseString(nameRef);
		return Result;
	}

	public final boolean removeEntry(TElTarArchiveDirectoryEntry Value)
	{
		boolean Result = false;
		Value.clearEntries();
		((TElTarReader)FOwner).doEntryRemoved(Value);
		FEntriesDict.remove(Value.getFileName());
		FEntriesDictNoCase.remove(SBStrUtils.stringToLower(Value.getFileName()));
		Result = internalRemoveEntry(Value);
		return Result;
	}

	public final boolean removeEntry(String Value, boolean CaseSensitive)
	{
		boolean Result = false;
		String EntryFileName = null;
		if (getIsDirectory())
		{
			EntryFileName = SBStrUtils.zipPathFirstComponent(Value);
			if (((EntryFileName == null ? 0 : EntryFileName.length()) != 0))
			{
				TElTarArchiveDirectoryEntry tmpE = entryWithName(EntryFileName, CaseSensitive);
				Result = (tmpE != null) && tmpE.removeEntry(SBStrUtils.pathCutFirstComponent(Value), CaseSensitive);
			}
			else
			{
				TElTarArchiveDirectoryEntry tmpV = entryWithName(Value, CaseSensitive);
				Result = (tmpV != null) && removeEntry(tmpV);
			}

			String[] nameRef = {EntryFileName};
			SBUtils.releaseString(nameRef);
		}

		return Result;
	}

	public final boolean removeEntry(String Value)
	{
		boolean Result = false;
		Result = removeEntry(Value, true);
		return Result;
	}

	public void clearEntries()
	{
		for (int i = 0, stop = FEntries.getCount() - 1; i <= stop; i++)
		{
			TElTarArchiveDirectoryEntry tmpER = (TElTarArchiveDirectoryEntry)FEntries.getItem(i);
			tmpER.clearEntries();
			if ((tmpER.FInputStream != null))
			{
				Object[] streamRef = {tmpER.FInputStream};
				SBUtils.freeAndNil(streamRef);
				tmpER.FInputStream = (TElStream)streamRef[0];
			}

			((TElTarReader)FOwner).doEntryRemoved(tmpER);
			tmpER.Free();
		}

		FEntries.clear();
		FEntriesDict.clear();
		FEntriesDictNoCase.clear();
	}

	public final TElTarArchiveDirectoryEntry entryWithName(String name, boolean caseSensitive)
	{
		TElTarArchiveDirectoryEntry Result = null;
		String lName = null;
		if (!getIsDirectory())
		{
			return Result;
		}

		lName = SBStrUtils.zipPathTrim(name);
		try
		{
			if (!caseSensitive)
			{
				Result = (TElTarArchiveDirectoryEntry)FEntriesDictNoCase.getItem(SBStrUtils.stringToLower(lName));
			}
			else
			{
				Result = (TElTarArchiveDirectoryEntry)FEntriesDict.getItem(lName);
			}

		}
		finally
		{
			String[] nameRef = {lName};
			SBUtils.releaseString(nameRef);
		}

		return Result;
	}

	public final TElTarArchiveDirectoryEntry entryWithName(String name)
	{
		TElTarArchiveDirectoryEntry Result = null;
		Result = entryWithName(name, true);
		return Result;
	}

	public final TElTarArchiveDirectoryEntry entryWithPath(String entryPath, boolean caseSensitive)
	{
		TElTarArchiveDirectoryEntry Result = null;
		String EntryFileName = null;
		TElTarArchiveDirectoryEntry tmpEntry = null;
		if (!getIsDirectory())
		{
			return Result;
		}

		EntryFileName = SBStrUtils.zipPathFirstComponent(entryPath);
		if (((EntryFileName == null ? 0 : EntryFileName.length()) != 0))
		{
			tmpEntry = entryWithName(EntryFileName, caseSensitive);
			if ((tmpEntry != null))
			{
				Result = tmpEntry.entryWithPath(SBStrUtils.pathCutFirstComponent(entryPath), caseSensitive);
			}

		}
		else
		{
			Result = entryWithName(entryPath, caseSensitive);
		}

		String[] nameRef = {EntryFileName};
		SBUtils.releaseString(nameRef);
		return Result;
	}

	public final TElTarArchiveDirectoryEntry entryWithPath(String entryPath)
	{
		TElTarArchiveDirectoryEntry Result = null;
		Result = entryWithPath(entryPath, true);
		return Result;
	}

	protected final boolean saveHeaderToStream(TElStream stream, boolean allowPax, boolean allowPrefix)
	{
		boolean Result = false;
		if ((!SBStrUtils.stringIsEmpty(FAttributes.getPrefix()) || (!allowPax && !allowPrefix)))
		{
			Result = saveHeaderToStream(stream, FAttributes.getHasUStar(), FAttributes.getFileTypeCode(), FAttributes.getPrefix(), FFileName, FAttributes.getFileSize());
			return Result;
		}

		if ((allowPax && (((FFileName == null ? 0 : FFileName.length()) > 255) || (!allowPrefix && ((FFileName == null ? 0 : FFileName.length()) > 100)))))
		{
			// PAX record "<length> path=<name>\n", where <length> includes its own digits
			String PAXFile = " path=" + FFileName + "\n";
			int PAXSize = SBStrUtils.strToUTF8(PAXFile).length;
			int PAXDigits = SBStrUtils.intToStr(PAXSize).length();
			if ((SBStrUtils.intToStr(PAXSize + PAXDigits).length() > PAXDigits))
			{
				PAXDigits++;
			}

			PAXFile = SBStrUtils.intToStr(PAXSize + PAXDigits) + PAXFile;
			PAXSize = PAXSize + PAXDigits;

			String PAXName = "PaxHeader/" + SBStrUtils.stringSubstring(SBStrUtils.pathLastComponent(FFileName), 1, 89);
			if (saveHeaderToStream(stream, true, 'x', "", PAXName, PAXSize))
			{
				long pbs = (PAXSize + 511) / 512 * 512;
				byte[] PAXInfo = SBStrUtils.strToUTF8(PAXFile);
				int strSize = (int)SBUtils.min(PAXInfo != null ? PAXInfo.length : 0, pbs);
				PAXInfo = (byte[]) system.fpc_setlength_dynarr_generic(PAXInfo, new byte[(int)(pbs)], false, true);
				for (int i = strSize, stop = (int) (pbs - 1); i <= stop; i++)
					PAXInfo[i] = 0;

				long p = stream.getPosition();
				stream.write(PAXInfo, 0, (int)(pbs));
				if (((stream.getPosition() - p) == pbs))
				{
					PAXFile = SBStrUtils.stringSubstring(SBStrUtils.pathLastComponent(FFileName), 1, 99);
					Result = saveHeaderToStream(stream, true, FAttributes.getFileTypeCode(), "", PAXFile, FAttributes.getFileSize());
				}

			}

			return Result;
		}

		if (allowPrefix && ((FFileName == null ? 0 : FFileName.length()) > 100))
		{
			String APrefix = SBStrUtils.pathCutLastComponent(FFileName);
			String lastComponent = SBStrUtils.pathLastComponent(FFileName);
			String interimPath = SBStrUtils.pathConcatenate(SBStrUtils.pathLastComponent(APrefix), lastComponent);
			// move components from the prefix into the name while the name stays within 100 characters
			while ((interimPath == null) || (interimPath.length() <= 100))
			{
				APrefix = SBStrUtils.pathCutLastComponent(APrefix);
				lastComponent = interimPath;
				interimPath = SBStrUtils.pathConcatenate(SBStrUtils.pathLastComponent(APrefix), lastComponent);
			}

			Result = saveHeaderToStream(stream, true, FAttributes.getFileTypeCode(), APrefix, lastComponent, FAttributes.getFileSize());
			return Result;
		}

		Result = saveHeaderToStream(stream, FAttributes.getHasUStar(), FAttributes.getFileTypeCode(), FAttributes.getPrefix(), FFileName, FAttributes.getFileSize());
		return Result;
	}

	protected final boolean saveHeaderToStream(TElStream stream, boolean hasUStar, char fileTypeCode, String prefix, String fileName, long fileSize)
	{
		boolean Result = false;
		byte[] bh = new byte[0];
		byte[] ttb = new byte[0];
		byte[] uint64Size = SBUtils.emptyArray();
		String s = null;
		int truncSize = 0;
		long l = 0;
		TElTarFileHeader TFH = new TElTarFileHeader();
		TElBaseTarHeader BTH = new TElBaseTarHeader();
		TElUStarTarHeader UTH = new TElUStarTarHeader();
		try
		{
			ttb = (byte[]) system.fpc_setlength_dynarr_generic(ttb, new byte[257], false, true);
			BTH.loadFromBuffer(ttb);
			BTH.setName(((TElTarWriter)FOwner).filenameToBytes(fileName));
			s = SBTarUtils.dec2Oct(FAttributes.getMode() & 0xFFFFFFFFL, 7) + "\u0000";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[8], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 8);
			BTH.setMode(uint64Size);
			s = SBTarUtils.dec2Oct(FAttributes.getUID() & 0xFFFFFFFFL, 7) + "\u0000";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[8], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 8);
			BTH.setUID(uint64Size);
			s = SBTarUtils.dec2Oct(FAttributes.getGID() & 0xFFFFFFFFL, 7) + "\u0000";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[8], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 8);
			BTH.setGID(uint64Size);
			s = SBTarUtils.dec2Oct(fileSize, 11) + "\u0000";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[12], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 12);
			BTH.setSize(uint64Size);
			s = SBTarUtils.dec2Oct(SBDateUtils.dateTimeToUnixTime(FAttributes.getModifyTime()), 11) + "\u0000";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[12], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 12);
			BTH.setMTime(uint64Size);
			truncSize = (int)SBUtils.min(99L, FAttributes.getLinkName() == null ? 0 : FAttributes.getLinkName().length());
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getLinkName()), 0, uint64Size, 0, truncSize);
			BTH.setLinkName(uint64Size);
			BTH.getTypeFlag()[0] = (byte) (fileTypeCode & 0xFF);
			TFH.getBase().assign(BTH);
			if (hasUStar)
			{
				UTH.loadFromBuffer((byte[]) system.fpc_setlength_dynarr_generic(ttb, new byte[243], false, true));
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[8], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString("ustar  \u0000"), 0, uint64Size, 0, 8);
				UTH.setMagic(uint64Size);
				truncSize = (int)SBUtils.min(31L, FAttributes.getUName() == null ? 0 : FAttributes.getUName().length());
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getUName()), 0, uint64Size, 0, truncSize);
				UTH.setUName(uint64Size);
				truncSize = (int)SBUtils.min(31L, FAttributes.getGName() == null ? 0 : FAttributes.getGName().length());
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getGName()), 0, uint64Size, 0, truncSize);
				UTH.setGName(uint64Size);
				truncSize = (int)SBUtils.min(7L, FAttributes.getDevMajor() == null ? 0 : FAttributes.getDevMajor().length());
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getDevMajor()), 0, uint64Size, 0, truncSize);
				UTH.setDevMajor(uint64Size);
				truncSize = (int)SBUtils.min(7L, FAttributes.getDevMinor() == null ? 0 : FAttributes.getDevMinor().length());
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getDevMinor()), 0, uint64Size, 0, truncSize);
				UTH.setDevMinor(uint64Size);
				truncSize = (int)SBUtils.min(154L, prefix == null ? 0 : prefix.length());
				uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[truncSize], false, true);
				SBBufferUtils.sbMove(SBUtils.bytesOfString(prefix), 0, uint64Size, 0, truncSize);
				UTH.setPrefix(uint64Size);
				TFH.setHasUStar(true);
				TFH.setUStar(new TElUStarTarHeader());
				TFH.getUStar().assign(UTH);
			}

			l = TFH.calculateCheckSum();
			s = SBTarUtils.dec2Oct(l, 6) + "\u0000" + " ";
			uint64Size = (byte[]) system.fpc_setlength_dynarr_generic(uint64Size, new byte[8], false, true);
			SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, uint64Size, 0, 8);
			BTH.setCheckSum(uint64Size);
			// 257 bytes of base header followed by 243 bytes of ustar header in a 512-byte block
			bh = (byte[]) system.fpc_setlength_dynarr_generic(bh, new byte[512], false, true);
			SBBufferUtils.sbMove(BTH.saveToBuffer(), 0, bh, 0, 257);
			SBBufferUtils.sbMove(UTH.saveToBuffer(), 0, bh, 257, 243);
			long p = stream.getPosition();
			stream.write(bh, 0, 512);
			Result = ((stream.getPosition() - p) == 512);
		}
		finally
		{
			Object[] baseRef = {BTH};
			SBUtils.freeAndNil(baseRef);
			BTH = (TElBaseTarHeader)baseRef[0];
			Object[] ustarRef = {UTH};
			SBUtils.freeAndNil(ustarRef);
			UTH = (TElUStarTarHeader)ustarRef[0];
			Object[] fileHeaderRef = {TFH};
			SBUtils.freeAndNil(fileHeaderRef);
			TFH = (TElTarFileHeader)fileHeaderRef[0];
		}
		return Result;
	}

	public TElTarArchiveDirectoryEntry()
	{
		super(null);
		FExtractionPath = "";
		FExtractionStream = null;
		FInputStream = null;
		FAttributes = new TElTarFileAttributes();
		FProcess = true;
		FAlreadyCompressed = false;
		FFileName = "";
		FFileNameLastComponent = "";
		FEntriesDict = new TElDictionary();
		FEntriesDictNoCase = new TElDictionary();
	}


	public TElTarFileAttributes getAttributes()
	{
		return FAttributes;
	}

	public int getCheckSum()
	{
		return FCheckSum;
	}

	public long getCompressedSize()
	{
		return FCompressedSize;
	}

	public String getExtractionPath()
	{
		return FExtractionPath;
	}

	public TElStream getExtractionStream()
	{
		return FExtractionStream;
	}

	public String getFileName()
	{
		return FFileNameLastComponent;
	}

	public TElStream getInputStream()
	{
		return FInputStream;
	}

	public long getLocalHeaderOffset()
	{
		return FLocalHeaderOffset;
	}

	public long getLocalHeaderSize()
	{
		return FLocalHeaderSize;
	}

	public boolean getProcess()
	{
		return FProcess;
	}

	public void setCompressedSize(long newCompressedSize)
	{
		FCompressedSize = newCompressedSize;
	}

	public void setExtractionPath(String newExtractionPath)
	{
		FExtractionPath = newExtractionPath;
	}

	public void setExtractionStream(TElStream newExtractionStream)
	{
		FExtractionStream = newExtractionStream;
	}

	public void setInputStream(TElStream newInputStream)
	{
		FInputStream = newInputStream;
	}

	public void setLocalHeaderOffset(long newLocalHeaderOffset)
	{
		FLocalHeaderOffset = newLocalHeaderOffset;
	}

	public void setLocalHeaderSize(long newLocalHeaderSize)
	{
		FLocalHeaderSize = newLocalHeaderSize;
	}

	public void setProcess(boolean newProcess)
	{
		FProcess = newProcess;
	}

	public final TElTarArchiveDirectoryEntry tElTarArchiveDirectoryEntry$Entries$public$getter$337(int Index)
	{
		return getEntries(Index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
