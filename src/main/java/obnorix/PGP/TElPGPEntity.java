/*
 * Reads and writes one OpenPGP-style packet: a tag byte, a length in the old or new encoding, then
 * a body, with all bytes moving through the OnRead and OnWrite handlers. Loading runs either
 * synchronously, where load pulls the whole packet through doRead in one call, or asynchronously,
 * where load only arms a state machine (FLoadState, FBytesNeeded, FInternalBuffer) that each later
 * dataAvailable call advances as input arrives. Body bytes are appended to FBuffer by
 * loadBodyChunk, and bodyLoaded runs once the body is complete. Saving drains the body in chunks
 * through saveBodyChunk, picks a header and length encoding from FOldPacket, the packet type and
 * FWriteFlags, and writes them through doWrite. The stream variants swap in a stream-backed
 * handler for one call and restore the previous handler afterwards.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

/**
 * Base entity; subclasses can override isValidType to decide which packet types are accepted, and
 * can hook beforeSave, bodyLoaded and saveBodyChunk.
 */
public class TElPGPEntity extends org.freepascal.rtl.TObject{
  /**
   * Accumulates the packet body: loadBodyChunk appends each chunk during load, and save stages the
   * body here before writing it.
   */
  protected byte[] FBuffer;
  /**
   * Number of bytes the current async load state still waits for; dataAvailable subtracts what
   * each read returns and switches state when it reaches zero.
   */
  protected int FBytesNeeded;
  /**
   * During async load, collects header and length octets that may arrive over several
   * dataAvailable calls; during save, it is the source that the base saveBodyChunk drains from the
   * front.
   */
  protected byte[] FInternalBuffer;
  /**
   * Async load state; load sets it to lsHeader, dataAvailable advances it, and save sets it to
   * lsChunk.
   */
  protected TSBPGPLoadState FLoadState;

  /**
   * Passed to every OnRead call; set by load.
   */
  protected TObject FReadUserData;

  /**
   * Passed to every OnWrite call; set by load.
   */
  protected TObject FWriteUserData;
  /**
   * When its code is unset, load does nothing and doRead reports end of data at once.
   */
  protected TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
  protected TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
  protected TNotifyEvent FOnFinish = new TNotifyEvent();



  /**
   * True when the tag uses the old format; load sets it from the tag byte and save uses it to
   * choose the header layout.
   */
  protected boolean FOldPacket;
  protected byte FPacketType;
  protected int FPacketSize;
  /**
   * As read by save: bit 1 suppresses the tag and length, bit 2 requests a prefix header for some
   * types, and bit 8 suppresses that prefix for type 2.
   */
  protected int FWriteFlags;
  protected boolean FAsyncMode;
  protected boolean FForceUndefLenProcessing;

  @Override
  public void Destroy() {
    // Each buffer goes through a one-element holder because releaseArray takes byte[][]; whatever
    // it leaves in the holder is stored back into the field.
    byte[][] bufferRef = new byte[][] { FBuffer };
    SBUtils.releaseArray(bufferRef);
    FBuffer = bufferRef[0];
    byte[][] internalBufferRef = new byte[][] { FInternalBuffer };
    SBUtils.releaseArray(internalBufferRef);
    FInternalBuffer = internalBufferRef[0];
    FStream = null;
    FReadUserData = null;
    FWriteUserData = null;
    super.Destroy();
  }

  /**
   * Moves up to offset bytes from the front of FInternalBuffer into buffer[0] at index 0, drops
   * them from FInternalBuffer and returns the count, setting done once nothing is left; buffer[0]
   * must hold at least offset bytes. With 20000 bytes pending and offset 16384, the first call
   * returns 16384 with done false and the second returns 3616 with done true.
   */
  protected int saveBodyChunk(byte[][] buffer, int offset, TSBBoolean done) {
    int result;
    byte[] src = FInternalBuffer;
    // A pending length exactly equal to offset also takes this branch, so done is reported
    // together with the final bytes and no extra empty call is needed.
    if (((src!=null) ? src.length : 0) <= offset) {
    // we've got less data than was requested
      result = ((src!=null) ? src.length : 0);
      SBBufferUtils.sbMove(src, 0, buffer[0], 0, result);
      FInternalBuffer = new byte[0];
      // done is an in-out object whose value is overwritten in place instead of rebinding the
      // parameter, so the caller sees the new value.
      TSBBoolean.assign(true).fpcDeepCopy(done);
    }
    else
    {
      SBBufferUtils.sbMove(src, 0, buffer[0], 0, offset);
      // rest is sized to what remains after the first offset bytes, then filled from
      // FInternalBuffer before it replaces the field.
      byte[] rest = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(FInternalBuffer != null ? FInternalBuffer.length : 0) - offset], false, true);
      SBBufferUtils.sbMove(FInternalBuffer, offset, rest, 0, ((rest!=null) ? rest.length : 0));
      FInternalBuffer = rest;
      TSBBoolean.assign(false).fpcDeepCopy(done);
      result = offset;
    }
    return result;
  }

  /**
   * Fills buffer[0] through the OnRead handler, reporting the total in retrieved[0] and end of
   * data in done. Synchronously it keeps calling the handler until the requested count has arrived
   * or done is set; asynchronously it calls once and accepts a short read.
   */
  protected final void doRead(byte[][] buffer, int requested, int[] retrieved, TSBBoolean done) {
    byte[] b = new byte[0];
    try {
      retrieved[0] = 0;
      if (!getAsyncMode()) {
        if (FOnRead.method.code != null) {
          // b is a scratch buffer sized to the original request; each call reads from its start
          // and the bytes are copied into buffer[0] at offs, so a request of 10 answered with 6
          // and then 4 places them at 0 and 6.
          b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[requested], false, true);
          int offs = 0;
          int readen;
          do {
            // done is cleared before each call so only the handler can end the loop before the
            // request is met.
            TSBBoolean.assign(false).fpcDeepCopy(done);
            byte[][] bRef = new byte[][] { b };
            int[] readRef = new int[] { 0 };
            // The handler is asked for the remaining count, which shrinks as requested is reduced
            // below.
            FOnRead.invoke(this, FReadUserData, bRef, requested, readRef, done);
            b = bRef[0];
            readen = readRef[0];
            SBBufferUtils.sbMove(b, 0, buffer[0], offs, readen);
            offs += readen;
            requested -= readen;
            retrieved[0] += readen;
          }
          while (!(TSBBoolean.or((done), (requested <= 0))));
        }
        else
          TSBBoolean.assign(true).fpcDeepCopy(done);
      }
      else
      {
        if (FOnRead.method.code == null) {
        // no event handler assigned
          TSBBoolean.assign(true).fpcDeepCopy(done);
        }
        else
        {
          // do an attempt to read the specified number of bytes
          int[] retrievedRef = new int[] { retrieved[0] };
          // Reads straight into the caller's buffer; fewer bytes than requested may come back, and
          // dataAvailable tracks the rest through FBytesNeeded.
          FOnRead.invoke(this, FReadUserData, buffer, requested, retrievedRef, done);
          retrieved[0] = retrievedRef[0];
        }
      }
    }
    finally
    {
      // The scratch buffer is released even when the handler throws.
      SBUtils.releaseArray(new byte[][] { b });
    }
  }

  /**
   * Writes are silently dropped when no OnWrite handler is set.
   */
  protected final void doWrite(byte[] buffer, int start, int size) {
    if (FOnWrite.method.code != null) {
      FOnWrite.invoke(this, FWriteUserData, buffer, start, size);
    }
  }

  /**
   * Does nothing unless OnRead is assigned. In async mode it only arms the state machine to wait
   * for the one tag byte and returns; otherwise it reads and parses a whole packet, throwing
   * EElPGPInvalidPacketException on short input or a bad tag and EElPGPInvalidPacketTypeException
   * when isValidType rejects the type.
   */
  public final void load(TObject readUserData, TObject writeUserData) {
    TSBBoolean fin = new TSBBoolean();
    byte[] buffer = new byte[0];
    byte[] smallBuffer = new byte[0];
    int packetBytesLeft;
    boolean lastChunk;
    int bytesRead = 0;
    byte[][] bufferRef;
    int[] countRef;
    try {
      // Four bytes cover the largest single length field read here, the 32-bit length.
      smallBuffer = (byte[]) system.fpc_setlength_dynarr_generic(smallBuffer, new byte[4], false, true);
      if (FOnRead.method.code != null) {
        FLoading = true;
        FReadUserData = readUserData;
        FWriteUserData = writeUserData;
        if (FAsyncMode) {
          FLoadState = TSBPGPLoadState.lsHeader;
          FBytesNeeded = 1;
          FInternalBuffer = new byte[0];
        }
        else
        {
          // Body bytes are read in blocks of at most 65536; the first bytes of this buffer also
          // keep copies of the tag and length octets.
          buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
          TSBBoolean.assign(false).fpcDeepCopy(fin);
          bufferRef = new byte[][] { smallBuffer };
          countRef = new int[] { 0 };
          doRead(bufferRef, 1, countRef, fin);
          smallBuffer = bufferRef[0];
          bytesRead = countRef[0];
          buffer[0] = (byte) (smallBuffer[0] & 0xFF);
          // End of data reported together with the tag also counts as invalid, since a length must
          // still follow.
          if (TSBBoolean.or((bytesRead < 1), (fin))) {
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
          }
          // Bit 7 must be set in every tag byte.
          if (((int)buffer[0] & 0x80) == 0)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
          // Bits 7 and 6 both set select the new format, where the low six bits are the type, e.g.
          // 0xC2 gives type 2.
          if (((int)buffer[0] & 0xC0) == 0xC0) {
          // new packet format
            FOldPacket = false;
            byte packetType = (byte) ((int)buffer[0] & 0x3F);
            // isValidType decides which types this class accepts; the base version rejects every
            // type.
            if (!(isValidType(packetType))) {
              throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
            }
            FPacketType = packetType;
            // Each pass reads one length field and its body chunk; a partial length keeps
            // lastChunk false, so another length field follows.
            lastChunk = false;
            //  loop for partial packet, and process packet body
            do  {
            // read 1 byte
              bufferRef = new byte[][] { smallBuffer };
              countRef = new int[] { 0 };
              doRead(bufferRef, 1, countRef, fin);
              smallBuffer = bufferRef[0];
              bytesRead = countRef[0];
              int tempLength;
              buffer[1] = (byte) (smallBuffer[0] & 0xFF);
              if (TSBBoolean.or((bytesRead < 1), (fin))) {
                throw new EElPGPInvalidPacketException("Invalid PGP packet");
              }
              // A first length octet of 0 to 191 is the length itself, 192 to 223 starts a
              // two-octet length, 224 to 254 is a partial length and 255 introduces a four-byte
              // length.
              if (((int)buffer[1] & 0xFF) >= 0xC0) {
                if (((int)buffer[1] & 0xFF) < 0xE0) {
                // two-octet length
                  bufferRef = new byte[][] { smallBuffer };
                  countRef = new int[] { 0 };
                  doRead(bufferRef, 1, countRef, fin);
                  smallBuffer = bufferRef[0];
                  bytesRead = countRef[0];
                  buffer[2] = (byte) (smallBuffer[0] & 0xFF);
                  if (TSBBoolean.or((bytesRead < 1), (fin))) {
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                  }
                  // Two-octet form: octets 0xC3 0x28 give (0xC3 - 0xC0) * 256 + 0x28 + 192 = 768 +
                  // 40 + 192 = 1000, covering lengths 192 to 8383.
                  tempLength = ((int)buffer[2] & 0xFF) + ((((int)buffer[1] & 0xFF) - 0xC0) << 8) + 0xC0;
                  lastChunk = true;
                }
                else
                {
                  // Octet 255 introduces a four-byte length; 224 to 254 give a partial chunk of 1
                  // << (octet & 0x1F) bytes, e.g. 0xE5 means 32.
                  if (((int)buffer[1] & 0xFF) == 0xFF) {
                  // five-octet length, 32-bit number follows
                    bufferRef = new byte[][] { smallBuffer };
                    countRef = new int[] { 0 };
                    doRead(bufferRef, 4, countRef, fin);
                    smallBuffer = bufferRef[0];
                    bytesRead = countRef[0];
                    buffer[2] = (byte) (smallBuffer[0] & 0xFF);
                    buffer[3] = (byte) (smallBuffer[1] & 0xFF);
                    buffer[4] = (byte) (smallBuffer[2] & 0xFF);
                    buffer[5] = (byte) (smallBuffer[3] & 0xFF);
                    if (TSBBoolean.or((bytesRead < 4), (fin))) {
                      throw new EElPGPInvalidPacketException("Invalid PGP packet");
                    }
                    // Big-endian 32-bit length; values of 2^31 and above become negative as an int
                    // and are rejected just below.
                    tempLength = ((int)buffer[2] & 0xFF) << 24 | ((int)buffer[3] & 0xFF) << 16 | ((int)buffer[4] & 0xFF) << 8 | ((int)buffer[5] & 0xFF);
                    if (tempLength < 0) {
                      throw new EElPGPInvalidPacketException("Invalid PGP packet");
                    }
                    lastChunk = true;
                  }
                  else
                  {
                  // partial body length, more chunks follow
                    tempLength = (1 << ((int)buffer[1] & 0x1F));
                    lastChunk = false;
                  }
                }
              }
              else
              {
                // A one-octet length of 0 to 191 is always the final chunk.
                tempLength = (int)buffer[1] & 0xFF;
                lastChunk = true;
              }
              //  process tempLength of data
              while (true) {
                // The previous pass trimmed the buffer to its read count, so it is regrown to full
                // block size before each read.
                if (buffer == null || buffer.length != 65536) {
                  buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
                }
                bufferRef = new byte[][] { buffer };
                countRef = new int[] { bytesRead };
                // Requests at most one block; in sync mode doRead returns fewer only when the
                // source ends.
                doRead(bufferRef, (int) SBUtils.min(tempLength, 65536L), countRef, fin);
                buffer = bufferRef[0];
                bytesRead = countRef[0];
                // Trimming to bytesRead makes loadBodyChunk, which appends the whole array, take
                // exactly the bytes received.
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(bytesRead)], false, true);
                // bodyLoaded must run once, so the last flag is passed only for the final chunk of
                // the packet and only when its remaining count reaches zero.
                loadBodyChunk(buffer, lastChunk && tempLength - bytesRead <= 0);
                tempLength -= bytesRead;
                // Keeps reading this chunk while bytes remain and the source has not ended; ending
                // with bytes still owed is an error.
                if (!(TSBBoolean.or((fin), (tempLength <= 0))))
                continue;
                if (TSBBoolean.and((fin), (tempLength > 0))) {
                  throw new EElPGPInvalidPacketException("Unexpected end of packet");
                }
                else
                break;
              }
            }
            while (!(lastChunk));
          }
          else
          {
          // old packet format
            FOldPacket = true;
            // Old format keeps the type in bits 2 to 5 and the length kind in bits 0 and 1, e.g.
            // 0x99 gives type 0x19 >>> 2 = 6 and kind 1, a two-octet length.
            byte packetType = (byte) ((((int)buffer[0] & 0x3F) >>> 2) & 0xFF);
            if (!(isValidType(packetType))) {
              throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
            }
            FPacketType = packetType;
            // Kinds 0, 1 and 2 carry 1, 2 and 4 length octets; kind 3 has no length and the body
            // runs until the source reports its end.
            switch ((int)buffer[0] & 3)
            {
              case 0:
              {
                bufferRef = new byte[][] { smallBuffer };
                countRef = new int[] { 0 };
                doRead(bufferRef, 1, countRef, fin);
                smallBuffer = bufferRef[0];
                bytesRead = countRef[0];
                buffer[1] = (byte) (smallBuffer[0] & 0xFF);
                if (TSBBoolean.or((bytesRead < 1), (fin))) {
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }
                packetBytesLeft = (int)buffer[1] & 0xFF;
              }break;
              case 1:
              {
                bufferRef = new byte[][] { smallBuffer };
                countRef = new int[] { 0 };
                doRead(bufferRef, 2, countRef, fin);
                smallBuffer = bufferRef[0];
                bytesRead = countRef[0];
                buffer[1] = (byte) (smallBuffer[0] & 0xFF);
                buffer[2] = (byte) (smallBuffer[1] & 0xFF);
                if (TSBBoolean.or((bytesRead < 2), (fin))) {
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }
                packetBytesLeft = ((int)buffer[1] & 0xFF) << 8 | ((int)buffer[2] & 0xFF);
              }break;
              case 2:
              {
                bufferRef = new byte[][] { smallBuffer };
                countRef = new int[] { 0 };
                doRead(bufferRef, 4, countRef, fin);
                smallBuffer = bufferRef[0];
                bytesRead = countRef[0];
                buffer[1] = (byte) (smallBuffer[0] & 0xFF);
                buffer[2] = (byte) (smallBuffer[1] & 0xFF);
                buffer[3] = (byte) (smallBuffer[2] & 0xFF);
                buffer[4] = (byte) (smallBuffer[3] & 0xFF);
                if (TSBBoolean.or((bytesRead < 4), (fin))) {
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }
                // Same 32-bit rule as the new format: lengths that reach the sign bit are
                // rejected.
                packetBytesLeft = ((int)buffer[1] & 0xFF) << 24 | ((int)buffer[2] & 0xFF) << 16 | ((int)buffer[3] & 0xFF) << 8 | ((int)buffer[4] & 0xFF);
                if (packetBytesLeft < 0) {
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }
              }break;
            //  undetermined
            default:
            {
              // -1 marks the undetermined length for the branch below.
              packetBytesLeft = -1;
            }break;
            }
            //  packetBytesLeft bytes of body
            if (packetBytesLeft != -1) {
            // fixed size
              do  {
                // Regrown to block size each pass because the previous pass trimmed it to
                // bytesRead.
                if (buffer == null || buffer.length != 65536) {
                  buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
                }
                bufferRef = new byte[][] { buffer };
                countRef = new int[] { bytesRead };
                doRead(bufferRef, (int) SBUtils.min(packetBytesLeft, 65536L), countRef, fin);
                buffer = bufferRef[0];
                bytesRead = countRef[0];
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bytesRead], false, true);
                // Setting fin when this read completes the body makes loadBodyChunk treat it as
                // the last chunk, so bodyLoaded runs, and also ends the loop.
                if (packetBytesLeft == bytesRead)
                TSBBoolean.assign(true).fpcDeepCopy(fin);
                loadBodyChunk(buffer, TSBBoolean.assign(fin));
                packetBytesLeft -= bytesRead;
              }
              while (!(TSBBoolean.or((fin), (packetBytesLeft <= 0))));
              // The source ended while body bytes were still owed.
              if (TSBBoolean.and((fin), (packetBytesLeft > 0))) {
                throw new EElPGPInvalidPacketException("Unexpected end of packet");
              }
            }
            else
            {
            // body of undefined size
              do  {
                if (buffer == null || buffer.length != 65536) {
                  buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
                }
                bufferRef = new byte[][] { buffer };
                countRef = new int[] { bytesRead };
                // the undefined size (-1) is taken as unsigned, so full blocks are requested
                doRead(bufferRef, (int) SBUtils.min(packetBytesLeft & 0xFFFFFFFFL, 65536L), countRef, fin);
                buffer = bufferRef[0];
                bytesRead = countRef[0];
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bytesRead], false, true);
                // Every block is appended; the block read when the source reports its end also
                // triggers bodyLoaded.
                loadBodyChunk(buffer, TSBBoolean.assign(fin));
              }
              while (!(TSBBoolean.assign(fin)));
            }
          }
        }
      }
    }
    finally
    {
      // Both scratch buffers are released even when parsing throws.
      SBUtils.releaseArray(new byte[][] { buffer });
      SBUtils.releaseArray(new byte[][] { smallBuffer });
    }
  }

  /**
   * Advances the async load by one step: it reads whatever the current state still needs, stores
   * it, and when FBytesNeeded reaches zero switches state, possibly finishing the packet and
   * firing OnFinish. Callers invoke it repeatedly as input arrives; outside async mode it does
   * nothing.
   */
  public void dataAvailable() {
    TSBBoolean fin = new TSBBoolean();
    byte[] buffer = new byte[0];
    byte[] smallBuffer = new byte[0];
    int bytesToRead;
    byte[][] bufferRef;
    int[] countRef;
    if (FAsyncMode) {
      try {
        TSBBoolean.assign(false).fpcDeepCopy(fin);
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
        // nothing to do when no more bytes are expected, unless a body is being read
        if ((FBytesNeeded != 0 && FLoadState != TSBPGPLoadState.lsFinished) || FLoadState == TSBPGPLoadState.lsUndefSizeChunk || FLoadState == TSBPGPLoadState.lsLastChunk)
        {
          // lsLastChunk and lsUndefSizeChunk pass the entry test even with zero bytes needed, so a
          // zero-length body, or one that ends only at end of data, can still complete.
          switch (FLoadState)
          {
            case lsChunk:case lsLastChunk:{
            // body part of known size
              TSBBoolean.assign(false).fpcDeepCopy(fin);
              bufferRef = new byte[][] { buffer };
              countRef = new int[] { 0 };
              // Reads up to one 65536-byte block of the current chunk; the chunk is finished by
              // the state switch below, so the last flag passed here is always false.
              doRead(bufferRef, (int) SBUtils.min(FBytesNeeded & 0xFFFFFFFFL, 65536L), countRef, fin);
              buffer = bufferRef[0];
              bytesToRead = countRef[0];
              buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bytesToRead], false, true);
              loadBodyChunk(buffer, false);
              FBytesNeeded -= bytesToRead;
            }break;
            case lsUndefSizeChunk:{
            // body size unknown
              TSBBoolean.assign(false).fpcDeepCopy(fin);
              bufferRef = new byte[][] { buffer };
              countRef = new int[] { 0 };
              // Reads full blocks regardless of FBytesNeeded until the source reports end of data,
              // which finishes the packet here.
              doRead(bufferRef, 65536, countRef, fin);
              buffer = bufferRef[0];
              bytesToRead = countRef[0];
              buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bytesToRead], false, true);
              loadBodyChunk(buffer, false);
              if (TSBBoolean.assign(fin)) {
                // Zeroing FBytesNeeded keeps the end-of-data check below from raising.
                FBytesNeeded = 0;
                bodyLoaded();
                FLoadState = TSBPGPLoadState.lsFinished;
                if (FOnFinish.method.code != null) {
                  FOnFinish.invoke(this);
                }
              }
            }break;
            default:
            {
              // header and length octets are collected in the internal buffer
              int length = ((FInternalBuffer != null) ? FInternalBuffer.length : 0);
              // Asks for exactly the missing header or length octets and appends what arrives to
              // FInternalBuffer, so a length field split over several calls is assembled across
              // them; needing 4 and getting 1 leaves FBytesNeeded at 3.
              smallBuffer = (byte[]) system.fpc_setlength_dynarr_generic(smallBuffer, new byte[FBytesNeeded], false, true);
              bufferRef = new byte[][] { smallBuffer };
              countRef = new int[] { 0 };
              doRead(bufferRef, FBytesNeeded, countRef, fin);
              smallBuffer = bufferRef[0];
              bytesToRead = countRef[0];
              FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[length + bytesToRead], false, true);
              FBytesNeeded -= bytesToRead;
              SBBufferUtils.sbMove(smallBuffer, 0, FInternalBuffer, length, bytesToRead);
            }break;
          }
          // Only a source that ends while bytes are still needed is an error; a short read without
          // end of data just waits for the next call.
          if (TSBBoolean.and(FBytesNeeded != 0, (fin)))
            throw new EElPGPInvalidPacketException("Unexpected end of packet");
          if (FBytesNeeded == 0) {
            switch (FLoadState)
            {
              case lsHeader:{
                // Same tag checks as the synchronous path in load.
                byte header = FInternalBuffer[0];
                if (((int)header & 0x80) == 0)
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
                if (((int)header & 0xC0) == 0xC0) {
                  FOldPacket = false;
                  byte packetType = (byte) ((int)header & 0x3F);
                  if (!(isValidType(packetType))) {
                    throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
                  }
                  FPacketType = packetType;
                  FLoadState = TSBPGPLoadState.lsNewPacketLen;
                  FBytesNeeded = 1;
                }
                else
                {
                  FOldPacket = true;
                  byte packetType = (byte) ((((int)header & 0x3F) >>> 2) & 0xFF);
                  if (!(isValidType(packetType))) {
                    throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
                  }
                  FPacketType = packetType;
                  FLoadState = TSBPGPLoadState.lsOldPacketLen;
                  // The kind in the low two bits sets how many length octets to wait for; kind 3
                  // goes straight to reading the body until end of data.
                  switch ((int)FInternalBuffer[0] & 3)
                  {
                    case 0:
                    {
                      FBytesNeeded = 1;
                    }break;
                    case 1:
                    {
                      FBytesNeeded = 2;
                    }break;
                    case 2:
                    {
                      FBytesNeeded = 4;
                    }break;
                  //  undetermined -- no length, packet body follows until packet end
                  case 3:
                  {
                    FBytesNeeded = 0;
                    FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
                  }break;
                  }
                }
                // Cleared so the next state collects its octets from index 0.
                FInternalBuffer = new byte[0];
              }break;
              case lsOldPacketLen:{
              // length octets of an old format packet are read
                byte[] lengthBytes = FInternalBuffer;
                // The count of collected octets shows which length form the tag asked for.
                if (((lengthBytes!=null) ? lengthBytes.length : 0) == 1)
                FBytesNeeded = (int)lengthBytes[0] & 0xFF;
                else
                if (((lengthBytes!=null) ? lengthBytes.length : 0) == 2)
                FBytesNeeded = ((int)lengthBytes[0] & 0xFF) << 8 | ((int)lengthBytes[1] & 0xFF);
                else
                if (((lengthBytes!=null) ? lengthBytes.length : 0) == 4)
                {
                  FBytesNeeded = ((int)lengthBytes[0] & 0xFF) << 24 | ((int)lengthBytes[1] & 0xFF) << 16 | ((int)lengthBytes[2] & 0xFF) << 8 | ((int)lengthBytes[3] & 0xFF);
                  if (FBytesNeeded < 0)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }
                // With FForceUndefLenProcessing the length is still stored in FBytesNeeded, but
                // lsUndefSizeChunk reads until end of data instead of stopping at that count.
                if (!FForceUndefLenProcessing)
                FLoadState = TSBPGPLoadState.lsLastChunk;
                else
                FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
                // A zero-length body has nothing to read, so the packet finishes immediately.
                if (FBytesNeeded == 0) {
                  bodyLoaded();
                  FLoadState = TSBPGPLoadState.lsFinished;
                  if (FOnFinish.method.code != null) {
                    FOnFinish.invoke(this);
                  }
                }
              }break;
              case lsNewPacketLen:{
                byte[] lengthBytes = FInternalBuffer;
                // The first length octet stays in FInternalBuffer while more are awaited, so
                // lengthBytes[0] is always that octet.
                byte first = lengthBytes[0];
                if (((int)first & 0xFF) >= 0xC0) {
                  if (((int)first & 0xFF) >= 0xE0) {
                    // Octet 255 needs four more octets; with only the first collected,
                    // FBytesNeeded becomes 5 - 1 = 4 and the state stays lsNewPacketLen until all
                    // five are present.
                    if (((int)first & 0xFF) != 0xFF) {
                    // partial body length
                      FBytesNeeded = (1 << ((int)first & 0x1F));
                      FLoadState = TSBPGPLoadState.lsChunk;
                      FInternalBuffer = new byte[0];
                    }
                    else if (((lengthBytes!=null) ? lengthBytes.length : 0) >= 5) {
                    // five-octet length
                      FBytesNeeded = ((int)lengthBytes[1] & 0xFF) << 24 | ((int)lengthBytes[2] & 0xFF) << 16 | ((int)lengthBytes[3] & 0xFF) << 8 | ((int)lengthBytes[4] & 0xFF);
                      if (FBytesNeeded < 0)
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");
                      if (!FForceUndefLenProcessing)
                      FLoadState = TSBPGPLoadState.lsLastChunk;
                      else
                      FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
                      FInternalBuffer = new byte[0];
                    }
                    else
                    {
                    // wait for the remaining length octets
                      FBytesNeeded = 5 - ((lengthBytes!=null) ? lengthBytes.length : 0);
                    }
                  }
                  else if (((lengthBytes!=null) ? lengthBytes.length : 0) >= 2) {
                  // two-octet length
                    FBytesNeeded = ((int)lengthBytes[1] & 0xFF) + ((((int)first & 0xFF) - 192) << 8) + 192;
                    if (!FForceUndefLenProcessing)
                    FLoadState = TSBPGPLoadState.lsLastChunk;
                    else
                    FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
                    FInternalBuffer = new byte[0];
                  }
                  else
                  {
                    // Only the first octet of a two-octet length is present, so one more is
                    // awaited in the same state.
                    FBytesNeeded = 2 - ((lengthBytes!=null) ? lengthBytes.length : 0);
                  }
                }
                else
                {
                  if (!FForceUndefLenProcessing)
                  FLoadState = TSBPGPLoadState.lsLastChunk;
                  else
                  FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
                  // A first octet below 192 is the whole length; a length of 0 is completed by the
                  // next dataAvailable call through the lsLastChunk entry.
                  FBytesNeeded = (int)FInternalBuffer[0] & 0xFF;
                  FInternalBuffer = new byte[0];
                }
              }break;
              case lsChunk:{
              // chunk loaded, the length of the next one follows
                FLoadState = TSBPGPLoadState.lsNewPacketLen;
                FBytesNeeded = 1;
              }break;
              case lsLastChunk:{
                // bodyLoaded runs before OnFinish is fired.
                bodyLoaded();
                FLoadState = TSBPGPLoadState.lsFinished;
                if (FOnFinish.method.code != null) {
                  FOnFinish.invoke(this);
                }
              }break;
            }
          }
        }
      }
      finally
      {
        // Released on every exit path, including exceptions from the handlers.
        SBUtils.releaseArray(new byte[][] { buffer });
        SBUtils.releaseArray(new byte[][] { smallBuffer });
      }
    }
  }

  /**
   * Routes OnWrite to a TElPGPStreamIO over stream for one save and restores the previous handler
   * in finally, so a failed save does not leave the stream handler installed.
   */
  public void saveToStream(TElStream stream) {
    TSBPGPWriteEvent ev;
    TElPGPStreamIO writer;
    ev = new TSBPGPWriteEvent();
    writer = new TElPGPStreamIO(stream);
    // The current handler is copied aside first, because the next statement overwrites FOnWrite in
    // place.
    FOnWrite.fpcDeepCopy(ev);
    new TSBPGPWriteEvent(writer, "write",
        new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class}).fpcDeepCopy(FOnWrite);
    try {
      // The stream itself is passed as the write user data.
      save(stream, null);
    }
    finally
    {
      ev.fpcDeepCopy(FOnWrite);
      Object[] writerRef = new Object[] { writer };
      SBUtils.freeAndNil(writerRef);
    }
  }

  /**
   * Same pattern as saveToStream for reading: OnRead is bound to the stream reader for one load
   * call and restored afterwards, even when load throws.
   */
  public void loadFromStream(TElStream stream) {
    TSBPGPReadEvent ev;
    TElPGPStreamIO reader;
    ev = new TSBPGPReadEvent();
    FOnRead.fpcDeepCopy(ev);
    reader = new TElPGPStreamIO(stream);
    new TSBPGPReadEvent(reader, "read",
        new Class[]{TObject.class, TObject.class, byte[][].class, int.class, int[].class, TSBBoolean.class}).fpcDeepCopy(FOnRead);
    try {
      load(stream, null);
    }
    finally
    {
      ev.fpcDeepCopy(FOnRead);
      Object[] readerRef = new Object[] { reader };
      SBUtils.freeAndNil(readerRef);
    }
  }

  /**
   * Writes the packet through doWrite in this order: an optional prefix header (flag bit 2), then
   * the tag and length unless flag bit 1 is set, then the body drained through saveBodyChunk. The
   * new format is used when FOldPacket is false or the type is 16 or more; types 8, 9 and 11 are
   * sent as 8192-byte partial chunks, and every other type is buffered first so its total length
   * can precede it.
   */
  public void save(TObject writeUserData, TObject readUserData) {
    byte[] buffer = new byte[0];
    byte[] smallBuffer = new byte[0];
    int bytesWritten;
    int totalSize;
    int pos;
    int _Result;
    int len;
    int typ;
    int lengthSize;
    byte[][] bufferRef;
    TSBBoolean fin = new TSBBoolean();
    try {
      FLoading = false;
      // beforeSave runs before any body bytes are taken; the base version empties FInternalBuffer
      // and zeroes FPacketSize.
      FLoadState = TSBPGPLoadState.lsChunk;
      beforeSave();
      buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16384], false, true);
      FBuffer = new byte[0];
      // Six bytes fit the longest header written here: tag, 0xFF and a four-byte length.
      smallBuffer = (byte[]) system.fpc_setlength_dynarr_generic(smallBuffer, new byte[6], false, true);
      TSBBoolean.assign(false).fpcDeepCopy(fin);
      _Result = getWriteFlags();
      if ((_Result & 2) != 0) {
        // The prefix length is the size of FInternalBuffer after beforeSave has run, written
        // big-endian after a fixed tag byte.
        len = ((FInternalBuffer!=null) ? FInternalBuffer.length : 0);
        //  Writing length of packet
        switch ((int)FPacketType & 0xFF)
        {
          case 2:
          {
            // Type 2 gets its prefix only when flags 1 and 8 are both clear.
            if ((FWriteFlags & (1 | 8)) == 0) {
              smallBuffer[0] = (byte) 0x88;
              smallBuffer[1] = (byte) (len >>> 24 & 0xFF);
              smallBuffer[2] = (byte) (len >>> 16 & 0xFF);
              smallBuffer[3] = (byte) (len >>> 8 & 0xFF);
              smallBuffer[4] = (byte) (len & 0xFF);
              doWrite(smallBuffer, 0, 5);
            }
          }break;
          case 5:case 6:case 7:case 14:
          {
            smallBuffer[0] = (byte) 0x99;
            smallBuffer[1] = (byte) (len >>> 8 & 0xFF);
            smallBuffer[2] = (byte) (len & 0xFF);
            doWrite(smallBuffer, 0, 3);
          }break;
          case 13:
          {
            smallBuffer[0] = (byte) 0xB4;
            smallBuffer[1] = (byte) (len >>> 24 & 0xFF);
            smallBuffer[2] = (byte) (len >>> 16 & 0xFF);
            smallBuffer[3] = (byte) (len >>> 8 & 0xFF);
            smallBuffer[4] = (byte) (len & 0xFF);
            doWrite(smallBuffer, 0, 5);
          }break;
          case 17:
          {
            smallBuffer[0] = (byte) 0xD1;
            smallBuffer[1] = (byte) (len >>> 24 & 0xFF);
            smallBuffer[2] = (byte) (len >>> 16 & 0xFF);
            smallBuffer[3] = (byte) (len >>> 8 & 0xFF);
            smallBuffer[4] = (byte) (len & 0xFF);
            doWrite(smallBuffer, 0, 5);
          }break;
        }
      }
      // Old-format tags hold the type in four bits (bits 2 to 5), so types 16 and above always use
      // the new format.
      if (!FOldPacket || ((int)FPacketType & 0xFF) >= 16) {
        // new packet format; packet types 8, 9 and 11 are written with partial body lengths
        if (((int)FPacketType & 0xFF) != 8 && ((int)FPacketType & 0xFF) != 9 && ((int)FPacketType & 0xFF) != 11) {
          TSBBoolean.assign(false).fpcDeepCopy(fin);
          buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16384], false, true);
          totalSize = 0;
          do  {
            bufferRef = new byte[][] { buffer };
            // Each chunk is appended to FBuffer; totalSize ends equal to the body length.
            bytesWritten = saveBodyChunk(bufferRef, 16384, fin);
            buffer = bufferRef[0];
            FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) + bytesWritten], false, true);
            SBBufferUtils.sbMove(buffer, 0, FBuffer, ((FBuffer!=null) ? FBuffer.length : 0) - bytesWritten, bytesWritten);
            totalSize += bytesWritten;
          }
          while (!(TSBBoolean.assign(fin)));
          if (((getWriteFlags()) & 1) == 0) {
            smallBuffer[0] = (byte) (((int)FPacketType & 0xFF | 0xC0) & 0xFF);
            // New-format length: below 192 one octet, 192 to 8383 two octets, otherwise 0xFF plus
            // four bytes. A body of 1000 gives 1000 - 192 = 808 = 0x328, written as 0xC3 0x28.
            if (totalSize >= 192) {
              if (totalSize >= 8384) {
                smallBuffer[1] = (byte)0xFF;
                smallBuffer[2] = (byte) (totalSize >>> 24 & 0xFF);
                smallBuffer[3] = (byte) (totalSize >>> 16 & 0xFF);
                smallBuffer[4] = (byte) (totalSize >>> 8 & 0xFF);
                smallBuffer[5] = (byte) (totalSize & 0xFF);
                pos = 6;
              }
              else
              {
                _Result = totalSize - 192;
                smallBuffer[1] = (byte) ((_Result >>> 8 & 0xFF | 0xC0) & 0xFF);
                smallBuffer[2] = (byte) (_Result & 0xFF);
                pos = 3;
              }
            }
            else
            {
              smallBuffer[1] = (byte) (totalSize & 0xFF);
              pos = 2;
            }
            doWrite(smallBuffer, 0, pos);
          }
          // The body follows the header, or stands alone when flag bit 1 suppressed the header.
          doWrite(FBuffer, 0, totalSize);
        }
        else
        {
          // FBuffer serves as the 8192-byte staging buffer for each chunk; saveBodyChunk fills it
          // from index 0.
          FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[8192], false, true);
          do  {
            bufferRef = new byte[][] { FBuffer };
            bytesWritten = saveBodyChunk(bufferRef, 8192, fin);
            FBuffer = bufferRef[0];
            // Every chunk before the last is exactly 8192 bytes, because saveBodyChunk returns
            // less only together with done, which matches the partial length sent below. A
            // 20000-byte body goes out as 8192, 8192 and a final 3616 with the two-octet length
            // 0xCD 0x60.
            if (!TSBBoolean.not(fin))
            {
              // last chunk, written with its full length
              smallBuffer[0] = (byte) (((int)FPacketType & 0xFF | 0xC0) & 0xFF);
              if (bytesWritten >= 192) {
                if (bytesWritten >= 8384) {
                  smallBuffer[1] = (byte)0xFF;
                  smallBuffer[2] = (byte) (bytesWritten >>> 24 & 0xFF);
                  smallBuffer[3] = (byte) (bytesWritten >>> 16 & 0xFF);
                  smallBuffer[4] = (byte) (bytesWritten >>> 8 & 0xFF);
                  smallBuffer[5] = (byte) (bytesWritten & 0xFF);
                  pos = 6;
                }
                else
                {
                  _Result = bytesWritten - 192;
                  smallBuffer[1] = (byte) ((_Result >>> 8 & 0xFF | 0xC0) & 0xFF);
                  smallBuffer[2] = (byte) (_Result & 0xFF);
                  pos = 3;
                }
              }
              else
              {
                smallBuffer[1] = (byte) (bytesWritten & 0xFF);
                pos = 2;
              }
              doWrite(smallBuffer, 0, pos);
              doWrite(FBuffer, 0, bytesWritten);
            }
            else
            {
              smallBuffer[0] = (byte) (((int)FPacketType & 0xFF | 0xC0) & 0xFF);
              // partial body length of 8192 bytes
              smallBuffer[1] = (byte)0xED;
              // 0xED & 0x1F is 13, announcing 1 << 13 = 8192 body bytes with another length field
              // to follow.
              doWrite(smallBuffer, 0, 2);
              doWrite(FBuffer, 0, 8192);
            }
          }
          while (!(TSBBoolean.assign(fin)));
        }
      }
      else
      {
      // we need real length => read to memory
        do  {
          // The old-format length is known only after the whole body is gathered in FBuffer.
          bufferRef = new byte[][] { buffer };
          bytesWritten = saveBodyChunk(bufferRef, 16384, fin);
          buffer = bufferRef[0];
          FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) + bytesWritten], false, true);
          SBBufferUtils.sbMove(buffer, 0, FBuffer, ((FBuffer!=null) ? FBuffer.length : 0) - bytesWritten, bytesWritten);
        }
        while (!(TSBBoolean.assign(fin)));
        len = ((FBuffer!=null) ? FBuffer.length : 0);
        if (((getWriteFlags()) & 1) == 0) {
          // minimal number of length octets for some packet types
          lengthSize = -1;
          // Types 2, 5 and 6 always get at least a two-octet length, even for short bodies.
          switch ((int)FPacketType & 0xFF)
          {
            case 2:case 5:case 6:
            {
              lengthSize = 2;
            }break;
            case 12:case 13:
            {
              lengthSize = 1;
            }break;
          }
          // Old-format tag: 0x80, the type shifted into bits 2 to 5, and the length kind in bits 0
          // and 1. Type 6 with a 100-byte body gives 0x98 | 1 = 0x99, then 0x00 0x64.
          typ = ((((int)FPacketType & 0xFF) << 2) | 0x80) & 0xFF;
          smallBuffer[0] = (byte) typ;
          // Lengths below 256 fit one octet, below 65536 two octets (kind 1), and anything larger
          // takes four (kind 2).
          if (len >= 0x100 || lengthSize >= 2) {
            if (len >= 0x10000 || lengthSize >= 4) {
              smallBuffer[0] = (byte) ((typ | 2) & 0xFF);
              smallBuffer[1] = (byte) (len >>> 24 & 0xFF);
              smallBuffer[2] = (byte) (len >>> 16 & 0xFF);
              smallBuffer[3] = (byte) (len >>> 8 & 0xFF);
              smallBuffer[4] = (byte) (len & 0xFF);
              pos = 5;
            }
            else
            {
              smallBuffer[0] = (byte) ((typ | 1) & 0xFF);
              smallBuffer[1] = (byte) (len >>> 8 & 0xFF);
              smallBuffer[2] = (byte) (len & 0xFF);
              pos = 3;
            }
          }
          else
          {
            smallBuffer[1] = (byte) (len & 0xFF);
            pos = 2;
          }
          doWrite(smallBuffer, 0, pos);
        }
        doWrite(FBuffer, 0, len);
        FBuffer = new byte[0];
      }
    }
    finally
    {
      // Released even if a write handler throws.
      SBUtils.releaseArray(new byte[][] { smallBuffer });
      SBUtils.releaseArray(new byte[][] { buffer });
    }
  }

  /**
   * Appends buffer to FBuffer, so FBuffer holds the body received so far, and calls bodyLoaded
   * when lastChunk is set; a null buffer appends nothing.
   */
  protected void loadBodyChunk(byte[] buffer, boolean lastChunk) {
    byte[] oldBuffer = FBuffer;
    int oldLength = ((oldBuffer != null) ? oldBuffer.length : 0);
    FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(oldBuffer, new byte[((buffer != null) ? buffer.length : 0) + oldLength], false, true);
    SBBufferUtils.sbMove(buffer, 0, FBuffer, oldLength, ((buffer != null) ? buffer.length : 0));
    if (lastChunk) {
      bodyLoaded();
    }
  }

  /**
   * Copies the packet format, type, size and both buffers from another entity, the arrays through
   * SBBufferUtils.cloneArray; events, user data, async state and write flags are left unchanged. A
   * source that is not a TElPGPEntity raises EElPGPInvalidTypeCastException.
   */
  public void assign(org.freepascal.rtl.TObject source) {
    TElPGPEntity from;
    if (!(source instanceof TElPGPEntity)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    from = (TElPGPEntity) source;
    FOldPacket = from.FOldPacket;
    FPacketType = (byte)((int) from.FPacketType & 0xFF);
    FPacketSize = from.FPacketSize;
    FInternalBuffer = SBBufferUtils.cloneArray(from.FInternalBuffer);
    FBuffer = SBBufferUtils.cloneArray(from.FBuffer);
  }

  /**
   * Delegates to dest.assign(this), so the copy rules are those of assign.
   */
  public void assignTo(org.freepascal.rtl.TObject dest) {
    if (!(dest instanceof TElPGPEntity)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    ((TElPGPEntity)dest).assign(this);
  }

  /**
   * Procedure-variable wrapper used by create; invoke calls the bound method with no arguments and
   * casts the result to TElPGPEntity.
   */
  private static final class VirtualClassMethod_create extends FpcBaseProcVarType{
    public VirtualClassMethod_create() {
    }

    public VirtualClassMethod_create(Object aHelper, String aMethodName, Class[] args) {
      super(aHelper, aMethodName, args);
    }

    public VirtualClassMethod_create(TMethod method) {
      super(method);
    }

    public final TElPGPEntity invoke() {
      return (TElPGPEntity) invokeObjectFunc(new Object[0]);
    }

  }

  /**
   * Binds a method variable by name to create__fpcvirtualclassmethod__ on realClass and invokes
   * it.
   */
  public static TElPGPEntity create(Class<? extends TElPGPEntity> realClass) {
    VirtualClassMethod_create __self_method = new VirtualClassMethod_create();
    new VirtualClassMethod_create(realClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__self_method);
    return __self_method.invoke();
  }

  /**
   * This version ignores realClass and always builds a plain TElPGPEntity.
   */
  public static TElPGPEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> realClass) {
    return new TElPGPEntity();
  }

  public static void fpc_init_typed_consts_helper() {}

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Set to true by load and to false by save.
   */
  protected boolean FLoading;
  protected TElStream FStream;
  protected boolean FSavingToStream;

  protected void beforeLoad() {}

  /**
   * <p>Called before the entity is saved.</p>
   */
  protected void beforeSave() {
    // Resetting FInternalBuffer leaves the base saveBodyChunk with nothing to return unless an
    // override of beforeSave or saveBodyChunk provides the body.
    FPacketSize = 0;
    FInternalBuffer = new byte[0];
  }

  /**
   * <p>Called when the packet body has been loaded completely.</p>
   */
  protected void bodyLoaded() {
  }

  /**
   * <p>Enables or disables asynchronous mode.</p>
   * <p>When in asynchronous mode, you need to provide the data to the object by calling the DataAvailable method when the data is available on the source.</p>
   */
  public boolean getAsyncMode() {
    return FAsyncMode;
  }

  /**
   * <p>Indicates the number of bytes still needed by the current processing stage.</p>
   */
  public int getBytesLeft() {
    // Only the async path maintains this value; synchronous load does not update it.
    return FBytesNeeded;
  }

  /**
   * <p>When set, bodies of known length are read in asynchronous mode until the source reports the end of data.</p>
   */
  public boolean getForceUndefLenProcessing() {
    return FForceUndefLenProcessing;
  }

  /**
   * <p>Identifies whether this packet uses the old or the new packet format.</p>
   */
  public boolean getOldPacket() {
    return FOldPacket;
  }

  /**
   * <p>Fired when the processing of a packet is finished.</p>
   * <p>In asynchronous mode, this event is fired once the packet has been loaded completely.</p>
   */
  public TNotifyEvent getOnFinish() {
    // The stored handler is transferred with fpcDeepCopy into a new event object instead of the
    // field being returned.
    TNotifyEvent temp_result = new TNotifyEvent();
    FOnFinish.fpcDeepCopy(temp_result);
    return temp_result;
  }

  /**
   * <p>Occurs to read data from the underlying source.</p>
   * <p>This event is called from within the Load method in synchronous mode, and from DataAvailable in asynchronous mode.</p>
   */
  public TSBPGPReadEvent getOnRead() {
    TSBPGPReadEvent temp_result = new TSBPGPReadEvent();
    FOnRead.fpcDeepCopy(temp_result);
    return temp_result;
  }

  /**
   * <p>Occurs to write data into the underlying destination.</p>
   * <p>This event is called from within the Save method.</p>
   */
  public TSBPGPWriteEvent getOnWrite() {
    TSBPGPWriteEvent temp_result = new TSBPGPWriteEvent();
    FOnWrite.fpcDeepCopy(temp_result);
    return temp_result;
  }

  /**
   * <p>PGP type of the current entity.</p>
   */
  public byte getPacketType() {
    return (byte)((int)FPacketType & 0xFF);
  }

  /**
   * <p>Sets the flags used to write out the packet.</p>
   * <p>Value 1 suppresses the packet header; value 2 writes a length prefix before the packet for some packet types.</p>
   */
  public int getWriteFlags() {
    return FWriteFlags;
  }

  protected boolean isValidType(byte typ) {
    // The base accepts no type, so load and dataAvailable reject every packet unless a subclass
    // overrides this.
    return false;
  }

  /**
   * <p>Enables or disables asynchronous mode.</p>
   * <p>When in asynchronous mode, you need to provide the data to the object by calling the DataAvailable method when the data is available on the source.</p>
   */
  public void setAsyncMode(boolean value) {
    FAsyncMode = value;
  }

  /**
   * <p>When set, bodies of known length are read in asynchronous mode until the source reports the end of data.</p>
   */
  public void setForceUndefLenProcessing(boolean value) {
    FForceUndefLenProcessing = value;
  }

  /**
   * <p>Identifies whether this packet uses the old or the new packet format.</p>
   */
  public void setOldPacket(boolean value) {
    FOldPacket = value;
  }

  /**
   * <p>Fired when the processing of a packet is finished.</p>
   * <p>In asynchronous mode, this event is fired once the packet has been loaded completely.</p>
   */
  public void setOnFinish(TNotifyEvent value) {
    // Writes into the existing FOnFinish object instead of replacing the field.
    value.fpcDeepCopy(FOnFinish);
  }

  /**
   * <p>Occurs to read data from the underlying source.</p>
   * <p>This event is called from within the Load method in synchronous mode, and from DataAvailable in asynchronous mode.</p>
   */
  public void setOnRead(TSBPGPReadEvent value) {
    value.fpcDeepCopy(FOnRead);
  }

  /**
   * <p>Occurs to write data into the underlying destination.</p>
   * <p>This event is called from within the Save method.</p>
   */
  public void setOnWrite(TSBPGPWriteEvent value) {
    value.fpcDeepCopy(FOnWrite);
  }

  /**
   * <p>Sets the flags used to write out the packet.</p>
   * <p>Value 1 suppresses the packet header; value 2 writes a length prefix before the packet for some packet types.</p>
   */
  public void setWriteFlags(int value) {
    FWriteFlags = value;
  }

}
