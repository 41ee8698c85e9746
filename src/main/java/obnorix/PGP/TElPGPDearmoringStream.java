/*
 * Decodes ASCII-armored PGP data that arrives in chunks and writes the binary result to the
 * stream's output. dataAvailable reads up to FBytesNeeded bytes and converts them to UTF-8 when
 * FInputEncoding is not 2. It then hands them to processBlock, which runs a state machine in
 * FState: 0 collects the armor line and header lines, 2 base64-decodes the body while updating the
 * CRC-24 in FCRC, 3 decodes and checks the checksum, 4 gathers the closing dash line in FSpool,
 * and 0xff means finished. FProcessedLength counts consumed input characters scaled by
 * FASCIICharSize. In multipart mode a finished footer resets the state and parsing restarts on the
 * bytes that follow it.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;

public class TElPGPDearmoringStream extends TElPGPStream
{
  /**
   * Runs initTypedConsts once when the class is loaded.
   */
  static
  {
    initTypedConsts();
  }

  public static void initTypedConsts()
  {
  }

  /**
   * Holds bytes from the first dash of the footer onward, across calls, so processFooterBlock sees
   * the whole footer line even when it arrives split over several chunks.
   */
  protected byte[] FSpool;
  /**
   * Raw input in a non-default encoding that has not been converted yet, such as an incomplete
   * trailing character, carried over to the next dataAvailable call.
   */
  protected byte[] FUnicodeSpool;
  /**
   * Text of the armor line after the BEGIN_LINE prefix, up to its closing five dashes; getBoundary
   * returns it.
   */
  protected String FHeader;
  protected TElStringList FHeaders = new TElStringList();
  /**
   * Base64 decoder state shared across chunks; it is reset by initialize and again when the body
   * ends and the checksum begins.
   */
  protected TSBBase64Context FContext = new TSBBase64Context();
  /**
   * Last input character seen, kept between calls so that a '=' at the very start of a new chunk
   * can still be checked against the whitespace that ended the previous chunk.
   */
  protected byte FLastChar;
  /**
   * Running CRC-24 over every decoded body byte; state 3 compares it with the checksum from the
   * armor.
   */
  protected int FCRC;
  protected TNotifyEvent FOnInfo = new TNotifyEvent();
  /**
   * When true, a complete footer restarts parsing for another armored part, and end of input while
   * waiting for a header is not an error.
   */
  protected boolean FMultiPart = false;
  /**
   * Value 2 passes input bytes through unchanged; any other value sends them through
   * unicodeMessageToUtf8 in dataAvailable.
   */
  protected int FInputEncoding = 2;
  /**
   * Input bytes per character; multiplies character counts into FProcessedLength.
   */
  protected int FASCIICharSize = 1;
  /**
   * Number of bytes dataAvailable asks for next: processFooterBlock lowers it to the count still
   * missing from the footer, and nFinalize sets it to 0.
   */
  protected int FBytesNeeded;

  /**
   * Frees the header list and releases both spools and the header string through one-element
   * arrays, so the helpers can clear the field they are given, then runs the superclass destroy
   * last.
   */
  @Override
  public void Destroy()
  {
    Object[] headersRef = new Object[1];
    headersRef[0] = FHeaders;
    SBUtils.freeAndNil(headersRef);
    FHeaders = (TElStringList)headersRef[0];
    byte[][] spoolRef = new byte[1][];
    system.fpc_initialize_array_dynarr(spoolRef, 0);
    spoolRef[0] = FSpool;
    SBUtils.releaseArray(spoolRef);
    FSpool = spoolRef[0];
    byte[][] unicodeSpoolRef = new byte[1][];
    system.fpc_initialize_array_dynarr(unicodeSpoolRef, 0);
    unicodeSpoolRef[0] = FUnicodeSpool;
    SBUtils.releaseArray(unicodeSpoolRef);
    FUnicodeSpool = unicodeSpoolRef[0];
    String[] headerRef = new String[1];
    system.fpc_initialize_array_unicodestring(headerRef, 0);
    headerRef[0] = FHeader;
    SBUtils.releaseString(headerRef);
    FHeader = headerRef[0];
    super.Destroy();
  }

  /**
   * Resets every per-message field; multipart mode calls it again for each new part, after
   * processBlock has cleared FBuffer.
   */
  @Override
  protected void initialize()
  {
    FSpool = new byte[0];
    FUnicodeSpool = new byte[0];
    // CRC-24 initial value
    FCRC = 0xB704CE;
    FState = 0;
    FHeader = "";
    FHeaders.clear();
    // The character size is recomputed only here, so setInputEncoding affects byte accounting from
    // the next initialize onward.
    FASCIICharSize = SBPGPUtils.bytesInEncoding(FInputEncoding);
    FBytesNeeded = 65536;
    SBEncoding.b64InitializeDecoding(FContext);
  }

  /**
   * Appends count bytes from buf to the end of FSpool by growing it and copying into the new tail;
   * for example, a 3-byte spool plus 4 bytes becomes 7 bytes, with the copy starting at index 3.
   */
  protected final void writeToSpoolBuffer(byte[] buf,int offset,int count)
  {
    byte[] oldSpool = FSpool;
    FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(oldSpool != null ? oldSpool.length : 0) + count], false, true);
    SBBufferUtils.sbMove(buf, offset, FSpool, (FSpool != null ? FSpool.length : 0) - count, count);
  }

  /**
   * Returns true once FBuffer holds the whole header block. In that case it parses FHeader and
   * FHeaders, strips the block from FBuffer and fires FOnInfo. It returns false to wait for more
   * data, and throws when the buffer cannot be an armor header.
   */
  public static final boolean processHeaders(final DearmoringStreamFrame nctx_)
  {
    DearmoringStreamFrame nctx = nctx_;
    int plPos = 0;
    byte[] aStrBuf = new byte[0];
    byte[] s = new byte[0];
    try {
      // skip leading tabs, line breaks and spaces
      int iChar1 = 0;
      while ((nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) > iChar1) {
        int ch = nctx.self.FBuffer[iChar1] & 0xff;
        if (ch != 9 && ch != 10 && ch != 13 && ch != 32) {
          break;
        }
        iChar1++;
      }
      // Removing the skipped whitespace makes FBuffer start at the first dash; the skipped
      // characters still count as processed.
      if (iChar1 > 0) {
        SBBufferUtils.sbMove(nctx.self.FBuffer, iChar1, nctx.self.FBuffer, 0, (nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) - iChar1);
        nctx.self.FBuffer = (byte[])system.fpc_setlength_dynarr_generic(nctx.self.FBuffer, new byte[(nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) - iChar1], false, true);
        nctx.self.FProcessedLength += (iChar1 * nctx.self.FASCIICharSize);
      }
      int bufLen = (nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0);
      // Fewer than five bytes cannot even hold the opening dashes, so the method waits for more.
      if (bufLen < 5) {
        return false;
      }
      // the armor header block ends with an empty line
      boolean success = false;
      // Set once any CR CR LF ending is seen, so the single-character search below is not tried.
      boolean hasCRCRLF = false;
      {
        boolean hasCRLF = false;
        // First search: two CR CR LF sequences separated only by whitespace mark the blank line.
        // plPos keeps the first one, which is where the last text line ends, and any other
        // character resets the match. For "A\r\r\n\r\r\n", plPos becomes 1 at index 1 and index 4
        // completes the match.
        for (int iChar2 = 0; bufLen - 2 > iChar2; iChar2++) {
          int ch = nctx.self.FBuffer[iChar2] & 0xff;
          if (ch != 9 && ch != 10 && ch != 13 && ch != 32) {
            hasCRLF = false;
          }
          if (ch == 13 && (nctx.self.FBuffer[iChar2 + 1] & 0xff) == 13 && (nctx.self.FBuffer[iChar2 + 2] & 0xff) == 10) {
            if (hasCRLF) {
              success = true;
              break;
            } else {
              plPos = iChar2;
              iChar2 += 2;
              hasCRLF = true;
              hasCRCRLF = true;
            }
          }
        }
      }
      if (!(success)) {
        boolean hasEoln = false;
        // Second search uses two-character breaks made of two different characters, CR LF or LF
        // CR, with the same reset rule.
        for (int iChar2 = 0; bufLen - 1 > iChar2; iChar2++) {
          int ch = nctx.self.FBuffer[iChar2] & 0xff;
          if (ch != 9 && ch != 10 && ch != 13 && ch != 32) {
            hasEoln = false;
          }
          if (ch == 10 || ch == 13) {
            int nextCh = nctx.self.FBuffer[iChar2 + 1] & 0xff;
            if ((nextCh == 10 || nextCh == 13) && ch != nextCh) {
              if (hasEoln) {
                success = true;
                break;
              } else {
                plPos = iChar2;
                iChar2++;
                hasEoln = true;
              }
            }
          }
        }
      }
      if ((!(success)) && (!(hasCRCRLF))) {
        boolean hasEol = false;
        // Third search uses single-character breaks: a match needs a break equal to the one at
        // plPos after only whitespace. For "x\n\n", plPos is 1 and the '\n' at index 2 completes
        // it.
        for (int iChar2 = 0; bufLen > iChar2; iChar2++) {
          int ch = nctx.self.FBuffer[iChar2] & 0xff;
          if (ch != 9 && ch != 10 && ch != 13 && ch != 32) {
            hasEol = false;
          }
          if (ch == 13 || ch == 10) {
            if (hasEol && ch == (nctx.self.FBuffer[plPos] & 0xff)) {
              success = true;
              break;
            }
            plPos = iChar2;
            hasEol = true;
          }
        }
      }
      if (success) {
        // aStrBuf takes everything before the blank line: the armor line and the header lines.
        aStrBuf = (byte[])system.fpc_setlength_dynarr_generic(aStrBuf, new byte[plPos], false, true);
        SBBufferUtils.sbMove(nctx.self.FBuffer, 0, aStrBuf, 0, plPos);
        // Drops the first five bytes, the opening dashes of the armor line.
        SBBufferUtils.sbMove(aStrBuf, 5, aStrBuf, 0, (aStrBuf != null ? aStrBuf.length : 0) - 5);
        aStrBuf = (byte[])system.fpc_setlength_dynarr_generic(aStrBuf, new byte[(aStrBuf != null ? aStrBuf.length : 0) - 5], false, true);
        // The next five dashes close the armor line; the text before them is the title kept in
        // FHeader.
        int dashPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), aStrBuf, 0);
        if (dashPos < 0) {
          throw new EElPGPDearmoringStreamException("Invalid header line");
        }
        nctx.self.FHeader = SBUtils.stringOfBytes(SBStrUtils.sbCopy(aStrBuf, 0, dashPos));
        // Only the text after the closing dashes is left, which holds the header lines.
        aStrBuf = SBStrUtils.sbCopy(aStrBuf, dashPos + 5, aStrBuf != null ? aStrBuf.length : 0);
        if (!(SBStrUtils.stringStartsWith(nctx.self.FHeader, SBUtils.stringOfBytes(SBPGPConstants.BEGIN_LINE)))) {
          throw new EElPGPDearmoringStreamException("Invalid header line");
        }
        nctx.self.FHeader = SBStrUtils.stringSubstring(nctx.self.FHeader, SBUtils.constLength(SBPGPConstants.BEGIN_LINE) + 1);
        {
          // split the rest into header lines
          int remaining = (aStrBuf != null ? aStrBuf.length : 0);
          int lineStart = 0;
          while (true) {
            // Skips the break characters before a line, then scans to the next break. Each line is
            // decoded as UTF-8 and added; an empty remainder still adds one empty entry.
            while (remaining > 0 && ((aStrBuf[lineStart] & 0xff) == 10 || (aStrBuf[lineStart] & 0xff) == 13)) {
              lineStart++;
              remaining--;
            }
            int lineEnd = lineStart;
            while (remaining > 0 && (aStrBuf[lineEnd] & 0xff) != 10 && (aStrBuf[lineEnd] & 0xff) != 13) {
              lineEnd++;
              remaining--;
            }
            s = SBStrUtils.sbCopy(aStrBuf, lineStart, lineEnd - lineStart);
            nctx.self.FHeaders.add(SBStrUtils.utf8ToStr(s));
            if (remaining <= 0) {
              break;
            }
            lineStart = lineEnd;
          }
        }
        // Converts the plPos consumed bytes back into a byte count in the input encoding.
        nctx.self.FProcessedLength += SBPGPUtils.sizeOfMessageInEncoding(nctx.self.FInputEncoding, nctx.self.FBuffer, 0, plPos);
        {
          // The bytes from plPos on stay in FBuffer, starting with the line breaks that close the
          // header block, and processBlock passes them straight on to body decoding.
          SBBufferUtils.sbMove(nctx.self.FBuffer, plPos, nctx.self.FBuffer, 0, (nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) - plPos);
          nctx.self.FBuffer = (byte[])system.fpc_setlength_dynarr_generic(nctx.self.FBuffer, new byte[(nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) - plPos], false, true);
        }
        {
          // FOnInfo fires only after FHeader and FHeaders are filled, so a handler can read
          // getBoundary and getHeaders.
          FpcBaseProcVarType tmpOnMethod = nctx.self.FOnInfo;
          if (tmpOnMethod.method.code != null) {
            TNotifyEvent invTemp = nctx.self.FOnInfo;
            invTemp.invoke(nctx.self);
          }
        }
        return true;
      } else {
        // A buffer over five bytes that does not start with five dashes, or one over 4096 bytes
        // still lacking a header end, is rejected; otherwise the method waits for more input.
        if ((((nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) > 5) && (!(SBBufferUtils.compareMem(nctx.self.FBuffer, 0, TByteArrayConst.assign(SBConstants.FiveDashesByteArray), 0, 5)))) || ((nctx.self.FBuffer != null ? nctx.self.FBuffer.length : 0) > 4096)) {
          throw new EElPGPDearmoringStreamException("Invalid header line");
        }
        return false;
      }
    } finally {
      // Releases the temporary buffers on every exit, including thrown exceptions.
      byte[][] releaseRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseRef, 0);
      releaseRef[0] = aStrBuf;
      SBUtils.releaseArray(releaseRef);
      aStrBuf = releaseRef[0];
      releaseRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseRef, 0);
      releaseRef[0] = s;
      SBUtils.releaseArray(releaseRef);
      s = releaseRef[0];
    }
  }

  /**
   * Checks whether the spool holds a full footer: five dashes, text without dashes, then five
   * more. On success it returns true and adds the footer length to FProcessedLength. Otherwise it
   * sets FBytesNeeded to the missing byte count and returns false.
   */
  public static final boolean processFooterBlock(final DearmoringStreamFrame nctx_, final byte[] bytes)
  {
    DearmoringStreamFrame nctx = nctx_;
    int slen = 0;
    boolean result = false;
    if ((bytes != null ? bytes.length : 0) >= 5) {
      if (!(SBBufferUtils.compareMem(bytes, 0, SBConstants.FiveDashesByteArray, 0, 5))) {
        throw new EElPGPDearmoringStreamException("Unexpected character");
      } else {
        slen = (bytes != null ? bytes.length : 0) - 5;
      }
      {
        int sidx = 5;
        // Advances from index 5 to the next dash; slen ends as the byte count from that dash to
        // the end. For "-----ABC-----" (13 bytes), slen goes from 8 to 5 and the processed count
        // grows by 13 - 5 + 5 = 13.
        while (slen > 0 && (bytes[sidx] & 0xff) != 45) {
          sidx++;
          slen--;
        }
      }
      if (slen != 0) {
        if (slen >= 5) {
          if (!(SBBufferUtils.compareMem(bytes, 0, SBConstants.FiveDashesByteArray, 0, 5))) {
            throw new EElPGPDearmoringStreamException("Unexpected character");
          } else {
            result = true;
            nctx.self.FProcessedLength += ((bytes != null ? bytes.length : 0) - slen + 5) * nctx.self.FASCIICharSize;
          }
        } else {
          // Only some closing dashes have arrived, so it asks for the remainder.
          nctx.self.FBytesNeeded = 5 - slen;
        }
      } else {
        // No closing dash yet, so it asks for five more bytes.
        nctx.self.FBytesNeeded = 5;
      }
    } else {
      // Fewer than five bytes: it asks for exactly enough to complete the opening dashes.
      nctx.self.FBytesNeeded = 5 - (bytes != null ? bytes.length : 0);
    }
    return result;
  }

  /**
   * Uses the same scan as processFooterBlock but returns the footer length through the closing
   * dashes and throws instead of waiting. It is called only after processFooterBlock returned
   * true. For "-----ABC-----\r\n" it returns 5 + 3 + 5 = 13, leaving two bytes to reinject.
   */
  public static final int getFooterLength(final DearmoringStreamFrame nctx_, final byte[] bytes)
  {
    int slen = 0;
    int result = 0;
    if ((bytes != null ? bytes.length : 0) >= 5) {
      if (!(SBBufferUtils.compareMem(bytes, 0, SBConstants.FiveDashesByteArray, 0, 5))) {
        throw new EElPGPDearmoringStreamException("Unexpected character");
      } else {
        slen = (bytes != null ? bytes.length : 0) - 5;
      }
      int sidx = 5;
      result = 5;
      while (slen > 0 && (bytes[sidx] & 0xff) != 45) {
        sidx++;
        slen--;
        result++;
      }
      if (slen == 0) {
        throw new EElPGPDearmoringStreamException("Unexpected character");
      } else {
        if (slen >= 5) {
          if (!(SBBufferUtils.compareMem(bytes, 0, SBConstants.FiveDashesByteArray, 0, 5))) {
            throw new EElPGPDearmoringStreamException("Unexpected character");
          } else {
            result = result + 5;
          }
        } else {
          throw new EElPGPDearmoringStreamException("Unexpected character");
        }
      }
    } else {
      throw new EElPGPDearmoringStreamException("Unexpected character");
    }
    return result;
  }

  /**
   * Decodes the slice bytes[offset, offset+count) in state 2 (body) or state 3 (checksum); any
   * other state leaves the slice untouched. It recurses once when a slice contains both the end of
   * the body and the checksum.
   */
  public static final void processArmoredBlock(final DearmoringStreamFrame nctx_, final byte[] bytes,final int offset,final int count)
  {
    DearmoringStreamFrame nctx = nctx_;
    int endPos = 0;
    byte[] decodedChunk = new byte[0];
    try {
      switch (nctx.self.FState) {
        case 2:
          {
            // the data part ends at a '=' that follows whitespace
            endPos = count;
            int lastIndex = offset + count - 1;
            for (int i = offset; lastIndex >= i; i++) {
              if ((bytes[i] & 0xff) == 61) {
                // At the slice's first byte, FLastChar from the previous call is used instead, so
                // a '=' split from its whitespace across chunks is still recognised.
                if (i > 0) {
                  nctx.self.FLastChar = (byte)(bytes[i - 1] & 0xff);
                }
                int prevCh = nctx.self.FLastChar & 0xff;
                if (prevCh == 13 || prevCh == 10 || prevCh == 32 || prevCh == 9) {
                  endPos = i;
                  break;
                }
              }
            }
            // Remembers the last consumed body character for the next call.
            if (endPos > 0) {
              nctx.self.FLastChar = (byte)(bytes[offset + endPos - 1] & 0xff);
            }
            byte[][] chunkRef = new byte[1][];
            system.fpc_initialize_array_dynarr(chunkRef, 0);
            chunkRef[0] = decodedChunk;
            int[] chunkLenRef = new int[]{0};
            // The first decode call passes zero output space to learn the size needed. Only when
            // output exists is the buffer sized and the slice decoded again, then written to the
            // output and fed into the CRC.
            boolean decoded = SBEncoding.b64Decode(nctx.self.FContext, bytes, offset, endPos, chunkRef, 0, chunkLenRef);
            decodedChunk = chunkRef[0];
            int decodedChunkLen = chunkLenRef[0];
            if (decodedChunkLen > 0) {
              decodedChunk = (byte[])system.fpc_setlength_dynarr_generic(decodedChunk, new byte[decodedChunkLen], false, true);
              chunkRef = new byte[1][];
              system.fpc_initialize_array_dynarr(chunkRef, 0);
              chunkRef[0] = decodedChunk;
              chunkLenRef = new int[]{decodedChunkLen};
              decoded = SBEncoding.b64Decode(nctx.self.FContext, bytes, offset, endPos, chunkRef, 0, chunkLenRef);
              decodedChunk = chunkRef[0];
              decodedChunkLen = chunkLenRef[0];
              if (!(decoded)) {
                throw new EElPGPDearmoringStreamException("Invalid armor");
              }
              nctx.self.writeToOutput(decodedChunk, 0, decodedChunkLen);
              nctx.self.FCRC = SBPGPUtils.crc24(decodedChunk, 0, decodedChunkLen, nctx.self.FCRC);
            } else {
              if (!(decoded)) {
                throw new EElPGPDearmoringStreamException("Invalid armor");
              }
            }
            nctx.self.FProcessedLength += nctx.self.FASCIICharSize * endPos;
            // No checksum marker was found, so the whole slice was body data and the state stays
            // 2.
            if (count <= endPos) {
              break;
            }
            chunkRef = new byte[1][];
            system.fpc_initialize_array_dynarr(chunkRef, 0);
            chunkRef[0] = decodedChunk;
            chunkLenRef = new int[]{0};
            // The body has ended: leftover base64 bits are flushed with the same size-then-decode
            // pattern and are also counted in the CRC.
            boolean finalized = SBEncoding.b64FinalizeDecoding(nctx.self.FContext, chunkRef, 0, chunkLenRef);
            decodedChunk = chunkRef[0];
            decodedChunkLen = chunkLenRef[0];
            if (decodedChunkLen > 0) {
              decodedChunk = (byte[])system.fpc_setlength_dynarr_generic(decodedChunk, new byte[decodedChunkLen], false, true);
              chunkRef = new byte[1][];
              system.fpc_initialize_array_dynarr(chunkRef, 0);
              chunkRef[0] = decodedChunk;
              chunkLenRef = new int[]{decodedChunkLen};
              finalized = SBEncoding.b64FinalizeDecoding(nctx.self.FContext, chunkRef, 0, chunkLenRef);
              decodedChunk = chunkRef[0];
              decodedChunkLen = chunkLenRef[0];
              if (!(finalized)) {
                throw new EElPGPException("Invalid armor");
              }
              nctx.self.writeToOutput(decodedChunk, 0, decodedChunkLen);
              nctx.self.FCRC = SBPGPUtils.crc24(decodedChunk, 0, decodedChunkLen, nctx.self.FCRC);
            } else {
              if (!(finalized)) {
                throw new EElPGPDearmoringStreamException("Invalid armor");
              }
            }
            // Switches to the checksum with a fresh decoder. The '=' itself is counted as
            // processed and skipped, and the rest of the slice is handled in state 3; when '=' was
            // the last byte, the next call starts in state 3.
            nctx.self.FState = 3;
            SBEncoding.b64InitializeDecoding(nctx.self.FContext);
            if ((count - endPos) > 1) {
              nctx.self.FProcessedLength += nctx.self.FASCIICharSize;
              processArmoredBlock(nctx, bytes, offset + endPos + 1, (count - endPos) - 1);
            }
          }
          break;
        case 3:
          {
            // the checksum ends at the first whitespace or dash
            endPos = count;
            for (int i = 0; count - 1 >= i; i++) {
              nctx.self.FLastChar = (byte)(bytes[offset + i] & 0xff);
              int ch = nctx.self.FLastChar & 0xff;
              if (ch == 13 || ch == 10 || ch == 32 || ch == 9 || ch == 45) {
                endPos = i;
                break;
              }
            }
            // A leading whitespace or dash gives endPos 0, so nothing is decoded.
            if (endPos > 0) {
              byte[][] chunkRef = new byte[1][];
              system.fpc_initialize_array_dynarr(chunkRef, 0);
              chunkRef[0] = decodedChunk;
              int[] chunkLenRef = new int[]{0};
              boolean decoded = SBEncoding.b64Decode(nctx.self.FContext, bytes, offset, endPos, chunkRef, 0, chunkLenRef);
              decodedChunk = chunkRef[0];
              int decodedChunkLen = chunkLenRef[0];
              if (decodedChunkLen > 0) {
                decodedChunk = (byte[])system.fpc_setlength_dynarr_generic(decodedChunk, new byte[decodedChunkLen], false, true);
                chunkRef = new byte[1][];
                system.fpc_initialize_array_dynarr(chunkRef, 0);
                chunkRef[0] = decodedChunk;
                chunkLenRef = new int[]{decodedChunkLen};
                decoded = SBEncoding.b64Decode(nctx.self.FContext, bytes, offset, endPos, chunkRef, 0, chunkLenRef);
                decodedChunk = chunkRef[0];
                decodedChunkLen = chunkLenRef[0];
                if (!(decoded)) {
                  throw new EElPGPDearmoringStreamException("Invalid armor");
                }
                // The first three decoded bytes form a big-endian 24-bit value; bytes 0x12 0x34
                // 0x56 give 0x123456, which must equal FCRC.
                int armorCRC = ((decodedChunk[0] & 0xff) << 16) + ((decodedChunk[1] & 0xff) << 8) + (decodedChunk[2] & 0xff);
                if (nctx.self.FCRC != armorCRC) {
                  throw new EElPGPInvalidCRCException("Invalid CRC");
                }
              } else {
                if (!(decoded)) {
                  throw new EElPGPDearmoringStreamException("Invalid armor");
                }
              }
              nctx.self.FProcessedLength += nctx.self.FASCIICharSize * endPos;
            }
            // After the checksum, whitespace is skipped until a dash; from that dash the rest goes
            // to FSpool and the state becomes 4. If no dash arrives, the state stays 3.
            for (int i = endPos; count - 1 >= i; i++) {
              nctx.self.FLastChar = (byte)(bytes[offset + i] & 0xff);
              if ((nctx.self.FLastChar & 0xff) == 45) {
                nctx.self.FProcessedLength += (i - endPos) * nctx.self.FASCIICharSize;
                nctx.self.writeToSpoolBuffer(bytes, offset + i, count - i);
                nctx.self.FState = 4;
                // A footer that is already complete in this chunk finishes the same way as state 4
                // in processBlock.
                if (processFooterBlock(nctx, nctx.self.FSpool)) {
                  if (!(nctx.self.FMultiPart)) {
                    nctx.self.nFinalize();
                    {
                      FpcBaseProcVarType tmpOnMethod = nctx.self.FOnFinish;
                      if (tmpOnMethod.method.code != null) {
                        TNotifyEvent invTemp = nctx.self.FOnFinish;
                        invTemp.invoke(nctx.self);
                      }
                    }
                  } else {
                    nctx.self.FBuffer = new byte[0];
                    int footerLen = getFooterLength(nctx, nctx.self.FSpool);
                    nctx.self.writeToInternalBuffer(nctx.self.FSpool, footerLen, (nctx.self.FSpool != null ? nctx.self.FSpool.length : 0) - footerLen);
                    nctx.self.initialize();
                    nctx.self.processBlock(null, 0, 0);
                  }
                }
                break;
              }
            }
          }
          break;
      }
    } finally {
      // Releases the decode buffer on every exit.
      byte[][] releaseRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseRef, 0);
      releaseRef[0] = decodedChunk;
      SBUtils.releaseArray(releaseRef);
      decodedChunk = releaseRef[0];
    }
  }

  /**
   * Routes each incoming chunk by FState. A new frame pointing at this object is passed to the
   * static helpers. State 0xff has no branch, so data after the end is dropped.
   */
  @Override
  protected void processBlock(byte[] buf,int offset,int count)
  {
    DearmoringStreamFrame nestedVars = new DearmoringStreamFrame();
    nestedVars.self = this;
    {
      // Header bytes are accumulated in FBuffer because the header block can span chunks. Once it
      // is complete, FLastChar is cleared so a '=' at the very start of the body is not taken as
      // the checksum marker.
      if (FState == 0) {
        this.writeToInternalBuffer(buf, offset, count);
        if (processHeaders(nestedVars)) {
          FState = 2;
          FLastChar = 0;
          processArmoredBlock(nestedVars, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
        }
      } else {
        switch (FState) {
          case 2:
            {
              processArmoredBlock(nestedVars, buf, offset, count);
            }
            break;
          case 3:
            {
              processArmoredBlock(nestedVars, buf, offset, count);
            }
            break;
          case 4:
            {
              // Each chunk is appended to the spool and the footer check is retried until the
              // closing dashes are in.
              writeToSpoolBuffer(buf, offset, count);
              if (processFooterBlock(nestedVars, FSpool)) {
                // For a single part, parsing stops and FOnFinish fires. In multipart mode the
                // bytes after the footer are pushed back into FBuffer, all state is reset, and an
                // empty call runs processHeaders on them.
                if (!(FMultiPart)) {
                  nFinalize();
                  {
                    FpcBaseProcVarType tmpOnMethod = FOnFinish;
                    if (tmpOnMethod.method.code != null) {
                      TNotifyEvent invTemp = FOnFinish;
                      invTemp.invoke(this);
                    }
                  }
                } else {
                  FBuffer = new byte[0];
                  count = getFooterLength(nestedVars, FSpool);
                  this.writeToInternalBuffer(FSpool, count, (FSpool != null ? FSpool.length : 0) - count);
                  this.initialize();
                  processBlock(null, 0, 0);
                }
              }
            }
            break;
        }
      }
    }
  }

  /**
   * Marks parsing as finished; with FBytesNeeded at 0, later dataAvailable calls request zero
   * bytes.
   */
  @Override
  protected void nFinalize()
  {
    FState = 0xff;
    FBytesNeeded = 0;
  }

  /**
   * Pulls up to FBytesNeeded bytes with readFromInput, which also reports end of input through
   * eof, and hands them to processBlock.
   */
  @Override
  public void dataAvailable()
  {
    TSBBoolean eof = new TSBBoolean();
    byte[] buffer = new byte[0];
    int avail = 0;
    try {
      TSBBoolean.assign(false).fpcDeepCopy(eof);
      TSBBoolean.assign(false).fpcDeepCopy(eof);
      buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[FBytesNeeded], false, true);
      {
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = buffer;
        avail = this.readFromInput(bufferRef, FBytesNeeded, eof);
        buffer = bufferRef[0];
      }
      // Shrinks the buffer to the number of bytes actually read.
      buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[avail], false, true);
      if (FInputEncoding != 2) {
        // Non-default encodings are appended to FUnicodeSpool and converted in two calls: the
        // first learns the UTF-8 size, the second converts. Input bytes that were not converted
        // move to the front of the spool for the next call.
        FUnicodeSpool = (byte[])system.fpc_setlength_dynarr_generic(FUnicodeSpool, new byte[(FUnicodeSpool != null ? FUnicodeSpool.length : 0) + avail], false, true);
        SBBufferUtils.sbMove(buffer, 0, FUnicodeSpool, (FUnicodeSpool != null ? FUnicodeSpool.length : 0) - avail, avail);
        int[] inCount = new int[]{FUnicodeSpool != null ? FUnicodeSpool.length : 0};
        int[] outCount = new int[]{0};
        SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, inCount, buffer, 0, outCount);
        avail = outCount[0];
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[avail], false, true);
        inCount = new int[]{inCount[0]};
        outCount = new int[]{avail};
        SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, inCount, buffer, 0, outCount);
        int consumed = inCount[0];
        avail = outCount[0];
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[avail], false, true);
        if ((FUnicodeSpool != null ? FUnicodeSpool.length : 0) > consumed) {
          SBBufferUtils.sbMove(FUnicodeSpool, consumed, FUnicodeSpool, 0, (FUnicodeSpool != null ? FUnicodeSpool.length : 0) - consumed);
        }
        FUnicodeSpool = (byte[])system.fpc_setlength_dynarr_generic(FUnicodeSpool, new byte[(FUnicodeSpool != null ? FUnicodeSpool.length : 0) - consumed], false, true);
        processBlock(buffer, 0, avail);
      } else {
        processBlock(buffer, 0, avail);
      }
      // End of input is an error unless parsing had finished, or unless multipart mode is waiting
      // in state 0 for another part. Otherwise parsing is finalised and FOnFinish fires.
      if (TSBBoolean.assign(eof)) {
        if ((((FState != 0xff) && (FState != 0)) || ((FState == 0) && (!(FMultiPart))))) {
          throw new EElPGPDearmoringStreamException("Unexpected end of data");
        }
        nFinalize();
        {
          FpcBaseProcVarType tmpOnMethod = FOnFinish;
          if (tmpOnMethod.method.code != null) {
            TNotifyEvent invTemp = FOnFinish;
            invTemp.invoke(this);
          }
        }
      }
    } finally {
      // Releases the read buffer on every exit.
      byte[][] releaseRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseRef, 0);
      releaseRef[0] = buffer;
      SBUtils.releaseArray(releaseRef);
      buffer = releaseRef[0];
    }
  }

  /**
   * Returns the armor line title parsed into FHeader.
   */
  public String getBoundary()
  {
    return FHeader;
  }

  public TElStringList getHeaders()
  {
    return FHeaders;
  }

  public int getInputEncoding()
  {
    return FInputEncoding;
  }

  public boolean getMultiPart()
  {
    return FMultiPart;
  }

  /**
   * Returns a deep copy, so changing the result does not alter the stored handler.
   */
  public TNotifyEvent getOnInfo()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnInfo.fpcDeepCopy(result);
    return result;
  }

  /**
   * FASCIICharSize is not updated here; initialize recomputes it from this value.
   */
  public void setInputEncoding(int newValue)
  {
    FInputEncoding = newValue;
  }

  public void setMultiPart(boolean newValue)
  {
    FMultiPart = newValue;
  }

  /**
   * Copies the handler into the field object rather than storing newValue.
   */
  public void setOnInfo(TNotifyEvent newValue)
  {
    newValue.fpcDeepCopy(FOnInfo);
  }

}
