/*
 * Callback contract for a file operation event, carrying the old and new names, an error code and
 * message, and a skip flag.
 */
package app.signing;

import obnorix.Base.TSBBoolean;
import obnorix.FTPSClient.TSBFtpFileOperation;

public interface FileOperationListener {
    public void onFileOperation(Object sender, TSBFtpFileOperation op, String oldFileName,
                                String newFileName, int errorCode, String errorMessage,
                                TSBBoolean skip);
}
