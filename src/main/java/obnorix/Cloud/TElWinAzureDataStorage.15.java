package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
    protected boolean FDevMode = false;
    protected boolean FUseURLEncoding = true;

    /**
     * Returns the container names as an array, with one slot per list entry and in list order.
     * When there are no containers, the array is empty rather than null.
     */
    public final String[] listContainers() {
        String[] emptyResult = new String[0];
        system.fpc_initialize_array_unicodestring(emptyResult, 0);
        TElStringList List;
        List = new TElStringList();
        String[] stringListContainers;
        
        try
        {
            listContainers(List);
            String[] sized = new String[List.getCount()];
            system.fpc_initialize_array_unicodestring(sized, 0);
            stringListContainers = (String[]) system.fpc_setlength_dynarr_generic(emptyResult, sized, false, true);
            
            for (int I = 0, last = List.getCount() - 1; I <= last; I++)
            {
                stringListContainers[I] = List.getString(I);
            }
        }
        finally
        {
            // The temporary list is released even if the listing call throws. In that case the
            // exception propagates and nothing is returned.
            Object[] listRef = {List};
            SBUtils.freeAndNil(listRef);
            List = (TElStringList) listRef[0];
        }
        return stringListContainers;
    }

    /**
     * Same as the overload without a prefix, but Prefix is passed through to narrow the listing.
     */
    public final String[] listContainers(String Prefix) {
        String[] emptyResult = new String[0];
        system.fpc_initialize_array_unicodestring(emptyResult, 0);
        TElStringList List;
        List = new TElStringList();
        String[] stringListContainers;
        
        try
        {
            listContainers(Prefix, List);
            String[] sized = new String[List.getCount()];
            system.fpc_initialize_array_unicodestring(sized, 0);
            stringListContainers = (String[]) system.fpc_setlength_dynarr_generic(emptyResult, sized, false, true);
            
            for (int I = 0, last = List.getCount() - 1; I <= last; I++)
            {
                stringListContainers[I] = List.getString(I);
            }
        }
        finally
        {
            // The temporary list is released even when the listing fails.
            Object[] listRef = {List};
            SBUtils.freeAndNil(listRef);
            List = (TElStringList) listRef[0];
        }
        return stringListContainers;
    }

    /**
     * Builds "[host][/devstoreaccount1][/account][/container][/blob][?params][&signature]". Each
     * part is added only when it is non-empty, or when the mode that needs it is on.
     */
    protected final String getResourceURL(boolean IncludeHost, String AccName, String Container, String BlobName, TElStringList QueryParams, String SharedAccessSignature, boolean WithAccName) {
        String result = "";
        int I;
        int last;
        String K = "";
        String V = "";
        String[] line;
        String[] buffer;
        String[] parts;
        // Logging runs only when a dumper exists and its level is not the first one. None of it
        // changes the result.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "IncludeHost: ", SBUtils.sbBoolToStr(IncludeHost));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "AccName: ", AccName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Container: ", Container);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "BlobName: ", BlobName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            if (QueryParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", "QueryParams:");
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", QueryParams.getString(I));
                }
            }
            // The signature itself is a credential and is not written to the log
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            // Only the presence of a signature is logged: "***" when it is set, and empty
            // otherwise.
            system.fpc_unicodestr_concat(line, "SharedAccessSignature: ", (SharedAccessSignature == null || SharedAccessSignature.length() == 0) ? "" : "***");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "WithAccName: ", SBUtils.sbBoolToStr(WithAccName));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
        }
        if (IncludeHost)
        {
            if (!FDevMode)
            {
                // A real account host cannot be formed without an account name, so this throws
                // error 129030 instead of producing ".blob.core.windows.net".
                if (SBStrUtils.stringIsEmpty(AccName))
                {
                    throw new EElWinAzureDataStorageError(129030, "AccountName must not be empty");
                }
                buffer = new String[1];
                system.fpc_initialize_array_unicodestring(buffer, 0);
                buffer[0] = "";
                system.fpc_unicodestr_concat(buffer, AccName, ".blob.core.windows.net");
                result = buffer[0];
            }
            else
            {
                // Dev mode ignores AccName for the host and always targets the local emulator
                // address.
                result = "127.0.0.1:10000";
            }
        }
        else
        {
            result = "";
        }
        // The dev account segment is added even when IncludeHost is false, so relative paths in
        // dev mode also carry it.
        if (FDevMode)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            system.fpc_unicodestr_concat(buffer, result, "/devstoreaccount1");
            result = buffer[0];
        }
        // The account segment is skipped silently when AccName is empty or null, even if
        // WithAccName is true.
        if (WithAccName && (AccName == null ? 0 : AccName.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = AccName;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((Container == null ? 0 : Container.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = Container;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((BlobName == null ? 0 : BlobName.length()) > 0)
        {
            // Only the blob name is encoded here. Container and account names are inserted as
            // given.
            if (FUseURLEncoding)
            {
                V = SBEncoding.urlEncode(BlobName);
            }
            else
            {
                V = BlobName;
            }
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = V;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((QueryParams != null && QueryParams.getCount() > 0) || (SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            system.fpc_unicodestr_concat(buffer, result, "?");
            result = buffer[0];
            if (QueryParams != null)
            {
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    V = QueryParams.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    // A "name=value" entry has only its value URL-encoded, and the name is used as
                    // given. An entry that does not split is appended unchanged.
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    K = keyRef[0];
                    V = valueRef[0];
                    if (!split)
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        system.fpc_unicodestr_concat(buffer, result, QueryParams.getString(I));
                        result = buffer[0];
                    }
                    else
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = result;
                        parts[1] = K;
                        parts[2] = "=";
                        parts[3] = SBEncoding.urlEncode(V);
                        system.fpc_unicodestr_concat_multi(buffer, parts);
                        result = buffer[0];
                    }
                    // The "&" separator goes only between parameters, never after the last one.
                    if (QueryParams.getCount() - 1 > I)
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        system.fpc_unicodestr_concat(buffer, result, "&");
                        result = buffer[0];
                    }
                }
            }
            // The signature is appended as-is, with no encoding, after a "&".
            if ((SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
            {
                buffer = new String[1];
                system.fpc_initialize_array_unicodestring(buffer, 0);
                buffer[0] = result;
                parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = result;
                parts[1] = "&";
                parts[2] = SharedAccessSignature;
                system.fpc_unicodestr_concat_multi(buffer, parts);
                result = buffer[0];
            }
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            // The signature sits at the end of the URL and is masked in the log
            String loggedResult = result;
            if ((SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
            {
                // This cut relies on the signature being the very last text appended to the URL.
                // Anything appended after it would be partly masked, and part of the signature
                // would then reach the log.
                loggedResult = result.substring(0, result.length() - SharedAccessSignature.length()) + "***";
            }
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Result: ", loggedResult);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
        }
        return result;
    }

    protected final String getCanonicalizedResourceString(String AccName, String Container, String BlobName, TElStringList QueryParams) {
        String result = "";
        int I;
        int last;
        TElStringList S = null;
        String K = "";
        String V = "";
        String P = "";
        String[] line;
        String[] buffer;
        String[] parts;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "AccName: ", AccName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Container: ", Container);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "BlobName: ", BlobName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            if (QueryParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", "QueryParams:");
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", QueryParams.getString(I));
                }
            }
        }
        // The path is built without the host, query or signature. In dev mode it already starts
        // with "/devstoreaccount1", so the account name appears twice in the result.
        String resourceURL = getResourceURL(false, AccName, Container, BlobName, null, "", false);
        // With no container and no blob, the result is just "/" + AccName + "/". Otherwise it is,
        // for example, "/acc/c/b" for account "acc", container "c" and blob "b".
        if ((resourceURL == null ? 0 : resourceURL.length()) != 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "/";
            parts[1] = AccName;
            parts[2] = resourceURL;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        else
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "/";
            parts[1] = AccName;
            parts[2] = "/";
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if (QueryParams != null && QueryParams.getCount() > 0)
        {
            S = new TElStringList();
            
            try
            {
                // Each entry gets its index appended so that equal names keep their original order after sorting
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    V = QueryParams.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    K = keyRef[0];
                    V = valueRef[0];
                    // Entries that do not split into a name and a value are left out of the
                    // canonical string, though getResourceURL still appends them verbatim to the
                    // URL.
                    if (!split)
                    {
                        continue;
                    }
                    // The name is trimmed on both sides but the value only at the start, so
                    // trailing spaces in a value survive into the signed string.
                    K = SBStrUtils.stringTrim(K);
                    V = SBStrUtils.stringTrimStart(V);
                    buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer, 0);
                    buffer[0] = P;
                    parts = new String[5];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = K;
                    parts[1] = "[";
                    parts[2] = SBUtils.intToHex(I, 4);
                    parts[3] = "]=";
                    parts[4] = V;
                    system.fpc_unicodestr_concat_multi(buffer, parts);
                    P = buffer[0];
                    S.add(P);
                }
                // Sorting happens on the whole "name[index]=value" text, so parameter names are
                // ordered by their raw characters, with no case folding.
                S.sort();
                // Values of the same parameter name are joined with commas, one "name:values" line per name
                K = "";
                String Line = "";
                for (I = 0, last = S.getCount() - 1; I <= last; I++)
                {
                    V = S.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    P = keyRef[0];
                    V = valueRef[0];
                    if (split)
                    {
                        // This keeps only the name before the "[" that the first pass added. The
                        // recovered names are compared exactly, so "a" and "A" form separate
                        // lines.
                        P = SBStrUtils.stringSubstring(P, 1, SBStrUtils.stringIndexOf(P, (char)0x5B) - 1);
                        if (SBStrUtils.compareStr(P, K) != 0)
                        {
                            if ((Line == null ? 0 : Line.length()) > 0)
                            {
                                buffer = new String[1];
                                system.fpc_initialize_array_unicodestring(buffer, 0);
                                buffer[0] = result;
                                parts = new String[3];
                                system.fpc_initialize_array_unicodestring(parts, 0);
                                parts[0] = result;
                                // Lines are separated by a newline placed before each line, so the
                                // resource path never gets a trailing newline.
                                parts[1] = "\n";
                                parts[2] = Line;
                                system.fpc_unicodestr_concat_multi(buffer, parts);
                                result = buffer[0];
                            }
                            buffer = new String[1];
                            system.fpc_initialize_array_unicodestring(buffer, 0);
                            buffer[0] = Line;
                            parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = P;
                            parts[1] = ":";
                            parts[2] = V;
                            system.fpc_unicodestr_concat_multi(buffer, parts);
                            Line = buffer[0];
                            K = P;
                        }
                        else
                        {
                            buffer = new String[1];
                            system.fpc_initialize_array_unicodestring(buffer, 0);
                            buffer[0] = Line;
                            parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = Line;
                            parts[1] = ",";
                            parts[2] = V;
                            system.fpc_unicodestr_concat_multi(buffer, parts);
                            Line = buffer[0];
                        }
                    }
                }
                // The last group is held in Line when the loop ends and has to be flushed here, or
                // the final parameter name would be lost.
                if ((Line == null ? 0 : Line.length()) > 0)
                {
                    buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer, 0);
                    buffer[0] = result;
                    parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = result;
                    parts[1] = "\n";
                    parts[2] = Line;
                    system.fpc_unicodestr_concat_multi(buffer, parts);
                    result = buffer[0];
                }
            }
            finally 
            {
                // The sorted list is freed even if splitting or sorting throws.
                Object[] listRef = {S};
                SBUtils.freeAndNil(listRef);
                S = (TElStringList) listRef[0];
            }
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
        }
        return result;
    }

}
