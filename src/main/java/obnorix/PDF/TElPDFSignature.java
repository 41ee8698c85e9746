/*
 * Holds one PDF signature's settings and parsed state, and checks or refreshes that signature
 * against the owning document's stream through a security handler. validate hashes every recorded
 * byte range in order through the handler and asks it to judge the hash; for type 2 it can also
 * recheck per-reference digests. getCoverageEndsAt and isDocumentSigned check that two byte ranges
 * sit on either side of the contents string and reach an end-of-file marker, and getSignedVersion
 * copies that covered prefix out. update and timestamp get a replacement signature value from the
 * handler, require it to fit in the existing contents, keep a copy, and set a flag on the owner
 * that blocks any further update. setHandler must link the handler to the owner first, because
 * hashing reads the handler's document stream and each read restores the stream position
 * afterwards.
 */
package obnorix.PDF;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;

public class TElPDFSignature extends TObject 
{

	/**
	 * Document whose stream, open/encrypted/signed state and update flags the checks and updates
	 * read and write; setHandler points the handler's document at it.
	 */
	protected  TElPDFDocument FOwner;
	  
	/**
	 * Does the hashing, verification and value reissuing; when null, validate, getCoverageEndsAt,
	 * update and timestamp throw.
	 */
	protected  TElPDFSecurityHandler FHandler;
	protected  String FFullSignatureName;
	protected  String FSignatureName;
	protected  String FAuthorName;
	protected  String FContactInfo;
	protected  String FReason;
	protected  String FLocation;
	protected  TElMemoryCertStorage FCertStorage;
	/**
	 * The constructor sets 1; validate verifies only types 1 to 3, type 2 adds reference digest
	 * checks, and isDocumentSigned applies the strict contents-adjacent layout only to types 1 and
	 * 2.
	 */
	protected  short FSignatureType;
	protected  Date FSigningTime;
	/**
	 * Owned TElPDFSigRefEntry objects; each is freed by clearSigRefEntries, and Destroy frees the
	 * list after that.
	 */
	protected  ArrayList FSigRefEntries;
	/**
	 * Owned TElPDFByteRange objects hashed in list order; the coverage, update and timestamp
	 * checks require exactly two.
	 */
	protected  ArrayList FByteRanges;
	protected  boolean FValid;
	protected  boolean FCalculated;
	protected  TElPDFObject FObject;
	protected  TElPDFSignatureWidgetProps FWidgetProps;
	  
	/**
	 * Its original offset and size mark the gap between the two byte ranges, and its binary value
	 * length caps how large a replacement signature value may be.
	 */
	protected  TElPDFString FContentsObj;
	protected  TElPDFArray FByteRangeObj;
	protected  boolean FInvisible;
	protected  boolean FPreserveFieldInfo;
	protected  boolean FUseHexEncoding;
	protected  short FMDPHashAlgorithm;
	protected  boolean FDisableDocMDPTransformDigestValue;
	protected  boolean FDisableFieldMDPTransformDigestValue;
	protected  int FExtraSpace;
	protected  boolean FEmptyField;
	protected  boolean FExplicitElementSignature;
	protected  TElPDFObject FExplicitElement;
	/**
	 * Copy of the value produced by update or timestamp; it stays empty until one of them
	 * succeeds.
	 */
	protected  byte[] FUpdatedSigValue;
	protected  byte[] FCustomData;
	protected  short FAllowedChanges;
	protected  short FLockAllowedChanges;
	protected  int FOptions;
	protected  short FLockAction;
	protected  TElStringList FLockFields;
	protected  TElPDFBuildProperties FBuildProperties;
	protected  TPDFStringEncoding FCustomDataEncoding;

	// -- Application API getters/setters
	public short getAllowedChanges() 
	{
		return FAllowedChanges;
	}
	public void setAllowedChanges(short Value) 
	{
		FAllowedChanges = Value;
	}
	public String getAuthorName() 
	{
		return FAuthorName;
	}
	public void setAuthorName(String Value) 
	{
		FAuthorName = Value;
	}
	public TElPDFBuildProperties getBuildProperties() 
	{
		return FBuildProperties;
	}
	public String getContactInfo() 
	{
		return FContactInfo;
	}
	public void setContactInfo(String Value) 
	{
		FContactInfo = Value;
	}
	public byte[] getCustomData() 
	{
		return FCustomData;
	}
	public void setCustomData(byte[] Value) 
	{
		FCustomData = Value;
	}
	public TPDFStringEncoding getCustomDataEncoding() 
	{
		TPDFStringEncoding result = TPDFStringEncoding.seBinary;
		result = FCustomDataEncoding;
		return result;
	}
	public void setCustomDataEncoding(TPDFStringEncoding Value) 
	{
		FCustomDataEncoding = Value;
	}
	public boolean getDisableDocMDPTransformDigestValue() 
	{
		return FDisableDocMDPTransformDigestValue;
	}
	public void setDisableDocMDPTransformDigestValue(boolean Value) 
	{
		FDisableDocMDPTransformDigestValue = Value;
	}
	public boolean getDisableFieldMDPTransformDigestValue() 
	{
		return FDisableFieldMDPTransformDigestValue;
	}
	public void setDisableFieldMDPTransformDigestValue(boolean Value) 
	{
		FDisableFieldMDPTransformDigestValue = Value;
	}
	public boolean getEmptyField() 
	{
		return FEmptyField;
	}
	public void setEmptyField(boolean Value) 
	{
		FEmptyField = Value;
	}
	public TElPDFObject getExplicitElement() 
	{
		return FExplicitElement;
	}
	public void setExplicitElement(TElPDFObject Value) 
	{
		FExplicitElement = Value;
	}
	public boolean getExplicitElementSignature() 
	{
		return FExplicitElementSignature;
	}
	public void setExplicitElementSignature(boolean Value) 
	{
		FExplicitElementSignature = Value;
	}
	public int getExtraSpace() 
	{
		return FExtraSpace;
	}
	public void setExtraSpace(int Value) 
	{
		FExtraSpace = Value;
	}
	public String getFullSignatureName() 
	{
		return FFullSignatureName;
	}
	public void setFullSignatureName(String Value) 
	{
		FFullSignatureName = Value;
	}
	public TElPDFSecurityHandler getHandler() 
	{
		return FHandler;
	}
	public boolean getInvisible() 
	{
		return FInvisible;
	}
	public void setInvisible(boolean Value) 
	{
		FInvisible = Value;
	}
	public String getLocation() 
	{
		return FLocation;
	}
	public void setLocation(String Value) 
	{
		FLocation = Value;
	}
	public short getLockAction() 
	{
		return FLockAction;
	}
	public void setLockAction(short Value) 
	{
		FLockAction = Value;
	}
	public short getLockAllowedChanges() 
	{
		return FLockAllowedChanges;
	}
	public void setLockAllowedChanges(short Value) 
	{
		FLockAllowedChanges = Value;
	}
	public TElStringList getLockFields() 
	{
		return FLockFields;
	}
	public short getMDPHashAlgorithm() 
	{
	 	return FMDPHashAlgorithm;
	}
	public void setMDPHashAlgorithm(short Value) 
	{
	 	FMDPHashAlgorithm = Value;
	}
	public int getOptions() 
	{
		return FOptions;
	}
	public void setOptions(int Value) 
	{
		FOptions = Value;
	}
	public TElPDFObject getPDFObject() 
	{
		return FObject;
	}
	public String getReason() 
	{
		return FReason;
	}
	public void setReason(String Value) 
	{
		FReason = Value;
	}
	public String getSignatureName() 
	{
		return FSignatureName;
	}
	public void setSignatureName(String Value) 
	{
		FSignatureName = Value;
	}
	public short getSignatureType() 
	{
		return FSignatureType;
	}
	public void setSignatureType(short Value) 
	{
		FSignatureType = Value;
	}
	public Date getSigningTime() 
	{
		return FSigningTime;
	}
	public void setSigningTime(Date Value) 
	{
		FSigningTime = Value;
	}
	public boolean getUseHexEncoding() 
	{
		return FUseHexEncoding;
	}
	public void setUseHexEncoding(boolean Value) 
	{
		FUseHexEncoding = Value;
	}
	public TElPDFSignatureWidgetProps getWidgetProps() 
	{
		return FWidgetProps;
	}


	/**
	 * The new entry is appended and owned by the list, so callers must not free it;
	 * clearSigRefEntries does.
	 */
	protected  TElPDFSigRefEntry addEntry() 
	{
		TElPDFSigRefEntry result;
		result = new TElPDFSigRefEntry();
		FSigRefEntries.add_2(result);
		return result;
	}
	protected  void clearSigRefEntries() 
	{
		int i;
		// Each slot is set to null before its object is freed, so the list never holds a freed
		// object; an empty list skips the loop and goes straight to clear.
		if ((FSigRefEntries.getCount() - 1) >= 0)
		{
			i = -1;
			do
			{
				i++;
				TElPDFSigRefEntry tmpobj = (TElPDFSigRefEntry)FSigRefEntries.getItem(i);
				FSigRefEntries.setItem(i, null);
				Object[] tmpref = new Object[]{tmpobj};
				SBUtils.freeAndNil(tmpref);
				tmpobj = (TElPDFSigRefEntry)tmpref[0];
			}
			while (!((FSigRefEntries.getCount() - 1) <= i));
		}
		FSigRefEntries.clear();
	}
	/**
	 * Builds a range from start offset and length and appends it; validate later hashes ranges in
	 * the order they were added.
	 */
	protected  int addByteRange(int offset, int count) 
	{
		int result;
		TElPDFByteRange byteRange;
		byteRange = new TElPDFByteRange();
		byteRange.setStartOffset(offset);
		byteRange.setCount(count);
		result = FByteRanges.add_2(byteRange);
		return result;
	}
	protected  void clearByteRanges() 
	{
		int i;
		if ((FByteRanges.getCount() - 1) >= 0)
		{
			i = -1;
			do
			{
				i++;
				TElPDFByteRange tmpobj = (TElPDFByteRange)FByteRanges.getItem(i);
				FByteRanges.setItem(i, null);
				Object[] tmpref = new Object[]{tmpobj};
				SBUtils.freeAndNil(tmpref);
				tmpobj = (TElPDFByteRange)tmpref[0];
			}
			while (!((FByteRanges.getCount() - 1) <= i));
		}
		FByteRanges.clear();
	}
	protected  int getByteRangeCount() 
	{
		int result;
		result = FByteRanges.getCount();
		return result;
	}
	protected  TElPDFByteRange getByteRanges(int index) 
	{
		TElPDFByteRange result;
		// Valid indexes run from 0 to count minus one; with two ranges, index 2 or -1 throws.
		if ((index < 0) || (FByteRanges.getCount() <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		result = (TElPDFByteRange)FByteRanges.getItem(index);
		return result;
	}
	protected  int getSigRefEntryCount() 
	{
		int result;
		result = FSigRefEntries.getCount();
		return result;
	}
	/**
	 * Same bounds rule as getByteRanges, applied to the reference entries.
	 */
	protected  TElPDFSigRefEntry getSigRefEntries(int index) 
	{
		TElPDFSigRefEntry result;
		if ((index < 0) || (FSigRefEntries.getCount() <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		result = (TElPDFSigRefEntry)FSigRefEntries.getItem(index);
		return result;
	}
	/**
	 * Returns the index of the first true flag in the widget's page array, or -1 when the array is
	 * null, empty or all false; for flags false, true, true the result is 1.
	 */
	public  int getPage() 
	{
		int result;
		int i;
		result = -1;
		if (((((FWidgetProps.FPagesToPlaceOn != null) ? FWidgetProps.FPagesToPlaceOn.length : 0) - 1) >= 0))
		{
			i = -1;
			do
			{
				i++;
				if (FWidgetProps.FPagesToPlaceOn[i])
				{
					result = i;
					return result;
				}
			}
			while (!((((FWidgetProps.FPagesToPlaceOn != null) ? FWidgetProps.FPagesToPlaceOn.length : 0) - 1) <= i));
		}
		return result;
	}
	/**
	 * Only the first flagged page is cleared, so any later true flags stay set; a negative value
	 * just clears that page, and an equal value changes nothing.
	 */
	public  void setPage(int value) 
	{
		int pgIndex;
		pgIndex = getPage();
		if (pgIndex != value)
		{
			if (pgIndex >= 0)
				FWidgetProps.setPagesToPlaceOn(pgIndex, false);
			if (value >= 0)
				FWidgetProps.setPagesToPlaceOn(value, true);
		}
	}
	/**
	 * Passes true, so type 2 signatures get their base hash checked but reference digests are not
	 * recomputed.
	 */
	public  boolean validate() 
	{
		boolean result;
		result = validate(true);
		return result;
	}
	// Feeds the given range of the stream to the handler's hash in 8 KB chunks
	public  void hashStreamChunk(TElStream stream, int offset, int length) 
	{
		byte[] buffer;
		int szChunk;
		int szRead;
		buffer = new byte[0];
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[8192], false, true);
		try 
		{
			stream.setPosition(offset);
			while (true)
			{
				// With length 20000 the loop reads 8192, 8192, then 3616 bytes and stops when
				// length reaches zero.
				if (length <= 0)
					break;
				szChunk = (int)SBUtils.min((long)length, (long)((buffer != null) ? buffer.length : 0));
				byte[][] tmpref = new byte[][]{buffer};
				szRead = SBStreams.streamReadAvailable(stream, tmpref, 0, szChunk);
				buffer = tmpref[0];
				FHandler.hashBlock(buffer, 0, szRead);
				length = length - szRead;
				// A zero-byte read means the stream ended early; stopping here prevents an endless
				// loop on a short stream.
				if (szRead == 0)
					break;
			}
		}
		finally
		{
			// The work buffer is released even if a read or hash call throws; the stream position
			// is left after the last read, so callers restore it.
			byte[][] tmpref = new byte[][]{buffer};
			SBUtils.releaseArray(tmpref);
			buffer = tmpref[0];
		}
	}
	/**
	 * ignoreSigRefs skips recomputing type 2 reference digests; a type outside 1 to 3 returns
	 * false without touching the stream.
	 */
	public  boolean validate(boolean ignoreSigRefs) 
	{
		boolean result;
		byte[] hash;
		long oldPos;
		int hashSize;
		int i;
		hash = SBUtils.emptyArray();
		result = false;
		try 
		{
			if (FHandler == null)
				throw new EElPDFSignatureError(721156, "No security handler available");
			// only signature types 1 to 3 are verified against the byte ranges
			if ((getSignatureType() < 1) || (getSignatureType() > 3))
			{
				result = false;
				return result;
			}
			if (((FHandler.FDocument == null) || (FHandler.FDocument.FStream == null)))
				throw new EElPDFSignatureError(720966, "Document not available");
			
			// Saved so the caller's stream position survives the hashing reads, which move it.
			oldPos = FHandler.FDocument.FStream.getPosition();
			try 
			{
				// The handler must be initialized and its hash started before any block is fed;
				// the ranges are hashed one after another into a single hash.
				FHandler.initializeVerifying(FOwner.FPDFFile);
				FHandler.beginHashCalculation();
				if ((getByteRangeCount() - 1) >= 0)
				{
					i = -1;
					do
					{
						i++;
						hashStreamChunk(FHandler.FDocument.FStream, getByteRanges(i).getStartOffset(), getByteRanges(i).getCount());
					}
					while (!((getByteRangeCount() - 1) <= i));
				}
				hash = FHandler.endHashCalculation();
			}
			finally
			{
				// Runs even when hashing throws, so a failed validation still leaves the stream
				// where it was.
				FHandler.FDocument.FStream.setPosition(oldPos);
			}
			result = FHandler.validateHash(hash, 0, (hash != null) ? hash.length : 0);
			// The reference checks run only when the base hash already passed; a failed base check
			// returns false at once.
			if (getSignatureType() == 2)
			{
				if (result)
				{
					// A type 2 signature with no reference entries is rejected with an error
					// rather than a false result.
					if (getSigRefEntryCount() == 0)
						throw new EElPDFSignatureError(721161, "Invalid signature reference");
					
					if (!FHandler.FDocument.documentSupportsMDP())
						throw new EElPDFDocumentError(720968, "Unsupported document format");
					
					if (!ignoreSigRefs)
					{
						if ((getSigRefEntryCount() - 1) >= 0)
						{
							i = -1;
							do
							{
								i++;
								hashSize = 0;
								hash = FHandler.calculateObjectHash(this, getSigRefEntries(i));
								// Digest method 1 expects 16 bytes and method 2 expects 20; any
								// other method throws, as does a stored digest of the wrong
								// length.
								switch (getSigRefEntries(i).getDigestMethod())
								{
									case 1 : 
										hashSize = 16;
									break;
									case 2 : 
										hashSize = 20;
									break;
									default: 
										throw new EElPDFSignatureError(721158, "Unsupported digest algorithm");
								}
								if (((getSigRefEntries(i).FDigestValue != null) ? getSigRefEntries(i).FDigestValue.length : 0) != hashSize)
									throw new EElPDFSignatureError(721160, "Invalid digest");
								
								// Once one reference digest mismatches, result stays false for the
								// remaining entries, but those entries are still hashed and can
								// still throw.
								if (result && (SBBufferUtils.compareMem(hash, getSigRefEntries(i).FDigestValue)))
									result = true;
								else
									result = false;
							}
							while (!((getSigRefEntryCount() - 1) <= i));
						}
					}
				}
			}
		}
		finally
		{
			// The computed hash buffer is released whichever way the method exits.
			byte[][] tmpref = new byte[][]{hash};
			SBUtils.releaseArray(tmpref);
			hash = tmpref[0];
		}
		
		return result;
	}
	/**
	 * validate and the coverage checks reach the stream through the handler's document, so it is
	 * set to the owner here; a null handler is stored without linking.
	 */
	public  void setHandler(TElPDFSecurityHandler value) 
	{
		FHandler = value;
		if (FHandler != null)
			FHandler.FDocument = FOwner;
	}
	/**
	 * Returns the length of the document prefix the signature covers, and throws unless range 0
	 * starts at 0 and ends exactly at the contents string and range 1 starts right after it.
	 */
	public  long getCoverageEndsAt() 
	{
		long result;
		long releventEndsAt;
		TElPDFByteRange byteRange;
		long oldPos;
		long eofOffset;
		if (FOwner == null)
			throw new EElPDFSignatureError(720966, "Document not found");
		
		if (!FOwner.getOpened())
			throw new EElPDFSignatureError(720967, "Document is not opened");
		
		if (FHandler == null)
			throw new EElPDFSignatureError(721156, "No security handler available");
		
		if (FContentsObj == null)
			throw new EElPDFSignatureError(721163, "Invalid signature contents");
		
		if (FByteRanges.getCount() != 2)
			throw new EElPDFSignatureError(721164, "Invalid signature byte range");
		
		releventEndsAt = FContentsObj.getOrigOffset();
		byteRange = (TElPDFByteRange)FByteRanges.getItem(0);
		if (byteRange.getStartOffset() != 0)
			throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
		
		if ((byteRange.getStartOffset() + byteRange.getCount()) != releventEndsAt)
			throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
		
		byteRange = (TElPDFByteRange)FByteRanges.getItem(1);
		// Example: contents at offset 1000 with size 8194 means range 0 must be 0 to 1000 and
		// range 1 must start at 9194.
		releventEndsAt = releventEndsAt + FContentsObj.getSize();
		if (byteRange.getStartOffset() != releventEndsAt)
			throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
		
		releventEndsAt = SBStreams.streamSize(FOwner.getPDFFile().getStream());
		byteRange = (TElPDFByteRange)FByteRanges.getItem(1);
		// When range 1 stops before the end of the stream, data follows the signed part, so an
		// end-of-file marker is searched from the end of range 1 and must lie within range 1.
		if ((byteRange.getStartOffset() + byteRange.getCount()) < releventEndsAt)
		{
			oldPos = FHandler.getDocument().FStream.getPosition();
			try 
			{
				eofOffset = FHandler.getDocument().getPDFFile().searchForEOFOffset(FHandler.getDocument().FStream, byteRange.getStartOffset()+byteRange.getCount(), 0L);
			}
			finally
			{
				FHandler.getDocument().FStream.setPosition(oldPos);
			}
			if ((byteRange.getStartOffset() > eofOffset) || ((byteRange.getStartOffset() + byteRange.getCount()) < eofOffset))
				throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
			
			// Both branches give the same sum; with range 0 of 1000 bytes, contents of 8194 and
			// range 1 of 500, the result is 9694.
			releventEndsAt = ((TElPDFByteRange)FByteRanges.getItem(0)).getCount() + FContentsObj.getSize() + ((TElPDFByteRange)FByteRanges.getItem(1)).getCount();
		}
		else
			releventEndsAt = ((TElPDFByteRange)FByteRanges.getItem(0)).getCount() + FContentsObj.getSize() + ((TElPDFByteRange)FByteRanges.getItem(1)).getCount();
		
		result = releventEndsAt;
		return result;
	}
	/**
	 * Throws the same errors as getCoverageEndsAt, passing the first range's start and the covered
	 * length to copyStream.
	 */
	public  void getSignedVersion(TElStream outputStream) 
	{
		long releventEndsAt;
		releventEndsAt = getCoverageEndsAt();
		SBStreams.copyStream(FOwner.FStream, outputStream, ((TElPDFByteRange)FByteRanges.getItem(0)).getStartOffset(), releventEndsAt, true);
	}
	/**
	 * Unlike getCoverageEndsAt, a layout mismatch returns false instead of throwing; only a
	 * missing or unopened owner throws, and a missing contents string or a range count other than
	 * two returns false.
	 */
	public  boolean isDocumentSigned() 
	{
		boolean result = false;
		long releventEndsAt;
		TElPDFByteRange byteRange;
		long oldPos;
		long eofOffset;
		if (FOwner == null)
			throw new EElPDFSignatureError(720966, "Document not found");
		
		if (!FOwner.getOpened())
			throw new EElPDFSignatureError(720967, "Document is not opened");
		
		if ((FContentsObj != null) && (FByteRanges.getCount() == 2))
		{
			byteRange = (TElPDFByteRange)FByteRanges.getItem(0);
			if (byteRange.getStartOffset() != 0)
				return result;
			
			// Types other than 1 and 2 need only range 1 to start after range 0 ends, without
			// matching the contents string's position.
			if (!((getSignatureType() == 1) || (getSignatureType() == 2)))
			{
				if (((TElPDFByteRange)FByteRanges.getItem(1)).getStartOffset() <= (byteRange.getStartOffset() + byteRange.getCount()))
					return result;
				
				byteRange = (TElPDFByteRange)FByteRanges.getItem(1);
			}
			else
			{
				releventEndsAt = FContentsObj.getOrigOffset();
				if ((byteRange.getStartOffset() + byteRange.getCount()) != releventEndsAt)
					return result;
				
				byteRange = (TElPDFByteRange)FByteRanges.getItem(1);
				releventEndsAt = releventEndsAt + FContentsObj.getSize();
				if (byteRange.getStartOffset() != releventEndsAt)
					return result;
			}
			releventEndsAt = SBStreams.streamSize(FOwner.getPDFFile().getStream());
			// Same trailing-data rule as getCoverageEndsAt: the end-of-file marker found from the
			// end of range 1 must lie within range 1, or the result stays false.
			if ((byteRange.getStartOffset() + byteRange.getCount()) < releventEndsAt)
			{
				oldPos = FHandler.getDocument().FStream.getPosition();
				try 
				{
					eofOffset = FHandler.getDocument().getPDFFile().searchForEOFOffset(FHandler.getDocument().FStream, byteRange.getStartOffset()+byteRange.getCount(), 0L);
				}
				finally
				{
					FHandler.getDocument().FStream.setPosition(oldPos);
				}
				if ((byteRange.getStartOffset() > eofOffset) || ((byteRange.getStartOffset() + byteRange.getCount()) < eofOffset))
					return result;
				
			}
			result = true;
		}
		return result;
	}
	/**
	 * Asks the handler to refresh the signature value; the owner's FSignatureUpdatePerformed flag
	 * is set only when the handler reports that reissuing is needed.
	 */
	public  void update() 
	{
		TSBBoolean needsReissuing;
		TSBBoolean needsRebuilding;
		byte[] oldValue;
		byte[] newValue;
		needsReissuing = new TSBBoolean();
		needsRebuilding = new TSBBoolean();
		if (FOwner == null)
			throw new EElPDFSignatureError(720966, "Document not found");
		
		if (!FOwner.getOpened())
			throw new EElPDFSignatureError(720967, "Document is not opened");
		
		if (FContentsObj == null)
			throw new EElPDFSignatureError(721163, "Invalid signature contents");
		
		if (FByteRanges.getCount() != 2)
			throw new EElPDFSignatureError(721164, "Invalid signature byte range");
		
		if (FHandler == null)
			throw new EElPDFSignatureError(721156, "No security handler available");
		
		if (FOwner.getEncrypted() && FOwner.getSigned())
			throw new EElPDFSignatureError(721171, "Cannot update signature in encrypted document");
		
		if (FOwner.FSignatureUpdatePerformed)
			throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
		
		// Both flags start false so they stay false unless the handler sets them during
		// updateSignature.
		TSBBoolean.assign(false).fpcDeepCopy(needsReissuing);
		TSBBoolean.assign(false).fpcDeepCopy(needsRebuilding);
		oldValue = FHandler.updateSignature(needsReissuing, needsRebuilding);
		try 
		{
			if (TSBBoolean.assign(needsReissuing))
			{
				newValue = FContentsObj.getBinaryValue();
				// The replacement must fit in the space of the current contents value; a 9000-byte
				// value against an 8192-byte contents value throws.
				if (((oldValue != null) ? oldValue.length : 0) > ((newValue != null) ? newValue.length : 0))
					throw new EElPDFSignatureError(721177, "No enough space to place the timestamp");
				
				FUpdatedSigValue = SBBufferUtils.cloneArray(oldValue);
				// After this, both update and timestamp throw on this owner, so only one update
				// can be made.
				FOwner.FSignatureUpdatePerformed = true;
			}
		}
		finally
		{
			byte[][] tmpref = new byte[][]{oldValue};
			SBUtils.releaseArray(tmpref);
			oldValue = tmpref[0];
		}
		// Runs only when no exception was thrown above, carrying the handler's rebuild request to
		// the owner.
		FOwner.FDocChangedBySecHandler = TSBBoolean.assign(needsRebuilding);
	}
	/**
	 * Gets a timestamped signature value from the handler; unlike update it always marks the owner
	 * as updated when it succeeds.
	 */
	public  void timestamp() 
	{
		byte[] oldValue;
		byte[] newValue;
		if (FOwner == null)
			throw new EElPDFSignatureError(720966, "Document not found");
		
		if (!FOwner.getOpened())
			throw new EElPDFSignatureError(720967, "Document is not opened");
		
		if (FContentsObj == null)
			throw new EElPDFSignatureError(721163, "Invalid signature contents");
		
		if (FByteRanges.getCount() != 2)
			throw new EElPDFSignatureError(721164, "Invalid signature byte range");
		
		if (FHandler == null)
			throw new EElPDFSignatureError(721156, "No security handler available");
		
		if (FOwner.getEncrypted() && FOwner.getSigned())
			throw new EElPDFSignatureError(721170, "Cannot timestamp encrypted document");
		
		if (FOwner.FSignatureUpdatePerformed)
			throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
		
		
		oldValue = FHandler.addSignatureTimestamp();
		try 
		{
			newValue = FContentsObj.getBinaryValue();
			// Same size rule as update, but with its own error code.
			if (((oldValue != null) ? oldValue.length : 0) > ((newValue != null) ? newValue.length : 0))
				throw new EElPDFSignatureError(721178, "No enough space to place the timestamp");
			
			FUpdatedSigValue = SBBufferUtils.cloneArray(oldValue);
		}
		finally
		{
			byte[][] tmpref = new byte[][]{oldValue};
			SBUtils.releaseArray(tmpref);
			oldValue = tmpref[0];
		}
		FOwner.FSignatureUpdatePerformed = true;
	}
	/**
	 * Starts as type 1 with empty text fields, an empty signing date, empty byte arrays,
	 * hexadecimal custom data encoding and the first page flagged when the page array is not
	 * empty, so getPage returns 0.
	 */
	public TElPDFSignature(TElPDFDocument doc) 
	{
		super();
		FOwner = doc;
		FAuthorName = "";
		FContactInfo = "";
		FLocation = "";
		FReason = "";
		FSignatureName = "";
		FHandler = null;
		FCertStorage = null;
		FSignatureType = 1;
		FSigningTime = SBDateUtils.emptyDateTime();
		FSigRefEntries = new ArrayList();
		FByteRanges = new ArrayList();
		FValid = false;
		FCalculated = false;
		FObject = null;
		FWidgetProps = new TElPDFSignatureWidgetProps(this);
		if ((((FWidgetProps.FPagesToPlaceOn != null) ? FWidgetProps.FPagesToPlaceOn.length : 0) > 0))
			FWidgetProps.FPagesToPlaceOn[0] = true;
		
		FContentsObj = null;
		FByteRangeObj = null;
		FInvisible = false;
		FPreserveFieldInfo = false;
		FUseHexEncoding = false;
		FMDPHashAlgorithm = 1;
		FDisableDocMDPTransformDigestValue = false;
		FDisableFieldMDPTransformDigestValue = false;
		FExtraSpace = 0;
		FEmptyField = false;
		FExplicitElementSignature = false;
		FExplicitElement = null;
		FUpdatedSigValue = new byte[0];
		FCustomData = new byte[0];
		FAllowedChanges = 0;
		FLockAllowedChanges = 3;
		FOptions = 0;
		FLockAction = 255;
		FLockFields = new TElStringList();
		FBuildProperties = new TElPDFBuildProperties();
		FCustomDataEncoding = TPDFStringEncoding.seHexadecimal;
	}
	/**
	 * Leaves every field at Java's default, so the lists, widget properties and owner are null.
	 */
	public TElPDFSignature() 
	{
	}
	/**
	 * Entries and ranges are freed before their lists, so no owned object is left unfreed;
	 * references are then dropped and the base destructor runs last.
	 */
	@Override
	public void Destroy() 
	{
		clearSigRefEntries();
		Object[] tmpref = new Object[]{FSigRefEntries};
		SBUtils.freeAndNil(tmpref);
		FSigRefEntries = (ArrayList)tmpref[0];
		clearByteRanges();
		tmpref = new Object[]{FByteRanges};
		SBUtils.freeAndNil(tmpref);
		FByteRanges = (ArrayList)tmpref[0];
		tmpref = new Object[]{FWidgetProps};
		SBUtils.freeAndNil(tmpref);
		FWidgetProps = (TElPDFSignatureWidgetProps)tmpref[0];
		tmpref = new Object[]{FLockFields};
		SBUtils.freeAndNil(tmpref);
		FLockFields = (TElStringList)tmpref[0];
		tmpref = new Object[]{FBuildProperties};
		SBUtils.freeAndNil(tmpref);
		FBuildProperties = (TElPDFBuildProperties)tmpref[0];
		String[] tmpstr = new String[1];
		tmpstr[0] = FAuthorName;
		SBUtils.releaseString(tmpstr);
		FAuthorName = tmpstr[0];
		tmpstr[0] = FContactInfo;
		SBUtils.releaseString(tmpstr);
		FContactInfo = tmpstr[0];
		tmpstr[0] = FLocation;
		SBUtils.releaseString(tmpstr);
		FLocation = tmpstr[0];
		tmpstr[0] = FReason;
		SBUtils.releaseString(tmpstr);
		FReason = tmpstr[0];
		tmpstr[0] = FSignatureName;
		SBUtils.releaseString(tmpstr);
		FSignatureName = tmpstr[0];
		byte[][] tmparr = new byte[1][];
		tmparr[0] = FUpdatedSigValue;
		SBUtils.releaseArray(tmparr);
		FUpdatedSigValue = tmparr[0];
		tmparr[0] = FCustomData;
		SBUtils.releaseArray(tmparr);
		FCustomData = tmparr[0];
		FHandler = null;
		FOwner = null;
		FContentsObj = null;
		FByteRangeObj = null;
		FExplicitElement = null;
		super.Destroy();
	}
	
	/**
	 * Empty; the static block below calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

}
