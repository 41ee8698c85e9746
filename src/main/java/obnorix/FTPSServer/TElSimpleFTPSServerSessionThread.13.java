package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Thread for a single server session. It holds one handler object per event, each created when the
 * thread is built, so every handler exists before any setter runs.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
    /**
     * Handler fields are created at declaration and setters only copy into them, never reassign
     * them, so these fields are never null.
     */
    protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
    protected TNotifyEvent FOnClose = new TNotifyEvent();
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
    protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
    protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
    protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
    protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
    protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

    public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent tmp) {
        // The handler is copied into the existing field object rather than stored by reference.
        // Passing null throws NullPointerException, so to clear a handler pass an empty event
        // object instead.
        tmp.fpcDeepCopy(FOnBeforeRemoveDirectory);
    }

    public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeRemoveFile);
    }

    public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeRequestFileInfo);
    }

    public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeSendReply);
    }

    public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent tmp) {
        tmp.fpcDeepCopy(FOnCertificateValidate);
    }

    public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnChangeDirectory);
    }

    public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnChangeDirectoryResult);
    }

    public void setOnClose(TNotifyEvent tmp) {
        tmp.fpcDeepCopy(FOnClose);
    }

    public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandProcessed);
    }

    public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandReceived);
    }

    public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandUnhandled);
    }

    public void setOnException(TSBFTPSServerExceptionEvent tmp) {
        tmp.fpcDeepCopy(FOnException);
    }

    public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent tmp) {
        tmp.fpcDeepCopy(FOnFileAllocate);
    }

    public void setOnFileList(TSBFTPSServerFileListEvent tmp) {
        tmp.fpcDeepCopy(FOnFileList);
    }

    public void setOnFileListClose(TSBFTPSServerFileListCloseEvent tmp) {
        tmp.fpcDeepCopy(FOnFileListClose);
    }

    public void setOnFileListItem(TSBFTPSServerFileListItemEvent tmp) {
        tmp.fpcDeepCopy(FOnFileListItem);
    }

    public void setOnFileRename(TSBFTPSServerFileRenameEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRename);
    }

    public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRenameResult);
    }

    public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRetrieve);
    }

    public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRetrieveResult);
    }

    public void setOnFileStore(TSBFTPSServerFileStoreEvent tmp) {
        tmp.fpcDeepCopy(FOnFileStore);
    }

    public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileStoreResult);
    }

    public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnMakeDirectory);
    }

    public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnMakeDirectoryResult);
    }

    public void setOnOpenPassiveLink(TSBFTPSServerOpenPassiveLinkEvent tmp) {
        tmp.fpcDeepCopy(FOnOpenPassiveLink);
    }

    public void setOnReadFile(TSBFTPSServerReadFileEvent tmp) {
        tmp.fpcDeepCopy(FOnReadFile);
    }

    public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoteDecrypt);
    }

    public void setOnRemoteSign(TSBSSLRemoteSignEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoteSign);
    }

    public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveDirectory);
    }

    public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveDirectoryResult);
    }

    public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveFile);
    }

    public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveFileResult);
    }

    public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent tmp) {
        tmp.fpcDeepCopy(FOnRequestFileInfo);
    }

    public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRequestFileInfoResult);
    }

    public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent tmp) {
        tmp.fpcDeepCopy(FOnSiteCommand);
    }

    public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferCompleted);
    }

    public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferCompletedResult);
    }

    public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferProgress);
    }

    public void setOnWriteFile(TSBFTPSServerWriteFileEvent tmp) {
        tmp.fpcDeepCopy(FOnWriteFile);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding Value) {
        // Outgoing binding has no field of its own; it is the thread's local binding.
        setLocalBinding(Value);
    }

    public void setOutgoingSpeedLimit(int Value) {
        FOutgoingSpeedLimit = Value;
    }

    public void setPassiveModeAddress(String Value) {
        FPassiveModeAddress = Value;
    }

    public void setReleaseFileSystemAdapter(boolean Value) {
        FReleaseFileSystemAdapter = Value;
    }

    public void setSessionId(long Value) {
        FSessionId = Value;
    }

    public void setSessionTimeout(int Value) {
        FSessionTimeout = Value;
    }

    public void setSocketTimeout(int Value) {
        FSocketTimeout = Value;
    }

    // Throws any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged,
        // checked or not. The method never returns normally. The RuntimeException return type only
        // lets callers write "throw rethrow(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }

    // Procedural type for a class method that creates a session thread for a socket and server.
    private static final class ThreadFactoryBySocket extends FpcBaseProcVarType {
        public ThreadFactoryBySocket() {
        }

        /**
         * The descriptor must list the parameter types as TElSocket then TElSimpleFTPSServer, the
         * order in which invoke passes its arguments.
         */
        public ThreadFactoryBySocket(Object instance, String methodName, Class[] argDescriptor) {
            super(instance, methodName, argDescriptor);
        }

        public ThreadFactoryBySocket(TMethod method) {
            super(method);
        }

        public final TElSimpleFTPSServerSessionThread invoke(TElSocket sock, TElSimpleFTPSServer server) {
            Object result;
            // The argument order here must match the target method's signature.
            result = invokeObjectFunc(new Object[]{sock, server});
            // If the target returns another type, this cast throws ClassCastException. A null
            // result is returned as null.
            return ((TElSimpleFTPSServerSessionThread) (result));
        }
    }

    // Procedural type for a class method that creates a session thread from a single flag.
    private static final class ThreadFactoryByFlag extends FpcBaseProcVarType {
        public ThreadFactoryByFlag() {
        }

        /**
         * The descriptor must describe a single boolean parameter to match what invoke passes.
         */
        public ThreadFactoryByFlag(Object instance, String methodName, Class[] argDescriptor) {
            super(instance, methodName, argDescriptor);
        }

        public ThreadFactoryByFlag(TMethod method) {
            super(method);
        }

        public final TElSimpleFTPSServerSessionThread invoke(boolean clearSession) {
            Object result;
            // clearSession is autoboxed to Boolean when placed in the argument array.
            result = invokeObjectFunc(new Object[]{clearSession});
            // A null result passes through. Any other type fails here with ClassCastException.
            return ((TElSimpleFTPSServerSessionThread) (result));
        }
    }
}
