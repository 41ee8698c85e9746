/*
 * Puts a WebDAV client API in front of a WebDAVClientComponent engine. Plain getters and setters
 * pass values straight through to the engine. Object-valued properties are wrapped in or unwrapped
 * from public wrapper types, and null passes through as null. The constructor registers the
 * runtime key, loads a native library and builds the engine with this object as its callback
 * target. It then seeds the engine's defaults. Operation methods gate the first engine call on the
 * initialized flag. The engine calls back into the fire methods, which hand events to at most one
 * listener and copy in/out flags back into the engine's one-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.ClaimInfo;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.OperationEvents;
import app.signing.SslSettings;
import app.signing.WebDAVClientComponent;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a WebDAVClientComponent engine. Properties go straight to the engine, and engine
 * XmlSecurityException failures surface as ObnoRixException. Every operation method runs
 * the runtime license check once before its first engine call.
 */
public class Webdavclient implements InterceptEvents, OperationEvents, Serializable
{


	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	public void setAbout(String about) { return; }



    // Static constants and types
    
    static public final int cwddZero = 0;
    static public final int cwddOne = 1;
    static public final int cwddInfinity = 2;
    static public final int cwlsExclusive = 0;
    static public final int cwlsShared = 1;
    

    // Local variables
    
    transient private String licenseCache = null;
    /**
     * Single engine instance created in the constructor. Every property and operation delegates to
     * it, and dispose releases it.
     */
    private WebDAVClientComponent engine = null;
    /**
     * Monitor object created in the constructor. This class only hands it to the engine's
     * constructor and never locks on it itself.
     */
    private Object syncLock = null;
    /**
     * At most one listener is held here. When it is null, every fire method returns without
     * building an event. Being transient, it is not kept when the object is serialized.
     */
    transient private WebdavclientEventListener eventListener = null;
    /**
     * Stays false until the first operation passes checkLicense, or until the evaluation notice is
     * shown. While false, each operation method repeats the check.
     */
    private boolean initialized = false;

    /**
     * Runtime key supplied by a constructor or setRuntimeLicense. When it is null or empty,
     * getRuntimeLicense tries to obtain one from LicenseChecker.
     */
    private String license;
    /**
     * Android context used only to build the evaluation dialog. The finally block in checkLicense
     * sets it to null, so it is kept only until the first license check.
     */
    private Context context;

    
    // Default constructor
    public Webdavclient() {
        // Without a context, any failure in the later license check is rethrown to the caller and
        // no dialog is shown.
        this(null,null);
    }

    public Webdavclient(Context ctx) {
        this(ctx,null);
    }


    public Webdavclient(String lic) {
        this(null,lic);
    }


    /**
     * The order matters. The key is stored and registered with NeoOuterLayerEndpoint before the
     * native library is loaded and the engine is built, so the engine is never created before that
     * registration.
     */
    public Webdavclient(Context ctx,String lic) {
        license = lic;
        context= ctx;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(license);
        try {
            // Any exception from loading the native library is ignored, and construction continues
            // with engine creation.
            JNIExtractor.loadLib();
        } catch (Exception e) {
        }

        try {
            syncLock = new Object();
            // Passing this makes the wrapper the engine's callback target, so engine events arrive
            // at the fire methods below.
            engine = new WebDAVClientComponent(this, syncLock);
            // The initializing flag is raised while defaults are written and lowered after the try
            // block, including when a setter throws.
            engine.initializing = true;
            // The disabled flag is rewritten only if it was already set. It becomes true on a
            // thread that has a Looper and false on one that does not.
            if (WebDAVClientComponent.isDisabled()) {
                WebDAVClientComponent.setDisabled(Looper.myLooper() != null);
            }

            // The defaults are no lock XML, URL encoding on, FIPS mode off, a lock timeout of
            // 1000000, moves that rename, no overwriting on copy or move, and empty password,
            // owner and username. The matching setters below can change each of them.
            engine.setLocks("");
            engine.setEncodeUrl(true);
            engine.setFIPSMode(false);
            engine.setLockTimeout(1000000);
            engine.setMoveToRename(true);
            engine.setOverwriteOnCopy(false);
            engine.setOverwriteOnMove(false);
            engine.setPassword("");
            engine.setOwner("");
            engine.setUsername("");
        } catch(XmlSecurityException xmlse) {
            // An engine failure while seeding defaults is dropped here, so the constructor itself
            // never throws XmlSecurityException.
            ;
        }

        engine.initializing = false;
    }

    

    // Component properties


    public String getBaseURL() {
        // Read-only: there is no setter, so the value comes only from the engine.
        return engine.getBaseUrl();
    }
    
    
    public CertificateList getClientChain() {
        // Each get builds a new wrapper around the engine's selected certificates with false as
        // the second argument; getServerChain passes true instead.
        return new CertificateList(engine.getSelectedCerts(),false);
    }
    public void setClientChain(CertificateList value) {
        // A null argument reaches the engine as null. Otherwise the wrapper's backing list is cast
        // to CertificateWrapperList, and any other type throws ClassCastException.
        CertificateWrapperList    castValue =null;
        if (value != null) {
            Object objCastValue = value.getList();
            castValue = (CertificateWrapperList) objCastValue;
        }
        engine.setClientCerts(castValue);
    }
    
    
    public boolean isConnected() {
        return engine.isConnected();
    }
    
    
    public ConnectionInfo getConnectionInfo() {
        // Returns null rather than an empty wrapper when the engine has no auth options. The
        // proxy, socket, TLS, external crypto and current entry getters follow the same rule.
        ChannelInfo castValue = engine.getAuthOptions();
        if (castValue != null) {
            return new ConnectionInfo(castValue);
        }
        return null;
    }
    
    
    public WebDAVListEntry getCurrentListEntry() {
        // Wraps whatever entry the engine currently holds, so the result is null before the engine
        // has produced one.
        ClaimInfo castValue = engine.getCurrentEntry();
        if (castValue != null) {
            return new WebDAVListEntry(castValue);

        }
        return null;
    }
    
    
    public String getCurrentLocks() {
        // Returns the engine's lock XML. A string saved from here can be passed back through
        // setCurrentLocks.
        return engine.getLockXml();
    }
    
    
    public void setCurrentLocks(String value) throws ObnoRixException {
        try {
            // The value goes to the engine unchanged. The constructor writes an empty string here
            // during setup.
            engine.setLocks(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }        
        
    }
    
    
    public boolean isEncodeURL() {
        return engine.isEncodeUrl();
    }
    
    
    public void setEncodeURL(boolean value) throws ObnoRixException {
        try {
            engine.setEncodeUrl(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public ExternalCrypto getExternalCrypto() {
        // The ExternalCrypto wrapper is built over the engine's TLS state object.
        FileEntry castValue = engine.getTlsState();
        if (castValue != null) {
            return new ExternalCrypto(castValue);

        }
        return null;
    }
    
    
    public boolean isFIPSMode() {
        return engine.isFIPSMode();
    }
    
    
    public void setFIPSMode(boolean value) throws ObnoRixException {
        try {
            engine.setFIPSMode(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.getKnownCertificates(),false);
    }
    public void setKnownCertificates(CertificateList value) {
        CertificateWrapperList    castValue =null;
        if (value != null) {
            Object objCastValue = value.getList();
            castValue = (CertificateWrapperList) objCastValue;
        }
        engine.setKnownCertificates(castValue);
    }
    
    
    public CRLList getKnownCRLs() {
        // Unlike the certificate getters, this wrapper is read back through getBacking rather than
        // getList in the setter below.
        return new CRLList(engine.getKnownCRLs(),false);  
    }
    public void setKnownCRLs(CRLList value) {
        CrlList    castValue =null;
        if (value != null) {
        	 // A null value clears the engine's CRLs. Any other backing object must be a CrlList
        	 // or the cast throws ClassCastException.
        	 Object objCastValue = value.getBacking();
        	castValue = (CrlList) objCastValue;

        }
        engine.setKnownCRLs(castValue);
    }
    
    
    public OCSPResponseList getKnownOCSPs() {
        // The engine list is wrapped with false as the second argument, as the known and trusted
        // certificate getters do.
        OcspResponseList castResult = engine.getKnownOCSPs();
        return new OCSPResponseList(castResult,false);
    }
    public void setKnownOCSPs(OCSPResponseList value) {
        OcspResponseList    castValue =null;
        if (value != null) {
            Object objCastValue = value.getList();
            castValue = (OcspResponseList) objCastValue;
        }
        engine.setKnownOCSPs(castValue);
    }
    
    
    public int getLockDepth() {
        // Depth and scope are read-only here because no setter forwards them to the engine.
        return engine.getLockDepth();
    }
    
    
    public int getLockScope() {
        return engine.getLockScope();
    }
    
    
    public int getLockTimeout() {
        return engine.getLockTimeout();
    }
    
    
    public void setLockTimeout(int value) throws ObnoRixException {
        try {
            // The constructor starts this at 1000000. The value is passed on without range
            // checking.
            engine.setLockTimeout(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public boolean isMoveToRename() {
        return engine.isMoveToRename();
    }
    
    
    public void setMoveToRename(boolean value) throws ObnoRixException {
        try {
            // Defaults to true in the constructor.
            engine.setMoveToRename(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public boolean isOverwriteOnCopy() {
        return engine.isOverwriteOnCopy();
    }
    
    
    public void setOverwriteOnCopy(boolean value) throws ObnoRixException {
        try {
            // The constructor sets both overwrite flags to false, so a copy or move starts out
            // with overwriting off.
            engine.setOverwriteOnCopy(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public boolean isOverwriteOnMove() {
        return engine.isOverwriteOnMove();
    }
    
    
    public void setOverwriteOnMove(boolean value) throws ObnoRixException {
        try {
            engine.setOverwriteOnMove(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public String getPassword() {
        return engine.getPassword();
    }
    
    
    public void setPassword(String value) throws ObnoRixException {
        try {
            // Set to an empty string in the constructor; the value is stored in the engine only
            // and not in this wrapper.
            engine.setPassword(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public ProxySettings getProxy() {
        // The engine's option store is exposed through a ProxySettings wrapper, or null when the
        // engine returns none.
        AuthSettings castValue = engine.getOptionStore();
        if (castValue != null) {
            return new ProxySettings(castValue);

        }
        return null;
    }
    
    
    public String getResourceOwner() {
        // Maps to the engine's owner property, which starts as an empty string.
        return engine.getOwner();
    }
    
    
    public void setResourceOwner(String value) throws ObnoRixException {
        try {
            engine.setOwner(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public CertificateList getServerChain() {
        // Only this certificate getter passes true when wrapping; it has no setter.
        return new CertificateList(engine.getChainCerts(),true);
    }
    
    
    public SocketSettings getSocketSettings() {
        // Returns a new SocketSettings around the engine's network options on each call, or null.
        ConnectionOptions castValue = engine.getNetworkOptions();
        if (castValue != null) {
            return new SocketSettings(castValue);

        }
        return null;
    }
    
    
    public TLSSettings getTLSSettings() {
        // Returns a new TLSSettings around the engine's policy object on each call, or null.
        SslSettings castValue = engine.getPolicy();
        if (castValue != null) {
            return new TLSSettings(castValue);

        }
        return null;
    }
    
    
    public CertificateList getTrustedCertificates() {
        // A null list passed to the setter below reaches the engine as null.
        return new CertificateList(engine.getTrustedCertificates(),false);
    }
    public void setTrustedCertificates(CertificateList value) {
        CertificateWrapperList    castValue =null;
        if (value != null) {
            Object objCastValue = value.getList();
            castValue = (CertificateWrapperList) objCastValue;
        }
        engine.setTrustedCertificates(castValue);
    }
    
    
    public String getUsername() {
        return engine.getUsername();
    }
    
    
    public void setUsername(String value) throws ObnoRixException {
        try {
            // Username, password and owner all start empty in the constructor.
            engine.setUsername(value);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    public String getRuntimeLicense() {
        // A non-empty stored key is returned at once without contacting LicenseChecker. Otherwise
        // a machine key is requested.
        if (license != null && license.length() > 0)
            return license;
        try {
            // This uses the same identifier and class as checkLicense. The one-element int array
            // is never read afterwards. Any exception leaves license unchanged.
            license =LicenseChecker.checkMachineKey(704,  Webdavclient.class, new int[1]);
        } catch (Exception e) {

        }
        // Only a non-null result is re-registered. The return maps null to an empty string, so
        // callers never receive null.
        if (license!= null){
            NeoOuterLayerEndpoint.setRtk(this.license);
        }
        return (license == null) ? "" : license;
    }
    public void setRuntimeLicense(String value) {
        // Null or empty input changes nothing. Because "-" is non-empty, it first passes this
        // branch and is stored and registered.
        if (value != null && value.length() > 0){
            license = value;
            NeoOuterLayerEndpoint.setRtk(this.license);
        }
        // The "-" case then undoes that. For example, setRuntimeLicense("-") leaves license null
        // and registers an empty key, so the next getRuntimeLicense asks LicenseChecker again.
        if ("-".equals(value)){
            license = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    // Validates the runtime key; with a context available, an evaluation notice is shown instead of failing.
    private void checkLicense(){
        try {
            // The same identifier and class used by getRuntimeLicense check the stored key.
            LicenseChecker.checkRuntimeKey(704, Webdavclient.class, license);
        }catch (RuntimeException exc){
            // Every failure is logged with its message before the decision to rethrow or to show
            // the notice.
            Log.e("ObnoRix 2022",exc.getMessage());
            if (context != null){
                // With a context, failures whose message contains either of these two markers
                // still propagate, and any other failure falls through to the dialog.
                if (exc.getMessage().contains("code: N") || exc.getMessage().contains("code: O")){
                    throw exc;
                }
            }
            else {
                // Without a context, every failure reaches the caller. The caller's initialized
                // flag then stays false, so the next operation repeats the check.
                throw exc;
            }
            showDialog("ObnoRix 2022" + " (Webdavclient component).\r\nThis application uses an evaluation version of the component. You may " +
          "test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a " +
          "license.  For more information, please visit www.vendor.example.");
            // Marks the check as done after the notice, so later operations skip checkLicense even
            // though the key did not validate.
            initialized = true;
        } finally {
            // Clearing the context here means a second check can never show a dialog. For example,
            // a failure that is rethrown on the first call will also be rethrown on every retry,
            // because the context is already null.
            context = null;
        }
    }

    private void showDialog(String text) {
        // A thread without a Looper gets one prepared here. The Handler below binds to the current
        // thread's Looper, so it must be created after prepare.
        boolean createdLooper = false;
        if (Looper.myLooper() == null) {
            createdLooper = true;
        }

        if (createdLooper) {
            Looper.prepare();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Handler() binds to this thread's Looper at creation, so the posted show runs on the loop
        // started below.
        final Handler handler = new Handler();
        final boolean finalCreatedLooper = createdLooper;
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The listener quits the Looper only if this method prepared it, so a
                        // Looper the thread already had keeps running.
                        if (finalCreatedLooper) {
                            Looper.myLooper().quit();
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };

        // The dialog is not cancelable, so only the OK button dismisses it and ends the wait.
        builder.setMessage(text).setCancelable(false)
                .setPositiveButton("OK", dialogClickListener);

        if (createdLooper) {
            // Showing is posted rather than called directly because the new Looper is not yet
            // running. Looper.loop then blocks this thread until OK quits it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d( "SSL","Out of looper!");
        } else {
            // On a thread that already has a Looper, the dialog is shown and this method returns
            // without waiting for OK.
            builder.show();
        }
    }



    // Component methods


    public String config(String configurationString) throws ObnoRixException {
        try {
            // The key is checked only while initialized is false. A RuntimeException from
            // checkLicense is not an XmlSecurityException, so it skips the catch below, reaches
            // the caller unchanged and leaves initialized false. After a pass the key is
            // registered again before the engine call. Every operation method below uses this same
            // guard.
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Returns the engine's result for the configuration string as it is.
            return engine.parseLine( configurationString);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void connect(String URL) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Opens the engine connection to the given URL.
            engine.openConnection( URL);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void copy(String remoteFile, String newRemoteFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Copy overwriting follows the overwrite-on-copy flag, which is false by default.
            engine.copyFile( remoteFile,  newRemoteFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public String customRequest(String method, String url, String data) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The engine takes the URL first and the method second, which is the reverse of this
            // method's parameter order.
            return engine.sendPropertyRequest( url,  method,  data);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void deleteDir(String URL) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The URL is passed as it is. Whether it is encoded depends on the encode-URL setting,
            // which defaults to true.
            engine.deleteDirectory( URL);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void deleteFile(String fileName) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Deletes a single remote file; directories go through deleteDir.
            engine.deleteFile( fileName);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public boolean dirExists(String URL) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Engine failures surface as ObnoRixException rather than as a false result.
            return engine.directoryExists( URL);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void disconnect() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The license guard runs even here, so disconnect can throw the license failure when
            // no earlier operation has passed the check.
            engine.disconnect();
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public String doAction(String actionName, String actionParams) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The action name and parameters are forwarded to the engine's lookup in the same
            // order, and its string result is returned unchanged.
            return engine.lookup( actionName,  actionParams);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void downloadFile(String remoteFile, String localFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The remote path comes first and the local path second, the reverse of uploadFile's
            // parameter order.
            engine.downloadFile( remoteFile,  localFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void downloadStream(String remoteFile, OutputStream stream) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The caller owns the stream. This method neither opens nor closes it.
            engine.downloadStream( remoteFile,  stream);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public boolean fileExists(String URL) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Like dirExists, only a successful engine call returns true or false; failures throw.
            return engine.fileExists( URL);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public long getFileSize(String fileName) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Returns the size the engine reports as a long.
            return engine.getFileSize( fileName);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public String listDir(String remoteFolder, boolean details, boolean deep) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The details and deep flags pass straight through. The engine's listing string is the
            // result.
            return engine.listDirectory( remoteFolder,  details,  deep);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public String listDirRecursive(String remoteFolderRoot, boolean details, boolean gatherInfo) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The third flag is named gatherInfo here and is passed in the position listDir uses
            // for deep.
            return engine.listDirectoryRecursively( remoteFolderRoot,  details,  gatherInfo);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public String lock(String fileName) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Returns the engine's result for the lock. That string and the file name are what
            // unlock and refreshLock take.
            return engine.lockFile( fileName);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void makeDir(String remoteFolder) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Creates the remote folder through the engine.
            engine.createDirectory( remoteFolder);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void moveFile(String remoteFile, String newRemoteFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Overwriting follows the overwrite-on-move flag, and move-to-rename defaults to true.
            engine.moveFile( remoteFile,  newRemoteFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void refreshLock(String fileName, String timeout) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The timeout is passed as a string, unlike the integer lock timeout property.
            engine.refreshLock( fileName,  timeout);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void rename(String remoteFile, String newRemoteFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // This goes to the engine's rename call directly, separate from moveFile.
            engine.renameFile( remoteFile,  newRemoteFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void unlock(String fileName, String locktoken) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The lock token is the second argument, after the file name.
            engine.unlockFile( fileName,  locktoken);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void uploadFile(String localFile, String remoteFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The local path comes first, matching the parameter order of this method.
            engine.uploadFile( localFile,  remoteFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    public void uploadStream(InputStream stream, String remoteFile) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The caller owns the input stream and must close it after the call.
            engine.uploadStream( stream,  remoteFile);
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
        
    }
    
    
    
    // Component lifetime management methods    
    
    public void dispose() throws ObnoRixException {
        try {
            // A null engine, which can only happen when construction failed, makes dispose do
            // nothing. Each call releases the engine again, because there is no released flag.
            if (engine != null) {
                engine.release();
            }            
        } catch(XmlSecurityException xmlse) {
            throw new ObnoRixException(xmlse);
        }
    }
    
    @Override
    protected void finalize() throws Throwable{
        try {
            // The finally block makes sure the superclass finalizer runs even when dispose throws
            // ObnoRixException.
            dispose();
        } finally {
            super.finalize();
        }
    }
    
    // Component event firing methods
    
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        // Any Throwable from the handler is wrapped with error code -1. It is then passed first to
        // the listener's error handler and then to engine.reportError, so the engine callback
        // itself returns normally. The other fire methods follow the same pattern.
        WebdavclientSupercoreInterceptEvent e;
        if (eventListener != null) {
            e = new WebdavclientSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }
    
    @Override
    public void fireError(int errorCode, String description) {
        WebdavclientErrorEvent e;
        if (eventListener != null) {
            e = new WebdavclientErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try {
                // Unlike the other fire methods, a failure here is not sent back to the error
                // handler that just threw; it goes only to engine.reportError.
                eventListener.error(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.reportError(ex);
            }
        }        
    }
    
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        WebdavclientExternalSignEvent e;
        if (eventListener != null) {
            e = new WebdavclientExternalSignEvent(this);
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;
            // Only slot 0 of the array is used. It is copied in before the handler runs and copied
            // back after it, even when the handler threw.
            e.signedData = signedData[0];
            try {
                eventListener.externalSign(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            // The engine reads the handler's signed data from slot 0 once this method returns.
            signedData[0] = e.signedData;
        }        
    }
    
    @Override
    public void fireListEntry(String filename) {
        WebdavclientListEntryEvent e;
        if (eventListener != null) {
            e = new WebdavclientListEntryEvent(this);
            // Only the file name is carried. Details of the entry are read through
            // getCurrentListEntry.
            e.filename = filename;
            try {
                eventListener.listEntry(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ListEntry event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    public void fireNotification(String eventID, String eventParam) {
        WebdavclientNotificationEvent e;
        if (eventListener != null) {
            e = new WebdavclientNotificationEvent(this);
            // The event ID and parameter strings reach the listener unchanged.
            e.eventID = eventID;
            e.eventParam = eventParam;
            try {
                eventListener.notification(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    @Override
    public void fireOperationError(String URL, String status, String error, String description) {
        WebdavclientOperationErrorEvent e;
        if (eventListener != null) {
            e = new WebdavclientOperationErrorEvent(this);
            // The URL, status, error text and description from the engine are copied into the
            // event without change.
            e.URL = URL;
            e.status = status;
            e.error = error;
            e.description = description;
            try {
                eventListener.operationError(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the OperationError event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    @Override
    public void fireProgress(long total, long current, boolean[] cancel) {
        WebdavclientProgressEvent e;
        if (eventListener != null) {
            e = new WebdavclientProgressEvent(this);
            e.total = total;
            e.current = current;
            // Cancellation works in both directions. For example, the engine passes {false}, the
            // handler sets e.cancel to true, and the engine sees true in cancel[0] after the
            // return.
            e.cancel = cancel[0];
            try {
                eventListener.progress(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            cancel[0] = e.cancel;
        }        
    }
    
    public void fireTLSCertNeeded(String host, String CANames) {
        WebdavclientTLSCertNeededEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSCertNeededEvent(this);
            // The handler receives the host and CA names. Nothing is written back to the engine
            // from this event.
            e.host = host;
            e.CANames = CANames;
            try {
                eventListener.TLSCertNeeded(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        WebdavclientTLSCertValidateEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSCertValidateEvent(this);
            e.serverHost = serverHost;
            e.serverIP = serverIP;
            // Slot 0 carries the engine's initial accept decision to the handler. Whatever the
            // handler leaves in e.accept is written back, even after a handler failure.
            e.accept = accept[0];
            try {
                eventListener.TLSCertValidate(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            accept[0] = e.accept;
        }        
    }
    
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        WebdavclientTLSEstablishedEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSEstablishedEvent(this);
            e.host = host;
            e.version = version;
            e.ciphersuite = ciphersuite;
            e.connectionId = connectionId;
            // Setting e.abort in the handler is copied back to abort[0] after the handler runs, so
            // the engine can act on it.
            e.abort = abort[0];
            try {
                eventListener.TLSEstablished(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            abort[0] = e.abort;
        }        
    }
    
    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        WebdavclientTLSHandshakeEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSHandshakeEvent(this);
            e.host = host;
            // The abort flag works as in fireTLSEstablished, with slot 0 copied in and copied
            // back.
            e.abort = abort[0];
            try {
                eventListener.TLSHandshake(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            abort[0] = e.abort;
        }        
    }
    
    @Override
    public void fireTLSPSK(String host, String hint) {
        WebdavclientTLSPSKEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSPSKEvent(this);
            e.host = host;
            // Only the host and hint go to the handler, and the event returns nothing to the
            // engine.
            e.hint = hint;
            try {
                eventListener.TLSPSK(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    @Override
    public void fireTLSShutdown(String host) {
        WebdavclientTLSShutdownEvent e;
        if (eventListener != null) {
            e = new WebdavclientTLSShutdownEvent(this);
            // Reports the host only; there is no flag for the handler to set.
            e.host = host;
            try {
                eventListener.TLSShutdown(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
                WebdavclientErrorEvent ee = new WebdavclientErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }        
    }
    
    
    // Component event listener wrapper methods
    
    public synchronized void addWebdavclientEventListener(WebdavclientEventListener l) throws
            TooManyListenersException {
        // A new listener replaces any earlier one instead of throwing TooManyListenersException,
        // so only the latest registration gets events.
        eventListener = l;
    }
    
    public synchronized void removeWebdavclientEventListener(WebdavclientEventListener l) {
        // The argument is ignored. Any call clears the current listener, whether or not it
        // matches.
        eventListener = null;
    }
    
}
