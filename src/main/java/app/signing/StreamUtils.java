/*
 * Static helpers that turn exceptions into XmlSecurityException with a code and formatted message,
 * translate status and error codes between several numbering schemes, and move bytes between
 * TElStream objects, files, caller OutputStreams and in-memory arrays. copyStream and writeBytes
 * send output to one of a file, a stream or a returned array. The methods after the alias marker
 * only delegate to the ones above them.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public class StreamUtils
{
  
  /**
   * Does nothing for null; otherwise throws with the code taken from the exception and a message
   * formatted from code 0 and an empty text.
   */
  public static void wrapAndThrow(Exception e) {
    if (e != null) {
      throw new XmlSecurityException(e, AttributeCodec.errorCodeOf(e), AttributeCodec.formatMessage(0, CoreUtils
        .emptyString(), e));
    }
  }
  
  /**
   * Only 200 through 299 give 1; everything else, including 1xx and 3xx, gives 6, so 204 gives 1
   * and 301 gives 6.
   */
  public static int classifyStatus(int httpStatusCode) {
    return ((httpStatusCode >= 200) && (httpStatusCode < 300)) ? 1
      : 6;
  }
  
  /**
   * Any status not listed falls to 5: 10 gives 2, 20 gives 6 and 8 gives 5.
   */
  public static int classifyMode(int resultStatus) {
    
    switch (resultStatus) {
    case 0: 
      return 1;
    case 1: 
      return 7;
    case 2: 
    case 10: 
      return 2;
    case 3: 
      return 3;
    case 12: 
      return 4;
    case 20: 
    case 23: 
      return 6;
    }
    
    return 5;
  }
  

  /**
   * callKind 1 forces any non-2xx status to 200, and any other callKind forces a 2xx status to
   * 400; all other statuses pass through. Kind 1 with 404 gives 200, kind 0 with 201 gives 400,
   * and kind 0 with 404 stays 404.
   */
  public static int adjustStatus(int callKind, int originalStatus)
  {
    int result = originalStatus;
    
    if (callKind == 1) {
      if (classifyStatus(originalStatus) != 1)
        result = 200;
    } else if (classifyStatus(originalStatus) == 1)
      result = 400;
    return result;
  }
  
  /**
   * The stream is closed in finally, so it is released even when the read throws.
   */
  public static byte[] getFileBytes(String fileName) {
    TElStream fs = openStreamRead(fileName);
    try {
      return readAllBytes(fs);
    } finally {
      fs.close();
      CoreUtils.ignore(fs);
    }
  }
  

  // Maps a file operation result (see getErrorMessage) to an extended error code.
  public static int toExtendedCode(int legacyCode)
  {
    // Round-trips with toLegacyCode for 1 through 6: 5 gives 103474, which toLegacyCode's default
    // turns back into 5. Any other input gives 104448, which also comes back as 5.
    switch (legacyCode) {
    case 1: 
      return 0;
    case 2: 
      return 103426;
    case 3: 
      return 103429;
    case 4: 
      return 103443;
    case 5: 
      return 103474;
    case 6: 
      return 103511;
    }
    
    return 104448;
  }
  


  // Maps an extended error code back to a file operation result.
  public static int toLegacyCode(int extendedCode)
  {
    // Both 103426 and 103427 map to 2, so 103427 does not survive a round trip through
    // toExtendedCode.
    switch (extendedCode) {
    case 0: 
      return 1;
    case 103426: 
    case 103427: 
      return 2;
    case 103429: 
      return 3;
    case 103443: 
      return 4;
    case 103511: 
      return 6;
    }
    
    return 5;
  }
  



  public static int remapErrorCode(int tar)
  {
    // classifyMode undoes this for 1 through 7: 4 becomes 12 and back to 4, and 5 becomes 8, which
    // classifyMode's default returns as 5. Any other input gives 4, which classifyMode turns into
    // 3.
    switch (tar) {
    case 1: 
      return 0;
    case 2: 
      return 2;
    case 3: 
      return 3;
    case 4: 
      return 12;
    case 5: 
      return 8;
    case 6: 
      return 23;
    case 7: 
      return 1;
    }
    
    return 4;
  }
  

  /**
   * Giving both outFile and stream_ is rejected through CoreUtils.throwIntError before any output
   * is opened. A file target is created even for empty input, and a stream target is written only
   * when the input has data. With neither target the input's bytes are returned; the file and
   * stream cases return an empty array.
   */
  public static byte[] copyStream(TElStream inStream, String outFile, OutputStream stream_, String tempFolder)
  {
    try
    {
      byte[] result = CoreUtils.emptyBytes();
      
      if ((!CoreUtils.isNullOrEmpty(outFile)) && (stream_ != null)) {
        CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
      }
      
      // A null input counts as size 0, so nothing is copied or read from it.
      long size = inStream != null ? SBStreams.streamSize(inStream) : 0L;
      
      if (!CoreUtils.isNullOrEmpty(outFile))
      {
        TElStream outStream = openStreamWrite(outFile);
        
        Throwable error = null;
        try {
          if (size > 0L) {
            SBStreams.copyStream(inStream, outStream, 0L, size, false);
          }
        }
        catch (Throwable caught) {
          error = caught;
        }
        
        outStream.close();
        CoreUtils.ignore(outStream);
        
        if (error != null) {
          throw error;
        }
      }
      else if (stream_ != null)
      {
        if (size > 0L) {
          TElStream outStream;
          // An empty tempFolder selects a TElMemoryStream wrapper around stream_, any other value
          // a TElTempFileStream in that folder.
          if (CoreUtils.isNullOrEmpty(tempFolder)) {
            outStream = new TElMemoryStream(null, stream_);
          }
          else {
            outStream = new TElTempFileStream(tempFolder, stream_);
          }
          Throwable error = null;
          try {
            SBStreams.copyStream(inStream, outStream, 0L, size, false);
          }
          catch (Throwable caught) {
            error = caught;
          }
          
          outStream.close();
          CoreUtils.ignore(outStream);
          
          if (error != null) {
            throw error;
          }
        }
      }
      else if (size > 0L) {
        result = readAllBytes(inStream);
      }
      
      return result;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  

  /**
   * Same rules as copyStream, for a byte array. Both targets are rejected, a file is created even
   * for null or empty data, and a stream is written only when data is non-empty. With neither
   * target a copy of data is returned.
   */
  public static byte[] writeBytes(byte[] data, String outFile, OutputStream outStream, String tempFolder)
  {
    try
    {
      byte[] result = CoreUtils.emptyBytes();
      
      if ((!CoreUtils.isNullOrEmpty(outFile)) && (outStream != null)) {
        CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
      }
      
      if (!CoreUtils.isNullOrEmpty(outFile))
      {
        TElStream file = openStreamWrite(outFile);
        Throwable error = null;
        try {
          if ((data != null ? data.length : 0) > 0) {
            file.write(data, 0, data != null ? data.length : 0);
          }
        }
        catch (Throwable caught)
        {
          error = caught;
        }
        
        file.close();
        CoreUtils.ignore(file);
        
        if (error != null) {
          throw error;
        }
      }
      else if (outStream != null)
      {
        if ((data != null ? data.length : 0) > 0) {
          TElStream file;
          if (CoreUtils.isNullOrEmpty(tempFolder)) {
            file = new TElMemoryStream(null, outStream);
          }
          else {
            file = new TElTempFileStream(tempFolder, outStream);
          }
          Throwable error = null;
          try {
            file.write(data, 0, data != null ? data.length : 0);
          }
          catch (Throwable caught)
          {
            error = caught;
          }
          
          file.close();
          CoreUtils.ignore(file);
          
          if (error != null) {
            throw error;
          }
        }
      } else {
        result = CoreUtils.copyOfBytes(data);
      }
      
      return result;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  /**
   * Same table as toLegacyCode; a change to one must be made to the other to keep them agreeing.
   */
  public static int toLegacyCodeCopy(int extendedCode)
  {
    switch (extendedCode) {
    case 0: 
      return 1;
    case 103426: 
    case 103427: 
      return 2;
    case 103429: 
      return 3;
    case 103443: 
      return 4;
    case 103511: 
      return 6;
    }
    
    return 5;
  }
  

  /**
   * A code of 0 means the code is taken from cause, and that same chosen code goes to
   * formatMessage, so code 0 uses errorCodeOf(cause) for both.
   */
  public static void throwCoded(Exception cause, int code, String message)
  {
    int nc = code;
    if (nc == 0) {
      nc = AttributeCodec.errorCodeOf(cause);
    }
    throw new XmlSecurityException(cause, nc, AttributeCodec.formatMessage(nc, message, cause));
  }
  

  /**
   * Unlike throwCoded, the message is formatted with code 0 while the thrown exception carries the
   * code derived from cause.
   */
  public static void throwWithMessage(Exception cause, String message)
  {
    throw new XmlSecurityException(cause, AttributeCodec.errorCodeOf(cause), AttributeCodec.formatMessage(0, message, cause));
  }
  

  /**
   * Only a ByteArrayOutputStream yields its contents; any other stream, and null since instanceof
   * is false for it, yields an empty array.
   */
  public static byte[] toByteArray(OutputStream ostream)
  {
    if ((ostream instanceof ByteArrayOutputStream)) {
      return ((ByteArrayOutputStream)ostream).toByteArray();
    }
    
    return CoreUtils.emptyBytes();
  }
  

  /**
   * Same table as toExtendedCode, kept in step with it.
   */
  public static int toExtendedCodeCopy(int legacyCode)
  {
    switch (legacyCode) {
    case 1: 
      return 0;
    case 2: 
      return 103426;
    case 3: 
      return 103429;
    case 4: 
      return 103443;
    case 5: 
      return 103474;
    case 6: 
      return 103511;
    }
    
    return 104448;
  }
  


  /**
   * Appends the platform separator unless the folder already ends with it, then SBB and 20 random
   * characters from SBRandom.sbRndString. For example "/tmp" on a system using '/' gives
   * "/tmp/SBB" plus the 20 characters.
   */
  public static String createTempFileName(String folder)
  {
    String tempFolder = folder;
    
    String bf = "SBB";
    
    String path = Character.toString(getSeparator());
    String pathStr = path == null ? "" : new StringBuilder().append(path).toString();
    if (!SBStrUtils.stringEndsWith(tempFolder, pathStr))
    {
      tempFolder = tempFolder == null ? pathStr : new StringBuilder().append(tempFolder).append(pathStr).toString();
    }
    
    if (tempFolder != null) {
      bf = new StringBuilder().append(tempFolder).append("SBB").toString();
    }
    
    bf = new StringBuilder().append(bf).append(SBRandom.sbRndString(20)).toString();
    return bf;
  }
  

  public static TElStream openStreamWrite(String fileName)
  {
    return new TElFileStream(fileName, 65);
  }
  

  /**
   * Opens with the same mode 65 as openStreamWrite.
   */
  public static TElStream openStreamShared(String fileName)
  {
    return new TElFileStream(fileName, 65);
  }
  

  public static TElStream openStreamRead(String fileName)
  {
    return new TElFileStream(fileName, 66);
  }
  

  public static TElStream openStreamAppend(String fileName)
  {
    return new TElFileStream(fileName, 72);
  }
  

  public static InputStream toInputStream(byte[] data)
  {
    return new ByteArrayInputStream(data);
  }
  

  public static char getSeparator()
  {
    return File.separatorChar;
  }
  

  /**
   * Rewinds to position 0 first, so earlier reads do not shorten the result, then reads the full
   * length in one call into a new array; null gives an empty array.
   */
  public static byte[] readAllBytes(TElStream s)
  {
    if (s == null) {
      return CoreUtils.emptyBytes();
    }
    s.setPosition(0L);
    int length = (int)s.getLength();
    byte[] inBytes = CoreUtils.resizeBytes(null, length);
    s.read(inBytes, 0, inBytes != null ? inBytes.length : 0);
    return inBytes;
  }
  

  /**
   * Rewinds after writing so the caller reads from the first byte.
   */
  public static TElStream toMemoryStream(byte[] inBytes)
  {
    TElStream result = new TElMemoryStream();
    
    result.write(inBytes, 0, inBytes != null ? inBytes.length : 0);
    
    result.setPosition(0L);
    
    return result;
  }
  

  /**
   * Code 1, which toExtendedCode maps to 0, and any unknown code give an empty string.
   */
  public static String getErrorMessage(int status)
  {
    switch (status) {
    case 1: 
      return "";
    case 2: 
      return "No such file";
    case 3: 
      return "Access denied";
    case 4: 
      return "Write protect";
    case 5: 
      return "Unsupported";
    case 6: 
      return "Invalid parameter";
    case 7: 
      return "Eof";
    }
    return "";
  }
  
  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  

  // ---- The same helpers under the further names the engines call them by ----

  public static void handleException(Exception e) {
    // Each alias here forwards its arguments unchanged, so behaviour changes belong in the helper
    // it calls.
    wrapAndThrow(e);
  }

  public static void wrapUnknown(Exception e) {
    wrapAndThrow(e);
  }

  public static void handleException(Exception e, String message) {
    throwWithMessage(e, message);
  }

  public static void wrapException(Exception e, String message) {
    throwWithMessage(e, message);
  }

  public static void wrapWithMessage(Exception e, String message) {
    throwWithMessage(e, message);
  }

  public static void raiseWithMessage(Exception e, String message) {
    throwWithMessage(e, message);
  }

  public static void wrapException(Exception e, int code, String message) {
    throwCoded(e, code, message);
  }

  public static void wrapAndThrowWithCode(Exception e, int code, String message) {
    throwCoded(e, code, message);
  }

  public static void wrapCodedError(Exception e, int code, String message) {
    throwCoded(e, code, message);
  }

  public static byte[] readFileBytes(String fileName) {
    return getFileBytes(fileName);
  }

  public static byte[] toBytes(ByteArrayOutputStream stream) {
    return toByteArray(stream);
  }

  public static byte[] bytesOf(TElStream stream) {
    return readAllBytes(stream);
  }

  // openStreamRead (mode 66) opens an existing file read-only, openStreamWrite (mode 65) creates
  // or truncates a file for writing, as the engines use them.
  public static TElStream openFileForReading(String fileName) {
    return openStreamRead(fileName);
  }

  /**
   * createFile and createFileStream both open exactly as openStreamWrite does.
   */
  public static TElStream createFile(String fileName) {
    return openStreamWrite(fileName);
  }

  public static TElStream createFileStream(String fileName) {
    return openStreamWrite(fileName);
  }
}
