/*
 * Reads and writes OCSP status requests carried in a TLS extension, and also keeps a list of OCSP
 * responses. The client-side setExtensionData parses wire bytes into a list of
 * TElSSLOCSPStatusRequest objects, each with responder IDs and an extensions blob.
 * getExtensionData turns that list back into bytes. The status type field and the number of
 * requests together decide which byte layout is used. The constructor and clear each leave one
 * request and one response in place, so index 0 can be read directly.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

/**
 * On a server instance, both conversions skip their own parsing and output, so only what the base
 * class handles is kept.
 */
public class TElCertificateStatusSSLExtension extends TElCustomSSLExtension {
  /**
   * Owns its TElSSLOCSPStatusRequest items: clear, removeOCSPStatusRequest and Destroy call Free
   * on each one before dropping it.
   */
  ArrayList FOCSPStatusRequestList;

  /**
   * Holds one byte array per OCSP response; the constructor and clear leave a single empty entry,
   * and setOCSPResponses stores clones.
   */
  TElByteArrayList FOCSPResponseList;

  /**
   * Ordinal 0 makes the client parse the single-request layout, and any other ordinal the list
   * layout. getExtensionData emits bytes only for ordinals 0 and 1, and a rejected type byte
   * during parsing sets cstUnknown.
   */
  TSBCertificateStatusType FStatusType = TSBCertificateStatusType.cstOCSP;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElCertificateStatusSSLExtension() {
    super();
    FOCSPStatusRequestList =new ArrayList();
    // A request exists from the start, so getOCSPStatusRequest(0) works before any parsing.
    FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
    FOCSPResponseList =new TElByteArrayList();
    FOCSPResponseList.add(SBUtils.emptyArray());
  }

  @Override
  public void Destroy()/*override*/ {
    int I;

    // clear frees the requests and then adds one fresh request; the loop below frees that one
    // before the list itself is released.
    clear();
    {
      I = -1;
      int stop = FOCSPStatusRequestList.getCount() - 1;
      if (I < stop) do
      {
        I ++;
        ((TElSSLOCSPStatusRequest)(FOCSPStatusRequestList.getItem(I))).Free();
      } while(!(I >= stop));
    }
    FOCSPResponseList.clear();
    // freeAndNil takes a one-element array so it can free the list and write null back; the field
    // is then reloaded from that slot.
    Object[] listRef = {
      FOCSPStatusRequestList
    };
    SBUtils.freeAndNil(listRef);
    FOCSPStatusRequestList = (ArrayList) (listRef[0]);
    Object[] responseListRef = {
      FOCSPResponseList
    };
    SBUtils.freeAndNil(responseListRef);
    FOCSPResponseList = (TElByteArrayList) (responseListRef[0]);
    super.Destroy();
  }

  @Override
  public void clear()/*override*/ {
    int I;

    // Only a status type with ordinal 2 is reset; other values survive clear.
    if (FStatusType.fpcOrdinal() == 2) {
      FStatusType = TSBCertificateStatusType.cstOCSP;
    }
    {
      I = -1;
      int stop = FOCSPStatusRequestList.getCount() - 1;
      if (I < stop) do
      {
        I ++;
        ((TElSSLOCSPStatusRequest)(FOCSPStatusRequestList.getItem(I))).Free();
      } while(!(I >= stop));
    }
    // After the frees, the list is emptied and given one new request, which keeps index 0 valid.
    FOCSPStatusRequestList.clear();
    FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
    FOCSPResponseList.clear();
    FOCSPResponseList.add(SBUtils.emptyArray());
  }

  @Override
  public int getExtensionType() /*override*/ {
    int result;
    // Two or more requests report type 17; one request, or none, reports 5.
    if (getOCSPStatusRequestCount() > 1) {
      result = 17;
    }
    else {
      result = 5;
    }
    return result;
  }

  @Override
  public void setExtensionData(byte[] extensionData) /*override*/ {
    int i;
    int ptr;
    byte[] id = new byte[0];
    int Lid;
    int Le;
    int t;
    int njlt;
    try
    {
      super.setExtensionData(extensionData);
      // Only the client side parses the payload; a server instance keeps only what the base call
      // stored.
      if (FServer) {
      }
      else {
        switch (FStatusType.fpcOrdinal())
        {
          default: 
            {
              // List layout: a 2-byte list length, then per item a type byte, a 2-byte request
              // length, a 2-byte responder ID list length with length-prefixed IDs, and a 2-byte
              // extensions length with the extensions. Parsing stops silently at the first
              // truncated field and keeps what was read so far.
              if (((extensionData != null)? extensionData.length : 0) - 2 > 0) {
                ptr = 2;
                // njlt is the big-endian list length; the loop runs while ptr is inside the 2 +
                // njlt bytes it covers and inside the buffer.
                njlt = extensionData[1] & 255 | ((extensionData[0] & 255) << 8);
                while ((njlt + 2 > ptr) && (ptr < extensionData.length))
                {
                  t = extensionData[ptr + 1 - 1] & 255;
                  // Only item types 1 and 2 are accepted; any other value marks the status type
                  // cstUnknown and stops parsing.
                  if ((t == 1) || (t == 2)) {
                    ;
                  }
                  else {
                    FStatusType = TSBCertificateStatusType.cstUnknown;
                    return;
                  }
                  // The first item fills the last request already in the list; each later item
                  // first appends a new request.
                  if (ptr > 2) {
                    addOCSPStatusRequest();
                  }
                  ptr = ptr + 1;
                  if ((extensionData == null) || (extensionData.length - (ptr + 2) <= 0)) {
                    return;
                  }
                  // Lid, the item's request length, is only checked against the remaining bytes
                  // and is not used to skip ahead.
                  Lid = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                  ptr = ptr + 2;
                  if ((extensionData == null) || (extensionData.length - ptr < Lid)) {
                    return;
                  }
                  Le = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                  ptr = ptr + 2;
                  if ((extensionData == null) || (extensionData.length - ptr < Le)) {
                    return;
                  }
                  // Each responder ID is a 2-byte length plus that many bytes, and both must fit
                  // in the remaining Le; a copy of each ID is appended to the newest request.
                  while (Le > 0)
                  {
                    if (Le < 2) {
                      return;
                    }
                    i = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                    ptr = ptr + 2;
                    Le = Le - 2;
                    if (Le < i) {
                      return;
                    }
                    id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[i], false, true);
                    SBBufferUtils.sbMove(extensionData, ptr, id, 1 - 1, i);
                    getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FResponderIDs.add(SBBufferUtils.cloneArray(id));
                    ptr = ptr + i;
                    Le = Le - i;
                  }
                  // At least one byte must follow the 2-byte extensions length, so when the buffer
                  // ends right after that field the extensions are not read.
                  if ((extensionData == null) || (extensionData.length - (ptr + 2) <= 0)) {
                    return;
                  }
                  i = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                  ptr = ptr + 2;
                  if ((extensionData == null) || (extensionData.length - ptr < i)) {
                    return;
                  }
                  // The extensions bytes replace the newest request's FExtensions rather than
                  // being appended to it.
                  getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FExtensions =(byte []) system.fpc_setlength_dynarr_generic(getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FExtensions, new byte[i], false, true);
                  SBBufferUtils.sbMove(extensionData, ptr, getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FExtensions, 1 - 1, i);
                  ptr = ptr + i;
                }
              }
              break;
            }
          case 0: 
            {
              // Single layout: byte 0 is the type and must be 1, then a 2-byte responder ID list
              // length at bytes 1-2, the IDs, and a 2-byte extensions length with the extensions.
              // For example, {1, 0,4, 0,2, AA,BB, 0,1, CC} adds responder ID {AA,BB} to request 0
              // and sets its extensions to {CC}.
              if (extensionData != null) {
                if (extensionData.length > 0) {
                  if ((extensionData[0] & 255) == 1) {
                    // Returns unless the buffer is longer than 3 bytes, so the list length and at
                    // least one more byte are present.
                    if ((extensionData == null) || (extensionData.length - 3 + 1 <= 1)) {
                      return;
                    }
                    i = extensionData[2 + 1 - 1] & 255 | ((extensionData[1] & 255) << 8);
                    if ((extensionData == null) || (extensionData.length - 3 < i)) {
                      return;
                    }
                    ptr = 3;
                    while (i > 0)
                    {
                      if (i < 2) {
                        return;
                      }
                      Lid = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                      ptr = ptr + 2;
                      i = i - 2;
                      if (i < Lid) {
                        return;
                      }
                      id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[Lid], false, true);
                      SBBufferUtils.sbMove(extensionData, ptr, id, 1 - 1, Lid);
                      // IDs are appended to whatever request 0 already holds; its list is not
                      // emptied first.
                      getOCSPStatusRequest(0).FResponderIDs.add(SBBufferUtils.cloneArray(id));
                      ptr = ptr + Lid;
                      i = i - Lid;
                    }
                    if ((extensionData == null) || (extensionData.length - (ptr + 2) <= 0)) {
                      return;
                    }
                    i = extensionData[ptr + 1] & 255 | ((extensionData[ptr] & 255) << 8);
                    ptr = ptr + 2;
                    if ((extensionData == null) || (extensionData.length - ptr < i)) {
                      return;
                    }
                    getOCSPStatusRequest(0).FExtensions =(byte []) system.fpc_setlength_dynarr_generic(getOCSPStatusRequest(0).FExtensions, new byte[i], false, true);
                    SBBufferUtils.sbMove(extensionData, ptr, getOCSPStatusRequest(0).FExtensions, 1 - 1, i);
                  }
                  else {
                    // A first byte other than 1 marks the type cstUnknown and leaves the requests
                    // as they were.
                    FStatusType = TSBCertificateStatusType.cstUnknown;
                  }
                }
              }
              break;
            }
        }
      }
    }
    finally
    {
      // releaseArray takes the buffer through a one-element array; this runs on every return path,
      // including the early exits.
      byte[][] idRef = new byte[1][];
      system.fpc_initialize_array_dynarr(idRef, 0);
      idRef[0] = id;
      SBUtils.releaseArray(idRef);
      id = idRef[0];
    }
  }

  @Override
  public byte[] getExtensionData() /*override*/ {
    byte[] result;
    int I;
    int J;
    byte[] buf = new byte[0];
    byte[] id = new byte[0];
    int L;
    try
    {
      result = SBUtils.emptyArray();
      if (FServer) {
        return result;
      }
      // With zero or one request the single layout is written; otherwise each request becomes a
      // type-2 item of the list layout.
      if (getOCSPStatusRequestCount() <= 1) {
        // Only ordinals 0 and 1 produce output; any other status type yields an empty array.
        if ((FStatusType.fpcOrdinal() != 0) && (FStatusType.fpcOrdinal() != 1)) {
          return result;
        }
        result =(byte []) system.fpc_setlength_dynarr_generic(result, new byte[1], false, true);
        result[0] = 1;
        // The first two bytes of id are a placeholder for the responder list length, filled in
        // after the loop.
        id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[2], false, true);
        {
          J = -1;
          int stop = getOCSPStatusRequest(0).FResponderIDs.getCount() - 1;
          if (J < stop) do
          {
            J ++;
            byte[] responderId = getOCSPStatusRequest(0).FResponderIDs.getItem(J);
            L =(responderId != null)? responderId.length : 0;

            int idLen = (id != null)? id.length : 0;

            // Each ID grows id by 2 + L bytes: a big-endian length, then the bytes. For example,
            // one ID {AA,BB} with no extensions yields 01 00 04 00 02 AA BB 00 00.
            id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[L + (idLen + 2)], false, true);
            id[idLen] = (byte)((L >>> 8) & 255);
            id[idLen + 1] = (byte)(L & 255);
            idLen = idLen + 2;
            SBBufferUtils.sbMove(responderId, 1 - 1, id, idLen + 1 - 1, L);
          } while(!(J >= stop));
        }

        int idTotalLen = (id != null)? id.length : 0;

        // The list length excludes the 2-byte placeholder itself: 6 bytes of id give 00 04.
        id[1 - 1] = (byte)(((idTotalLen - 2) >>> 8) & 255);
        id[2 - 1] = (byte)((idTotalLen - 2) & 255);
        int resultLen = (result != null)? result.length : 0;

        result =(byte []) system.fpc_setlength_dynarr_generic(result, new byte[idTotalLen + resultLen], false, true);
        SBBufferUtils.sbMove(id, 1 - 1, result, resultLen, idTotalLen);
        int resultLen1 = (result != null)? result.length : 0;

        byte[] extensions = getOCSPStatusRequest(0).getExtensions();

        L = (extensions != null)? extensions.length : 0;

        // Extensions go last as a 2-byte length plus the bytes; empty extensions give two zero
        // bytes.
        result =(byte []) system.fpc_setlength_dynarr_generic(result, new byte[L + (resultLen1 + 2)], false, true);
        result[resultLen1 + 1 - 1] = (byte)((L >>> 8) & 255);
        result[(resultLen1 + 1) + 1 - 1] = (byte)(L & 255);
        SBBufferUtils.sbMove(getOCSPStatusRequest(0).getExtensions(), 1 - 1, result, resultLen1 + 2 + 1 - 1, L);
      }
      else {

        // These two placeholder bytes hold the total list length and are set after the loop.
        result =(byte []) system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
        {
          I = -1;
          int stop = getOCSPStatusRequestCount() - 1;
          if (I < stop) do
          {
            I ++;
            // The status type is the same on every pass, so an unsupported type exits on the first
            // request and leaves only the 2-byte header, which is later set to 00 00.
            if ((FStatusType.fpcOrdinal() == 0) || (FStatusType.fpcOrdinal() == 1)) {
              buf =(byte []) system.fpc_setlength_dynarr_generic(buf, new byte[3], false, true);
            }
            else {
              break;
            }
            // The item type byte is always 2 here, followed by a 2-byte item length that is filled
            // in at the end of this pass.
            buf[0] = 2;
            id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[2], false, true);
            {
              J = -1;
              int stop1 = getOCSPStatusRequest(I).FResponderIDs.getCount() - 1;
              if (J < stop1) do
              {
                J ++;
                byte[] responderId1 = getOCSPStatusRequest(I).FResponderIDs.getItem(J);
                L =(responderId1 != null)? responderId1.length : 0;

                int idLen1 = (id != null)? id.length : 0;

                id =(byte []) system.fpc_setlength_dynarr_generic(id, new byte[L + (idLen1 + 2)], false, true);
                id[idLen1] = (byte)((L >>> 8) & 255);
                id[idLen1 + 1] = (byte)(L & 255);
                idLen1 = idLen1 + 2;
                SBBufferUtils.sbMove(responderId1, 1 - 1, id, idLen1 + 1 - 1, L);
              } while(!(J >= stop1));
            }

            id[1 - 1] = (byte)(((((id != null)? id.length : 0) - 2) >>> 8) & 255);
            id[2 - 1] = (byte)((((id != null)? id.length : 0) - 2) & 255);
            int bufLen = (buf != null)? buf.length : 0;

            buf =(byte []) system.fpc_setlength_dynarr_generic(buf, new byte[((id != null)? id.length : 0) + bufLen], false, true);
            SBBufferUtils.sbMove(id, 1 - 1, buf, bufLen, (id != null)? id.length : 0);
            int bufLen1 = (buf != null)? buf.length : 0;

            byte[] extensions1 = getOCSPStatusRequest(I).getExtensions();

            L = (extensions1 != null)? extensions1.length : 0;

            buf =(byte []) system.fpc_setlength_dynarr_generic(buf, new byte[L + (bufLen1 + 2)], false, true);
            buf[bufLen1 + 1 - 1] = (byte)((L >>> 8) & 255);
            buf[(bufLen1 + 1) + 1 - 1] = (byte)(L & 255);
            SBBufferUtils.sbMove(getOCSPStatusRequest(I).getExtensions(), 1 - 1, buf, bufLen1 + 2 + 1 - 1, L);
            // The item length counts everything after the 3-byte type-and-length header.
            buf[2 - 1] = (byte)(((((buf != null)? buf.length : 0) - 3) >>> 8) & 255);
            buf[3 - 1] = (byte)((((buf != null)? buf.length : 0) - 3) & 255);
            int resultLen2 = (result != null)? result.length : 0;

            result =(byte []) system.fpc_setlength_dynarr_generic(result, new byte[((buf != null)? buf.length : 0) + resultLen2], false, true);
            SBBufferUtils.sbMove(buf, 1 - 1, result, resultLen2 + 1 - 1, (buf != null)? buf.length : 0);
          } while(!(I >= stop));
        }

        // The total list length excludes its own 2 bytes; with one 12-byte item, result is 14
        // bytes and the header becomes 00 0C.
        result[1 - 1] = (byte)(((((result != null)? result.length : 0) - 2) >>> 8) & 255);
        result[2 - 1] = (byte)((((result != null)? result.length : 0) - 2) & 255);
      }
    }
    finally
    {
      byte[][] idRef = new byte[1][];
      system.fpc_initialize_array_dynarr(idRef, 0);
      idRef[0] = id;
      SBUtils.releaseArray(idRef);
      id = idRef[0];
    }
    return result;
  }

  /**
   * The value is ignored; getExtensionType derives the type from the request count.
   */
  @Override
  public void setExtensionType(int value) {
  }

  public final TElSSLOCSPStatusRequest getOCSPStatusRequest(int index) {
    return (TElSSLOCSPStatusRequest)FOCSPStatusRequestList.getItem(index);
  }

  /**
   * Returns the same item as getOCSPStatusRequest(0).
   */
  final TElSSLOCSPStatusRequest getFirstOCSPStatusRequest() {
    return (TElSSLOCSPStatusRequest)FOCSPStatusRequestList.getItem(0);
  }

  public final int getOCSPStatusRequestCount() {
    return FOCSPStatusRequestList.getCount();
  }

  /**
   * Returns the new request's index, which assign uses to fill it in.
   */
  public final int addOCSPStatusRequest() {
    return FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
  }

  /**
   * The request is freed before it is removed, so callers must not keep a reference to it.
   */
  public final void removeOCSPStatusRequest(int index) {
    ((TElSSLOCSPStatusRequest)(FOCSPStatusRequestList.getItem(index))).Free();
    FOCSPStatusRequestList.removeAt(index);
  }

  public final byte[] getOCSPResponses(int index) {
    return FOCSPResponseList.getItem(index);
  }

  /**
   * Stores a clone, so later changes to the caller's array do not reach the list.
   */
  public final void setOCSPResponses(int index, byte[] value) {
    FOCSPResponseList.setItem(index, SBBufferUtils.cloneArray(value));
  }

  /**
   * Returns the first entry, which exists since construction or clear unless the count was set to
   * zero.
   */
  public final byte[] getOCSPResponse() {
    return FOCSPResponseList.getItem(0);
  }

  public final void setOCSPResponse(byte[] value) {
    FOCSPResponseList.setItem(0, SBBufferUtils.cloneArray(value));
  }

  public final int getOCSPResponseCount() {
    return FOCSPResponseList.getCount();
  }

  /**
   * Trims entries from the end, or pads with empty arrays, until the count equals value; an equal
   * count changes nothing.
   */
  public final void setOCSPResponseCount(int value) {
    if (FOCSPResponseList.getCount() > value) {
      while (FOCSPResponseList.getCount() > value)
      {
        FOCSPResponseList.delete(FOCSPResponseList.getCount() - 1);
      }
    }
    else {
      if (FOCSPResponseList.getCount() < value) {
        while (FOCSPResponseList.getCount() < value)
        {
          FOCSPResponseList.add(SBUtils.emptyArray());
        }
      }
    }
  }

  @Override
  public void assign(TElCustomSSLExtension source) throws EConvertError /*override*/ {
    int I;
    int J;
    TElCertificateStatusSSLExtension src = null;
    // Only another TElCertificateStatusSSLExtension can be copied; anything else raises
    // EConvertError before any field changes.
    if (!(source instanceof TElCertificateStatusSSLExtension)) {
      throw new EConvertError("Invalid object type");
    }
    super.assign(source);
    src = (TElCertificateStatusSSLExtension) source;
    FStatusType = src.FStatusType;
    // The response count is matched first, so setOCSPResponses has a slot for each index.
    setOCSPResponseCount(src.getOCSPResponseCount());
    {
      I = -1;
      int stop = src.getOCSPResponseCount() - 1;
      if (I < stop) do
      {
        I ++;
        setOCSPResponses(I, src.getOCSPResponses(I));
      } while(!(I >= stop));
    }

    // The requests already held here are freed and removed first, so the source requests replace them.
    while (getOCSPStatusRequestCount() > 0)
    {
      removeOCSPStatusRequest(getOCSPStatusRequestCount() - 1);
    }
    {
      I = -1;
      int stop1 = src.getOCSPStatusRequestCount() - 1;
      if (I < stop1) do
      {
        I ++;
        int newIndex = addOCSPStatusRequest();
        // The extensions are cloned, and the responder ID count is set before the IDs are copied
        // by index.
        getOCSPStatusRequest(newIndex).FExtensions = SBBufferUtils.cloneArray(src.getOCSPStatusRequest(I).FExtensions);
        getOCSPStatusRequest(newIndex).setResponderIDCount(src.getOCSPStatusRequest(I).getResponderIDCount());
        {
          J = -1;
          int stop2 = src.getOCSPStatusRequest(I).getResponderIDCount() - 1;
          if (J < stop2) do
          {
            J ++;
            getOCSPStatusRequest(newIndex).setResponderID(J, src.getOCSPStatusRequest(I).getResponderID(J));
          } while(!(J >= stop2));
        }

      } while(!(I >= stop1));
    }

  }

  @Override
  public TSBSSLExtensionDisposition getTLS13Disposition()/*override*/ {
    TSBSSLExtensionDisposition result;
    result = TSBSSLExtensionDisposition.tedClientHello;
    return result;
  }

  /**
   * Reported as supported by both TLS 1.0 and TLS 1.3, and, further down, as not allowed in a
   * HelloRetryRequest.
   */
  @Override
  public boolean getSupportedByTLS10()/*override*/ {
    boolean result;
    result = true;
    return result;
  }

  @Override
  public boolean getSupportedByTLS13()/*override*/ {
    boolean result;
    result = true;
    return result;
  }

  @Override
  protected boolean getTLS13AllowedInHelloRetryRequest()/*override*/ {
    boolean result;
    result = false;
    return result;
  }

  @Override
  protected EnumSet getTLS13SupportedDispositions() /*override*/ {
    EnumSet result;
    result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    // The set is produced by fpc_enumset_from_string from tedClientHello and an encoded string,
    // then copied into the empty set.
    system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, "\u9800"), result);
    return result;
  }

  /**
   * Has an empty body, but the static block still runs it once when the class loads.
   */
  public static void fpc_init_typed_consts_helper() {

  }

  public TSBCertificateStatusType getStatusType() {
    return FStatusType;
  }

  /**
   * Changing the type between calls changes which layout setExtensionData reads and whether
   * getExtensionData writes anything.
   */
  public void setStatusType(TSBCertificateStatusType value) {
    this.FStatusType = value;
  }

}
