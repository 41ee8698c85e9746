/*
 * Implements an HTTP client on top of an inherited session object, `client`. It can send GET,
 * HEAD, PUT, POST, DELETE, OPTIONS, TRACE or a caller-chosen custom verb, with bodies taken from
 * byte arrays, strings, files, input streams or web-form fields. Each request method follows one
 * sequence: check the URL, call beforeOpenSession, point the session's output stream at a buffer
 * and send. It may then keep the body in responseData and copy it to outputFile, and it ends by
 * calling onSessionEnd, closing the connection unless keepConnectionOpen is set, and detaching the
 * output stream. The GET-style calls share performGet, while the others repeat the sequence
 * inline. A request body can also be supplied chunk by chunk through the dynamic-data callback,
 * which notifies the listener and then serves requestData.
 */
package signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import app.signing.*;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;
import obnorix.HTTPClient.TSBHTTPDynamicDataNeededEvent;

/**
 * Adds request verbs, response caching and the two settings CacheStreamOutput and OutputFile to
 * SecureHttpClient, and answers the session's dynamic-data requests through the callback it
 * implements.
 */
public class BaseClient extends SecureHttpClient implements TSBHTTPDynamicDataNeededEvent.Callback {
    /**
     * Source the dynamic-data callback copies from, starting again at offset 0 on every call; it
     * starts empty, which makes the callback report zero bytes until something is stored.
     */
    protected byte[] requestData = CoreUtils.emptyBytes();

    /**
     * Body of the last response that was read into memory; it is overwritten only when a request
     * reads its output stream, so with caching off it keeps whatever an earlier request stored.
     */
    protected byte[] responseData = CoreUtils.emptyBytes();

    /**
     * Path that each response is also copied to after a successful request; an empty value skips
     * the copy. It is set through the OutputFile setting.
     */
    protected String outputFile = "";

    /**
     * Verb that replaces each method's own verb when it is non-empty; every request treats null
     * the same as an empty string.
     */
    protected String customMethod = "";

    /**
     * When true, each request method except fetch reads its full response into responseData; fetch
     * reads it regardless of this flag.
     */
    protected boolean cacheOutput = true;

    // Set once, process-wide, by the first component that records whether its thread has a Looper.
    protected static boolean looperChecked = false;
    protected static boolean looperAvailable = false;

    /**
     * Returns true until setLooperAvailable has been called once anywhere in the process, because
     * nothing here resets looperChecked.
     */
    public static boolean needsLooperSetup() {
        return !looperChecked;
    }

    /**
     * Stores the value and sets looperChecked, after which needsLooperSetup returns false for
     * every instance.
     */
    public static void setLooperAvailable(boolean value) {
        looperAvailable = value;
        looperChecked = true;
    }

    /**
     * Both arguments go to SecureHttpClient; bindListener is where an rtlReceiver may become the
     * listener.
     */
    public BaseClient(Object rtlReceiver, Object owner) {
        super(rtlReceiver, owner);
    }

    /**
     * Takes the receiver as listener only when it is a DataRequestHandler; any other receiver
     * leaves listener as it was.
     */
    @Override
    protected void bindListener(Object rtlReceiver, Object receiverType) {
        if (rtlReceiver instanceof DataRequestHandler) {
            listener = (DataRequestHandler) rtlReceiver;
        }
    }

    /**
     * Sends an InputStream as a PUT body, or with customMethod when that is set. The stream is
     * first wrapped: in memory when tempPath is empty, otherwise in a temporary file under
     * tempPath. The wrapper is closed in the finally block whether or not the request succeeds.
     */
    public void uploadStream(String url, InputStream data) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            if (data == null)
                CoreUtils.throwIntError(1048577, "No input stream provided");
            beforeOpenSession();
            TElStream strm = null;

            {
                InputStream input = data;

                if (SBStrUtils.stringIsEmpty(tempPath))
                    strm = new TElMemoryStream(input);
                else
                    strm = new TElTempFileStream(tempPath, input);
            }

            // Collects the response body so it can be cached and copied to outputFile once the
            // call returns.
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                // The session writes the response here; it is reset to null in the finally block
                // so a later request never writes into this method's buffer.
                client.setOutputStream(outStream);
                try {
                    // A null or empty customMethod selects plain PUT. Any other value, for example
                    // "PATCH", is sent as the verb with the same body; the same test appears in
                    // every request method.
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.put(url, strm, false);
                    else
                        client.customRequest(url, customMethod, strm, false);
                    // Reads the whole buffered body; with caching off, responseData is left
                    // unchanged.
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        // The file stream is closed in the finally block, and a copy error is
                        // rethrown only after that close.
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            // Copies from offset 0 for streamSize bytes, which is the whole
                            // buffered body.
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the request or the copy go to StreamUtils.throwWithMessage
                    // with a verb-specific message; a Throwable that is not an Exception skips
                    // this and reaches the outer handler directly.
                    StreamUtils.throwWithMessage(e, "Failed to put data");
                }
            } catch (Throwable t) {
                // Holds the failure so that cleanup runs first and the original error is rethrown
                // afterwards.
                failure = t;
            } finally {
                // Cleanup runs in this order: onSessionEnd, closing the connection unless
                // keepConnectionOpen asks to keep it, releasing the body wrapper, then detaching
                // the output stream.
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                strm.close();
                CoreUtils.ignore(strm);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            // Checked throwables leave through sneakyThrow, so none of the public methods need
            // throws clauses.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a GET through performGet into a caller-supplied OutputStream, wrapped in memory when
     * tempPath is empty and in a temporary file under tempPath otherwise. A null data still
     * performs the request, into a private memory buffer. The body can then be reached only
     * through responseData with caching on, or through outputFile.
     */
    public void getToStream(String url, OutputStream data) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            TElStream strm = null;

            if (data != null)
                if (SBStrUtils.stringIsEmpty(tempPath))
                    strm = new TElMemoryStream(null, data);
                else
                    strm = new TElTempFileStream(tempPath, data);
            else
                strm = new TElMemoryStream();

            Throwable failure = null;
            try {
                // Unlike the body-sending methods, this one leaves beforeOpenSession and session
                // cleanup to performGet.
                performGet(url, strm, cacheOutput);
            } catch (Throwable t) {
                failure = t;
            } finally {
                // performGet leaves the stream open, so both the memory and the temp-file wrappers
                // are closed here.
                strm.close();
                CoreUtils.ignore(strm);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles the two settings added here, matching the key without regard to case:
     * CacheStreamOutput is validated as a boolean and OutputFile is taken as text. Every other key
     * goes to SecureHttpClient.
     */
    @Override
    protected void applySetting(String key, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "CacheStreamOutput")) {
            cacheOutput = Settings.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "OutputFile")) {
            outputFile = Settings.instance.asText(value);
        } else {
            super.applySetting(key, value);
        }
    }

    /**
     * Posts a web form built from the fields text, optionally with one file under the fileParam
     * field; filePath is passed through to the session unchanged in both cases.
     */
    public void postWebForm(String url, String fields, String fileParam, String fileName, String filePath) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElStringList f = new TElStringList();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                // Loads the fields text into the list that the session receives as form fields.
                f.setText(fields);
                try {
                    // An empty fileName means no file part: the session gets an empty name and a
                    // null stream.
                    if (SBStrUtils.stringIsEmpty(fileName)) {
                        client.postWebForm(url, f, fileParam, "", null, filePath, false);
                    } else {
                        TElStream fs = StreamUtils.openStreamRead(fileName);
                        Throwable postFailure = null;
                        try {
                            // The file's stream is sent as content, and the name sent is the
                            // result of sbExtractFileName rather than the path as given.
                            client.postWebForm(url, f, fileParam, SBStrUtils.sbExtractFileName(fileName), fs, filePath, false);
                        } catch (Throwable t) {
                            postFailure = t;
                        } finally {
                            CoreUtils.ignore(fs);
                            if (postFailure != null)
                                throw postFailure;
                        }
                    }
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream out = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, out, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            out.close();
                            CoreUtils.ignore(out);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to post data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                CoreUtils.ignore(f);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shared GET path for getToStream, getToFile and fetch. The caller supplies and owns strm,
     * which receives the body directly, and readOutputStream decides whether the body is also read
     * into responseData. Session setup and cleanup match the other request methods, but strm
     * itself is never closed here.
     */
    protected void performGet(String url, TElStream strm, boolean readOutputStream) {
        try {
            beforeOpenSession();

            Throwable failure = null;
            try {
                client.setOutputStream(strm);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.get(url);
                    else
                        client.customRequest(url, customMethod);
                    // fetch passes true, so fetchBytes always finds this response in responseData;
                    // getToStream and getToFile pass cacheOutput instead.
                    if (readOutputStream) {
                        responseData = SBStreams.streamReadAll(strm);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            // The copy to outputFile is taken from the caller's stream, starting
                            // at offset 0 for its full size.
                            SBStreams.copyStream(strm, f, 0L, SBStreams.streamSize(strm), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "GET request failed");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a byte array as a PUT body, or through customRequest with the same bytes when
     * customMethod is set; the response then follows the shared cache-and-copy path.
     */
    public void uploadBytes(String url, byte[] data) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.put(url, data);
                    else
                        client.customRequest(url, customMethod, data);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to put data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets what the dynamic-data callback serves next; a listener notified through
     * fireDynamicDataNeeded can call this to supply each chunk. The value is stored through
     * CoreUtils.copyOfBytes.
     */
    public void setRequestData(byte[] value) {
        requestData = CoreUtils.copyOfBytes(value);
    }

    /**
     * Mirror of applySetting: the same two keys are formatted from the current fields, and every
     * other key is answered by SecureHttpClient.
     */
    @Override
    protected String readSetting(String key) {
        return CoreUtils.equalsIgnoreCaseNullable(key, "CacheStreamOutput") ? Settings.instance.formatBoolean(cacheOutput) : CoreUtils.equalsIgnoreCaseNullable(key, "OutputFile") ? Settings.instance.asIs(outputFile) : super.readSetting(key);
    }

    /**
     * POST counterpart of uploadStream, with the same choice of wrapper by tempPath and the same
     * cleanup.
     */
    public void postStream(String url, InputStream data) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            if (data == null)
                CoreUtils.throwIntError(1048577, "No input stream provided");
            beforeOpenSession();
            TElStream strm = null;

            {
                InputStream input = data;

                if (SBStrUtils.stringIsEmpty(tempPath))
                    strm = new TElMemoryStream(input);
                else
                    strm = new TElTempFileStream(tempPath, input);
            }

            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.post(url, strm, false);
                    else
                        client.customRequest(url, customMethod, strm, false);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to post data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                strm.close();
                CoreUtils.ignore(strm);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * POST counterpart of uploadBytes: the byte array goes out as the body, or through
     * customRequest when customMethod is set.
     */
    public void postBytes(String url, byte[] data) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.post(url, data);
                    else
                        client.customRequest(url, customMethod, data);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to post data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Keeps the inherited event wiring, then registers this object as the session's dynamic-data
     * callback, which routes body requests to tsbhttpDynamicDataNeededEventCallback.
     */
    @Override
    protected void initEvents() {
        super.initEvents();
        client.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent(this));
    }

    /**
     * Accepts null; every request treats null like an empty string and uses its default verb.
     */
    public void setCustomMethod(String value) {
        customMethod = value;
    }

    /**
     * Runs a GET into the file named by value, opened with openStreamShared. A null or empty name
     * fails before any session is opened, and session cleanup happens in performGet.
     */
    public void getToFile(String url, String value) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            if (CoreUtils.isNullOrEmpty(value))
                CoreUtils.throwIntError(1048577, "The filename is not set");
            TElStream fs = StreamUtils.openStreamShared(value);
            Throwable failure = null;
            try {
                performGet(url, fs, cacheOutput);
            } catch (Throwable t) {
                failure = t;
            } finally {
                CoreUtils.ignore(fs);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a GET into a temporary memory buffer and always reads the body into responseData,
     * whatever cacheOutput says.
     */
    public void fetch(String url) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            TElMemoryStream strm = new TElMemoryStream();
            Throwable failure = null;
            try {
                performGet(url, strm, true);
            } catch (Throwable t) {
                failure = t;
            } finally {
                CoreUtils.ignore(strm);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a string body with PUT, or with customMethod when set; how the string is encoded is
     * left to the session.
     */
    public void putText(String url, String value) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.put(url, value);
                    else
                        client.customRequest(url, customMethod, value);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to put data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a file's contents as a PUT body. Both the URL and the file name are checked before
     * beforeOpenSession, so an empty name fails with no session opened.
     */
    public void putFile(String url, String value) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            if (CoreUtils.isNullOrEmpty(value))
                CoreUtils.throwIntError(1048577, "The filename is not set");
            beforeOpenSession();
            // Opened after beforeOpenSession and released in the finally block, after the
            // connection has been handled.
            TElStream fs = StreamUtils.openStreamRead(value);
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.put(url, fs, false);
                    else
                        client.customRequest(url, customMethod, fs, false);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to put data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                CoreUtils.ignore(fs);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * fetch reads the body unconditionally, so this returns the current response even with
     * CacheStreamOutput off; the value returned is SBBufferUtils.cloneArray of responseData.
     */
    public byte[] fetchBytes(String url) {
        fetch(url);
        return SBBufferUtils.cloneArray(responseData);
    }

    /**
     * Sends a HEAD request, whose response under HTTP has no body, so responseData normally ends
     * up empty when no customMethod replaces the verb.
     */
    public void head(String url) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.head(url);
                    else
                        client.customRequest(url, customMethod);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to request data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * POST counterpart of putText, with the same handling of customMethod and the response.
     */
    public void postText(String url, String value) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.post(url, value);
                    else
                        client.customRequest(url, customMethod, value);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to post data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a TRACE request; when customMethod is set the verb is replaced but still no body is
     * sent, because customRequest gets only the URL.
     */
    public void trace(String url) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.trace(url);
                    else
                        client.customRequest(url, customMethod);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to request data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * POST counterpart of putFile, with the same file checks and the same order of opening and
     * cleanup.
     */
    public void postFile(String url, String value) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            if (CoreUtils.isNullOrEmpty(value))
                CoreUtils.throwIntError(1048577, "The filename is not set");
            beforeOpenSession();
            TElStream fs = StreamUtils.openStreamRead(value);
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.post(url, fs, false);
                    else
                        client.customRequest(url, customMethod, fs, false);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to post data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                CoreUtils.ignore(fs);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a DELETE request without a body; when customMethod is set, that verb is sent instead,
     * also without a body.
     */
    public void delete(String url) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.delete(url);
                    else
                        client.customRequest(url, customMethod);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to request data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends an OPTIONS request, following the same no-body pattern as delete and trace.
     */
    public void options(String url) {
        try {
            if (CoreUtils.isNullOrEmpty(url))
                CoreUtils.throwIntError(1048577, "The URL is empty");
            beforeOpenSession();
            TElMemoryStream outStream = new TElMemoryStream();
            Throwable failure = null;
            try {
                client.setOutputStream(outStream);
                try {
                    if ((customMethod != null ? customMethod.length() :0) == 0)
                        client.options(url);
                    else
                        client.customRequest(url, customMethod);
                    if (cacheOutput) {
                        responseData = SBStreams.streamReadAll(outStream);
                    }
                    if (!SBStrUtils.stringIsEmpty(outputFile)) {
                        TElStream f = StreamUtils.openStreamWrite(outputFile);
                        Throwable copyFailure = null;
                        try {
                            SBStreams.copyStream(outStream, f, 0L, SBStreams.streamSize(outStream), true);
                        } catch (Throwable t) {
                            copyFailure = t;
                        } finally {
                            f.close();
                            CoreUtils.ignore(f);
                            if (copyFailure != null)
                                throw copyFailure;
                        }
                    }
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Failed to request data");
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                onSessionEnd();
                if (!keepConnectionOpen)
                    client.close(true);
                client.setOutputStream(null);
                CoreUtils.ignore(outStream);
                if (failure != null)
                    throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes responseData as text. Multipart responses are always read as UTF-8; otherwise the
     * charset named in the Content-Type header is used, with UTF-8 as the fallback.
     */
    public String getResponseText() {
        String result = "";

        if (client.getIsResponseMultipart())
            result = SBStrUtils.utf8ToStr(responseData);
        else {
            String ct = client.getHeaderByName(client.getResponseHeaders(), "Content-Type");
            int cpi = CoreUtils.indexOf(ct, "charset");

            // Only a charset position at or past baseIndex is parsed; anything below it takes the
            // UTF-8 branch.
            if (cpi >= CoreUtils.baseIndex()) {
                // Example: a header of text/plain; charset=ISO-8859-1 gives the substring
                // charset=ISO-8859-1, which splits on '=' into two parts, so ISO-8859-1 is used. A
                // result that is null or not exactly two parts falls back to utf-8.
                String enc = CoreUtils.substringFrom(ct, cpi);
                String[] lst = CoreUtils.splitChar(enc, '=', true);

                if ((lst != null) && (lst.length == 2))
                    enc = lst[1];
                else
                    enc = "utf-8";

                result = SBStrUtils.decodeString(responseData, enc);
            } else {
                result = SBStrUtils.utf8ToStr(responseData);
            }
        }

        return result;
    }

    /**
     * Returns SBBufferUtils.cloneArray of the cached body rather than the field itself.
     */
    public byte[] getResponseData() {
        return SBBufferUtils.cloneArray(responseData);
    }

    /**
     * Returns SBBufferUtils.cloneArray of requestData, the bytes the dynamic-data callback serves.
     */
    public byte[] getRequestData() {
        return SBBufferUtils.cloneArray(requestData);
    }

    /**
     * Returns null if setCustomMethod was last given null.
     */
    public String getCustomMethod() {
        return customMethod;
    }

    // Lets the listener refresh the request data, then hands out as much of it as fits into the buffer.
    @Override
    public final void tsbhttpDynamicDataNeededEventCallback(TObject sender, byte[] buffer, int bufferCapacity, TSBInteger bufferSize) {
        // When there is no listener, the session is told that zero bytes are available.
        if (listener != null) {
            EventSource handler = listener;

            (!(handler instanceof DataRequestHandler) ? null : (DataRequestHandler) handler).fireDynamicDataNeeded(bufferCapacity);
            // The listener runs before the size is read, so requestData it replaces during
            // fireDynamicDataNeeded is what gets served.
            bufferSize.value = (requestData != null ? requestData.length : 0);
            if (bufferSize.value > 0) {
                // Example: 10,000 bytes of requestData with a capacity of 4,096 copies 4,096 bytes
                // from offset 0. Each call starts at offset 0 again, so later chunks depend on the
                // listener replacing requestData.
                bufferSize.value = Math.min(bufferCapacity, bufferSize.value);
                CoreUtils.copyBytes(requestData, 0, buffer, 0, bufferSize.value);
            }
        } else
            bufferSize.value = 0;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Option codec that applySetting and readSetting reach through its shared instance; it adds
     * nothing to SecureHttpClient.HttpsOptionCodec.
     */
    public static class Settings extends SecureHttpClient.HttpsOptionCodec {
        public static final Settings instance = new Settings();

        protected Settings() {
        }
    }
}
