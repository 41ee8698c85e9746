/*
 * Represents one named container inside a TElWinAzureDataStorage and turns container-level calls
 * into calls on that storage object. Nearly every public method fetches the storage through
 * getStorage and forwards its arguments unchanged, with FName inserted as the first argument, so
 * the container name chooses where objects are listed, created, written, read, copied or deleted.
 * Some overloads also pass the FCustomHeaders list and others pass null in that position, so
 * header handling differs between otherwise similar overloads. A storage reference has to be
 * supplied through the one-argument constructor before any forwarding method runs, and Destroy
 * releases the two string lists the container creates.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

/**
 * The state fields are protected and this class has no setters for them, so any value other than
 * the constructor defaults comes from code that writes the fields directly. The getters return the
 * field objects themselves, so a caller editing a returned list changes the container's own list.
 */
public class TElWinAzureDataStorageContainer extends TSBBaseObject
{
    /**
     * Container name put first in every forwarded storage call except createSharedAccessSignature;
     * it starts as an empty string after construction.
     */
    protected String FName;
    protected String FAddress;
    /**
     * Set to the moment the object is constructed, not to any value read from the storage service.
     */
    protected Date FLastModified;
    protected String FETag;
    /**
     * Created in the constructor and released in Destroy; this file only reads it through
     * getMetadata and never passes it to the storage.
     */
    protected TElStringList FMetadata;
    /**
     * Created in the constructor and released in Destroy; because getCustomHeaders returns this
     * same instance, entries a caller adds show up in every later forwarded call that passes
     * FCustomHeaders.
     */
    protected TElStringList FCustomHeaders;
    /**
     * Remains null after the no-argument constructor; each forwarding method dereferences it
     * through getStorage, so calling one while it is null throws a NullPointerException. Destroy
     * does not free it, so the container does not own the storage object.
     */
    protected TElWinAzureDataStorage FStorage;

    static
    {
        // Runs once when the class loads; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Gives every field a non-null starting value except FStorage, so the getters can be used
     * safely on a new object, but forwarding methods cannot.
     */
    public TElWinAzureDataStorageContainer()
    {
        super();
        FName = "";
        FAddress = "";
        FLastModified = new Date();
        FETag = "";
        FMetadata = new TElStringList();
        FCustomHeaders = new TElStringList();
        FStorage = null;
    }

    /**
     * Calls this() first so that both string lists exist before the storage reference is stored;
     * skipping that call would leave FMetadata and FCustomHeaders null.
     */
    public TElWinAzureDataStorageContainer(TElWinAzureDataStorage his_storage)
    {
        this();
        FStorage = his_storage;
    }

    /**
     * Releases the two lists the constructor created and then runs the base-class teardown; the
     * storage object is left untouched.
     */
    @Override
    public void Destroy()
    {
        // freeAndNil takes an Object array so it can replace the slot's content; the field is then
        // assigned from o0[0], so FMetadata ends up holding whatever freeAndNil left in that slot.
        Object[] o0 = new Object[]
        { FMetadata };
        SBUtils.freeAndNil(o0);
        FMetadata = (TElStringList) o0[0];
        // Same array-slot pattern for the custom header list, done before super.Destroy so the
        // lists are released while this object is still fully set up.
        Object[] o1 = new Object[]
        { FCustomHeaders };
        SBUtils.freeAndNil(o1);
        FCustomHeaders = (TElStringList) o1[0];
        super.Destroy();
    }

    /**
     * Returns the storage's object for name inside this container; the container adds nothing
     * beyond FName.
     */
    public final TElWinAzureDataStorageObject acquireObject(String name)
    {
        return getStorage().acquireObject(FName, name);
    }

    /**
     * Same as the overload above but also forwards obj_version so the storage can select one
     * version of the object.
     */
    public final TElWinAzureDataStorageObject acquireObject(String name, String obj_version)
    {
        return getStorage().acquireObject(FName, name, obj_version);
    }

    /**
     * Fills the caller's objects list with this container's entries using the storage's default
     * listing options.
     */
    public final void list(TElDataStorageObjectList objects)
    {
        getStorage().list(FName, objects);
    }

    /**
     * Forwards the filter arguments unchanged; out_prefixes is the caller's list and is handed to
     * the storage call as is.
     */
    public final void list(TElDataStorageObjectList objects, String start_with, String delimiter, int max_results, TElStringList include, TElStringList out_prefixes)
    {
        getStorage().list(FName, objects, start_with, delimiter, max_results, include, out_prefixes);
    }

    /**
     * Like the overload above, plus three boolean switches for metadata, uncommitted blobs and
     * snapshots, all forwarded to the storage as given.
     */
    public final void list(TElDataStorageObjectList objects, String start_with, String delimiter, int max_results, TElStringList include, boolean include_metadata, boolean include_uncommitted_blobs, boolean include_snapshots,
            TElStringList out_prefixes)
    {
        getStorage().list(FName, objects, start_with, delimiter, max_results, include, include_metadata, include_uncommitted_blobs, include_snapshots, out_prefixes);
    }

    /**
     * Marker-based variant; null is forwarded as the fourth storage argument because this overload
     * takes no further options.
     */
    public final void list(String marker, TElDataStorageObjectList objects)
    {
        getStorage().list(FName, marker, objects, null);
    }

    /**
     * Marker-based listing with the same filters as the non-marker overload of the same shape;
     * every argument is forwarded in order after FName.
     */
    public final void list(String marker, TElDataStorageObjectList objects, String start_with, String delimiter, int max_results, TElStringList include, TElStringList out_prefixes)
    {
        getStorage().list(FName, marker, objects, start_with, delimiter, max_results, include, out_prefixes);
    }

    /**
     * Marker-based form that carries the include list and the three boolean switches together;
     * nothing is defaulted here.
     */
    public final void list(String marker, TElDataStorageObjectList objects, String start_with, String delimiter, int max_results, TElStringList include, boolean include_metadata, boolean include_uncommitted_blobs,
            boolean include_snapshots, TElStringList out_prefixes)
    {
        getStorage().list(FName, marker, objects, start_with, delimiter, max_results, include, include_metadata, include_uncommitted_blobs, include_snapshots, out_prefixes);
    }

    /**
     * Returns the name array produced by the storage; the empty array built on the line before is
     * not used for the result.
     */
    public final String[] list() {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName);
    }

    /**
     * Forwards name_prefix and limit; the returned array comes straight from the storage without
     * copying or filtering here.
     */
    public final String[] list(String name_prefix, int limit) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName, name_prefix, limit);
    }

    /**
     * Forwards the prefix, limit and the three boolean switches; out_prefixes is the caller's
     * list, passed through unchanged.
     */
    public final String[] list(String name_prefix, int limit, boolean include_metadata, boolean include_uncommitted_blobs, boolean include_snapshots, TElStringList out_prefixes) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName, name_prefix, limit, include_metadata, include_uncommitted_blobs, include_snapshots, out_prefixes);
    }

    /**
     * Prefix-only variant; all other options come from the defaults of the storage overload being
     * called.
     */
    public final String[] list(String name_prefix) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName, name_prefix);
    }

    /**
     * Supplies false for the three include switches and null for out_prefixes, so a call such as
     * list("logs/", "/", 10) lists with all three switches off and no prefix list.
     */
    public final String[] list(String name_prefix, String delimiter, int limit) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName, name_prefix, delimiter, limit, false, false, false, null);
    }

    /**
     * Full form of the delimiter listing; every argument after FName comes from the caller.
     */
    public final String[] list(String name_prefix, String delimiter, int limit, boolean include_metadata, boolean include_uncommitted_blobs, boolean include_snapshots, TElStringList out_prefixes) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().list(FName, name_prefix, delimiter, limit, include_metadata, include_uncommitted_blobs, include_snapshots, out_prefixes);
    }

    /**
     * Starts a stepwise listing of this container; the state object it returns is the type taken
     * by the listNext and listFinal methods below.
     */
    public final TElWinAzureDataStorageListState listInit()
    {
        return getStorage().listInit(FName);
    }

    /**
     * Starts a stepwise listing narrowed by prefix and delimiter; include and out_prefixes are
     * forwarded unchanged.
     */
    public final TElWinAzureDataStorageListState listInit(String name_prefix, String delimiter, TElStringList include, TElStringList out_prefixes)
    {
        return getStorage().listInit(FName, name_prefix, delimiter, include, out_prefixes);
    }

    /**
     * Starts a stepwise listing that can resume from marker and carries the three boolean
     * switches; all values are forwarded in the order received.
     */
    public final TElWinAzureDataStorageListState listInit(String name_prefix, String delimiter, String marker, TElStringList include, boolean include_metadata, boolean include_uncommitted_blobs, boolean include_snapshots,
            TElStringList out_prefixes)
    {
        return getStorage().listInit(FName, name_prefix, delimiter, marker, include, include_metadata, include_uncommitted_blobs, include_snapshots, out_prefixes);
    }

    /**
     * Does not use FName, since the container is already carried by state; the storage adds the
     * next entries to objects.
     */
    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects)
    {
        getStorage().listNext(state, objects);
    }

    /**
     * Forwards max_requests together with state so the storage decides how many requests this step
     * may make.
     */
    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects, int max_requests)
    {
        getStorage().listNext(state, objects, max_requests);
    }

    /**
     * Array-returning step of a stepwise listing; the result is whatever array the storage returns
     * for state.
     */
    public final String[] listNext(TElWinAzureDataStorageListState state) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().listNext(state);
    }

    /**
     * Array-returning step with a request cap; the empty array built first is not used for the
     * result.
     */
    public final String[] listNext(TElWinAzureDataStorageListState state, int max_requests) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return getStorage().listNext(state, max_requests);
    }

    /**
     * Hands state back to the storage; like the listNext methods it does not use FName.
     */
    public final void listFinal(TElWinAzureDataStorageListState state)
    {
        getStorage().listFinal(state);
    }

    /**
     * Creates or opens an object named name in this container, using the storage's defaults for
     * everything else.
     */
    public final TElWinAzureDataStorageObject createObject(String name) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name);
    }

    /**
     * Forwards a security handler with the name; the handler is not checked for null here.
     */
    public final TElWinAzureDataStorageObject createObject(String name, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, handler);
    }

    /**
     * Passes FCustomHeaders after metadata and -1L as the content length, so a call without a
     * length reaches the same storage method as the overload with content_length, using -1 in that
     * position.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, metadata, FCustomHeaders, handler, -1L);
    }

    /**
     * Conditional form: FCustomHeaders is appended after metadata and the length defaults to -1L.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, conditional_access, metadata, FCustomHeaders, -1L);
    }

    /**
     * Only the name and length are forwarded; the storage overload supplies every other option.
     */
    public final TElWinAzureDataStorageObject createObject(String name, long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_length);
    }

    /**
     * Forwards timeout as the last argument after the handler; the container does not change or
     * check it.
     */
    public final TElWinAzureDataStorageObject createObject(String name, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, handler, timeout);
    }

    /**
     * Length-carrying counterpart of the six-argument handler overload; it passes the same
     * FCustomHeaders list, with content_length in place of -1L.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, TElStringList metadata, TElCustomDataStorageSecurityHandler handler, long content_length)
            throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, metadata, FCustomHeaders, handler, content_length);
    }

    /**
     * Length-carrying counterpart of the conditional overload; FCustomHeaders and content_length
     * follow metadata in that order.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata,
            long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, conditional_access, metadata, FCustomHeaders, content_length);
    }

    /**
     * Forwards only the name and the content_md5 string.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5);
    }

    /**
     * Forwards name, content_md5 and handler; no length or headers are added here.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, handler);
    }

    /**
     * Lease variant: null is passed in the slot where the non-lease overloads pass FCustomHeaders,
     * then new_lease_id, handler and -1L as the length.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, TElStringList metadata, String new_lease_id, TElCustomDataStorageSecurityHandler handler)
            throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, metadata, null, new_lease_id, handler, -1L);
    }

    /**
     * Conditional lease variant; it also passes null where the non-lease conditional overload
     * passes FCustomHeaders, and -1L as the length.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata, String new_lease_id)
            throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, conditional_access, metadata, null, new_lease_id, -1L);
    }

    /**
     * Arguments are reordered on the way through, so content_length is forwarded before
     * content_md5.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_length, content_md5);
    }

    /**
     * Forwards three empty strings and two nulls ahead of content_md5, followed by handler and
     * content_length.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, TElCustomDataStorageSecurityHandler handler, long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, "", "", "", null, null, content_md5, handler, content_length);
    }

    /**
     * Length-carrying lease variant; null again sits in the header slot, before new_lease_id.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, TElStringList metadata, String new_lease_id, TElCustomDataStorageSecurityHandler handler,
            long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, metadata, null, new_lease_id, handler, content_length);
    }

    /**
     * Length-carrying conditional lease variant; same null header slot, and content_length is
     * forwarded as given.
     */
    public final TElWinAzureDataStorageObject createObject(String name, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata, String new_lease_id,
            long content_length) throws ClassNotFoundException
    {
        return getStorage().createObject(FName, name, content_md5, content_encoding, mime, conditional_access, metadata, null, new_lease_id, content_length);
    }

    /**
     * Deletes the named object in this container; any failure comes from the storage call.
     */
    public final void deleteObject(String name)
    {
        getStorage().deleteObject(FName, name);
    }

    /**
     * Forwards the conditional_access string unchanged after the name.
     */
    public final void deleteObject(String name, String conditional_access)
    {
        getStorage().deleteObject(FName, name, conditional_access);
    }

    /**
     * Result is exactly the storage's answer for FName and name.
     */
    public final boolean objectExists(String name)
    {
        return getStorage().objectExists(FName, name);
    }

    /**
     * Conditional form of the existence check; the string is forwarded unchanged.
     */
    public final boolean objectExists(String name, String conditional_access)
    {
        return getStorage().objectExists(FName, name, conditional_access);
    }

    /**
     * Writes the contents of stream to the named object; stream position and length handling are
     * left to the storage.
     */
    public final void writeObject(String name, TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, stream, handler);
    }

    /**
     * Unversioned write that passes FCustomHeaders right after metadata.
     */
    public final void writeObject(String name, TElStream stream, String content_md5, String content_encoding, String mime, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, stream, content_md5, content_encoding, mime, metadata, FCustomHeaders, handler);
    }

    /**
     * Conditional unversioned write; FCustomHeaders follows metadata as in the overload above.
     */
    public final void writeObject(String name, TElStream stream, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, stream, content_md5, content_encoding, mime, conditional_access, metadata, FCustomHeaders);
    }

    /**
     * Versioned write: obj_version goes between name and stream.
     */
    public final void writeObject(String name, String obj_version, TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, obj_version, stream, handler);
    }

    /**
     * Versioned write with content fields; null is forwarded where the unversioned form passes
     * FCustomHeaders.
     */
    public final void writeObject(String name, String obj_version, TElStream stream, String content_md5, String content_encoding, String mime, TElStringList metadata, TElCustomDataStorageSecurityHandler handler)
            throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, obj_version, stream, content_md5, content_encoding, mime, metadata, null, handler);
    }

    /**
     * Versioned conditional write; it also passes null in the header slot.
     */
    public final void writeObject(String name, String obj_version, TElStream stream, String content_md5, String content_encoding, String mime, String conditional_access, TElStringList metadata)
            throws ClassNotFoundException
    {
        getStorage().writeObject(FName, name, obj_version, stream, content_md5, content_encoding, mime, conditional_access, metadata, null);
    }

    /**
     * Reads the named object into stream using the storage defaults.
     */
    public final void readObject(String name, TElStream stream) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, stream);
    }

    /**
     * Forwards the access condition, the date and ETag it is checked with, and the timeout.
     */
    public final void readObject(String name, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, stream, condition, dt, etag, timeout);
    }

    /**
     * Forwards the caller's custom_headers followed by the container's FCustomHeaders, then the
     * TSBString holders in the same order as declared.
     */
    public final void readObject(String name, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers, TSBString content_md5,
            TSBString content_encoding, TSBString mime, TSBString remote_etag) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, stream, condition, dt, etag, timeout, custom_headers, FCustomHeaders, content_md5, content_encoding, mime, remote_etag);
    }

    /**
     * Same as the overload above with storeblackbox_meta added as the final holder.
     */
    public final void readObject(String name, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers, TSBString content_md5,
            TSBString content_encoding, TSBString mime, TSBString remote_etag, TSBString storeblackbox_meta) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, stream, condition, dt, etag, timeout, custom_headers, FCustomHeaders, content_md5, content_encoding, mime, remote_etag, storeblackbox_meta);
    }

    /**
     * Versioned read; obj_version sits between name and stream.
     */
    public final void readObject(String name, String obj_version, TElStream stream) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, obj_version, stream);
    }

    /**
     * Versioned read with the condition, date, ETag and timeout forwarded unchanged.
     */
    public final void readObject(String name, String obj_version, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, obj_version, stream, condition, dt, etag, timeout);
    }

    /**
     * Versioned read that passes null where the unversioned overload passes FCustomHeaders; the
     * caller's custom_headers still come first.
     */
    public final void readObject(String name, String obj_version, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers, TSBString content_md5,
            TSBString content_encoding, TSBString mime, TSBString remote_etag) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, obj_version, stream, condition, dt, etag, timeout, custom_headers, null, content_md5, content_encoding, mime, remote_etag);
    }

    /**
     * Versioned read with storeblackbox_meta; it also passes null in the container header slot.
     */
    public final void readObject(String name, String obj_version, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers, TSBString content_md5,
            TSBString content_encoding, TSBString mime, TSBString remote_etag, TSBString storeblackbox_meta) throws ClassNotFoundException
    {
        getStorage().readObject(FName, name, obj_version, stream, condition, dt, etag, timeout, custom_headers, null, content_md5, content_encoding, mime, remote_etag, storeblackbox_meta);
    }

    /**
     * Reads a range of the object that begins at initial_offset and spans size, into stream;
     * content_length is a TSBLong holder handed to the storage call.
     */
    public final void readBlock(String name, TElStream stream, long initial_offset, long size, TSBLong content_length)
    {
        getStorage().readBlock(FName, name, stream, initial_offset, size, content_length);
    }

    /**
     * Range read with the access condition, date, ETag and timeout forwarded after content_length.
     */
    public final void readBlock(String name, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout)
    {
        getStorage().readBlock(FName, name, stream, initial_offset, size, content_length, condition, dt, etag, timeout);
    }

    /**
     * Range read that passes the caller's custom_headers and then FCustomHeaders before the
     * TSBString holders.
     */
    public final void readBlock(String name, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers,
            TSBString content_md5, TSBString content_encoding, TSBString mime, TSBString remote_etag)
    {
        getStorage().readBlock(FName, name, stream, initial_offset, size, content_length, condition, dt, etag, timeout, custom_headers, FCustomHeaders, content_md5, content_encoding, mime, remote_etag);
    }

    /**
     * Same as the overload above with storeblackbox_meta as the last holder.
     */
    public final void readBlock(String name, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout, TElStringList custom_headers,
            TSBString content_md5, TSBString content_encoding, TSBString mime, TSBString remote_etag, TSBString storeblackbox_meta)
    {
        getStorage().readBlock(FName, name, stream, initial_offset, size, content_length, condition, dt, etag, timeout, custom_headers, FCustomHeaders, content_md5, content_encoding, mime, remote_etag,
                storeblackbox_meta);
    }

    /**
     * Versioned range read; obj_version comes right after name.
     */
    public final void readBlock(String name, String obj_version, TElStream stream, long initial_offset, long size, TSBLong content_length)
    {
        getStorage().readBlock(FName, name, obj_version, stream, initial_offset, size, content_length);
    }

    /**
     * Versioned range read with condition arguments; nothing is defaulted here.
     */
    public final void readBlock(String name, String obj_version, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout)
    {
        getStorage().readBlock(FName, name, obj_version, stream, initial_offset, size, content_length, condition, dt, etag, timeout);
    }

    /**
     * Versioned range read that passes null where the unversioned form passes FCustomHeaders.
     */
    public final void readBlock(String name, String obj_version, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout,
            TElStringList custom_headers, TSBString content_md5, TSBString content_encoding, TSBString mime, TSBString remote_etag)
    {
        getStorage().readBlock(FName, name, obj_version, stream, initial_offset, size, content_length, condition, dt, etag, timeout, custom_headers, null, content_md5, content_encoding, mime, remote_etag);
    }

    /**
     * Versioned range read with storeblackbox_meta; the container header slot is again null.
     */
    public final void readBlock(String name, String obj_version, TElStream stream, long initial_offset, long size, TSBLong content_length, TSBWinAzureObjectAccessCondition condition, Date dt, String etag, long timeout,
            TElStringList custom_headers, TSBString content_md5, TSBString content_encoding, TSBString mime, TSBString remote_etag, TSBString storeblackbox_meta)
    {
        getStorage().readBlock(FName, name, obj_version, stream, initial_offset, size, content_length, condition, dt, etag, timeout, custom_headers, null, content_md5, content_encoding, mime, remote_etag,
                storeblackbox_meta);
    }

    /**
     * Copies source_name to target_name inside this container, optionally from source_obj_version;
     * the storage builds the returned object.
     */
    public final TElCustomDataStorageObject copyObject(String source_name, String target_name, String source_obj_version, TElCustomDataStorageSecurityHandler handler)
    {
        return getStorage().copyObject(FName, source_name, target_name, source_obj_version, handler);
    }

    /**
     * The blind flag and metadata are forwarded unchanged; the container does not read either one.
     */
    public final TElCustomDataStorageObject copyObject(String source_name, String target_name, String source_obj_version, boolean blind, TElStringList metadata)
    {
        return getStorage().copyObject(FName, source_name, target_name, source_obj_version, blind, metadata);
    }

    /**
     * Passes the two source condition groups (modified-since and match) in declared order, then
     * blind, metadata and FCustomHeaders.
     */
    public final TElCustomDataStorageObject copyObject(String source_name, String target_name, String source_obj_version, TSBWinAzureObjectAccessCondition source_if_modified_since_condition, Date source_if_modified_since_dt,
            String source_if_none_match_etag, TSBWinAzureObjectAccessCondition source_if_match_condition, Date source_if_match_dt, String source_if_match_etag, boolean blind, TElStringList metadata)
    {
        return getStorage().copyObject(FName, source_name, target_name, source_obj_version, source_if_modified_since_condition, source_if_modified_since_dt, source_if_none_match_etag, source_if_match_condition,
                source_if_match_dt, source_if_match_etag, blind, metadata, FCustomHeaders);
    }

    /**
     * Cross-container form: FName is still the first argument, with explicit source and target
     * container names after it.
     */
    public final TElCustomDataStorageObject copyObject(String source_container_name, String source_name, String target_container_name, String target_name, String source_obj_version,
            TElCustomDataStorageSecurityHandler handler)
    {
        return getStorage().copyObject(FName, source_container_name, source_name, target_container_name, target_name, source_obj_version, handler);
    }

    /**
     * Cross-container copy with blind and metadata; FName precedes both container names.
     */
    public final TElCustomDataStorageObject copyObject(String source_container_name, String source_name, String target_container_name, String target_name, String source_obj_version, boolean blind, TElStringList metadata)
    {
        return getStorage().copyObject(FName, source_container_name, source_name, target_container_name, target_name, source_obj_version, blind, metadata);
    }

    /**
     * Cross-container copy with the full condition set; null is forwarded where the same-container
     * overload passes FCustomHeaders.
     */
    public final TElCustomDataStorageObject copyObject(String source_container_name, String source_name, String target_container_name, String target_name, String source_obj_version,
            TSBWinAzureObjectAccessCondition source_if_modified_since_condition, Date source_if_modified_since_dt, String source_if_none_match_etag, TSBWinAzureObjectAccessCondition source_if_match_condition,
            Date source_if_match_dt, String source_if_match_etag, boolean blind, TElStringList metadata)
    {
        return getStorage().copyObject(FName, source_container_name, source_name, target_container_name, target_name, source_obj_version, source_if_modified_since_condition, source_if_modified_since_dt,
                source_if_none_match_etag, source_if_match_condition, source_if_match_dt, source_if_match_etag, blind, metadata, null);
    }

    /**
     * Returns the storage's ACL string for the named object.
     */
    public final String getObjectACL(String name)
    {
        return getStorage().getObjectACL(FName, name);
    }

    /**
     * Forwards the acl string without checking it.
     */
    public final void setObjectACL(String name, String acl)
    {
        getStorage().setObjectACL(FName, name, acl);
    }

    /**
     * Forwards FName and obj_version; no object name is involved in this call.
     */
    public final String getRemoteETag(String obj_version)
    {
        return getStorage().getRemoteETag(FName, obj_version);
    }

    /**
     * Deletes this container through the storage by FName; the fields of this instance are not
     * reset.
     */
    public final void delete()
    {
        getStorage().deleteContainer(FName);
    }

    /**
     * Conditional container delete; the string is forwarded unchanged.
     */
    public final void delete(String conditional_access)
    {
        getStorage().deleteContainer(FName, conditional_access);
    }

    /**
     * Result is the storage's existence check for FName.
     */
    public final boolean exists()
    {
        return getStorage().containerExists(FName);
    }

    /**
     * Existence check that also forwards obj_version.
     */
    public final boolean exists(String obj_version)
    {
        return getStorage().containerExists(FName, obj_version);
    }

    /**
     * The returned level comes only from getContainerACL; policy is passed through for the storage
     * to use.
     */
    public final TSBWinAzureContainerAccessLevel getACL(TElWinAzureAccessPolicy policy)
    {
        TSBWinAzureContainerAccessLevel calUnknown = TSBWinAzureContainerAccessLevel.calUnknown;
        return getStorage().getContainerACL(FName, policy);
    }

    /**
     * Same as the overload above with obj_version between FName and policy.
     */
    public final TSBWinAzureContainerAccessLevel getACL(String obj_version, TElWinAzureAccessPolicy policy)
    {
        TSBWinAzureContainerAccessLevel calUnknown = TSBWinAzureContainerAccessLevel.calUnknown;
        return getStorage().getContainerACL(FName, obj_version, policy);
    }

    /**
     * Forwards the access level and policy for this container.
     */
    public final void setACL(TSBWinAzureContainerAccessLevel acl, TElWinAzureAccessPolicy policy)
    {
        getStorage().setContainerACL(FName, acl, policy);
    }

    /**
     * Conditional form; conditional_access is forwarded ahead of acl and policy.
     */
    public final void setACL(String conditional_access, TSBWinAzureContainerAccessLevel acl, TElWinAzureAccessPolicy policy)
    {
        getStorage().setContainerACL(FName, conditional_access, acl, policy);
    }

    /**
     * Hands the container object itself rather than FName, so the storage call receives the whole
     * container instead of only its name.
     */
    public final String createSharedAccessSignature(TElWinAzureSingleAccessPolicy policy)
    {
        return getStorage().createSharedAccessSignature(this, policy);
    }

    /**
     * Called from the static initializer; it has no body.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns FAddress, which starts empty and has no setter in this class.
     */
    public String getAddress()
    {
        return FAddress;
    }

    /**
     * Returns the live list that many forwarding overloads pass to the storage.
     */
    public TElStringList getCustomHeaders()
    {
        return FCustomHeaders;
    }

    /**
     * Returns FETag, which starts empty after construction.
     */
    public String getETag()
    {
        return FETag;
    }

    /**
     * Returns the Date object held in the field, initially the construction time.
     */
    public Date getLastModified()
    {
        return FLastModified;
    }

    /**
     * Returns the live metadata list owned by this container.
     */
    public TElStringList getMetadata()
    {
        return FMetadata;
    }

    public String getName()
    {
        return FName;
    }

    /**
     * The single read path for FStorage used by every forwarding method; it returns null if no
     * storage was given at construction.
     */
    protected final TElWinAzureDataStorage getStorage()
    {
        return FStorage;
    }
}
