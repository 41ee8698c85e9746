/*
 * Holds the parameters of a listing request, namely the container, signature, prefix, delimiter,
 * prefix and header lists and three include flags, together with its progress in FLastMarker and
 * FExecuted. completed() is true only after execution, and only once the marker is null or empty.
 * The prefix and header lists are copied into lists this state creates, and Destroy frees them.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElWinAzureDataStorageListState extends TSBBaseObject
{
	protected String FContainerName;
	protected String FSharedAccessSignature;
	protected String FPrefix;
	protected String FDelimiter;
	protected TElStringList FPrefixes;
	protected boolean FIncludeSnapshots;
	protected boolean FIncludeMetadata;
	protected boolean FIncludeUncommittedBlobs;
	protected String FLastMarker;
	protected TElStringList FHeaders;
	protected boolean FExecuted;

	public final boolean completed()
	{
		// A null marker counts as length 0. For example, executed with marker null gives true,
		// executed with marker "abc" gives false, and not executed gives false whatever the marker
		// holds.
		return FExecuted && (FLastMarker == null ? 0 : FLastMarker.length()) == 0;
	}

	public TElWinAzureDataStorageListState(String containerName, String sharedAccessSignature, String prefix, String delimiter, TElStringList prefixes, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers)
	{
		super();
		FContainerName = containerName;
		FSharedAccessSignature = sharedAccessSignature;
		FPrefix = prefix;
		FDelimiter = delimiter;
		// A fresh list is always created here, so FPrefixes is non-null even when prefixes is
		// null. The same holds for FHeaders below.
		FPrefixes = new obnorix.Base.TElStringList();
		if (prefixes != null)
			FPrefixes.assign(prefixes);
		FIncludeSnapshots = includeSnapshots;
		FIncludeMetadata = includeMetadata;
		FIncludeUncommittedBlobs = includeUncommittedBlobs;
		FHeaders = new obnorix.Base.TElStringList();
		if (headers != null)
			FHeaders.assign(headers);
		// A new state starts unexecuted, so completed() returns false until FExecuted is set.
		FExecuted = false;
	}

	public void Destroy()
	{
		// freeAndNil takes the reference through a one-element slot
		Object[] prefixesRef = {FPrefixes};
		SBUtils.freeAndNil(prefixesRef);
		FPrefixes = (TElStringList) prefixesRef[0];
		Object[] headersRef = {FHeaders};
		SBUtils.freeAndNil(headersRef);
		FHeaders = (TElStringList) headersRef[0];
		super.Destroy();
	}

    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * This constructor creates no lists, so FPrefixes and FHeaders stay null and Destroy passes
	 * null slots to freeAndNil.
	 */
	public TElWinAzureDataStorageListState()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
