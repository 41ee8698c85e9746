/*
 * Wraps an SftpServerBridge engine as an SFTP server component for Android callers. The
 * constructor loads the native library, builds the bridge around this object and a shared lock,
 * and applies default settings. Property accessors forward to the bridge, wrap any bridge object
 * they return in this package's types, and rethrow XmlSecurityException as ObnoRixException. The
 * operational methods, from config through stop, first pass a one-time runtime license gate; with
 * a Context this gate can fall back to a blocking evaluation dialog instead of throwing. The fire*
 * methods implement the SftpFileEvents and InterceptEvents callbacks. Each one copies its
 * arguments into an event for the single registered listener and writes the listener's changes
 * back into the one-element arrays it was given.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SftpFileEvents;
import app.signing.SftpFileInfo;
import app.signing.SftpServerBridge;
import app.signing.SSHSessionInfo;
import app.signing.SshClientSettings;
import app.signing.SshKey;
import app.signing.SshKeyList;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Implements both callback interfaces itself and passes this to the bridge, so one instance
 * carries the configuration, the license state and the callbacks. Events reach at most one
 * listener, the one held in eventListener.
 */
public class Sftpserver implements SftpFileEvents, InterceptEvents, Serializable {
    /**
     * Read only to build the evaluation dialog. verifyLicense sets it to null in its finally
     * block, so the dialog can appear only during the first license check.
     */
    private Context context;
    /**
     * Key given to NeoOuterLayerEndpoint.setRtk and checked by verifyLicense. It may be null.
     * getRuntimeLicense fills it from the machine key when it is null or empty, but only when that
     * getter is called.
     */
    private String runtimeLicense;
    private transient String pendingLicense = null;
    /**
     * Target of every property and operation. It is created once in the constructor and handed to
     * doRelease by dispose.
     */
    private SftpServerBridge engine = null;
    /**
     * Monitor object passed to the bridge at construction. No code in this class synchronizes on
     * it.
     */
    private Object lock = null;
    /**
     * Single listener slot that each fire* method checks before building an event. It is
     * transient, so after deserialization it holds null and callbacks do nothing until a listener
     * is added again.
     */
    private transient SftpserverEventListener eventListener = null;
    /**
     * Becomes true after the license gate passes or falls back to the dialog. No code shown clears
     * it, so once set, later operations skip verifyLicense.
     */
    private boolean licenseChecked = false;

    
     /**
      * Text comes from AboutPropertyEditor. setAbout ignores its argument, so in practice the
      * value is read-only.
      */
     public String getAbout() { return AboutPropertyEditor.getAboutText(); }


    /**
     * Chains with neither Context nor key. A failed license check on the first operation is
     * therefore rethrown instead of shown as a dialog.
     */
    public Sftpserver() {
        this((Context) null, (String) null);
    }


    /**
     * With no key, verifyLicense checks a null runtime key unless setRuntimeLicense or
     * getRuntimeLicense stores one first.
     */
    public Sftpserver(Context context) {
        this(context, (String) null);
    }

	/**
	 * No Context is kept, so any runtime key failure reaches the caller as a RuntimeException from
	 * the first operational call.
	 */
	public Sftpserver(String key) {
        this(null, key);
	}
	
	public Sftpserver(Context context, String key) {
        this.runtimeLicense = key;
        this.context = context;
        
        // The endpoint is connected and handed the key, possibly null, before the native library
        // load and before the bridge exists.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
        try {
            // Any exception from loading is discarded, so construction continues to the bridge
            // setup either way.
            JNIExtractor.loadLib();
        } catch (Exception e) {
            
        }
		
        try {
            // The lock is created before the bridge because the bridge constructor takes it
            // together with this callback target.
            lock = new Object();
            engine = new SftpServerBridge(this, lock);
            // initializing stays true while the defaults below are applied. It is reset after the
            // try block, so it is cleared even when a setter threw.
            engine.initializing = true;

            // If the bridge reports itself disabled, the flag is set to whether the constructing
            // thread has a Looper. Built on a thread with a Looper it stays true; on a plain
            // worker thread it becomes false.
            if( SftpServerBridge.isDisabled() ) {
                SftpServerBridge.setDisabled(Looper.myLooper() != null);
            }

            // Default configuration. If any setter throws XmlSecurityException, the remaining
            // defaults are skipped and the empty catch discards the exception.
            engine.setAuthenticationTypes(30);
            engine.setBaseDir("");
            engine.setCompressionLevel(9);
            engine.setFIPSMode(false);
            engine.setForceCompression(false);
            engine.setHost("");
            // The default SFTP version range is 0 through 6, and the default port is 22.
            engine.setMaxSFTPVersion(6);
            engine.setMinSFTPVersion(0);
            engine.setPort(22);
            engine.setReadOnly(false);
            engine.setUseUTF8(false);
        } catch(XmlSecurityException e) {}

        engine.initializing = false;
	}

		
    /**
     * Reads straight from the bridge. Property getters and setters never go through the license
     * gate, unlike the operational methods further down.
     */
    public boolean isActive() {
        return engine.isActive();
    }

    /**
     * Authentication types used by the server.
     */
    public int getAuthTypes() {
        return engine.getAuthenticationTypes();
    }
    
    /**
     * Authentication types used by the server.
     */
    public void setAuthTypes(int newAuthTypes) throws ObnoRixException {
        try {
            // The bridge reports failures as XmlSecurityException. Every try-wrapped setter
            // rethrows it as ObnoRixException, so callers handle a single exception type.
            engine.setAuthenticationTypes(newAuthTypes);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Base directory of the server.
     */
    public String getBaseDir() {
        return engine.getBaseDir();
    }
    
    /**
     * Base directory of the server.
     */
    public void setBaseDir(String newBaseDir) throws ObnoRixException {
        try {
            engine.setBaseDir(newBaseDir);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Client file entry being processed.
     */
    public SFTPListEntry getClientFileEntry() {
        // Builds a fresh SFTPListEntry around the bridge's current entry on each call, so two
        // calls give two wrapper objects. The result is null when the bridge has no entry.
        SftpFileInfo retval = engine.getCurrentEntry();
        return retval != null ? new SFTPListEntry(retval) : null;
    }
    
    /**
     * Client file entry being processed.
     */
    public void setClientFileEntry(SFTPListEntry newClientFileEntry) throws ObnoRixException {
        try {
            // Passes the wrapper's delegate to the bridge, or null when the argument is null.
            engine.setCurrentEntry(( newClientFileEntry != null ? newClientFileEntry.getDelegate() : null ));
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Compression level.
     */
    public int getCompressionLevel() {
        return engine.getCompressionLevel();
    }
    
    /**
     * Compression level.
     */
    public void setCompressionLevel(int newCompressionLevel) throws ObnoRixException {
        try {
            engine.setCompressionLevel(newCompressionLevel);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * External crypto settings.
     */
    public ExternalCrypto getExternalCrypto() {
        // Wraps the object the bridge returns from getSessionRegistry, or returns null when there
        // is none. This class has no matching setter.
        FileEntry retval = engine.getSessionRegistry();
        return retval != null ? new ExternalCrypto(retval) : null;
    }


    /**
     * Enables or disables the FIPS-compliant mode in the component.
     */
    public boolean isFIPSMode() {
        return engine.isFIPSMode();
    }
    
    /**
     * Enables or disables the FIPS-compliant mode in the component.
     */
    public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
        try {
            engine.setFIPSMode(newFIPSMode);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Forces compression.
     */
    public boolean isForceCompression() {
        return engine.isForceCompression();
    }
    
    /**
     * Forces compression.
     */
    public void setForceCompression(boolean newForceCompression) throws ObnoRixException {
        try {
            engine.setForceCompression(newForceCompression);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Server hostname or address.
     */
    public String getHost() {
        return engine.getHost();
    }
    
    /**
     * Server hostname or address.
     */
    public void setHost(String newHost) throws ObnoRixException {
        try {
            engine.setHost(newHost);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Key being processed during authentication.
     */
    public SSHKey getKey() {
        // Wrapped anew on every call from the bridge's current key; null when the bridge holds
        // none.
        SshKey retval = engine.getCurrentKey();
        return retval != null ? new SSHKey(retval) : null;
    }

    /**
     * Maximum version of the SFTP protocol that the component should support.
     */
    public int getMaxSFTPVersion() {
        return engine.getMaxSFTPVersion();
    }
    
    /**
     * Maximum version of the SFTP protocol that the component should support.
     */
    public void setMaxSFTPVersion(int newMaxSFTPVersion) throws ObnoRixException {
        try {
            engine.setMaxSFTPVersion(newMaxSFTPVersion);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Minimum version of the SFTP protocol that the component should support.
     */
    public int getMinSFTPVersion() {
        return engine.getMinSFTPVersion();
    }
    
    /**
     * Minimum version of the SFTP protocol that the component should support.
     */
    public void setMinSFTPVersion(int newMinSFTPVersion) throws ObnoRixException {
        try {
            engine.setMinSFTPVersion(newMinSFTPVersion);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * The pinned client.
     */
    public SSHClientEntry getPinnedClient() {
        // Wraps the bridge's current connection in a new SSHClientEntry, or returns null when
        // there is none.
        SSHSessionInfo retval = engine.getCurrentConnection();
        return retval != null ? new SSHClientEntry(retval) : null;
    }

    /**
     * Port number.
     */
    public int getPort() {
        return engine.getPort();
    }
    
    /**
     * Port number.
     */
    public void setPort(int newPort) throws ObnoRixException {
        try {
            engine.setPort(newPort);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * If True, the server enters the read only mode.
     */
    public boolean isReadOnly() {
        return engine.isReadOnly();
    }
    
    /**
     * If True, the server enters the read only mode.
     */
    public void setReadOnly(boolean newReadOnly) throws ObnoRixException {
        try {
            engine.setReadOnly(newReadOnly);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * The keys used for server-side SSH authentication.
     */
    public SSHKeyList getServerKeys() {
        // A new SSHKeyList is built on each call around the list the bridge returns from
        // getPathFilter, with false as the second constructor argument.
        return new SSHKeyList(engine.getPathFilter(), false);
    }

    /**
     * The keys used for server-side SSH authentication.
     */
    public void setServerKeys(SSHKeyList value) {
        // Passes the backing list, or null for a null argument. Unlike most setters it has no try
        // block and declares no ObnoRixException.
        engine.setPathFilter( (SshKeyList)( value != null ? value.getBackingList() : null ) );
    }

    /**
     * Socket settings.
     */
    public SocketSettings getSocketSettings() {
        // Returns null rather than a wrapper when the bridge has no settings object.
        ConnectionOptions retval = engine.getServerSettings();
        return retval != null ? new SocketSettings(retval) : null;
    }

    /**
     * SSH configuration settings.
     */
    public SSHSettings getSSHSettings() {
        // Same null handling as getSocketSettings, over the bridge's attribute store.
        SshClientSettings retval = engine.getAttributeStore();
        return retval != null ? new SSHSettings(retval) : null;
    }

    /**
     * Server users.
     */
    public UserAccountList getUsers() {
        // Like getServerKeys, a new UserAccountList is built around the bridge's active user list
        // on every call, with false as the second argument.
        return new UserAccountList(engine.getActiveUsers(), false);
    }

    /**
     * Server users.
     */
    public void setUsers(UserAccountList newUsers) {
        // A null argument passes null to setActiveUsers. Otherwise the wrapper's backing UserList
        // is cast and handed to the bridge.
        engine.setActiveUsers( (UserList)( newUsers != null ? newUsers.getBacking() : null ) );
    }

    /**
     * When True, text data is transferred as UTF-8.
     */
    public boolean isUseUTF8() {
        return engine.isUseUTF8();
    }
    
    /**
     * When True, text data is transferred as UTF-8.
     */
    public void setUseUTF8(boolean newUseUTF8) throws ObnoRixException {
        try {
            engine.setUseUTF8(newUseUTF8);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getRuntimeLicense() {
        // The lookup only runs when the stored key is null or empty. checkMachineKey is called
        // with the same 800 and class that verifyLicense passes to checkRuntimeKey.
        if (runtimeLicense == null || runtimeLicense.length() <= 0) {
            try {
                // One-element out array that the call requires. Its contents are not read
                // afterwards.
                int[] rv = new int[1];
                runtimeLicense = licensing.LicenseChecker.checkMachineKey(800, Sftpserver.class, rv);
            } catch(Exception ee) { }
            // An exception leaves runtimeLicense unchanged because the assignment never happened.
            // A non-null result, even an empty one, is stored and also pushed to the endpoint.
            if (runtimeLicense != null)
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        // Never returns null. For example, with no key set and checkMachineKey throwing, the field
        // stays null and the caller gets an empty string.
        if (runtimeLicense == null)
            return "";
        
        return runtimeLicense;
    }
    
    public void setRuntimeLicense(String password) {
        // null and empty input are ignored and leave the current key in place. For "-", this
        // branch runs first, so the endpoint briefly receives "-" before the block below clears
        // the field to null and pushes an empty key.
        if (password != null && password.length() > 0) {
            runtimeLicense = password;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        
        // "-" clears the runtime license
        if ("-".equals(password)) {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
    
    /**
     * Checks the runtime key and decides how a failure is reported. With a Context, most failures
     * become an evaluation dialog and mark the license as checked. Messages containing "code: N"
     * or "code: O" are always rethrown, and so is every failure when there is no Context.
     */
    private void verifyLicense() {
            try {
                // Uses the field directly, not getRuntimeLicense, so a null key is checked as null
                // and no machine-key lookup happens here.
                licensing.LicenseChecker.checkRuntimeKey(800, Sftpserver.class, runtimeLicense);
            } catch(RuntimeException e) {
                // Logged before any branching, so failures that are rethrown are recorded too.
                Log.e("ObnoRix 2022", e.getMessage());
    
                if (context != null) {
               	     // These two message markers skip the dialog even when a Context is available.
               	     if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
                		 throw e;
                     showEvaluationDialog("ObnoRix 2022 (Sftpserver component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
                         "please visit www.vendor.example."); 
                     // verifyLicense then returns normally, so the calling operation goes ahead
                     // with its bridge call after the dialog is dismissed.
                     licenseChecked = true;
                } else {
                    // With no Context there is no fallback. The RuntimeException leaves the
                    // operational method uncaught, because those methods catch only
                    // XmlSecurityException.
                    throw e;
                }
            } finally {
                // Runs on every path. After a rethrown failure, licenseChecked is still false, so
                // the next operation checks again. That second check has no Context, so it
                // rethrows instead of showing the dialog.
                context = null;
            }
    }

    private void showEvaluationDialog(final String message) {
        // Decides whether this method owns a Looper it must start and later stop. A thread such as
        // the Android main thread already has one.
        final boolean newLooper = Looper.myLooper() == null ? true : false;
        
        if (newLooper)
            Looper.prepare();
        
        // Reads the context field, which verifyLicense clears only after this method returns.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Effectively final copy so the anonymous click listener can tell whether it must quit the
        // Looper prepared here.
        final boolean looper = newLooper;
        
        // Created after Looper.prepare so the no-argument Handler binds to this thread's Looper.
        // On a thread without a Looper the Handler constructor throws.
        final Handler handler = new Handler();
        
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();                
                
                if (looper) {
                    // Quits only a Looper this method prepared, which ends the Looper.loop call
                    // below. A Looper the thread already had keeps running.
                    handler.getLooper().quit();
                }
            }
        };

        // setCancelable(false) stops back presses and outside touches from closing the dialog. OK
        // is then the only way to dismiss it, and on the prepared-Looper path the only way the
        // blocking loop ends.
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton("OK", click);
        
        if (newLooper) {
            // show is posted instead of called directly because the posted work runs only once
            // Looper.loop is processing messages on this thread.
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });

            // Blocks the calling thread, and with it the operation that triggered the license
            // check, until the OK listener quits the Looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else
            builder.show();
    }
    

    /**
     * Sets or retrieves a configuration setting to/from this component.
     */
    public String config(String setting) throws ObnoRixException {
        try {
            // First-call license gate shared by the operational methods. verifyLicense runs only
            // while licenseChecked is false; then the flag is set and the current key is pushed to
            // the endpoint again. A RuntimeException from verifyLicense is not caught here and
            // leaves the flag false.
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // The setting string goes to the bridge's parseLine, and whatever string it returns is
            // passed back unchanged.
            return engine.parseLine(setting);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Performs an additional action.
     */
    public String doAction(String action, String parameters) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // The action name and parameters go straight to the bridge's lookup, and its string
            // result is returned as is.
            return engine.lookup(action, parameters);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Drops the connection with client(s).
     */
    public void dropClient(long connectionId, boolean listener) throws ObnoRixException {
        try {
            // Same gate as config, so the first dropClient call can show the dialog or throw a
            // license RuntimeException.
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Both arguments are forwarded to disconnectClient without checks.
            engine.disconnectClient(connectionId, listener);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Gets a client file data buffer.
     */
    public byte[] getClientBuffer(long connectionId, String path) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Returns the byte array that readFileData gives for this connection and path, with no
            // copy made here.
            return engine.readFileData(connectionId, path);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Gets a client file entry.
     */
    public void getClientFileEntry(long connectionId, String path) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Despite the get prefix, this overload returns nothing. It only calls the bridge's
            // loadEntry with the connection and path.
            engine.loadEntry(connectionId, path);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Returns a list of connected clients.
     */
    public String listClients() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Returns the string from the bridge's describeClients unchanged.
            return engine.describeClients();
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Pins the client connection.
     */
    public void pinClient(long connectionId) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Forwards the id to the bridge's openConnection. No pinned id is recorded in this
            // class.
            engine.openConnection(connectionId);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Sets a client file data buffer.
     */
    public void setClientBuffer(long connectionId, String path, byte[] newBuffer) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // The caller's array is passed to storeFileData as given, including null.
            engine.storeFileData(connectionId, path, newBuffer);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Sets a client file entry.
     */
    public void setClientFileEntry(long connectionId, String path) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // Calls the bridge's storeEntry with the connection and path. Nothing is read back
            // from the no-argument client entry property here.
            engine.storeEntry(connectionId, path);
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Starts the server.
     */
    public void start() throws ObnoRixException {
        try {
            // start and stop use the same gate. Whichever operation is called first, even stop,
            // can show the dialog or throw the license exception.
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            // startServer is reached only after the gate has passed or fallen back to the dialog.
            engine.startServer();
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Stops the server.
     */
    public void stop() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                verifyLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            
            engine.stopServer();
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Releases the underlying engine.
     */
    public void dispose() throws ObnoRixException {
        try {
            // No license gate. The engine reference is kept after doRelease, so each call,
            // including the one from finalize, reaches doRelease again.
            if (engine != null) {
                engine.doRelease();
            }
        } catch(XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    @Override
    protected void finalize() throws Throwable  {
        try {
            // super.finalize runs in the finally block even when dispose throws ObnoRixException.
            dispose();
        } finally {
            super.finalize();
        }
    }
    /**
     * Callback pattern followed below. Nothing happens without a listener. The arguments are
     * copied into a new event. A Throwable from the handler is wrapped in an XmlSecurityException
     * with code -1, sent to the listener's error handler, and then passed to the bridge's
     * reportError.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if(eventListener != null) {
            // opId, id and obj only flow in. Nothing is copied back, so this callback returns no
            // value to the bridge.
            SftpserverSupercoreInterceptEvent event = new SftpserverSupercoreInterceptEvent(this);
            event.opId = opId;
            event.id = id;
            event.obj = obj;

            try {
                eventListener.supercoreIntercept(event);
            } catch (Throwable t) {
                // The error event reuses this wrapper's code and message, so the listener's error
                // handler and reportError see the same text naming the failed handler.
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }
        }
    }
    /**
     * accept[0] holds the bridge's default decision on whether to accept the incoming connection.
     * The listener may change event.accept, and the result is written back.
     */
    @Override
    public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
        if(eventListener != null) {
            SftpserverAcceptEvent event = new SftpserverAcceptEvent(this);
            event.remoteAddress = remoteAddress;
            event.remotePort = remotePort;
            event.accept = accept[0];

            try {
                eventListener.accept(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            // Runs after the catch as well. If the handler sets accept to false and then throws,
            // the bridge still reads false.
            accept[0] = event.accept;
        }
    }
    /**
     * operationStatus is an in-out slot. The listener sees the bridge's status and may replace it.
     */
    @Override
    public void fireAfterCreateDirectory(long connectionId, String path, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverAfterCreateDirectoryEvent event = new SftpserverAfterCreateDirectoryEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.afterCreateDirectory(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterCreateDirectory event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            // Written back even when the handler threw, so a status changed before the exception
            // is kept.
            operationStatus[0] = event.operationStatus;
        }
    }
    @Override
    public void fireAfterRemove(long connectionId, String path, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverAfterRemoveEvent event = new SftpserverAfterRemoveEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.afterRemove(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRemove event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            // Copied back on every call. An untouched event returns the same value the bridge
            // passed in.
            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Both the old and new names are passed in, as oldPath and newPath; only the status flows
     * back.
     */
    @Override
    public void fireAfterRenameFile(long connectionId, String oldFileName, String newFileName, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverAfterRenameFileEvent event = new SftpserverAfterRenameFileEvent(this);
            event.connectionID = connectionId;
            event.oldPath = oldFileName;
            event.newPath = newFileName;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.afterRenameFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRenameFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Same in-out status handling as the other After callbacks, keyed by connection id and path.
     */
    @Override
    public void fireAfterRequestAttributes(long connectionId, String path, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverAfterRequestAttributesEvent event = new SftpserverAfterRequestAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.afterRequestAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRequestAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * The listener may replace the status the bridge reports after attributes are set.
     */
    @Override
    public void fireAfterSetAttributes(long connectionId, String path, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverAfterSetAttributesEvent event = new SftpserverAfterSetAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.afterSetAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterSetAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * authType is passed as the bridge's int without translation. The listener's accept value is
     * returned through accept[0].
     */
    @Override
    public void fireAuthAttempt(long connectionId, String username, int authType, boolean[] accept) {
        if(eventListener != null) {
            SftpserverAuthAttemptEvent event = new SftpserverAuthAttemptEvent(this);
            event.connectionID = connectionId;
            event.username = username;
            event.authType = authType;
            event.accept = accept[0];

            try {
                eventListener.authAttempt(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            accept[0] = event.accept;
        }
    }
    /**
     * Notification only. With no array parameters, the listener cannot change anything the bridge
     * sees.
     */
    @Override
    public void fireAuthFailed(long connectionId, String username, int authType) {
        if(eventListener != null) {
            SftpserverAuthFailedEvent event = new SftpserverAuthFailedEvent(this);
            event.connectionID = connectionId;
            event.username = username;
            event.authType = authType;

            try {
                eventListener.authFailed(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthFailed event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * Two outputs flow back, accept and forceChangePassword. Both are written after the handler,
     * even if it threw.
     */
    @Override
    public void fireAuthPassword(long connectionId, String username, String password, boolean[] accept, boolean[] forceChangePassword) {
        if(eventListener != null) {
            SftpserverAuthPasswordEvent event = new SftpserverAuthPasswordEvent(this);
            event.connectionID = connectionId;
            event.username = username;
            // The password reaches the event as the plain String the bridge supplied.
            event.password = password;
            event.accept = accept[0];
            event.forceChangePassword = forceChangePassword[0];

            try {
                eventListener.authPassword(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthPassword event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            accept[0] = event.accept;
            forceChangePassword[0] = event.forceChangePassword;
        }
    }
    /**
     * Only the connection id and username are put in the event. The accept decision flows back
     * through accept[0].
     */
    @Override
    public void fireAuthPublicKey(long connectionId, String username, boolean[] accept) {
        if(eventListener != null) {
            SftpserverAuthPublicKeyEvent event = new SftpserverAuthPublicKeyEvent(this);
            event.connectionID = connectionId;
            event.username = username;
            event.accept = accept[0];

            try {
                eventListener.authPublicKey(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthPublicKey event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            accept[0] = event.accept;
        }
    }
    /**
     * Notification only, like AuthFailed. No value is returned to the bridge.
     */
    @Override
    public void fireAuthSucceeded(long connectionId, String username, int authType) {
        if(eventListener != null) {
            SftpserverAuthSucceededEvent event = new SftpserverAuthSucceededEvent(this);
            event.connectionID = connectionId;
            event.username = username;
            event.authType = authType;

            try {
                eventListener.authSucceeded(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthSucceeded event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * action is an in-out int. Its meaning is defined by the bridge, and the listener's value
     * replaces the original in action[0].
     */
    @Override
    public void fireBeforeCreateDirectory(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeCreateDirectoryEvent event = new SftpserverBeforeCreateDirectoryEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeCreateDirectory(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeCreateDirectory event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * Same in-out action handling, for a file about to be sent to the client.
     */
    @Override
    public void fireBeforeDownloadFile(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeDownloadFileEvent event = new SftpserverBeforeDownloadFileEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeDownloadFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeDownloadFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * The folder path parameter is stored in event.path, which the other path callbacks also use.
     */
    @Override
    public void fireBeforeFind(long connectionId, String folderPath, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeFindEvent event = new SftpserverBeforeFindEvent(this);
            event.connectionID = connectionId;
            event.path = folderPath;
            event.action = action[0];

            try {
                eventListener.beforeFind(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeFind event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * Same in-out action pattern, for a path about to be removed.
     */
    @Override
    public void fireBeforeRemove(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeRemoveEvent event = new SftpserverBeforeRemoveEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeRemove(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRemove event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * Both names are passed in; only action flows back.
     */
    @Override
    public void fireBeforeRenameFile(long connectionId, String oldFileName, String newFileName, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeRenameFileEvent event = new SftpserverBeforeRenameFileEvent(this);
            event.connectionID = connectionId;
            event.oldPath = oldFileName;
            event.newPath = newFileName;
            event.action = action[0];

            try {
                eventListener.beforeRenameFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRenameFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * The listener's action replaces the bridge's in action[0] after the call.
     */
    @Override
    public void fireBeforeRequestAttributes(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeRequestAttributesEvent event = new SftpserverBeforeRequestAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeRequestAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRequestAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * Same before-step action handling, for an attribute change.
     */
    @Override
    public void fireBeforeSetAttributes(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeSetAttributesEvent event = new SftpserverBeforeSetAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeSetAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeSetAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * Same in-out action handling, for a file about to be received from the client.
     */
    @Override
    public void fireBeforeUploadFile(long connectionId, String path, int[] action) {
        if(eventListener != null) {
            SftpserverBeforeUploadFileEvent event = new SftpserverBeforeUploadFileEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.action = action[0];

            try {
                eventListener.beforeUploadFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeUploadFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            action[0] = event.action;
        }
    }
    /**
     * The file is identified by the handle string, not a path. The status flows back.
     */
    @Override
    public void fireCloseFile(long connectionId, String handle, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverCloseFileEvent event = new SftpserverCloseFileEvent(this);
            event.connectionID = connectionId;
            event.handle = handle;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.closeFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the CloseFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Notification only. The remote address and port are copied in and nothing is returned.
     */
    @Override
    public void fireConnect(long connectionId, String remoteAddress, int remotePort) {
        if(eventListener != null) {
            SftpserverConnectEvent event = new SftpserverConnectEvent(this);
            event.connectionID = connectionId;
            event.remoteAddress = remoteAddress;
            event.remotePort = remotePort;

            try {
                eventListener.connect(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * The folder path arrives as event.path, and operationStatus goes in and out.
     */
    @Override
    public void fireCreateDirectory(long connectionId, String folderPath, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverCreateDirectoryEvent event = new SftpserverCreateDirectoryEvent(this);
            event.connectionID = connectionId;
            event.path = folderPath;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.createDirectory(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the CreateDirectory event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Only the connection id is passed. Nothing flows back.
     */
    @Override
    public void fireDisconnect(long connectionId) {
        if(eventListener != null) {
            SftpserverDisconnectEvent event = new SftpserverDisconnectEvent(this);
            event.connectionID = connectionId;

            try {
                eventListener.disconnect(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * A throwing error handler is reported only to the bridge's reportError. error is not called
     * again for its own failure.
     */
    @Override
    public void fireError(int errorCode, String description) {
        if(eventListener != null) {
            SftpserverErrorEvent event = new SftpserverErrorEvent(this);
            event.errorCode = errorCode;
            event.description = description;

            try {
                eventListener.error(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.reportError(e);
            }

        }
    }
    public void fireExternalSign(long connectionId, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if(eventListener != null) {
            SftpserverExternalSignEvent event = new SftpserverExternalSignEvent(this);
            event.connectionID = connectionId;
            event.operationId = operationId;
            event.hashAlgorithm = hashAlgorithm;
            event.pars = pars;
            event.data = data;
            event.signedData = signedData[0];

            try {
                eventListener.externalSign(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            signedData[0] = event.signedData;
        }
    }
    /**
     * Closes by handle. Only the status flows back.
     */
    @Override
    public void fireFindClose(long connectionId, String handle, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverFindCloseEvent event = new SftpserverFindCloseEvent(this);
            event.connectionID = connectionId;
            event.handle = handle;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.findClose(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindClose event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Two in-out slots, operationStatus and handle. Any handle the listener sets is returned
     * through handle[0].
     */
    @Override
    public void fireFindFirst(long connectionId, String path, int[] operationStatus, String[] handle) {
        if(eventListener != null) {
            SftpserverFindFirstEvent event = new SftpserverFindFirstEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.operationStatus = operationStatus[0];
            event.handle = handle[0];

            try {
                eventListener.findFirst(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindFirst event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
            handle[0] = event.handle;
        }
    }
    /**
     * Only the status flows back. The handle is the one the bridge supplied.
     */
    @Override
    public void fireFindNext(long connectionId, String handle, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverFindNextEvent event = new SftpserverFindNextEvent(this);
            event.connectionID = connectionId;
            event.handle = handle;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.findNext(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindNext event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Carries an event id and parameter string. Nothing is returned.
     */
    @Override
    public void fireNotification(String eventId, String eventParam) {
        if(eventListener != null) {
            SftpserverNotificationEvent event = new SftpserverNotificationEvent(this);
            event.eventID = eventId;
            event.eventParam = eventParam;

            try {
                eventListener.notification(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * mode is stored in event.modes and access in event.access. Both the status and the handle
     * flow back.
     */
    @Override
    public void fireOpenFile(long connectionId, String path, int mode, int access, int[] operationStatus, String[] handle) {
        if(eventListener != null) {
            SftpserverOpenFileEvent event = new SftpserverOpenFileEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.modes = mode;
            event.access = access;
            event.operationStatus = operationStatus[0];
            event.handle = handle[0];

            try {
                eventListener.openFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the OpenFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
            handle[0] = event.handle;
        }
    }
    /**
     * length is stored as event.size. offset is a long, while the requested length is an int.
     */
    @Override
    public void fireReadFile(long connectionId, String handle, long offset, int length, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverReadFileEvent event = new SftpserverReadFileEvent(this);
            event.connectionID = connectionId;
            event.handle = handle;
            event.offset = offset;
            event.size = length;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.readFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReadFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * The pathAndFileName parameter is stored in event.path. The status flows back.
     */
    @Override
    public void fireRemove(long connectionId, String pathAndFileName, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverRemoveEvent event = new SftpserverRemoveEvent(this);
            event.connectionID = connectionId;
            event.path = pathAndFileName;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.remove(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Remove event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Same shape as AfterRenameFile: old and new names in, status out.
     */
    @Override
    public void fireRenameFile(long connectionId, String oldFileName, String newFileName, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverRenameFileEvent event = new SftpserverRenameFileEvent(this);
            event.connectionID = connectionId;
            event.oldPath = oldFileName;
            event.newPath = newFileName;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.renameFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the RenameFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Both path and handle are copied into the event. Only the status is returned.
     */
    @Override
    public void fireRequestAttributes(long connectionId, String path, String handle, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverRequestAttributesEvent event = new SftpserverRequestAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.handle = handle;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.requestAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the RequestAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * Notification only, keyed by connection id.
     */
    @Override
    public void fireSessionClosed(long connectionId) {
        if(eventListener != null) {
            SftpserverSessionClosedEvent event = new SftpserverSessionClosedEvent(this);
            event.connectionID = connectionId;

            try {
                eventListener.sessionClosed(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SessionClosed event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * Notification only, keyed by connection id, like SessionClosed.
     */
    @Override
    public void fireSessionEstablished(long connectionId) {
        if(eventListener != null) {
            SftpserverSessionEstablishedEvent event = new SftpserverSessionEstablishedEvent(this);
            event.connectionID = connectionId;

            try {
                eventListener.sessionEstablished(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SessionEstablished event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

        }
    }
    /**
     * Like RequestAttributes, both path and handle go in and the status comes back.
     */
    @Override
    public void fireSetAttributes(long connectionId, String path, String handle, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverSetAttributesEvent event = new SftpserverSetAttributesEvent(this);
            event.connectionID = connectionId;
            event.path = path;
            event.handle = handle;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.setAttributes(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SetAttributes event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }
    /**
     * The virtual path goes in. absolutePath[0] starts as the bridge's value and is replaced with
     * whatever the listener leaves, including null. action also flows back.
     */
    @Override
    public void fireTranslatePath(long connectionId, String virtualPath, String[] absolutePath, int[] action) {
        if(eventListener != null) {
            SftpserverTranslatePathEvent event = new SftpserverTranslatePathEvent(this);
            event.connectionID = connectionId;
            event.path = virtualPath;
            event.absolutePath = absolutePath[0];
            event.action = action[0];

            try {
                eventListener.translatePath(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TranslatePath event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            absolutePath[0] = event.absolutePath;
            action[0] = event.action;
        }
    }
    /**
     * Only the handle and offset are passed, with no length. The status flows back.
     */
    @Override
    public void fireWriteFile(long connectionId, String handle, long offset, int[] operationStatus) {
        if(eventListener != null) {
            SftpserverWriteFileEvent event = new SftpserverWriteFileEvent(this);
            event.connectionID = connectionId;
            event.handle = handle;
            event.offset = offset;
            event.operationStatus = operationStatus[0];

            try {
                eventListener.writeFile(event);
            } catch (Throwable t) {
                XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the WriteFile event handler: " + t.getMessage());
                SftpserverErrorEvent err = new SftpserverErrorEvent(this);
                err.errorCode = e.getErrorCode();
                err.description = e.getMessage();
                eventListener.error(err);
                engine.reportError(e);
            }

            operationStatus[0] = event.operationStatus;
        }
    }


    /**
     * Stores one listener and replaces any earlier one. The declared TooManyListenersException is
     * never thrown here.
     */
    public synchronized void addSftpserverEventListener(SftpserverEventListener newListener) throws TooManyListenersException {
        this.eventListener = newListener;
    }
    /**
     * Clears the slot whatever listener is passed, even one that was never added.
     */
    public synchronized void removeSftpserverEventListener(SftpserverEventListener oldListener) {
        this.eventListener = null;
    }

    /**
     * Intentionally does nothing. getAbout always returns the AboutPropertyEditor text.
     */
    public void setAbout(String value) {}
}
