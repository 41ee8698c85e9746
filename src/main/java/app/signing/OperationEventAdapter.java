/*
 * Adapts the file-operation listener interface to the client. Each call passes the original
 * sender, the operation, both paths and the parameter object unchanged to forwardFileOperation.
 */
package app.signing;

import obnorix.Base.TElFileOperationEventParams;
import obnorix.FTPSClient.TSBFtpFileOperation;

final class OperationEventAdapter implements FtpFileOperationListener
{
    private final SecureFtpClient client;
    
    public OperationEventAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final void onFileOperation(Object sender, TSBFtpFileOperation operation, String path1, String path2, TElFileOperationEventParams params)
    {
        client.forwardFileOperation(sender, operation, path1, path2, params);
    }
}
