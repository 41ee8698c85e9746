/*
 * Adapts the result listener interface to the client. It passes the sender, operation, paths,
 * result code, result text and result holder unchanged to forwardFileOperationResult, so changes
 * the client makes to the holder reach the caller.
 */
package app.signing;

import obnorix.Base.TSBBoolean;
import obnorix.FTPSClient.TSBFtpFileOperation;

final class OperationResultEventAdapter implements FileOperationListener
{
    private final SecureFtpClient client;
    
    public OperationResultEventAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final void onFileOperation(Object sender, TSBFtpFileOperation operation, 
        String path1, String path2, int resultCode, String resultText, TSBBoolean resultCheck)
    {
        client.forwardFileOperationResult(sender, operation, path1, path2, resultCode, resultText, resultCheck);
    }
}
