package obnorix.SFTPClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient {

    protected TElSftpClient FSFTPClient;

    protected TElSftpOperation FCurOp;

    protected Object FOpParams;

    protected TElSharedResource FSR;

    public final void readDirectory(byte[] handle, ArrayList infoList, String includeMask, String excludeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories) /* overload */ {
        try {
            boolean useExpression;
            // An include mask prefixed with "expr:" (any case) is evaluated as a boolean
            // expression per entry instead of being split into wildcard masks.
            useExpression = SBStrUtils.stringStartsWith(includeMask, "expr:", true);
            String expression;
            TElBuiltinExpressionEvaluator expressionEvaluator = null;
            TElStringList masks;
            TElStringTokenizer maskTokenizer = null;
            masks = null;
            expression = "";
            if (!useExpression) {
                // A "regex:" prefix is rejected outright rather than treated as a literal wildcard
                // mask.
                if (SBStrUtils.stringStartsWith(includeMask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                maskTokenizer = new TElStringTokenizer();
                // Several wildcard masks may be given in one string, separated by "|"; an entry
                // matches if any one of them matches.
                maskTokenizer.setDelimiters("|");
                maskTokenizer.setSourceString(includeMask);
                masks = maskTokenizer.getAll();
            } else {
                // Drops the five-character "expr:" prefix; for "expr:FileSize>10" the remaining
                // length is 16 - 5 = 11, starting at index 6 in the one-based convention of
                // stringSubstring.
                expression = SBStrUtils.stringSubstring(includeMask, 6, (includeMask == null ? 0 : includeMask.length()) - 5);
                expressionEvaluator = new TElBuiltinExpressionEvaluator();
                expressionEvaluator.setExpression(expression);
            }
            ArrayList tmpList;
            try {
                tmpList = new ArrayList();
                try {
                    readDirectory(handle, tmpList);
                    for (int i = 0; i < tmpList.getCount(); i++) {
                        TElSftpFileInfo fi;
                        boolean b;
                        fi = (TElSftpFileInfo) tmpList.getItem(i);
                        b = false;
                        // The type filter runs first: an entry that is neither an allowed file nor
                        // an allowed directory is never tested against the mask and is discarded.
                        if (!fi.getAttributes().getDirectory() && includeFiles || fi.getAttributes().getDirectory() && includeDirectories) {
                            if (!SBStrUtils.stringIsEmpty(expression)) {
                                // Variables are cleared for each entry so that optional values
                                // such as FileSize from a previous entry never leak into the
                                // evaluation of one that lacks them.
                                expressionEvaluator.getVariables().clear();
                                expressionEvaluator.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                expressionEvaluator.getVariables().add("FileName", (TObject) (Object) fi.getName());
                                if (fi.getAttributes().isAttributeIncluded(1)) {
                                    // The size is narrowed to int, so sizes above
                                    // Integer.MAX_VALUE wrap before the expression sees them.
                                    expressionEvaluator.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) fi.getAttributes().getSize()));
                                }
                                if (fi.getAttributes().isAttributeIncluded(256)) {
                                    expressionEvaluator.getVariables().add("FileCTime", (TObject) (Object) fi.getAttributes().getCTime());
                                }
                                if (fi.getAttributes().isAttributeIncluded(128)) {
                                    expressionEvaluator.getVariables().add("FileMTime", (TObject) (Object) fi.getAttributes().getMTime());
                                }
                                // The expression must yield a Boolean; any other result type makes
                                // this cast throw.
                                b = ((Boolean) expressionEvaluator.getResultValue()).booleanValue();
                            } else {
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (int j = 0; j < masks.getCount(); j++) {
                                        if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseInsensitiveMasks)) {
                                            b = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Entries that are not passed to infoList are freed here, since tmpList
                        // itself is freed below and owns none of them afterwards; kept entries
                        // become owned by infoList.
                        if (!b) {
                            {
                                Object[] fiHolder = new Object[]{fi};
                                SBUtils.freeAndNil(fiHolder);
                                fi = (TElSftpFileInfo) fiHolder[0];
                            }
                        } else {
                            infoList.add(fi);
                        }
                    }
                } finally {
                    // Runs even if reading or filtering throws, so the temporary list is always
                    // released.
                    Object[] tmpListHolder = new Object[]{tmpList};
                    SBUtils.freeAndNil(tmpListHolder);
                    tmpList = (ArrayList) tmpListHolder[0];
                }
            } finally {
                // Only one of evaluator or tokenizer/masks was created, depending on the mask
                // kind; the other stays null and is released here the same way.
                Object[] evaluatorHolder = new Object[]{expressionEvaluator};
                SBUtils.freeAndNil(evaluatorHolder);
                expressionEvaluator = (TElBuiltinExpressionEvaluator) evaluatorHolder[0];
                Object[] tokenizerHolder = new Object[]{maskTokenizer};
                SBUtils.freeAndNil(tokenizerHolder);
                maskTokenizer = (TElStringTokenizer) tokenizerHolder[0];
                Object[] masksHolder = new Object[]{masks};
                SBUtils.freeAndNil(masksHolder);
                masks = (TElStringList) masksHolder[0];
                String[] expressionHolder = new String[]{expression};
                SBUtils.releaseString(expressionHolder);
                expression = expressionHolder[0];
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Recursive variant: currentPath is the remote path that handle refers to and is used both to
     * build child paths and to set the path of each kept entry.
     */
    public final void readDirectory(byte[] handle, ArrayList infoList, String includeMask, String excludeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories, boolean recurse, String currentPath) /* overload */ {
        try {
            boolean useExpression;
            useExpression = SBStrUtils.stringStartsWith(includeMask, "expr:", true);
            String expression;
            TElBuiltinExpressionEvaluator expressionEvaluator = null;
            TElStringList masks;
            TElStringTokenizer maskTokenizer = null;
            masks = null;
            expression = "";
            if (!useExpression) {
                if (SBStrUtils.stringStartsWith(includeMask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                maskTokenizer = new TElStringTokenizer();
                maskTokenizer.setDelimiters("|");
                maskTokenizer.setSourceString(includeMask);
                masks = maskTokenizer.getAll();
            } else {
                expression = SBStrUtils.stringSubstring(includeMask, 6, (includeMask == null ? 0 : includeMask.length()) - 5);
                expressionEvaluator = new TElBuiltinExpressionEvaluator();
                expressionEvaluator.setExpression(expression);
            }
            ArrayList tmpList;
            try {
                tmpList = new ArrayList();
                try {
                    readDirectory(handle, tmpList);
                    for (int i = 0; i < tmpList.getCount(); i++) {
                        TElSftpFileInfo fi;
                        boolean b;
                        fi = (TElSftpFileInfo) tmpList.getItem(i);
                        // descend into subdirectories, skipping the "." and ".." entries
                        if (recurse && fi.getAttributes().getDirectory() && (system.fpc_unicodestr_compare_equal(fi.getName(), ".") != 0) && (system.fpc_unicodestr_compare_equal(fi.getName(), "..") != 0)) {
                            byte[] handle2;
                            String subPath = "";
                            // The root path already ends in "/", so a child of "/" becomes "/name"
                            // rather than "//name".
                            if (system.fpc_unicodestr_compare_equal(currentPath, "/") == 0) {
                                {
                                    String[] subPathHolder = new String[]{subPath};
                                    system.fpc_unicodestr_concat(subPathHolder, currentPath, fi.getName());
                                    subPath = subPathHolder[0];
                                }
                            } else {
                                {
                                    String[] subPathHolder = new String[]{subPath};
                                    system.fpc_unicodestr_concat_multi(subPathHolder, new String[]{currentPath, "/", fi.getName()});
                                    subPath = subPathHolder[0];
                                }
                            }
                            handle2 = openDirectory(subPath);
                            // The subdirectory handle is closed even when the nested listing
                            // throws.
                            try {
                                readDirectory(handle2, infoList, includeMask, excludeMask, caseInsensitiveMasks, includeFiles, includeDirectories, recurse, subPath);
                            } finally {
                                closeHandle(handle2);
                            }
                        }
                        b = false;
                        if (!fi.getAttributes().getDirectory() && includeFiles || fi.getAttributes().getDirectory() && includeDirectories) {
                            if (!SBStrUtils.stringIsEmpty(expression)) {
                                expressionEvaluator.getVariables().clear();
                                expressionEvaluator.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                expressionEvaluator.getVariables().add("FileName", (TObject) (Object) fi.getName());
                                if (fi.getAttributes().isAttributeIncluded(1)) {
                                    expressionEvaluator.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) fi.getAttributes().getSize()));
                                }
                                if (fi.getAttributes().isAttributeIncluded(256)) {
                                    expressionEvaluator.getVariables().add("FileCTime", (TObject) (Object) fi.getAttributes().getCTime());
                                }
                                if (fi.getAttributes().isAttributeIncluded(128)) {
                                    expressionEvaluator.getVariables().add("FileMTime", (TObject) (Object) fi.getAttributes().getMTime());
                                }
                                b = ((Boolean) expressionEvaluator.getResultValue()).booleanValue();
                            } else {
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (int j = 0; j < masks.getCount(); j++) {
                                        if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseInsensitiveMasks)) {
                                            b = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!b) {
                            {
                                Object[] fiHolder = new Object[]{fi};
                                SBUtils.freeAndNil(fiHolder);
                                fi = (TElSftpFileInfo) fiHolder[0];
                            }
                        } else {
                            // Each kept entry gets its parent directory as path, ending with "/"
                            // so that path plus name gives the full remote name, e.g. "/data"
                            // becomes "/data/".
                            fi.setPath(currentPath);
                            if (system.fpc_unicodestr_compare_equal(currentPath, "/") != 0) {
                                {
                                    String[] pathHolder = new String[]{""};
                                    system.fpc_unicodestr_concat(pathHolder, fi.getPath(), "/");
                                    fi.setPath(pathHolder[0]);
                                }
                            }
                            infoList.add(fi);
                        }
                    }
                } finally {
                    Object[] tmpListHolder = new Object[]{tmpList};
                    SBUtils.freeAndNil(tmpListHolder);
                    tmpList = (ArrayList) tmpListHolder[0];
                }
            } finally {
                Object[] evaluatorHolder = new Object[]{expressionEvaluator};
                SBUtils.freeAndNil(evaluatorHolder);
                expressionEvaluator = (TElBuiltinExpressionEvaluator) evaluatorHolder[0];
                Object[] tokenizerHolder = new Object[]{maskTokenizer};
                SBUtils.freeAndNil(tokenizerHolder);
                maskTokenizer = (TElStringTokenizer) tokenizerHolder[0];
                Object[] masksHolder = new Object[]{masks};
                SBUtils.freeAndNil(masksHolder);
                masks = (TElStringList) masksHolder[0];
                String[] expressionHolder = new String[]{expression};
                SBUtils.releaseString(expressionHolder);
                expression = expressionHolder[0];
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public final void listDirectory(String path, ArrayList entryList, String includeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories) {
        try {
            // A null result list is rejected before any directory handle is opened, so nothing has
            // to be closed on this failure.
            if (entryList == null) {
                throw new Exception("Listing argument shouldn't be equal to null");
            }
            byte[] handle = openDirectory(path);
            try {
                readDirectory(handle, entryList, includeMask, caseInsensitiveMasks, includeFiles, includeDirectories);
            } finally {
                closeHandle(handle);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public final void listDirectory(String path, ArrayList entryList, String includeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories, boolean recurse) throws Exception /* overload */ {
        if (entryList == null) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        byte[] handle = openDirectory(path);
        try {
            // The include mask is passed in the exclude position as well; the recursive read
            // starts from path so that entries get paths relative to it.
            readDirectory(handle, entryList, includeMask, includeMask, caseInsensitiveMasks, includeFiles, includeDirectories, recurse, path);
        } finally {
            closeHandle(handle);
        }
    }

    public final void readSymLink(String path, TElSftpFileInfo linkInfo) {
        // Operations are serialized through the shared resource; FCurOp and FOpParams describe the
        // running request and are set under that lock.
        FSR.waitToWrite();
        try {
            {
                FCurOp = TElSftpOperation.soReadSymLink;
                // The link information object is handed over as the operation parameter so that
                // the response to this synchronous request can fill it in.
                FOpParams = linkInfo;
                FLastOpTick = (int) SBDateUtils.getTickCount();
                FSFTPClient.readSymLinkSync(path);
            }
        } finally {
            FSR.done();
        }
    }

    public final int read(byte[] handle, long offset, byte[][] data, int size) {
        FSR.waitToWrite();
        try {
            {
                FCurOp = TElSftpOperation.soRead;
                FLastOpTick = (int) SBDateUtils.getTickCount();
                // Data is read into the first array of data, starting at its index 0; the returned
                // count may be less than size.
                return FSFTPClient.readSync(handle, offset, data[0], 0, size);
            }
        } finally {
            FSR.done();
        }
    }

}
