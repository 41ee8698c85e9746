/*
 * Builds and parses multipart bodies: a list of parts, each a CertificateInfo record, can be
 * loaded from a multipart stream, file or byte array, or filled by hand, then written back out as
 * multipart/form-data or multipart/related. Loading parses the caller's Content-Type, then splits
 * the body and maps each part's headers onto fields of its record. Writing picks a fresh boundary
 * each time and stores the matching Content-Type, so getContentType only works after a save or
 * load. A second list of name/value headers can be filled from name/value text or from a
 * distinguished name (text or hex of its binary form), and turned back into either shape. The rest
 * are encoding helpers (Base64, hex, URL, text encodings, OIDs) and host and local address
 * lookups.
 */
package app.signing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRDNConverter;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBEOLMarker;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMultiPartList;

/**
 * Settings read and written through applySetting/readSetting change how parts are spooled, which
 * charset header words use and which multipart/related parameters are written.
 */
public class MultipartMessage extends BaseSigner {
   /**
    * Set only when the constructor's params object is an AuditEvents; otherwise it stays null.
    */
   protected AuditEvents auditEvents;
   /**
    * Entries keep a key, a value, an index flag (0 means the value is plain text, 1 means it is
    * hex of raw bytes) and a comment holding the attribute's known name, which the DN conversions
    * use.
    */
   protected HostEntryList headers;
   protected String contentType;
   /**
    * Field mapping on each record: serial is the form-data name, url the filename, description the
    * full Content-Disposition, issuer the Content-Type, version the Content-ID, signature the
    * Content-Transfer-Encoding, code the Content-Description, subject the other header lines, and
    * data, stream or extra the body source.
    */
   protected TypedItemList parts;
   /**
    * Byte threshold above which a loaded part body goes to a temp file instead of a byte array; it
    * only applies when tempPath is set. Default 102400 bytes.
    */
   protected int maxInMemoryPartSize;
   /**
    * Charset named in encoded header words; empty or "utf-8" both give UTF-8.
    */
   protected String multipartCharset;
   /**
    * Written as the start, start-info and type parameters of a multipart/related Content-Type when
    * non-empty, and refilled from the input when a multipart/related message is loaded.
    */
   protected String relatedStart;
   protected String relatedStartInfo;
   protected String relatedType;
   /**
    * Folder for temp files; when empty, streamed input is buffered in memory and no part is
    * spooled to disk.
    */
   protected String tempPath;

   public MultipartMessage(Object params, Object owner) {
      super(params, owner);
      if (!(params instanceof AuditEvents)) {
         ;
      } else {
         this.auditEvents = (AuditEvents)params;
      }

      this.headers = new HostEntryList();
      this.contentType = CoreUtils.emptyString();
      this.parts = new TypedItemList();
      this.maxInMemoryPartSize = 102400;
      this.multipartCharset = CoreUtils.emptyString();
      this.relatedStart = CoreUtils.emptyString();
      this.relatedStartInfo = CoreUtils.emptyString();
      this.relatedType = CoreUtils.emptyString();
      this.tempPath = CoreUtils.emptyString();
      // Separator used to join several addresses in resolveHosts and getAllLocalAddresses.
      this.listDelimiter = "\r\n";
   }

   /**
    * Wraps the stream in a memory stream that the new part owns and appends it as a part whose
    * body comes from the stream; returns the new part's index.
    */
   public int parseStream(InputStream stream, boolean retainInputStream) {
      var partInfo = new CertificateInfo();
      partInfo.setStream(new TElMemoryStream(stream));
      partInfo.setOwned(true);
      return this.parts.addAndIndex(partInfo);
   }

   /**
    * Converts the headers list to a distinguished name through addDnFields and returns its text
    * form. XmlSecurityException passes through unchanged; any other failure is rethrown with a
    * coded DN parse error.
    */
   protected String getDnString() {
      String info = null;

      try {
         var dnParser = new TElRelativeDistinguishedName();

         try {
            this.addDnFields(dnParser);
            info = dnParser.saveToDNString();
         } finally {
            CoreUtils.ignore(dnParser);
         }
      } catch (XmlSecurityException e) {
         throw e;
      } catch (Exception e) {
         StreamUtils.throwCoded(e, 52428802, "Failed to parse DN string");
      }

      return info;
   }

   protected String getKnownName(int index) {
      // The table has 50 entries; an index outside it, or an entry that is empty, falls back to
      // the number as text, so 99 gives "99".
      String name = index >= 0 && index < 50 ? AttributeCodec.knownNames[index] : "";
      if (CoreUtils.isNullOrEmpty(name)) {
         name = CoreUtils.intToString(index);
      }

      return name;
   }

   /**
    * Returns the value unchanged when all its characters are printable ASCII (space through
    * tilde). Otherwise it returns an encoded word of Base64 bytes in the chosen charset. For
    * example, "café" in UTF-8 is bytes 63 61 66 C3 A9 and becomes "=?utf-8?b?Y2Fmw6k=?=". A null
    * value skips the loop and comes back as null.
    */
   protected String encodeHeaderValue(String value) {
      boolean special = false;

      for(int pos = CoreUtils.baseIndex(); pos <= (value != null ? value.length() : 0) - CoreUtils.unitOffset(); ++pos) {
         if (value.charAt(pos) < ' ' || value.charAt(pos) > '~') {
            special = true;
            break;
         }
      }

      if (!special) {
         return value;
      } else {
         byte[] content;
         String charset;
         // A charset other than UTF-8 is encoded by name through the library; empty or any casing
         // of "utf-8" uses the UTF-8 path and label.
         if (!CoreUtils.isNullOrEmpty(this.multipartCharset) && !CoreUtils.equalsIgnoreCaseNullable(this.multipartCharset, "utf-8")) {
            charset = this.multipartCharset;
            content = SBStrUtils.encodeString(value, charset);
         } else {
            charset = "utf-8";
            content = SBStrUtils.strToUTF8(value);
         }

         String result = "=?" + charset + "?b?";
         String encodedContent = SBEncoding.base64EncodeArray(content, false);
         result += encodedContent;
         result += "?=";
         return result;
      }
   }

   /**
    * "rdn" and "rdnbinary" return the headers as DN text or hex. Any other format joins the
    * entries in order as name, nameTemplate, value, with valueTemplate between entries. Headers
    * a=1 and b=2 with nameTemplate "=" and valueTemplate "&" give "a=1&b=2". With no headers the
    * result is the empty string.
    */
   public String getHeaderValues(String format, String nameTemplate, String valueTemplate) {
      var result = CoreUtils.emptyString();
      if (CoreUtils.equalsIgnoreCaseNullable(format, "rdn")) {
         result = this.getDnString();
      } else if (CoreUtils.equalsIgnoreCaseNullable(format, "rdnbinary")) {
         result = this.getDnBinary();
      } else {
         int countLast = this.headers.count();

         for(int i = 0; i <= countLast - 1; ++i) {
            HostEntry hdr = this.headers.getEntry(i);
            if (i > 0) {
               if (result == null) {
                  result = valueTemplate;
               } else if (valueTemplate != null) {
                  result = result + valueTemplate;
               }
            }

            String hdrName = hdr.getKey();
            if (result == null) {
               result = hdrName;
            } else if (hdrName != null) {
               result = result + hdrName;
            }

            if (result == null) {
               result = nameTemplate;
            } else if (nameTemplate != null) {
               result = result + nameTemplate;
            }

            int valueType = hdr.index;
            String hdrValue = hdr.getValue();
            // Type 0 values are plain text and are appended as they are; null values add nothing.
            if (valueType == 0) {
               if (result == null) {
                  result = hdrValue;
                  continue;
               }

               if (hdrValue == null) {
                  continue;
               }
            } else {
               // Entries flagged 1 hold hex text; it is turned back to bytes and read as UTF-8
               // before being appended.
               byte[] hdrBinValue = CoreUtils.hexToBytes(hdrValue);
               hdrValue = SBStrUtils.utf8ToStr(hdrBinValue);
               if (result == null) {
                  result = hdrValue;
                  continue;
               }

               if (hdrValue == null) {
                  continue;
               }
            }

            result = result + hdrValue;
         }
      }

      return result;
   }

   /**
    * Uses a throwaway socket only for its DNS settings, so lookups follow the mode, servers and
    * timeout given here; the socket is released even if the lookup throws.
    */
   public String resolveHost(String domainName, boolean useIPv6, int dnsMode, String dnsServer, int timeout) {
      TElSocket sock = new TElSocket();

      String address;
      try {
         this.configureDns(sock, dnsMode, dnsServer, timeout);
         address = sock.ipFromHost(domainName, useIPv6);
      } finally {
         CoreUtils.ignore(sock);
      }

      return address;
   }

   public String resolveHosts(String domainName, boolean useIPv4, boolean useIPv6, int dnsMode, String dnsServer, int timeout) {
      var result = "";
      TElSocket sock = new TElSocket();

      String host;
      try {
         this.configureDns(sock, dnsMode, dnsServer, timeout);
         if (useIPv4) {
            result = sock.ipFromHost(domainName, false);
         }

         if (useIPv6) {
            if ((result != null ? result.length() : 0) > 0) {
               if (result == null) {
                  result = this.listDelimiter;
               } else if (this.listDelimiter != null) {
                  result = result + this.listDelimiter;
               }
            }

            host = sock.ipFromHost(domainName, true);
            if (result != null) {
               if (host != null) {
                  host = result + host;
                  result = host;
               }
            } else {
               result = host;
            }
         }

         host = result;
      } finally {
         CoreUtils.ignore(sock);
      }

      return host;
   }

   public String formatDate(Date value) {
      return CoreUtils.dateToString(value);
   }

   public String getLocalAddress(boolean useIPv6) {
      return SBSocket.getLocalAddress(useIPv6);
   }

   /**
    * Joins all local addresses of the requested families with listDelimiter in the order the
    * library lists them; with no addresses it returns an empty string, never null.
    */
   public String getAllLocalAddresses(boolean useIPv4, boolean useIPv6) {
      var addrs = new TElStringList();

      String addresses;
      try {
         String result = null;
         SBSocket.getAllLocalAddresses(addrs, useIPv4, useIPv6);
         if (addrs.getCount() > 0) {
            result = addrs.getString(0);

            for(int i = 1; i <= addrs.getCount() - 1; ++i) {
               String addr = this.listDelimiter;
               if (result != null) {
                  if (addr == null) {
                     addr = result;
                  } else {
                     addr = result + addr;
                  }
               }

               String tempAddr = addrs.getString(i);
               if (addr == null) {
                  result = tempAddr;
               } else if (tempAddr == null) {
                  result = addr;
               } else {
                  result = addr + tempAddr;
               }
            }
         } else {
            result = "";
         }

         addresses = result;
      } finally {
         CoreUtils.ignore(addrs);
      }

      return addresses;
   }

   /**
    * Encodes with line breaks as CRLF every lineLength characters. processedLength carries the
    * buffer's capacity into b64Encode and the count written out of it. resultSize then becomes the
    * space left, finalize writes the tail at that offset and puts the tail length in resultSize,
    * and the sum is the real length the buffer is cut to. With an estimate of 100 bytes, 96
    * written and 4 of tail, the result keeps 100 bytes.
    */
   public String encodeBase64(byte[] value, int lineLength) {
      TSBBase64Context context = new TSBBase64Context();
      SBEncoding.b64InitializeEncoding(context, lineLength, TSBEOLMarker.emCRLF, false);
      byte[][] data = CoreUtils.resizeByteArrays((byte[][])null, 1);
      int[] resultSize = CoreUtils.resizeInts((int[])null, 1);
      int[] processedLength = CoreUtils.resizeInts((int[])null, 1);
      resultSize[0] = SBEncoding.b64EstimateEncodedSize(context, value != null ? value.length : 0);
      data[0] = CoreUtils.resizeBytes(data[0], resultSize[0]);
      processedLength[0] = resultSize[0];
      SBEncoding.b64Encode(context, value, 0, value != null ? value.length : 0, data, 0, processedLength);
      resultSize[0] -= processedLength[0];
      SBEncoding.b64FinalizeEncoding(context, data, processedLength[0], resultSize);
      resultSize[0] += processedLength[0];
      data[0] = CoreUtils.resizeBytes(data[0], resultSize[0]);
      return SBUtils.stringOfBytes(data[0]);
   }

   /**
    * Accepts "utf-8", "utf-16" (in any case) or an empty or null name, which maps bytes straight
    * to characters; any other name raises an unsupported-encoding error.
    */
   public String decodeText(byte[] value, String enc) {
      String result;
      if (CoreUtils.equalsIgnoreCaseNullable(enc, "utf-8")) {
         result = SBStrUtils.utf8ToStr(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(enc, "utf-16")) {
         result = SBStrUtils.wideStrToStr(value);
      } else {
         if (!((enc != null ? enc.length() : 0) == 0)) {
            CoreUtils.throwIntError(1048577, "Unsupported text encoding");
            return null;
         }

         result = SBUtils.stringOfBytes(value);
      }

      return result;
   }

   /**
    * Always encodes without line breaks; the URL-safe form is produced by converting the standard
    * output afterwards.
    */
   public String encodeBase64Optional(byte[] value, boolean urlSafe) {
      String result = SBEncoding.base64EncodeArray(value, false);
      if (urlSafe) {
         result = SBEncoding.base64ToBase64Url(result);
      }

      return result;
   }

   /**
    * Copies one part's body to the stream. The source is chosen in a fixed order: the part's
    * stream, else a file at the path in extra, else the byte array. The empty file name tells the
    * copy helpers to write to the stream instead of a file.
    */
   public void writePart(int partIndex, OutputStream outputStream) {
      if (this.parts.count() == 0) {
         CoreUtils.throwIntError(1048577, "No parts in multipart message");
      }

      // Valid indices run from 0 to count minus 1; the error reports the highest one.
      if (partIndex >= this.parts.count()) {
         CoreUtils.throwFormattedIntError(1048577, "Part index if out of range: %d. Max part index is %d", partIndex, this.parts.count() - 1);
      }

      CertificateInfo partInfo = this.parts.itemAt(partIndex);
      if (partInfo.getStream() != null) {
         StreamUtils.copyStream(partInfo.getStream(), CoreUtils.emptyString(), outputStream, this.tempPath);
      } else if (!CoreUtils.isNullOrEmpty(partInfo.getExtra())) {
         // The opened file stream is released in the finally, even if the copy fails.
         TElStream fileStream = StreamUtils.openStreamRead(partInfo.getExtra());

         try {
            StreamUtils.copyStream(fileStream, CoreUtils.emptyString(), outputStream, this.tempPath);
         } finally {
            CoreUtils.ignore(fileStream);
         }
      } else {
         StreamUtils.writeBytes(partInfo.getData(), CoreUtils.emptyString(), outputStream, this.tempPath);
      }

   }

   /**
    * Same source order as writePart, but the copy helpers get a file path and a null stream, so
    * the body goes to that file.
    */
   public void writePartToFile(int partIndex, String filePath) {
      if (this.parts.count() == 0) {
         CoreUtils.throwIntError(1048577, "No parts in multipart message");
      }

      if (partIndex >= this.parts.count()) {
         CoreUtils.throwFormattedIntError(1048577, "Part index if out of range: %d. Max part index is %d", partIndex, this.parts.count() - 1);
      }

      CertificateInfo partInfo = this.parts.itemAt(partIndex);
      if (partInfo.getStream() != null) {
         StreamUtils.copyStream(partInfo.getStream(), filePath, null, this.tempPath);
      } else if (!CoreUtils.isNullOrEmpty(partInfo.getExtra())) {
         TElStream fileStream = StreamUtils.openStreamRead(partInfo.getExtra());

         try {
            StreamUtils.copyStream(fileStream, filePath, null, this.tempPath);
         } finally {
            CoreUtils.ignore(fileStream);
         }
      } else {
         StreamUtils.writeBytes(partInfo.getData(), filePath, null, this.tempPath);
      }

   }

   /**
    * Mode 0 writes multipart/form-data and mode 1 writes multipart/related; other modes, a null
    * stream or an empty part list raise errors before anything is written. A new boundary is made
    * on every call, so contentType is only set at the end, to the value that matches this output.
    */
   protected void writeMultipart(int mode, TElStream outputStream) {
      if (mode != 0 && mode != 1) {
         CoreUtils.throwIntError(1048577, "Unsupported HTTP multipart mode");
      }

      if (outputStream == null) {
         CoreUtils.throwIntError(1048577, "No output stream provided");
      }

      if (this.parts.count() == 0) {
         CoreUtils.throwIntError(1048578, "MultipartMessage does not contain any parts");
      }

      String boundary = TElMultiPartList.generateBoundary();
      int countLast = this.parts.count();

      for(int i = 0; i <= countLast - 1; ++i) {
         CertificateInfo part = this.parts.itemAt(i);
         String boundaryFull;
         // Only the first delimiter lacks the leading CRLF; on later parts that CRLF ends the
         // previous body, so part data must not add its own trailing line break.
         if (i == 0) {
            boundaryFull = "--";
            if (boundary != null) {
               boundaryFull = boundaryFull + boundary;
            }

            if (boundaryFull != null) {
               boundaryFull = boundaryFull + "\r\n";
            } else {
               boundaryFull = "\r\n";
            }
         } else {
            boundaryFull = "\r\n--";
            if (boundary != null) {
               boundaryFull = boundaryFull + boundary;
            }

            if (boundaryFull != null) {
               boundaryFull = boundaryFull + "\r\n";
            } else {
               boundaryFull = "\r\n";
            }
         }

         SBStreams.streamWrite(outputStream, SBUtils.bytesOfString(boundaryFull));
         TElStringList partHeader = new TElStringList();

         try {
            // With no stored disposition, form-data mode builds one from the name and optional
            // filename, both passed through encodeHeaderValue; name "file" and filename "a.txt"
            // give: form-data; name="file"; filename="a.txt". A stored disposition is written as
            // it is in either mode, and related mode with none writes no Content-Disposition.
            if (CoreUtils.isNullOrEmpty(part.getDescription()) && mode == 0) {
               String encodedSerial = this.encodeHeaderValue(part.getSerial());
               String contentDispositionValue = "form-data";
               contentDispositionValue = contentDispositionValue + "; name=\"";
               if (encodedSerial != null) {
                  contentDispositionValue = contentDispositionValue + encodedSerial;
               }

               if (contentDispositionValue != null) {
                  contentDispositionValue = contentDispositionValue + "\"";
               } else {
                  contentDispositionValue = "\"";
               }

               if (!CoreUtils.isNullOrEmpty(part.getUrl())) {
                  contentDispositionValue = contentDispositionValue + "; filename=\"";
                  encodedSerial = this.encodeHeaderValue(part.getUrl());
                  if (contentDispositionValue == null) {
                     contentDispositionValue = encodedSerial;
                  } else if (encodedSerial != null) {
                     contentDispositionValue = contentDispositionValue + encodedSerial;
                  }

                  if (contentDispositionValue != null) {
                     contentDispositionValue = contentDispositionValue + "\"";
                  } else {
                     contentDispositionValue = "\"";
                  }
               }

               TElHTTPUtils.setHeaderByName(partHeader, "Content-Disposition", contentDispositionValue);
            } else if (!CoreUtils.isNullOrEmpty(part.getDescription())) {
               TElHTTPUtils.setHeaderByName(partHeader, "Content-Disposition", part.getDescription());
            }

            // Each optional header is only set when its field is non-empty, so records loaded from
            // a multipart body write back the same headers.
            if (!CoreUtils.isNullOrEmpty(part.getIssuer())) {
               TElHTTPUtils.setHeaderByName(partHeader, "Content-Type", part.getIssuer());
            }

            if (!CoreUtils.isNullOrEmpty(part.getVersion())) {
               TElHTTPUtils.setHeaderByName(partHeader, "Content-ID", part.getVersion());
            }

            if (!CoreUtils.isNullOrEmpty(part.getSignature())) {
               TElHTTPUtils.setHeaderByName(partHeader, "Content-Transfer-Encoding", part.getSignature());
            }

            if (!CoreUtils.isNullOrEmpty(part.getCode())) {
               TElHTTPUtils.setHeaderByName(partHeader, "Content-Description", part.getCode());
            }

            // The other header lines are kept as one text block; it is split into lines and merged
            // into the part's headers after the standard ones are set.
            if (!CoreUtils.isNullOrEmpty(part.getSubject())) {
               TElStringList additionalHeaders = new TElStringList();

               try {
                  additionalHeaders.setText(part.getSubject());
                  TElHTTPUtils.mergeHeaders(additionalHeaders, partHeader);
               } finally {
                  CoreUtils.ignore(additionalHeaders);
               }
            }

            // Every header line ends with CRLF, and one more CRLF makes the blank line that ends
            // the part's header block.
            String headerStr = CoreUtils.emptyString();
            int countLastX = partHeader.getCount();

            for(int j = 0; j <= countLastX - 1; ++j) {
               Object hdrStr = partHeader.get(j);
               String hdrValue;
               if (hdrStr == null) {
                  hdrValue = null;
               } else {
                  hdrValue = hdrStr.toString();
               }

               if (headerStr == null) {
                  headerStr = hdrValue;
               } else if (hdrValue != null) {
                  headerStr = headerStr + hdrValue;
               }

               if (headerStr == null) {
                  headerStr = "\r\n";
               } else {
                  headerStr = headerStr + "\r\n";
               }
            }

            // Header text is written as UTF-8; encodeHeaderValue has already made names and
            // filenames with non-ASCII characters into ASCII encoded words.
            SBStreams.streamWrite(outputStream, SBStrUtils.strToUTF8(headerStr));
            SBStreams.streamWrite(outputStream, SBConstants.CRLFByteArray);
         } finally {
            CoreUtils.ignore(partHeader);
         }

         // The body source order differs from writePart: a non-empty byte array comes first, then
         // the stream (copied from position 0 for its full size), then, when extra is empty, the
         // thumbprint text as UTF-8, and otherwise the file named by extra.
         if ((part.getData() != null ? part.getData().length : 0) != 0) {
            SBStreams.streamWrite(outputStream, part.getData());
         } else if (part.getStream() != null) {
            SBStreams.copyStream(part.getStream(), outputStream, 0L, SBStreams.streamSize(part.getStream()), false);
         } else if (CoreUtils.isNullOrEmpty(part.getExtra())) {
            SBStreams.streamWrite(outputStream, SBStrUtils.strToUTF8(part.getThumbprint()));
         } else {
            TElFileStream fileStream = new TElFileStream(part.getExtra(), 66);

            try {
               long streamSize = SBStreams.streamSize(fileStream);
               SBStreams.copyStream(fileStream, outputStream, 0L, streamSize, false);
            } finally {
               CoreUtils.ignore(fileStream);
            }
         }
      }

      // The closing delimiter is CRLF, two dashes, the boundary, two dashes and a final CRLF.
      String closingBoundary = "\r\n--";
      if (boundary != null) {
         closingBoundary = closingBoundary + boundary;
      }

      if (closingBoundary != null) {
         closingBoundary = closingBoundary + "--";
      } else {
         closingBoundary = "--";
      }

      if (closingBoundary != null) {
         closingBoundary = closingBoundary + "\r\n";
      } else {
         closingBoundary = "\r\n";
      }

      SBStreams.streamWrite(outputStream, SBUtils.bytesOfString(closingBoundary));
      // For form-data only the boundary is added. For related, each of start, start-info and type
      // is added as a quoted parameter when set, giving for example: multipart/related;
      // boundary=B; start="<root>"; type="text/xml".
      String localContentType;
      if (mode == 0) {
         localContentType = "multipart/form-data; boundary=";
         if (boundary != null) {
            localContentType = localContentType + boundary;
         }
      } else {
         localContentType = "multipart/related; boundary=";
         if (boundary != null) {
            localContentType = localContentType + boundary;
         }

         if (!CoreUtils.isNullOrEmpty(this.relatedStart)) {
            localContentType = localContentType + "; start=\"";
            if (localContentType == null) {
               localContentType = this.relatedStart;
            } else if (this.relatedStart != null) {
               localContentType = localContentType + this.relatedStart;
            }

            if (localContentType != null) {
               localContentType = localContentType + "\"";
            } else {
               localContentType = "\"";
            }
         }

         if (!CoreUtils.isNullOrEmpty(this.relatedStartInfo)) {
            localContentType = localContentType + "; start-info=\"";
            if (localContentType == null) {
               localContentType = this.relatedStartInfo;
            } else if (this.relatedStartInfo != null) {
               localContentType = localContentType + this.relatedStartInfo;
            }

            if (localContentType != null) {
               localContentType = localContentType + "\"";
            } else {
               localContentType = "\"";
            }
         }

         if (!CoreUtils.isNullOrEmpty(this.relatedType)) {
            localContentType = localContentType + "; type=\"";
            if (localContentType == null) {
               localContentType = this.relatedType;
            } else if (this.relatedType != null) {
               localContentType = localContentType + this.relatedType;
            }

            if (localContentType != null) {
               localContentType = localContentType + "\"";
            } else {
               localContentType = "\"";
            }
         }
      }

      // Stored only after the whole body has been written, so a failed write leaves the earlier
      // value in place.
      this.contentType = localContentType;
   }

   /**
    * Passing the list already held does nothing; null empties the list; any other list has its
    * items copied into the existing list.
    */
   public void setParts(TypedItemList value) {
      if (this.parts != value) {
         if (value == null) {
            this.parts.clear();
         } else {
            this.parts.copyFrom(value);
         }
      }

   }

   /**
    * The input is first buffered in memory, or in a temp file when tempPath is set, because
    * loadMultipart moves around in the stream to read each part. loadMultipart clears the list
    * first, so the parts already held are replaced. The input stream is closed only after a
    * successful load, and an IOException from closing is rethrown unchecked.
    */
   public void addPartFromStream(String contentType, InputStream inputStream) {
      if (CoreUtils.isNullOrEmpty(contentType)) {
         CoreUtils.throwIntError(1048577, "Content-Type must not be empty");
      }

      if (inputStream == null) {
         CoreUtils.throwIntError(1048577, "No input stream provided");
      }

      TElStream mStm;
      if (CoreUtils.isNullOrEmpty(this.tempPath)) {
         mStm = new TElMemoryStream(inputStream);
      } else {
         mStm = new TElTempFileStream(this.tempPath, inputStream);
      }

      try {
         this.loadMultipart(contentType, mStm);
         inputStream.close();
      } catch (IOException e) {
         throw sneakyThrow(e);
      } finally {
         CoreUtils.ignore(mStm);
      }
   }

   @Override
   protected void applySetting(String key, String value) {
      if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxInMemoryPartSize")) {
         this.maxInMemoryPartSize = MultipartMessage.Settings.DEFAULT.parseInt(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "MultipartCharset")) {
         this.multipartCharset = MultipartMessage.Settings.DEFAULT.asText(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedStart")) {
         this.relatedStart = MultipartMessage.Settings.DEFAULT.asText(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedStartInfo")) {
         this.relatedStartInfo = MultipartMessage.Settings.DEFAULT.asText(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedType")) {
         this.relatedType = MultipartMessage.Settings.DEFAULT.asText(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
         this.tempPath = MultipartMessage.Settings.DEFAULT.asText(value);
      } else {
         super.applySetting(key, value);
      }

   }

   /**
    * Clears the headers, then fills them. "rdn" and "rdnbinary" parse a DN; otherwise the text is
    * split on hdrSeparator and each piece at its first separator. "a=1;b=2" with separator "=" and
    * hdrSeparator ";" gives a=1 and b=2. A piece with no separator or with a blank name raises an
    * error, and empty input leaves the headers empty.
    */
   public void parseFormData(String formData, String packaging, String separator, String hdrSeparator, boolean trimLeadingWhitespace) {
      this.headers.clear();
      int formDataLen = formData != null ? formData.length() : 0;
      if (formDataLen != 0) {
         if (CoreUtils.equalsIgnoreCaseNullable(packaging, "rdn")) {
            this.parseDnString(formData);
         } else if (CoreUtils.equalsIgnoreCaseNullable(packaging, "rdnbinary")) {
            this.parseDnBinary(formData);
         } else {
            int pairEnd;
            // The next pair starts just past the separator that ended this one.
            for(int pairStart = CoreUtils.baseIndex(); pairStart <= formDataLen - CoreUtils.unitOffset(); pairStart = (hdrSeparator != null ? hdrSeparator.length() : 0) + pairEnd) {
               pairEnd = CoreUtils.indexOfFrom(formData, hdrSeparator, pairStart);
               String frag;
               int sepPos;
               if (!(pairEnd >= CoreUtils.baseIndex())) {
                  frag = CoreUtils.substringFrom(formData, pairStart);
               } else {
                  frag = CoreUtils.substring(formData, pairStart, pairEnd - pairStart);
               }

               sepPos = CoreUtils.indexOf(frag, separator);
               if (!(sepPos >= CoreUtils.baseIndex())) {
                  CoreUtils.throwFormattedIntError(1048577, "Invalid name and value pair: %s", frag);
               }

               // The name is always trimmed; the value is trimmed only when the caller asks for
               // it.
               String key = CoreUtils.trimString(CoreUtils.substring(frag, 0, sepPos - CoreUtils.baseIndex()));
               if (CoreUtils.isNullOrEmpty(key)) {
                  CoreUtils.throwFormattedIntError(1048577, "Invalid name and value pair: %s", frag);
               }

               sepPos += separator != null ? separator.length() : 0;
               String value = CoreUtils.substringFrom(frag, sepPos);
               if (trimLeadingWhitespace) {
                  value = CoreUtils.trimString(value);
               }

               this.headers.addEntry(key, value);
               // A piece with no pair separator after it is the last one, so the loop stops there.
               if (!(pairEnd >= CoreUtils.baseIndex())) {
                  break;
               }
            }

         }
      }
   }

   /**
    * Resets all loaded state and the part list, then parses the caller's Content-Type as a
    * one-field header and uses it to split the stream. Each part becomes a record in input order,
    * with its body either read into a byte array or copied to a temp file. Parse failures raise
    * coded errors.
    */
   protected void loadMultipart(String contentType, TElStream inputStream) {
      this.contentType = CoreUtils.emptyString();
      this.multipartCharset = CoreUtils.emptyString();
      this.relatedStart = CoreUtils.emptyString();
      this.relatedStartInfo = CoreUtils.emptyString();
      this.relatedType = CoreUtils.emptyString();
      this.parts.clear();
      var mp = new TElMultiPartList();

      try {
         TElMessageHeaderField originalHeader = null;
         var hdr = new TElMessageHeader();

         try {
            // The header block ends with a blank line (two CRLFs) so the header parser sees a
            // complete header.
            String header = "Content-Type: ";
            if (contentType != null) {
               header = header + contentType;
            }

            if (header != null) {
               header = header + "\r\n\r\n";
            } else {
               header = "\r\n\r\n";
            }

            String[] defNames = CoreUtils.singletonStringArray("utf-8");
            if (hdr.parse(SBUtils.ansiStringOfString(header), defNames, false) != 0) {
               CoreUtils.throwIntError(1048580, "Failed to parse the header of a multipart message");
            }

            CoreUtils.unpackString(defNames);
            int parseResult = mp.parse(hdr, inputStream, CoreUtils.emptyString(), "utf-8", "", (short)17, false, false, false);
            // the parsed list may take ownership of the header
            if (mp.getHeader() == hdr) {
               hdr = null;
            }

            if (parseResult != 0) {
               CoreUtils.throwIntError(1048580, "Failed to parse the multipart message");
            }

            // The message's own Content-Type value is kept; the related parameters are read only
            // when that value is multipart/related.
            originalHeader = mp.getHeader().getField("Content-Type", 0);
            if (originalHeader != null) {
               this.contentType = originalHeader.getValue();
               if (CoreUtils.equalsIgnoreCaseNullable(this.contentType, "multipart/related")) {
                  this.relatedStart = originalHeader.getParamValue("start");
                  this.relatedStartInfo = originalHeader.getParamValue("start-info");
                  this.relatedType = originalHeader.getParamValue("type");
               }
            }

            TElStringList additionalHeaders = new TElStringList();

            try {
               int n = mp.getPartsCount();

               for(int i = 0; i <= n - 1; ++i) {
                  TElMessagePart part = mp.getPart(i);
                  // The record is added before it is filled so its index matches the part's
                  // position in the message.
                  CertificateInfo partInfo = new CertificateInfo();
                  this.parts.addAndIndex(partInfo);
                  int m = part.getHeader().getFieldsCount();

                  for(int j = 0; j <= m - 1; ++j) {
                     TElMessageHeaderField field = part.getHeader().getField(j);
                     if (CoreUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Description")) {
                        partInfo.setCode(field.getValue());
                     } else if (CoreUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Disposition")) {
                        // The disposition is stored as its full body text. When it is form-data,
                        // the name and filename parameters are also kept apart.
                        partInfo.setDescription(field.getBody());
                        if (CoreUtils.equalsIgnoreCaseNullable(field.getValue(), "form-data")) {
                           partInfo.setSerial(field.getParamValue("name"));
                           partInfo.setUrl(field.getParamValue("filename"));
                        }
                     } else if (CoreUtils.equalsIgnoreCaseNullable(field.getName(), "Content-ID")) {
                        // Content-ID and Content-Type keep the full field body with parameters,
                        // while Content-Transfer-Encoding and Content-Description keep only the
                        // main value.
                        partInfo.setVersion(field.getBody());
                     } else if (CoreUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Transfer-Encoding")) {
                        partInfo.setSignature(field.getValue());
                     } else if (CoreUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Type")) {
                        partInfo.setIssuer(field.getBody());
                     } else {
                        // Any other header is kept as a "Name: body" line, for example "X-Custom:
                        // 1", so writeMultipart can merge it back.
                        String fieldStr = field.getName();
                        if (fieldStr == null) {
                           fieldStr = ": ";
                        } else {
                           fieldStr = fieldStr + ": ";
                        }

                        String fieldBody = field.getBody();
                        if (fieldStr == null) {
                           fieldStr = fieldBody;
                        } else if (fieldBody != null) {
                           fieldStr = fieldStr + fieldBody;
                        }

                        additionalHeaders.add(fieldStr);
                     }
                  }

                  // The collected lines go into the part's subject as one block, and the list is
                  // cleared so the next part starts empty.
                  if (additionalHeaders.getCount() != 0) {
                     partInfo.setSubject(additionalHeaders.getText());
                     additionalHeaders.clear();
                  }

                  // Spooling only happens when tempPath is set; a 200000-byte body with the
                  // default limit of 102400 goes to a temp file, while a 50000-byte one stays in
                  // memory.
                  if (!CoreUtils.isNullOrEmpty(this.tempPath) && part.getBodyLen() > this.maxInMemoryPartSize) {
                     String tempFileName = StreamUtils.createTempFileName(this.tempPath);
                     TElFileStream fileStream = new TElFileStream(tempFileName, 65);

                     try {
                        // Copies just this part's byte range from the source stream, then rewinds
                        // the file so later reads start at the beginning. The part owns the file
                        // stream, and note records the temp file name.
                        long streamPos = part.getStreamPosBegin();
                        long size = part.getBodyLen();
                        SBStreams.copyStream(inputStream, fileStream, streamPos, size, false);
                        SBStreams.streamRewind(fileStream);
                        partInfo.setStream(fileStream);
                        partInfo.setOwned(true);
                        partInfo.setNote(tempFileName);
                     } catch (Exception e) {
                        // On a failed copy the new file stream is released before the error is
                        // wrapped and rethrown.
                        CoreUtils.ignore(fileStream);
                        StreamUtils.wrapAndThrow(e);
                     }
                  } else {
                     // Smaller bodies are read by seeking to the part's start and filling an array
                     // of exactly the body length.
                     byte[][] partData = new byte[1][];
                     partData[0] = new byte[part.getBodyLen()];
                     SBStreams.setStreamPosition(inputStream, part.getStreamPosBegin());
                     SBStreams.streamRead(inputStream, partData);
                     partInfo.setData(partData[0]);
                  }
               }
            } finally {
               CoreUtils.ignore(additionalHeaders);
            }
         } finally {
            CoreUtils.ignore(hdr);
         }
      } finally {
         CoreUtils.ignore(mp);
      }
   }

   /**
    * Same as addPartFromStream but for bytes already in memory; the parts already held are
    * replaced as well.
    */
   public void addPartFromBytes(String contentType, byte[] bytes) {
      if (CoreUtils.isNullOrEmpty(contentType)) {
         CoreUtils.throwIntError(1048577, "Content-Type must not be empty");
      }

      TElStream memoryStream = StreamUtils.toMemoryStream(bytes);

      try {
         this.loadMultipart(contentType, memoryStream);
      } finally {
         CoreUtils.ignore(memoryStream);
      }

   }

   /**
    * Each DN attribute becomes one header: the key is its OID in dotted text and the comment is
    * its known name from the tag. The value is UTF-8 text with flag 0, or hex with flag 1 when the
    * bytes contain control characters or fail to decode as UTF-8.
    */
   protected void copyDnHeaders(TElRelativeDistinguishedName dnParser) {
      int countLast = dnParser.getCount();

      for(int i = 0; i <= countLast - 1; ++i) {
         String key = SBStrUtils.oidToStr(dnParser.getOID(i));
         String value = null;
         byte valType = 0;
         if (this.containsControlChars(dnParser.getValue(i))) {
            value = CoreUtils.bytesToHex(dnParser.getValue(i), 0, dnParser.getValue(i) != null ? dnParser.getValue(i).length : 0);
            valType = 1;
         } else {
            try {
               value = SBStrUtils.utf8ToStr(dnParser.getValue(i));
            } catch (Throwable e) {
               value = CoreUtils.bytesToHex(dnParser.getValue(i), 0, dnParser.getValue(i) != null ? dnParser.getValue(i).length : 0);
               valType = 1;
            }
         }

         int index = this.headers.addEntry(key, value);
         this.headers.getEntry(index).setIndex(valType);
         this.headers.getEntry(index).setComment(this.getKnownName(dnParser.getTag(i)));
      }

   }

   /**
    * Fills the DNS server list from the text for the given mode and sets the timeout. Mode 1 turns
    * DNS off, mode 2 turns it on without security checks, mode 3 turns it on with them, and other
    * modes change neither setting.
    */
   protected void configureDns(TElSocket socket, int mode, String dnsServers, int timeout) {
      ConnectionOptions.fillFromString(socket.getDNS().getServers(), mode, dnsServers);
      socket.getDNS().setTotalTimeout(timeout);
      switch (mode) {
         case 1:
            socket.getDNS().setEnabled(false);
            break;
         case 2:
            socket.getDNS().setEnabled(true);
            socket.getDNS().setAllowStatuses((byte)11);
            socket.getDNS().setUseSecurity(false);
            break;
         case 3:
            socket.getDNS().setEnabled(true);
            socket.getDNS().setAllowStatuses((byte)8);
            socket.getDNS().setUseSecurity(true);
            break;
         default:
            break;
      }

   }

   /**
    * Java bytes are signed, so bytes from 0x80 up are negative and also count here; any non-ASCII
    * UTF-8 value is therefore treated as binary by copyDnHeaders.
    */
   protected boolean containsControlChars(byte[] str) {
      int n = str != null ? str.length : 0;

      for(int i = 0; i <= n - 1; ++i) {
         byte b = str[i];
         if (b < 32 || b == 127) {
            return true;
         }
      }

      return false;
   }

   /**
    * URL-safe input is first converted to the standard alphabet so one decoder handles both.
    */
   public byte[] decodeBase64(String value, boolean urlSafe) {
      if (urlSafe) {
         value = SBEncoding.base64UrlToBase64(value);
      }

      return SBEncoding.base64DecodeArray(value);
   }

   /**
    * Builds the DN from the headers like getDnString, but returns its binary form as hex, which
    * parseDnBinary can read back.
    */
   protected String getDnBinary() {
      String info = null;

      try {
         var dnParser = new TElRelativeDistinguishedName();

         try {
            this.addDnFields(dnParser);
            byte[] buf = dnParser.saveToBuffer();
            info = CoreUtils.bytesToHex(buf, 0, buf != null ? buf.length : 0);
         } finally {
            CoreUtils.ignore(dnParser);
         }
      } catch (XmlSecurityException e) {
         throw e;
      } catch (Exception e) {
         StreamUtils.throwCoded(e, 52428802, "Failed to parse DN string");
      }

      return info;
   }

   @Override
   protected String readSetting(String key) {
      String result;
      if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxInMemoryPartSize")) {
         result = MultipartMessage.Settings.DEFAULT.formatInt(this.maxInMemoryPartSize);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "MultipartCharset")) {
         result = MultipartMessage.Settings.DEFAULT.write(this.multipartCharset);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedStart")) {
         result = MultipartMessage.Settings.DEFAULT.write(this.relatedStart);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedStartInfo")) {
         result = MultipartMessage.Settings.DEFAULT.write(this.relatedStartInfo);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "RelatedType")) {
         result = MultipartMessage.Settings.DEFAULT.write(this.relatedType);
      } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
         result = MultipartMessage.Settings.DEFAULT.write(this.tempPath);
      } else {
         result = super.readSetting(key);
      }

      return result;
   }

   /**
    * Returns the bytes as hex text; null gives an empty length.
    */
   public String decodeBytesToString(byte[] bytes) {
      return CoreUtils.bytesToHex(bytes, 0, bytes != null ? bytes.length : 0);
   }

   /**
    * The wrapper stream is closed in the finally, so the caller's stream is closed through it
    * whether or not the write succeeds.
    */
   public void saveMultipartToStream(int mode, OutputStream outputStream) {
      TElStream stream = new TElMemoryStream(null, outputStream);

      try {
         this.writeMultipart(mode, stream);
      } finally {
         stream.close();
         CoreUtils.ignore(stream);
      }

   }

   /**
    * The file stream is released even when writing fails, which can leave a partly written file.
    */
   public void saveMultipartToFile(int mode, String filePath) {
      TElStream fileStream = StreamUtils.createFileStream(filePath);

      try {
         this.writeMultipart(mode, fileStream);
      } finally {
         CoreUtils.ignore(fileStream);
      }

   }

   /**
    * Inverse of copyDnHeaders. Each entry's tag comes from its comment name. Hex-flagged values go
    * back to raw bytes, tag 28 values use the wide string encoding, tag 19 values use
    * bytesOfString, and all others UTF-8. An unknown name (-1) is sent as tag 0.
    */
   protected void addDnFields(TElRelativeDistinguishedName dnParser) {
      int countLast = this.headers.count();

      for(int i = 0; i <= countLast - 1; ++i) {
         int tag = this.getKnownNameIndex(this.headers.getEntry(i).getComment());
         byte[] value;
         if (this.headers.getEntry(i).getIndex() == 1) {
            value = CoreUtils.hexToBytes(this.headers.getEntry(i).value);
         } else if (tag == 28) {
            value = SBStrUtils.strToWideStr(this.headers.getEntry(i).value);
         } else if (tag == 19) {
            value = SBUtils.bytesOfString(this.headers.getEntry(i).value);
         } else {
            value = SBStrUtils.strToUTF8(this.headers.getEntry(i).value);
         }

         if (tag == -1) {
            tag = 0;
         }

         dnParser.add(this.oidBytesFromName(this.headers.getEntry(i).getKey()), value, (byte)tag);
      }

   }

   /**
    * Same index checks as writePart; returns the body from the stream, else the file named by
    * extra, else the byte array.
    */
   public byte[] getPartBytes(int partIndex) {
      byte[] result;
      if (this.parts.count() == 0) {
         CoreUtils.throwIntError(1048577, "No parts in multipart message");
      }

      if (partIndex >= this.parts.count()) {
         CoreUtils.throwFormattedIntError(1048577, "Part index if out of range: %d. Max part index is %d", partIndex, this.parts.count() - 1);
      }

      CertificateInfo partInfo = this.parts.itemAt(partIndex);
      if (partInfo.getStream() != null) {
         result = SBStreams.streamReadAll(partInfo.getStream());
      } else if (!CoreUtils.isNullOrEmpty(partInfo.getExtra())) {
         result = StreamUtils.readFileBytes(partInfo.getExtra());
      } else {
         result = CoreUtils.copyOfBytes(partInfo.getData());
      }

      return result;
   }

   /**
    * Accepts the same encoding names as decodeText: "utf-8", "utf-16" or an empty or null name;
    * any other name raises an error.
    */
   public byte[] encodeString(String text, String textEncoding) {
      byte[] result;
      if (CoreUtils.equalsIgnoreCaseNullable(textEncoding, "utf-8")) {
         result = SBStrUtils.strToUTF8(text);
      } else if (CoreUtils.equalsIgnoreCaseNullable(textEncoding, "utf-16")) {
         result = SBStrUtils.strToWideStr(text);
      } else {
         if (!((textEncoding != null ? textEncoding.length() : 0) == 0)) {
            CoreUtils.throwIntError(1048577, "Unsupported text encoding");
            return null;
         }

         result = SBUtils.bytesOfString(text);
      }

      return result;
   }

   /**
    * Header names match case-insensitively; the first match gets the new value and its index is
    * returned, otherwise a new entry is appended and its index returned.
    */
   public int addHeader(String hdr, String value) {
      int countLast = this.headers.count();

      for(int i = 0; i <= countLast - 1; ++i) {
         if (CoreUtils.equalsIgnoreCaseNullable(this.headers.getEntry(i).getKey(), hdr)) {
            this.headers.getEntry(i).setValue(value);
            return i;
         }
      }

      return this.headers.addEntry(hdr, value);
   }

   public String getLocalDnsName() {
      return SBSocket.getLocalDNSName();
   }

   public String oidToString(byte[] value) {
      return SBStrUtils.oidToStr(value);
   }

   /**
    * Writes into memory and returns the bytes; the same mode rules as writeMultipart apply, and
    * contentType is set as a side effect.
    */
   public byte[] saveMultipartToBytes(int enc) {
      var memStm = new TElMemoryStream();

      byte[] bytes;
      try {
         this.writeMultipart(enc, memStm);
         bytes = StreamUtils.readAllBytes(memStm);
      } finally {
         CoreUtils.ignore(memStm);
      }

      return bytes;
   }

   /**
    * Adds a part whose body is the copy made by copyOfBytes; no headers are set, so in form-data
    * mode it is written with an empty name.
    */
   public int addPartFromBytesArray(byte[] bytes) {
      var partInfo = new CertificateInfo();
      partInfo.setData(CoreUtils.copyOfBytes(bytes));
      return this.parts.addAndIndex(partInfo);
   }

   /**
    * Raises an error until a save has set contentType, or a load has found a Content-Type in the
    * message.
    */
   public String getContentType() {
      if (CoreUtils.isNullOrEmpty(this.contentType)) {
         CoreUtils.throwIntError(1048579, "Content-Type is empty. Call SaveMultipartToBytes/SaveMultipartToFile/SaveMultipartToStream first");
      }

      return this.contentType;
   }

   /**
    * Parses DN text into attributes and copies them into the headers; errors are wrapped the same
    * way as in getDnString.
    */
   protected void parseDnString(String dnString) {
      try {
         var dnParser = new TElRelativeDistinguishedName();

         try {
            dnParser.loadFromDNString(dnString, true);
            this.copyDnHeaders(dnParser);
         } finally {
            CoreUtils.ignore(dnParser);
         }
      } catch (XmlSecurityException e) {
         throw e;
      } catch (Exception e) {
         StreamUtils.throwCoded(e, 52428802, "Failed to parse DN string");
      }

   }

   /**
    * Opens the file for reading and loads it through loadMultipart, which replaces the parts
    * already held; the file stream is released afterwards.
    */
   public void addPartFromFile(String contentType, String filePath) {
      if (CoreUtils.isNullOrEmpty(contentType)) {
         CoreUtils.throwIntError(1048577, "Content-Type must not be empty");
      }

      if (CoreUtils.isNullOrEmpty(filePath)) {
         CoreUtils.throwIntError(1048577, "The filename is not set");
      }

      TElStream fileStream = StreamUtils.openStreamRead(filePath);

      try {
         this.loadMultipart(contentType, fileStream);
      } finally {
         CoreUtils.ignore(fileStream);
      }

   }

   public HostEntryList getHeaders() {
      return this.headers;
   }

   /**
    * Input is hex text of the binary DN, as getDnBinary produces.
    */
   protected void parseDnBinary(String dnString) {
      try {
         byte[] dnBinary = CoreUtils.hexToBytes(dnString);
         var dnParser = new TElRelativeDistinguishedName();

         try {
            dnParser.loadFromBuffer(dnBinary, 0, dnBinary != null ? dnBinary.length : 0, false);
            this.copyDnHeaders(dnParser);
         } finally {
            CoreUtils.ignore(dnParser);
         }
      } catch (XmlSecurityException e) {
         throw e;
      } catch (Exception e) {
         StreamUtils.throwCoded(e, 52428802, "Failed to parse DN string");
      }

   }

   /**
    * Inverse of getKnownName: looks the name up case-insensitively in the 50-entry table, and
    * otherwise reads it as a decimal number, so "7" gives 7 unless a known name matches. Empty or
    * unreadable names give -1.
    */
   protected int getKnownNameIndex(String name) {
      int result = -1;
      if (CoreUtils.isNullOrEmpty(name)) {
         return result;
      } else {
         int index = 0;
         while (!CoreUtils.equalsIgnoreCaseNullable(name, AttributeCodec.knownNames[index])) {
            if (++index == 50) {
               index = -1;
               break;
            }
         }

         if (index == -1) {
            index = (int)CoreUtils.parseLongOrDefault(name, -1L);
         }

         result = index;
         return result;
      }
   }

   public TypedItemList getParts() {
      return this.parts;
   }

   /**
    * Tries each way to read the name in turn and stops at the first that yields bytes: dotted OID
    * text, a known attribute name, hex, and finally the raw UTF-8 bytes of the name. Failures of
    * each attempt are swallowed so the next one can run.
    */
   protected byte[] oidBytesFromName(String name) {
      byte[] result = CoreUtils.emptyBytes();

      try {
         result = SBStrUtils.strToOID(name);
      } catch (Throwable ignored) {
      }

      if ((result != null ? result.length : 0) == 0) {
         var oidConverter = new TElRDNConverter();

         try {
            result = oidConverter.getKnownOIDByName(name);
         } finally {
            CoreUtils.ignore(oidConverter);
         }
      }

      if ((result != null ? result.length : 0) == 0) {
         try {
            result = CoreUtils.hexToBytes(name);
         } catch (Throwable ignored) {
         }
      }

      if ((result != null ? result.length : 0) == 0) {
         try {
            result = SBStrUtils.strToUTF8(name);
         } catch (Throwable ignored) {
         }
      }

      return result;
   }

   public Date parseDate(String value) {
      return CoreUtils.parseDate(value);
   }

   public byte[] decodeHexString(String hexString) {
      return CoreUtils.hexToBytes(hexString);
   }

   public String urlEncode(String value) {
      return SBEncoding.urlEncode(value);
   }

   public String urlDecode(String value) {
      return SBEncoding.urlDecode(value, false);
   }

   public byte[] strToOid(String value) {
      return SBStrUtils.strToOID(value);
   }

   public String getHeaderValue(String hdr) {
      // Lookup is delegated to the list's findValue.
      return this.headers.findValue(hdr);
   }

   /**
    * Removes only the first entry whose name matches case-insensitively and reports whether one
    * was found.
    */
   public boolean removeHeader(String hdr) {
      int countLast = this.headers.count();

      for(int i = 0; i <= countLast - 1; ++i) {
         if (SBStrUtils.stringEquals(this.headers.getEntry(i).getKey(), hdr, true)) {
            this.headers.removeAndRelease(i);
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the index of the first entry matching case-insensitively, or -1.
    */
   public int indexOfHeader(String hdr) {
      int result = -1;
      int countLast = this.headers.count();

      for(int i = 0; i <= countLast - 1; ++i) {
         if (SBStrUtils.stringEquals(this.headers.getEntry(i).getKey(), hdr, true)) {
            result = i;
            return result;
         }
      }

      return result;
   }

   /**
    * The string goes into extra, which writePart, writePartToFile and getPartBytes read as a file
    * path, and which writeMultipart opens as a file when it is non-empty.
    */
   public int addPartFromString(String value) {
      var partInfo = new CertificateInfo();
      partInfo.setExtra(value);
      return this.parts.addAndIndex(partInfo);
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generic type erasure removes the cast at runtime, so the checked exception leaves
      // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }

   /**
    * Converter used to parse and format the values of this class's settings.
    */
   public static class Settings extends BaseSigner.ValueConverter {
      public static final Settings DEFAULT = new Settings();

      protected Settings() {
      }
   }
}
