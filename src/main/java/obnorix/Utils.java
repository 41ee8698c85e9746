/*
 * Exposes encoding, multipart-part, name/value, date, OID and local or remote address operations,
 * and forwards each one to a single app.signing.MultipartMessage held in core. The constructor
 * passes the runtime key to NeoOuterLayerEndpoint, tries to load the native library, then builds
 * core from this instance and a private lock. On the first operation call, checkLicense runs and
 * then the key is sent to the endpoint again before core is used. checkLicense can return,
 * rethrow, or show a one-time dialog through showMessage. The fire methods turn callbacks into
 * event objects for the one registered UtilsEventListener and send handler failures to
 * core.reportError. dispose, or finalize, releases core.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Implements the two app.signing event interfaces that the fire methods below serve, and core
 * receives this instance at construction. eventListener is transient, so a deserialized instance
 * has no listener and drops events until one is added.
 */
public class Utils implements app.signing.InterceptEvents, app.signing.AuditEvents, java.io.Serializable {

	/**
	 * The text comes from AboutPropertyEditor, not from any state on this instance.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String aboutStr) {
	}

	private transient String about = null;

	/**
	 * Delegate for every operation. It is created in the constructor together with lock and
	 * released by dispose.
	 */
	private app.signing.MultipartMessage core = null;

	/**
	 * Created just before core and passed to core's constructor along with this. Nothing else in
	 * this class reads it.
	 */
	private Object lock = null;

	/**
	 * Single listener slot: addUtilsEventListener overwrites it, and removeUtilsEventListener
	 * clears it whatever argument is passed.
	 */
	private transient obnorix.UtilsEventListener eventListener = null;
	/**
	 * Stays false until checkLicense has returned once without throwing. A check that throws
	 * leaves it false, so the next operation checks again.
	 */
	private boolean licenseChecked = false;
	/**
	 * Key given to the endpoint and to LicenseChecker. When it is null or empty, getRuntimeLicense
	 * looks up a machine key, and setRuntimeLicense("-") resets it to null.
	 */
	private String runtimeLicense;
	/**
	 * Read only by checkLicense and showMessage, to decide on and build the dialog. checkLicense
	 * nulls it in a finally block, so each instance shows at most one dialog and any later failing
	 * check is rethrown.
	 */
	private Context ctx;

	/**
	 * The no-argument, context-only and key-only constructors all chain into the two-argument one
	 * and fill the missing value with null.
	 */
	public Utils() {
		this(null, null);
	}

	public Utils(Context ctx) {
		this(ctx, null);
	}

	public Utils(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	public Utils(Context ctx, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.ctx = ctx;

		// The endpoint is connected and given the key, which may still be null, before the native
		// library or core exist.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		//Ensure that the native library is loaded
		try {
			// The catch covers Exception subclasses only, so an Error thrown here still leaves the
			// constructor.
			JNIExtractor.loadLib();
		} catch (java.lang.Exception e ) {
			// a failed load is ignored here
		}

		try {
			// lock must exist before core is built, because core's constructor takes it.
			lock = new Object();
			core = new app.signing.MultipartMessage(this, lock);

			// initializing is true only while the disabled flag is adjusted below, and is reset to
			// false at the end of the constructor.
			core.initializing = true;
			// Both calls are static, so the flag is class-wide. If it reads as disabled, it is
			// reset from the calling thread: on a thread with a Looper, such as the main thread,
			// it stays true; on a plain background thread it becomes false.
			if (app.signing.MultipartMessage.isDisabled()) {
				app.signing.MultipartMessage.setDisabled(Looper.myLooper() != null);
			}

		} catch (app.signing.XmlSecurityException e) {

		}

		core.initializing = false;
	}

	/**
	 * Builds a fresh wrapper around core's part list on every call. No license check runs for this
	 * getter, for setMultipartMessage or for getNameValuePairs.
	 */
	public obnorix.MultipartMessagePartList getMultipartMessage() {
		return new obnorix.MultipartMessagePartList(core.getParts(), false);
	}

	public void setMultipartMessage(obnorix.MultipartMessagePartList lst) {
		app.signing.TypedItemList parts = null;

		// A null argument reaches core.setParts as null. Otherwise the wrapper's list is cast to
		// TypedItemList, which throws ClassCastException if it holds another type.
		if ( ! (lst == null) )
			parts = (app.signing.TypedItemList)lst.getList();

		core.setParts(parts);
	}

	public obnorix.StringNameValuePairList getNameValuePairs() {
		return new obnorix.StringNameValuePairList(core.getHeaders(), false);
	}


	/**
	 * A stored non-empty key is returned without any lookup. Otherwise LicenseChecker is asked for
	 * a machine key, and any exception is ignored. A non-null answer is stored and pushed to the
	 * endpoint, so if it is non-empty the next call returns it directly. A null answer reaches the
	 * caller as "" while the field stays null.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length()>0) {
			return runtimeLicense;
		}
		try {
		// A new one-element int array is passed on each call, and its contents are not read
		// afterwards.
		runtimeLicense = LicenseChecker.checkMachineKey(0x65, obnorix.Utils.class, new int[1]);
		}catch (Exception ex){

		}
		if(runtimeLicense!=null){
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		return runtimeLicense == null ? "" : runtimeLicense;
	}

	/**
	 * Null and empty values are ignored. "-" has length 1, so it is first stored and sent to the
	 * endpoint; the second test then sets the field to null and sends "", which clears the key.
	 * After that, getRuntimeLicense falls back to the machine-key lookup.
	 */
	public void setRuntimeLicense(String value) {
		if (value != null && value.length()> 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		if("-".equals(value)){
			runtimeLicense=null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}


	/**
	 * A passing check returns normally. A RuntimeException is logged and rethrown when there is no
	 * context, or when its message contains "code: N" or "code: O". Otherwise the dialog is shown,
	 * licenseChecked is set and the method returns without throwing, so the calling operation goes
	 * on.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(0x65, obnorix.Utils.class, runtimeLicense);
		} catch (RuntimeException err) {
			Log.e("ObnoRix 2022", err.getMessage());
			// Without a context no dialog can be built, so the failure goes to the caller.
			if(ctx==null){throw err;}
			if( (err.getMessage().contains("code: N")||err.getMessage().contains("code: O")) ) {throw err;}
			showMessage("ObnoRix 2022 (Utils component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days " +
					"as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
			licenseChecked=true;
			return;
		}finally {
			// Runs on every outcome, rethrows included, which drops the context after the first
			// check whatever its result.
			ctx = null;
		}
	}

	/**
	 * Shows msg in a non-cancelable dialog with a single OK button. On a thread without a Looper,
	 * it prepares one, posts builder.show() to it and blocks in Looper.loop() until OK quits that
	 * loop. On a thread that has a Looper, it shows the dialog and returns at once.
	 */
	private void showMessage(String msg) {
		boolean noLooper = Looper.myLooper() == null;
		// Looper.prepare has to come before new Handler(), because the handler binds to the
		// current thread's Looper.
		if (noLooper){Looper.prepare();}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		Handler threadHandler = new Handler();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
				// Only a loop started by this method is quit, so an existing Looper thread keeps
				// running after OK.
				if (noLooper) {
					Looper.myLooper().quit();
				}
			}
		};
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);

		if (noLooper) {
			// The show is posted rather than called directly so that it runs once the loop below
			// is running on this thread.
			threadHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// Blocks this thread until the OK click quits the loop; the debug log entry is written
			// after that.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}


	/**
	 * Same pattern as every operation below: check the license once, send the key to the endpoint
	 * again, then delegate. Core XmlSecurityException is wrapped as ObnoRixException. A
	 * RuntimeException rethrown by checkLicense leaves licenseChecked false, so the next call
	 * checks again.
	 */
	public int addPartFromBytes(byte[] contents) throws ObnoRixException {
		try{
			// licenseChecked is set only after checkLicense returns, so a rethrown failure skips
			// both the flag and the endpoint update.
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				// Sent right after the check, so the endpoint holds the same key that
				// LicenseChecker was just given.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Exceptions of other types from core pass through unwrapped.
			return core.addPartFromBytesArray(contents);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int addPartFromFile(String filename) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.addPartFromString(filename);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int addPartFromStream(java.io.InputStream input, boolean caseSensitive) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.parseStream(input, caseSensitive);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] base64Decode(String content, boolean lenient) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.decodeBase64(content, lenient);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String base64Encode(byte[] contentBytes, boolean breakLines) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.encodeBase64Optional(contentBytes, breakLines);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String base64EncodeLines(byte[] contentBytes, int charsPerLine) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.encodeBase64(contentBytes, charsPerLine);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String config(String configurationString) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.parseLine(configurationString);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String dateToString(java.util.Date dateTime) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.formatDate(dateTime);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String doAction(String actionId, String actionParams) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.lookup(actionId, actionParams);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getLocalDNSName() throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getLocalDnsName();
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getLocalIP(boolean targetHost) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getLocalAddress(targetHost);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getLocalIPs(boolean targetHost, boolean ipv46) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getAllLocalAddresses(targetHost, ipv46);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Part numbers here and the index values of the saveMultipart methods go to core unchanged;
	 * this class checks no range.
	 */
	public byte[] getPartToBytes(int partNumber) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getPartBytes(partNumber);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void getPartToFile(int partNumber, String filename) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.writePartToFile(partNumber, filename);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void getPartToStream(int partNumber, java.io.OutputStream output) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.writePart(partNumber, output);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRemoteIP(String remoteHost, boolean targetHost, int port, String user, int timeout) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.resolveHost(remoteHost, targetHost, port, user, timeout);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRemoteIPs(String remoteHost, boolean targetHost, boolean ipv46, int port, String user, int timeout) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.resolveHosts(remoteHost, targetHost, ipv46, port, user, timeout);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getValueByName(String name) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getHeaderValue(name);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] hexDecode(String content) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.decodeHexString(content);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String hexEncode(byte[] contentBytes) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.decodeBytesToString(contentBytes);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int indexOfName(String name) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.indexOfHeader(name);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The loadMultipartFrom methods pass a content type to core along with the data source, unlike
	 * the addPartFrom methods above.
	 */
	public void loadMultipartFromBytes(String contentType, byte[] message) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.addPartFromBytes(contentType, message);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void loadMultipartFromFile(String contentType, String filename) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.addPartFromFile(contentType, filename);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void loadMultipartFromStream(String contentType, java.io.InputStream content) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.addPartFromStream(contentType, content);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void loadNameValuePairs(String url, String linkageParam, String methodParam, String methodPost, boolean charsetFromHtml) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.parseFormData(url, linkageParam, methodParam, methodPost, charsetFromHtml);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String oidToString(byte[] oid) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.oidToString(oid);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean removeNameValuePair(String name) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.removeHeader(name);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String saveMultipartContentType() throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getContentType();
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] saveMultipartToBytes(int index) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.saveMultipartToBytes(index);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void saveMultipartToFile(int index, String filename) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.saveMultipartToFile(index, filename);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void saveMultipartToStream(int index, java.io.OutputStream output) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.saveMultipartToStream(index, output);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String saveNameValuePairs(String url, String linkageParam, String methodParam) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.getHeaderValues(url, linkageParam, methodParam);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int setValueByName(String name, String value) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.addHeader(name, value);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String stringDecode(byte[] contentBytes, String charset) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.decodeText(contentBytes, charset);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] stringEncode(String content, String charset) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.encodeString(content, charset);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public java.util.Date stringToDate(String dateTime) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.parseDate(dateTime);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] stringToOid(String oid) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.strToOid(oid);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String urlDecode(String content) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.urlDecode(content);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String urlEncode(String content) throws ObnoRixException {
		try{
			if(!licenseChecked) {
				checkLicense();
				licenseChecked=true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.urlEncode(content);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * No license check runs here, so dispose works before any operation, and a null core is
	 * skipped.
	 */
	public void dispose() throws ObnoRixException {
		try{
			if (core != null)
				core.doRelease();
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Called by the garbage collector. super.finalize runs in the finally block even if dispose
	 * throws ObnoRixException.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Does nothing when no listener is set. If the handler throws, the Throwable is wrapped in an
	 * XmlSecurityException with code -1. Its code and message go to the same listener's error
	 * handler, and the exception then goes to core.reportError.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			obnorix.UtilsSupercoreInterceptEvent e = new obnorix.UtilsSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;

			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());

				obnorix.UtilsErrorEvent err = new obnorix.UtilsErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);

				core.reportError(ex);
			}
		}
	}

	/**
	 * Unlike the other two fire methods, a failing error handler is not called again with its own
	 * failure. The wrapped Throwable goes only to core.reportError, so a handler that always
	 * throws cannot recurse.
	 */
	public void fireError(int errorCode, String errorDescription) {
		if (eventListener != null) {
			obnorix.UtilsErrorEvent e = new obnorix.UtilsErrorEvent(this);
			e.errorCode = errorCode;
			e.description = errorDescription;

			try {
				eventListener.error(e);
			} catch (Throwable t) {
				app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

				core.reportError(ex);
			}
		}
	}

	/**
	 * Same flow as fireSupercoreIntercept: build the event and call notification. On any
	 * Throwable, send an error event with code -1 and report the wrapped exception to core.
	 */
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			obnorix.UtilsNotificationEvent e = new obnorix.UtilsNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;

			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

				obnorix.UtilsErrorEvent err = new obnorix.UtilsErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);

				core.reportError(ex);
			}
		}
	}

	/**
	 * Overwrites any listener already set. The declared TooManyListenersException is never thrown
	 * by this body.
	 */
	public synchronized void addUtilsEventListener(obnorix.UtilsEventListener eventListener) throws java.util.TooManyListenersException {
		this.eventListener = eventListener;
	}

	/**
	 * Clears the slot even when a different listener is passed.
	 */
	public synchronized void removeUtilsEventListener(obnorix.UtilsEventListener eventListener) {
		this.eventListener = null;
	}
}
