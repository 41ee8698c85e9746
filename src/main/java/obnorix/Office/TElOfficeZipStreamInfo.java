/*
 * A record for one stream in a zip-based package. It holds the stream's path, the stream object,
 * its archive directory entry, and three flags: free on close, read-only and custom data. It only
 * stores these values through its getters and setters; acting on the flags is left to the code
 * that uses the record. Destroy releases the path and drops the stream and entry references
 * without freeing them.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

class TElOfficeZipStreamInfo extends  TObject
{
  String FPath;
  TElStream FStream;
  TElZipArchiveDirectoryEntry FArchiveEntry;
  boolean FFreeOnClose;
  boolean FIsReadOnly;
  boolean FCustomData;

  
  @Override
  public void Destroy()
{
  {
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FPath;
    SBUtils.releaseString(tmp);
    FPath = tmp[0];
  }
  // The stream is only dereferenced here, even when FFreeOnClose is true; this class never closes
  // or frees it.
  FStream = null;
  FArchiveEntry = null;
  super.Destroy();
}



  static 
  {
    fpc_init_typed_consts_helper();
  }

public TElOfficeZipStreamInfo()
{
  super();
  FPath = SBStrUtils.EmptyString;
  FStream = null;
  FArchiveEntry = null;
  // All three flags start false, and the stream and the entry start null.
  FFreeOnClose = false;
  FIsReadOnly = false;
  FCustomData = false;
}

public static void fpc_init_typed_consts_helper() {
}

public TElZipArchiveDirectoryEntry getArchiveEntry(){ return FArchiveEntry;}

public boolean getCustomData(){ return FCustomData;}

public boolean getFreeOnClose(){ return FFreeOnClose;}

public boolean getIsReadOnly(){ return FIsReadOnly;}

public String getPath(){ return FPath;}

public TElStream getStream(){ return FStream;}

public void setArchiveEntry(TElZipArchiveDirectoryEntry Value){ FArchiveEntry = Value;}

public void setCustomData(boolean Value){ FCustomData = Value;}

public void setFreeOnClose(boolean Value){ FFreeOnClose = Value;}

public void setIsReadOnly(boolean Value){ FIsReadOnly = Value;}

public void setPath(String Value){ FPath = Value;}

public void setStream(TElStream Value){ FStream = Value;}

}
