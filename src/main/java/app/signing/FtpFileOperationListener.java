/*
 * Callback through which a sender reports an FTP file operation with its first and second path and
 * event parameters.
 */
package app.signing;

import obnorix.Base.TElFileOperationEventParams;
import obnorix.FTPSClient.TSBFtpFileOperation;

public abstract interface FtpFileOperationListener
{
  public abstract void onFileOperation(Object sender, TSBFtpFileOperation operation, String firstPath, String secondPath, TElFileOperationEventParams params);
}
