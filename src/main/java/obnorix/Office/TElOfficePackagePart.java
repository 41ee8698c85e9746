/*
 * Represents one part of an Office package: its path, URI and content type, an optional
 * interleaving piece count, a cached data stream and lazily loaded relationships. The data stream
 * stays cached until closeStream. getRelationshipsStream writes pending relationship changes back
 * to the package before it returns that stream.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficePackagePart extends TObject
{
	/**
	 * Mode of the last getStream request, which is not necessarily the mode the cached stream was
	 * opened in.
	 */
	boolean FIsStreamReadOnly;
	protected TElOfficeOpenXMLRelationships FRelationships;
	TElStream FStream;
	TElOfficePackage FPackage;
	protected String FPath;
	String FURI;
	String FContentType;
	boolean FIsInterleavedPart;
	int FPieceCount;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void closeRelationshipsStream()
	{
		TElOfficePackage tempVar = FPackage;
		// The relationships stream is closed by its path within the package, and the
		// FRelationships object is kept.
		tempVar.closeStream(tempVar.getRelationshipsPath(FPath));
	}

	public final void closeStream()
	{
		// Only a stream this part has cached is closed, and clearing the field makes the next
		// getStream fetch a fresh one.
		if (FStream != null)
		{
			FPackage.closeStream(FStream);
			FStream = null;
		}
	}

	protected TElOfficePackagePart(TElOfficePackage APackage, String APath, String AURI, String AContentType, int APieceCount)
	{
		super();
		FPackage = APackage;
		FPath = APath;
		FURI = AURI;
		FContentType = AContentType;
		// A piece count of zero or less means a plain part: 0 or -1 gives not interleaved with
		// count 0, while 3 gives interleaved with count 3.
		if (APieceCount <= 0)
		{
			FIsInterleavedPart = false;
			FPieceCount = 0;
		}
		else
		{
			FIsInterleavedPart = true;
			FPieceCount = APieceCount;
		}
	}

	@Override
	public void Destroy()
	{
		closeStream();
		Object[] __compatTempArray__ = new Object[1];
		__compatTempArray__[0] = FRelationships;
		SBUtils.freeAndNil(__compatTempArray__);
		FRelationships = (TElOfficeOpenXMLRelationships)__compatTempArray__[0];
		super.Destroy();
	}

	public final TElOfficeOpenXMLRelationships getRelationships()
	{
		TElOfficeOpenXMLRelationships result;
		if (FRelationships == null)
		{
			FRelationships = new TElOfficeOpenXMLRelationships();
			// Relationships are read only when the package registers the relationships content
			// type for this part's relationship URI (the comparison returns 0 on a match);
			// otherwise the new set stays empty.
			if (system.fpc_unicodestr_compare_equal(FPackage.getContentType(SBOfficeXMLCore.getRelationshipURI(getURI())), "application/vnd.openxmlformats-package.relationships+xml") == 0)
				FPackage.readRelationships(FPath, FRelationships);
		}
		result = FRelationships;
		return result;
	}

	public final TElStream getRelationshipsStream()
	{
		TElStream result;
		String RelPath;
		// Relationships that were never loaded or are unmodified are not written. A modified set
		// with no entries deletes the stream; otherwise the set is serialized and its content type
		// registered, and the flag is then cleared so later calls skip the write.
		if (FRelationships != null && FRelationships.getIsModified())
		{
			RelPath = FPackage.getRelationshipsPath(FPath);
			if (FRelationships.getCount() <= 0)
				FPackage.deleteStream(RelPath);
			else
			{
				FPackage.flushXMLElement(FRelationships, RelPath);
				FPackage.setContentType(SBOfficeXMLCore.getRelationshipURI(getURI()), "application/vnd.openxmlformats-package.relationships+xml");
			}
			String[] __compatTempArray__ = new String[1];
			system.fpc_initialize_array_unicodestring(__compatTempArray__, 0);
			__compatTempArray__[0] = RelPath;
			SBUtils.releaseString(__compatTempArray__);
			RelPath = __compatTempArray__[0];
			FRelationships.setIsModified(false);
		}
		if (system.fpc_unicodestr_compare_equal(FPackage.getContentType(SBOfficeXMLCore.getRelationshipURI(getURI())), "application/vnd.openxmlformats-package.relationships+xml") != 0)
			result = null;
		else
		{
			TElOfficePackage tempVar = FPackage;
			result = tempVar.getStream(tempVar.getRelationshipsPath(FPath));
		}
		return result;
	}

	public final TElStream getStream()
	{
		TElStream result;
		if (FStream == null)
			FStream = FPackage.getStream(FPath);
		result = FStream;
		FIsStreamReadOnly = true;
		return result;
	}

	public final TElStream getStream(boolean AIsReadOnly)
	{
		TElStream result;
		// A new stream is fetched when none is cached, or when a writable one is requested while
		// the flag says read-only; a read-only request reuses whatever is cached.
		if (FStream == null || FIsStreamReadOnly && !AIsReadOnly)
			FStream = FPackage.getStream(FPath, AIsReadOnly);
		result = FStream;
		FIsStreamReadOnly = AIsReadOnly;
		return result;
	}

	public TElOfficePackagePart()
	{
		super();
	}

	public String getContentType()
	{
		String result;
		result = FContentType;
		return result;
	}

	public boolean getIsInterleavedPart()
	{
		boolean result;
		result = FIsInterleavedPart;
		return result;
	}

	public TElOfficePackage getPackage()
	{
		TElOfficePackage result;
		result = FPackage;
		return result;
	}

	public int getPieceCount()
	{
		int result;
		result = FPieceCount;
		return result;
	}

	public String getURI()
	{
		String result;
		result = FURI;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
