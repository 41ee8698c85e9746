/*
 * Fans each file-operation callback out to the registered listeners in registration order. It
 * passes itself, not the original sender, as the sender, with the operation, both paths and the
 * parameter object unchanged. The list of listeners is created on the first non-null addListener
 * call; null listeners are ignored, and a listener added twice is called twice.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElFileOperationEventParams;
import obnorix.FTPSClient.TSBFTPFileOperationEvent;
import obnorix.FTPSClient.TSBFtpFileOperation;

public class FileOperationDispatcher implements TSBFTPFileOperationEvent.Callback
{
    protected ArrayList<FtpFileOperationListener> fTSBFTPFileOperationEventListeners;
    
    public FileOperationDispatcher()
    {
        super();
    }
    
    public void addListener(FtpFileOperationListener aListener)
    {
        if (aListener == null)
            return;
        
        if (fTSBFTPFileOperationEventListeners == null)
            fTSBFTPFileOperationEventListeners = new ArrayList<>();
        
        fTSBFTPFileOperationEventListeners.add(aListener);
    }
    
    @Override
    public final void tsbftpFileOperationEventCallback(TObject lSender, TSBFtpFileOperation lOperation, String lPath1, String lPath2, TElFileOperationEventParams lParams)
    {
        // The count is read once before the loop, so listeners added during dispatch are not
        // called this round.
        int lCount = fTSBFTPFileOperationEventListeners.size();
        for(int lI = 0; lI <= lCount - 1; lI++)
            fTSBFTPFileOperationEventListeners.get(lI).onFileOperation(this, lOperation, lPath1, lPath2, lParams);
    }

}
