/*
 * Forwards each file-operation result callback to every registered listener in order, with itself
 * as the sender. The result code, result text and TSBBoolean holder pass through unchanged. A
 * listener may therefore change the holder's value, and later listeners and the caller see that
 * change.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.FTPSClient.TSBFTPFileOperationResultEvent;
import obnorix.FTPSClient.TSBFtpFileOperation;

public class FileOperationResultDispatcher implements TSBFTPFileOperationResultEvent.Callback
{
    protected ArrayList<FileOperationListener> fTSBFTPFileOperationResultEventListeners;
    
    public FileOperationResultDispatcher()
    {
        super();
    }
    
    /**
     * Ignores null. Creates the list on first use and accepts duplicates, which are then called
     * once per registration.
     */
    public void addListener(FileOperationListener aListener)
    {
        if (aListener == null)
            return;
        
        if (fTSBFTPFileOperationResultEventListeners == null)
            fTSBFTPFileOperationResultEventListeners = new ArrayList<>();
        
        fTSBFTPFileOperationResultEventListeners.add(aListener);
    }
    
    @Override
    public final void tsbftpFileOperationResultEventCallback(TObject lSender, TSBFtpFileOperation lOperation, String lPath1, String lPath2, int lResultCode, String lResultText, TSBBoolean lResultCheck)
    {
        int lCount = fTSBFTPFileOperationResultEventListeners.size();
        for(int lI = 0; lI <= lCount - 1; lI++)
            fTSBFTPFileOperationResultEventListeners.get(lI).onFileOperation(this, lOperation, lPath1, lPath2, lResultCode, lResultText, lResultCheck);
    }

}
