package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Per-session thread for TElSimpleFTPSServer. It answers the session's FTP callbacks using the
 * owner's user list and a file system adapter rooted at FRootDirectory, and tracks the restart
 * offset and the open transfer file between commands.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TElSimpleFTPSServer FOwner;
    protected boolean FAnonymousLogin;
    protected int FFileAction;
    protected TObject FOpenedFile;
    protected String FRootDirectory;
    protected String FCurrentDirectory;
    protected long FRestartAt;
    protected boolean FCloseDataConnection;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected boolean FReleaseFileSystemAdapter;
    protected TElMemoryCertStorage FClientChain;

    /**
     * Runs when the data connection closes. The close flag is set before the file is handled, so
     * it stays set even if this method throws below.
     */
    protected final void handleFTPSServerDataConnectionClose(TObject sender) {
        TSBInteger errorCode = new TSBInteger();

        if (getDataConnectionOpened()) {
            FCloseDataConnection = true;
        }

        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            // Only when FFileAction is 2 does the adapter not close the file. The handle is
            // dropped, and FOnTransferCompleted must supply the error code. With no handler
            // assigned, the code is 103474, so the close always fails.
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            } else {
                FOpenedFile = null;
                if (FOnTransferCompleted.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnTransferCompleted.invoke(this, errorCode);
                }

                // A nonzero code throws here, which skips FOnTransferCompletedResult. That event
                // fires only after a close that succeeded.
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            if (FOnTransferCompletedResult.method.code != null)
                FOnTransferCompletedResult.invoke(this);
        }
    }

    /**
     * A new session starts with no restart offset and an empty client chain, so neither carries
     * over from an earlier connection.
     */
    protected final void handleFTPSServerOpen(TObject sender) {
        FRestartAt = 0L;
        FClientChain.clear();
    }

    /**
     * Every non-anonymous name passes this stage, because the password check makes the real
     * decision. "anonymous" is matched without regard to case and passes only if anonymous access
     * is enabled.
     */
    protected final void handleFTPSServerUsernameReceived(TObject sender, String username, TSBBoolean allowed, TSBBoolean handled) {
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") != 0) {
            TSBBoolean.assign(true).fpcDeepCopy(allowed);
        } else {
            TSBBoolean.assign(getAllowAnonymous()).fpcDeepCopy(allowed);
        }

        TSBBoolean.assign(true).fpcDeepCopy(handled);
    }

    protected final void handleFTPSServerPasswordAuth(TObject sender, String username, String password, TSBBoolean allowed) throws CloneNotSupportedException {
        TElFTPSUser user = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] loginMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loginMessage, 0);
            loginMessage[0] = "";
            system.fpc_unicodestr_concat(loginMessage, "Login: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", loginMessage[0]);
            // The password itself is never logged, only a mask of its length
            String[] passwordMessage = new String[1];
            system.fpc_initialize_array_unicodestring(passwordMessage, 0);
            passwordMessage[0] = "";
            system.fpc_unicodestr_concat(passwordMessage, "Password: ", SBUtils.stringOfChar('*', password == null ? 0 : password.length()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", passwordMessage[0]);
        }

        // The user list is searched unless anonymous access is enabled and the name is "anonymous"
        // in any case. With anonymous access disabled, a client sending "anonymous" must exist as
        // a stored user.
        if ((!(getAllowAnonymous())) || (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") != 0)) {
            // The list stays locked only for the lookup and for copying the user's settings. The
            // auth event runs after the unlock.
            FOwner.getUsers().lock();
            try {
                user = FOwner.getUsers().findFTPSUser(username);

                if (user == null) {
                    TSBBoolean.assign(false).fpcDeepCopy(allowed);
                } else {
                    TSBBoolean.assign(user.isValidPassword(password)).fpcDeepCopy(allowed);

                    // An empty base path keeps the current root. A speed limit of 0 keeps the
                    // current limit, it does not set zero.
                    if (!(SBStrUtils.stringIsEmpty(user.getBasePath()))) {
                        setRootDirectory(user.getBasePath());
                    }

                    if (user.getIncomingSpeedLimit() != 0) {
                        setIncomingSpeedLimit(user.getIncomingSpeedLimit());
                    }

                    if (user.getOutgoingSpeedLimit() != 0) {
                        setOutgoingSpeedLimit(user.getOutgoingSpeedLimit());
                    }
                }
            } finally {
                FOwner.getUsers().unlock();
            }

            // The handler sees the result of the password check and may overwrite it in either
            // direction.
            if (FOnAuthAttempt.method.code != null) {
                FOnAuthAttempt.invoke(this, username, password, allowed);
            }

            FAnonymousLogin = false;
        } else {
            // Anonymous logins are allowed before the handler runs, so only the handler can refuse
            // them.
            TSBBoolean.assign(true).fpcDeepCopy(allowed);

            if (FOnAuthAttempt.method.code != null) {
                FOnAuthAttempt.invoke(this, username, password, allowed);
            }

            if (TSBBoolean.assign(allowed)) {
                FAnonymousLogin = true;
            }
        }

        // The adapter is cloned once per session, on the first successful login, and never again
        // while one is set. It comes after the lookup, where setRootDirectory may have changed the
        // root that is passed to setBasePath. FReleaseFileSystemAdapter records that this thread
        // owns the clone.
        if ((TSBBoolean.and(allowed, FFileSystemAdapter == null))) {
            FFileSystemAdapter = (TElCustomFileSystemAdapter) FOwner.currentFSAdapter().clone();

            FFileSystemAdapter.setBasePath(FRootDirectory);

            FReleaseFileSystemAdapter = true;
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] allowMessage = new String[1];
            system.fpc_initialize_array_unicodestring(allowMessage, 0);
            allowMessage[0] = "";
            system.fpc_unicodestr_concat(allowMessage, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", allowMessage[0]);
        }
    }

    protected final void handleFTPSServerWorkingDirectoryRequest(TObject sender, TSBString currentDirectory, TSBInteger errorCode) {
        // Commands other than a restart request clear the stored offset, so an offset does not
        // carry over past an unrelated command.
        FRestartAt = 0L;

        TSBString.assign(FCurrentDirectory).fpcDeepCopy(currentDirectory);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

    protected final void handleFTPSServerMakeDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger handlerResult = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", directoryMessage[0]);
        }

        // handlerResult starts at 1, which lets this method do the work itself. If
        // FOnBeforeMakeDirectory sets 3, the request fails with 104449 and returns before the
        // result event and the closing log. If it sets 2, the work goes to FOnMakeDirectory.
        TSBInteger.assign(1).fpcDeepCopy(handlerResult);

        if ((FOnBeforeMakeDirectory.method.code != null)) {
            FOnBeforeMakeDirectory.invoke(this, TSBString.assign(directory), handlerResult);

            if ((TSBInteger.equal(handlerResult, 3))) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }

        FRestartAt = 0L;

        // Nothing below runs when checkReadOnly returns true. In that case errorCode keeps
        // whatever that call left in it.
        if (!(checkReadOnly(errorCode))) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);

            if (!(TSBInteger.equal(handlerResult, 2))) {
                String path = appendToCurrentDirectory(TSBString.assign(directory));

                // If a path or local path is empty, nothing is created and errorCode stays 0.
                if ((path == null ? 0 : path.length()) > 0) {
                    // From here on, directory holds the full path rather than the client's
                    // argument, so the result event and the log see the full path.
                    TSBString.assign(path).fpcDeepCopy(directory);

                    String localPath = localPathForPath(path);
                    if ((localPath == null ? 0 : localPath.length()) > 0) {
                        TSBInteger.assign(FFileSystemAdapter.directoryMake(localPath)).fpcDeepCopy(errorCode);
                    }
                }
            } else {
                if (FOnMakeDirectory.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnMakeDirectory.invoke(this, directory, errorCode);
                }
            }
        }

        if (FOnMakeDirectoryResult.method.code != null) {
            FOnMakeDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", directoryMessage[0]);
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = "";
            system.fpc_unicodestr_concat(errorMessage, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", errorMessage[0]);
        }
    }

    protected final void handleFTPSServerRemoveDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger handlerResult = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", directoryMessage[0]);
        }

        // Same handlerResult rules as for making a directory: 3 rejects with 104449, and 2 hands
        // the work to FOnRemoveDirectory.
        TSBInteger.assign(1).fpcDeepCopy(handlerResult);

        if ((FOnBeforeRemoveDirectory.method.code != null)) {
            FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(directory), handlerResult);

            if ((TSBInteger.equal(handlerResult, 3))) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }


        FRestartAt = 0L;

        if (!(checkReadOnly(errorCode))) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);

            if (!(TSBInteger.equal(handlerResult, 2))) {
                String path = appendToCurrentDirectory(TSBString.assign(directory));

                if ((path == null ? 0 : path.length()) > 0) {
                    String localPath = localPathForPath(path);

                    // A directory that does not exist is not an error here. errorCode stays 0 and
                    // the directory argument is not rewritten.
                    if ((localPath == null ? 0 : localPath.length()) > 0 && FFileSystemAdapter.directoryExists(localPath)) {
                        TSBInteger.assign(FFileSystemAdapter.directoryRemove(localPath)).fpcDeepCopy(errorCode);
                    }
                }
            } else {
                if (FOnRemoveDirectory.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnRemoveDirectory.invoke(this, directory, errorCode);
                }
            }
        }

        if (FOnRemoveDirectoryResult.method.code != null) {
            FOnRemoveDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", directoryMessage[0]);
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = "";
            system.fpc_unicodestr_concat(errorMessage, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", errorMessage[0]);
        }
    }

    protected final void handleFTPSServerRestartTransferRequest(TObject sender, long restartOffset, TSBBoolean allowed) {
        // Any offset is accepted and stored unchecked. It is applied to the next transfer unless
        // another command clears it first.
        FRestartAt = restartOffset;
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

}
