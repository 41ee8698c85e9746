/*
 * Provides helpers for the storage code: reading the plain text of an XML node, copying a stream
 * while hashing it with up to two algorithms, and hashing a string, plus message templates and
 * option bit flags. The stream copier reads in 64 KiB blocks and feeds each block to both hash
 * objects and an optional destination. It then rewinds the source to where it began, so a caller
 * can hash the data and read it again. Hash results come back through one-element arrays, since
 * Java has no out parameters.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMEntityReference;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMText;

public final class SBAWSDataStorage
{

	/**
	 * Returns a node's text only when every child is a text or entity-reference node; otherwise it
	 * returns an empty string. A null node also yields an empty string.
	 */
	public static final String getNodeInnerXML (TElXMLDOMNode Node)
	{
		String Result;
		int I;

		Result = "";

		if (Node == null)
			return Result;

		if (Node.getChildNodes() != null)
			for (I = 0; I <= (Node.getChildNodes().getLength() - 1); I++)
			{
				// Any other kind of child empties the whole result. For example, in <a>x<b/></a>
				// the loop reaches element b and returns an empty string, while <a>x&amp;y</a>
				// passes this check.
				if ((!(Node.getChildNodes().getItem(I) instanceof TElXMLDOMText)) && 
					(!(Node.getChildNodes().getItem(I) instanceof TElXMLDOMEntityReference)))
					return Result;
			}

		// Elements take their text from getTextContent. Other node kinds join the values of their
		// text and entity-reference children in child order.
		if (Node instanceof TElXMLDOMElement)
			Result = ((TElXMLDOMElement) Node).getTextContent();
		else
		{
			if (Node.getChildNodes() != null)
				for (I = 0; I <= (Node.getChildNodes().getLength() - 1); I++)
				{
					if ((Node.getChildNodes().getItem(I) instanceof TElXMLDOMText) || 
						(Node.getChildNodes().getItem(I) instanceof TElXMLDOMEntityReference))
						Result = (Result + Node.getChildNodes().getItem(I).getNodeValue());
				}

		}
		return Result;
	}

	/**
	 * A Count of zero or less copies until read returns 0. Passing 32767 as an algorithm skips
	 * that hash and leaves its output empty. Dest may be null to hash without copying.
	 */
	static final void copyStreamAndCalculateHashes (TElStream Stream, long Count, TElStream Dest, int HashAlg1, int HashAlg2, byte[][] Hash1, byte[][] Hash2)
	{
		byte[] Buf = {};

		long StartPosition;
		long ReadCount;
		long TotalReadCount;
		boolean InfiniteCopy;

		TElHashFunction Hash1Obj = null;
		TElHashFunction Hash2Obj = null;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", "Source stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", Stream);
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", ("Count: " + SBStrUtils.intToStr(Count)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", ("HashAlg1: " + SBStrUtils.intToStr(HashAlg1)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", ("HashAlg2: " + SBStrUtils.intToStr(HashAlg2)));
		}

		// Outputs start empty, so a skipped algorithm, or an exception before finish, leaves an
		// empty array rather than a value from an earlier call.
		Hash1[0] = SBUtils.emptyArray();
		Hash2[0] = SBUtils.emptyArray();

		InfiniteCopy = Count <= 0;
		if (InfiniteCopy)
			Count = 0;

		try
		{
			if (HashAlg1 != 32767)
				Hash1Obj = new TElHashFunction(HashAlg1, (TElCustomCryptoProvider) null);

			try
			{
				if (HashAlg2 != 32767)
					Hash2Obj = new TElHashFunction(HashAlg2, (TElCustomCryptoProvider) null);

				StartPosition = Stream.getPosition();
				try
				{
					Buf = ((byte[]) (system.fpc_setlength_dynarr_generic(Buf, new byte[65536], false, true)));

					TotalReadCount = 0;
					do
					{
						// For Count 150000 the reads ask for 65536, 65536, then 18928 bytes; after
						// that TotalReadCount equals Count and the loop ends. A stream that runs
						// out sooner stops at the first zero-length read.
						if (!InfiniteCopy)
							ReadCount = SBUtils.min(65536L, (Count - TotalReadCount));
						else
							ReadCount = 65536;

						ReadCount = Stream.read(Buf, 0, (int) ReadCount);
						TotalReadCount = (TotalReadCount + ReadCount);

						if (ReadCount > 0)
						{
							if (Hash1Obj != null)
								Hash1Obj.update(Buf, 0, (int) ReadCount);

							if (Hash2Obj != null)
								Hash2Obj.update(Buf, 0, (int) ReadCount);

							if (Dest != null)
								Dest.write(Buf, 0, (int) ReadCount);
						}
					}
					while (!(((!InfiniteCopy) && (Count == TotalReadCount)) || (ReadCount == 0)));

				}
				finally
				{
					byte[][] BufRef = new byte[][] {Buf};
					SBUtils.releaseArray(BufRef);
					Buf = BufRef[0];
					// Rewinding in finally restores the caller's position even if a read, hash
					// update or write throws.
					Stream.setPosition(StartPosition);
				}
				// Hash2 is finished inside its own try, before its object is freed. Hash1 finishes
				// later, outside that block, so both get values only when the whole copy succeeds.
				if (Hash2Obj != null)
					Hash2[0] = Hash2Obj.finish();

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {Hash2Obj});
			}
			if (Hash1Obj != null)
				Hash1[0] = Hash1Obj.finish();

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {Hash1Obj});
		}

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", "Hash1:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", Hash1[0], 0, Hash1[0] != null ? Hash1[0].length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", "Hash2:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes", Hash2[0], 0, Hash2[0] != null ? Hash2[0].length : 0);
		}
	}

	static final byte[] calculateStringHash (int HashAlg, String Str)
	{
		byte[] Result;

		TElHashFunction HashFunction;
		HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
		try
		{
			// The string is converted to bytes by SBUtils.bytesOfString before hashing, so the
			// digest depends on that conversion. Result holds those bytes first and is then
			// replaced by the digest.
			Result = SBUtils.bytesOfString(Str);
			HashFunction.update(Result, 0, Result != null ? Result.length : 0);

			Result = HashFunction.finish();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {HashFunction});
		}

		return Result;
	}

	static final String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";

	/**
	 * Format template with four slots, in order: the HTTP code, its text, the service error code
	 * and the service message.
	 */
	static final String SHTTPRequestFailedEx = "HTTP request failed with code %d (%s)\r\nError code: %s\r\nMessage: %s";

	static final String SHTTPRequestFailed = "HTTP request failed with code %d (%s)";

	static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";

	static final String SUseDSRawReadBlockInstead = "Use DSRawReadBlock() method instead";

	static final String SBadNotificationConfiguration = "Bad notification configuration";

	static final String SUnsupportedHashAlgorithm = "Unsupported hash algorithm";

	/**
	 * Four slots, in order: numeric error code, message, request id and host id.
	 */
	static final String SOperationFailed = "Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.";

	static final String SOperationInterruptedByUser = "Operation interrupted by user";

	static final String SAWSS3StorageNotFound = "AWS S3 data storage component not found";

	static final String SHTTPClientNotFound = "HTTP client not found";

	static final String SInvalidBucketName = "Invalid bucket name";

	static final String SInvalidKeyName = "Invalid key name";

	static final String SObjectAlreadyExists = "Object already exists";

	static final String SDisabledVersioningCannotBeSet = "\"Disabled\" versioning type cannot be applied to buckets";

	static final String SBucketDoesNotExist = "Bucket does not exist";

	static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";

	/**
	 * Option values are distinct powers of two so they can be combined with bitwise OR. For
	 * example, 1 | 4 = 5 sets both the first and third options.
	 */
	public static int awsoptDetailedList = 1;

	public static int awsoptUseHeadRequests = 2;

	public static int awsoptLiberalBucketNaming = 4;
}
