package obnorix.Cloud;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Requests go through FHTTPClient. FOutputStream is a single stream kept by the instance across
 * requests, and list responses are parsed from it, so calls on one instance should not overlap.
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage {
    protected String FAccountName;
    protected TElHTTPSClient FHTTPClient;
    protected TElMemoryStream FOutputStream = new TElMemoryStream();

    /**
     * Set container ACLs.
     * @param Container_Name Name of the container.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Access_Control Defines the access rights for the container.
     * @param Access_Policy Defines the access policy for the container.
     * @param Headers Additional HTTP headers to send to repository
     */
    public final void setContainerACL(String Container_Name, String Account_Key, TSBWinAzureContainerAccessLevel Container_Access_Control, TElWinAzureAccessPolicy Access_Policy, TElStringList Headers) {
        int CA = 0;
        TElMemoryStream Stream = new TElMemoryStream();
        try {
            TElStringList addlHeaders = new TElStringList();
            try {
                TElStringList querySegments = new TElStringList();
                try {
                    // Ordinals 0 and 4 are rejected before any header or request is built, so no
                    // request is sent for them. Ordinal 1 passes this check but adds no
                    // public-access header below.
                    if ((Container_Access_Control.fpcOrdinal() == 0) || (Container_Access_Control.fpcOrdinal() == 4)) {
                        throw new EElWinAzureDataStorageError(0x1F83A, "Invalid container access level");
                    }
                    if (Headers != null) {
                        addlHeaders.assign(Headers);
                    }
                    // The caller's headers are copied first, so the public-access header is
                    // appended after them. The caller's list itself is never modified.
                    switch (Container_Access_Control.fpcOrdinal()) {
                        case 2: {
                            addlHeaders.add("x-ms-blob-public-access: container");
                            break;
                        }
                        case 3: {
                            addlHeaders.add("x-ms-blob-public-access: blob");
                            break;
                        }
                    }
                    if (Access_Policy != null) {
                        Access_Policy.saveToXml(Stream);
                        Stream.setPosition(0L);
                    }
                    querySegments.add("restype=container");
                    querySegments.add("comp=acl");
                    // With no access policy the stream stays empty and the request goes out with a
                    // zero content length. The stream is rewound to position 0 after saving so
                    // that put sends the XML from its start.
                    prepareHTTPRequest("PUT", FAccountName, Container_Name, "", querySegments, "", "", SBStreams.streamSize(Stream), addlHeaders, Account_Key, "", null);
                    String prefix;
                    prefix = getHTTPPrefix();
                    // finalizeHTTPRequest runs even if put throws, so each prepareHTTPRequest is
                    // always paired with a finalize.
                    try {
                        CA = FHTTPClient.put(prefix+(getResourceURL(true, FAccountName, Container_Name, "", querySegments, Account_Key, false)), Stream, false);
                    } finally {
                        finalizeHTTPRequest();
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {querySegments});
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {addlHeaders});
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {Stream});
        }
        // The status is checked only after every finally block has run, so the stream and both
        // lists are already freed when the error is thrown. A transport exception from put skips
        // this check and propagates as it is.
        if (CA != 200) {
            throw new EElWinAzureDataStorageError(0x1F805, CA, "HTTP request failed with code %d, message is %s", CA, FHTTPClient.getServerReasonPhrase());
        }
    }

    /**
     * List account's containers.
     * @param Container_Names Will receive the list of the container names.
     */
    public final void listContainers(TElStringList Container_Names) {
        listContainers(Container_Names, null);
    }

    /**
     * List account's containers.
     * @param Container_Names Will receive the list of the container names.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(TElStringList Container_Names, TElStringList Added_Headers) {
        // The target list is cleared before the request, so it is left empty if the listing
        // throws.
        Container_Names.clear();
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            listContainers(cl, Added_Headers);
            for(int i = 0; i <= cl.getCount() - 1; i++) {
                Container_Names.add(cl.getContainer(i).getName());
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
    }

    /**
     * List account's containers.
     * @param Container_List Will receive the list of the containers along with extra information.
     */
    public final void listContainers(TElWinAzureDataStorageContainerList Container_List) {
        listContainers(Container_List, null);
    }

    /**
     * List account's containers.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        // The overloads without a key pass an empty string as Account_Key. The overloads without
        // headers pass null.
        listContainers("", Container_List, Added_Headers);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Names Will receive the list of the container names.
     */
    public final void listContainers(String Account_Key, TElStringList Container_Names) {
        listContainers(Account_Key, Container_Names, null);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Names Will receive the list of the container names.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Account_Key, TElStringList Container_Names, TElStringList Added_Headers) {
        Container_Names.clear();
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            listContainers(Account_Key, cl, Added_Headers);
            for(int i = 0; i <= cl.getCount() - 1; i++) {
                Container_Names.add(cl.getContainer(i).getName());
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     */
    public final void listContainers(String Account_Key, TElWinAzureDataStorageContainerList Container_List) {
        listContainers(Account_Key, Container_List, null);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        listContainers("", Account_Key, Container_List, Added_Headers);
    }

    /**
     * List account's containers.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Prefix, String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        // The marker holder is local because List_All mode neither reads nor returns it, so the
        // whole listing is always fetched from the start.
        String[] markerTmp = {""};
        internalListContainers(Prefix, Account_Key, Container_List, Added_Headers, -1, true, markerTmp);
    }

    /**
     * Initialize container listing.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit() {
        // The empty last marker makes the first listContainersNext call start at the beginning of
        // the listing. The Init overloads with fewer arguments pass an empty key, an empty prefix
        // or null headers.
        return new TElWinAzureDataStorageListState("", "", "", "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix) {
        return new TElWinAzureDataStorageListState("", "", Prefix, "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the requests.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix, String Account_Key) {
        return new TElWinAzureDataStorageListState("", Account_Key, Prefix, "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the requests.
     * @param Headers Additional HTTP headers to send to repository
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix, String Account_Key, TElStringList Headers) {
        return new TElWinAzureDataStorageListState("", Account_Key, Prefix, "", null, false, false, false, Headers);
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Container_List Will receive the next batch of containers.
     */
    public final void listContainersNext(TElWinAzureDataStorageListState State, TElWinAzureDataStorageContainerList Container_List) {
        String Prefix = State.FPrefix;
        String Account_Key = State.FSharedAccessSignature;
        TElStringList Headers = State.FHeaders;
        // The marker travels through a one-element array so that internalListContainers can return
        // the next marker. It is copied back into State only if the call completes. If the request
        // throws, State keeps its old marker and FExecuted is not set.
        String[] markerTmp = {State.FLastMarker};
        internalListContainers(Prefix, Account_Key, Container_List, Headers, -1, false, markerTmp);
        State.FLastMarker = markerTmp[0];
        State.FExecuted = true;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Container_List Will receive the next batch of containers.
     * @param Max_Records Defines the max number of records to return in one iteration.
     */
    public final void listContainersNext(TElWinAzureDataStorageListState State, TElWinAzureDataStorageContainerList Container_List, int Max_Records) {
        String Prefix = State.FPrefix;
        String Account_Key = State.FSharedAccessSignature;
        TElStringList Headers = State.FHeaders;
        String[] markerTmp = {State.FLastMarker};
        internalListContainers(Prefix, Account_Key, Container_List, Headers, Max_Records, false, markerTmp);
        State.FLastMarker = markerTmp[0];
        State.FExecuted = true;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @return Returns the next batch of containers.
     */
    public final String[] listContainersNext(TElWinAzureDataStorageListState State) {
        String[] result = {};
        result = listContainersNext(State, -1);
        return result;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Max_Records Defines the max number of records to return in one iteration.
     * @return Returns the next batch of containers.
     */
    public final String[] listContainersNext(TElWinAzureDataStorageListState State, int Max_Records) {
        String[] result = {};
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            listContainersNext(State, cl, Max_Records);
            // The array is sized from the batch just returned, so a final page with no containers
            // yields an empty array rather than null.
            result = new String[cl.getCount()];
            for(int i = 0; i <= result.length - 1; i++) {
                result[i] = cl.getContainer(i).getName();
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
        return result;
    }

    /**
     * Requests the container list. With List_All set, follows the returned markers until the
     * listing is complete (or Max_Records is reached); otherwise performs one request and
     * stores the next marker in marker[0].
     */
    protected final void internalListContainers(String Prefix, String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers, int Max_Records, boolean List_All, String[] marker) {
        int CA = 0;
        int Remaining_Records = 0;
        Remaining_Records = Max_Records;
        int recordCount = 0;
        // temporary variables
        String tmp_PreviousMarker;
        // dump input parameters in debug log
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Prefix: " + Prefix);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "SharedAccessSignature: " + (((Account_Key != null ? Account_Key.length() : 0) > 0) ? "<hidden>" : ""));
            if (Container_List != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Containers:");
                for(int p3 = 0; p3 <= Container_List.getCount() - 1; p3++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Name: " + Container_List.getContainer(p3).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Address: " + Container_List.getContainer(p3).getAddress());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "LastModified: " + SBDateUtils.dateTimeToString(Container_List.getContainer(p3).getLastModified()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "ETag: " + Container_List.getContainer(p3).getETag());
                }
            }
            if (Added_Headers != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Headers:");
                for(int p4 = 0; p4 <= Added_Headers.getCount() - 1; p4++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", Added_Headers.getString(p4));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "MaxKeys: " + SBStrUtils.intToStr(Max_Records));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "ListAll: " + SBUtils.sbBoolToStr(List_All));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Marker: " + marker[0]);
        }
        // initialize marker
        if (!List_All) {
            // In single-page mode, paging resumes from the caller's marker. In List_All mode, it
            // always starts from the beginning and ignores the incoming value.
            tmp_PreviousMarker = marker[0];
        }
        else {
            tmp_PreviousMarker = "";
        }
        // The loop ends in three cases. In single-page mode it ends after the first response. In
        // List_All mode it ends when the server returns an empty next marker. With Max_Records
        // above zero it also ends once Remaining_Records drops to zero or below.
        do {
            TElStringList querySegments = new TElStringList();
            try {
                querySegments.add("comp=list");
                if ((Prefix != null ? Prefix.length() : 0) > 0) {
                    querySegments.add("prefix=" + Prefix);
                }
                if ((tmp_PreviousMarker != null ? tmp_PreviousMarker.length() : 0) > 0) {
                    querySegments.add("marker=" + tmp_PreviousMarker);
                }
                // Max_Records of zero or below (the overloads pass -1) omits maxresults, so the
                // server's default page size applies.
                if (Max_Records > 0) {
                    querySegments.add("maxresults=" + SBStrUtils.intToStr(Max_Records));
                }
                prepareHTTPRequest("GET", FAccountName, "", "", querySegments, "", "", 0, Added_Headers, Account_Key, "", null);
                String prefix;
                prefix = getHTTPPrefix();
                try {
                    CA = FHTTPClient.get(prefix+(getResourceURL(true, FAccountName, "", "", querySegments, Account_Key, false)));
                } finally {
                    finalizeHTTPRequest();
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {querySegments});
            }
            // Any status other than 200 aborts the listing. Pages already parsed into
            // Container_List stay there.
            if (CA != 200) {
                throw new EElWinAzureDataStorageError(0x1F805, CA, "HTTP request failed with code %d, message is %s", CA, FHTTPClient.getServerReasonPhrase());
            }
            // parse
            String[] markerHolder = {tmp_PreviousMarker};
            int[] countHolder = {recordCount};
            processContainerList(FOutputStream, Container_List, markerHolder, countHolder);
            tmp_PreviousMarker = markerHolder[0];
            recordCount = countHolder[0];
            // update marker
            if (!List_All) {
                marker[0] = tmp_PreviousMarker;
                break;
            }
            else if ((tmp_PreviousMarker != null ? tmp_PreviousMarker.length() : 0) == 0) {
                break;
            }
            // update number of remaining records
            if (Max_Records > 0) {
                Remaining_Records = Remaining_Records - recordCount;
                if (Remaining_Records <= 0) {
                    break;
                }
            }
        } while (true);
        // dump returned marker in debug log
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Marker: " + marker[0]);
        }
    }

}
