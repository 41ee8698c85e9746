/*
 * Collects one response. submit records the content type, marks the response completed, copies the
 * given stream into an owned memory stream and rewinds that stream to its start for readers. clear
 * empties the stream and resets the completed flag so the object can be reused, but leaves the
 * content type as it was.
 */
package obnorix.KMIPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TKMIPResponseData extends TSBBaseObject
{
  protected String FContentType;
  protected TElMemoryStream FResponseStream = new TElMemoryStream();
  protected boolean FCompleted = false;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public void Destroy()
  {
    Object []_obj_FResponseStream = {FResponseStream};
    SBUtils.freeAndNil(_obj_FResponseStream);
    FResponseStream = (TElMemoryStream)_obj_FResponseStream[0];
  }
  
  public final void clear()
  {
    FResponseStream.setLength(0);
    FCompleted = false;
  }
  
  public final void submit(String contentType, TElStream content)
  {
    // Tracing happens only when a dumper exists, its level ordinal is non-zero and content is
    // non-null. It writes a label and then the content bytes at trace level.
    if ((SBDumper.Dumper != null) &&
        (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) &&
        (content != null))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPResponseData", "Submit", "Response:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPResponseData", "Submit", content);
    }
  
    FCompleted = true;
    FContentType = contentType;
    SBStreams.copyStream((content), FResponseStream, 0, SBStreams.streamSize(content), true);
    FResponseStream.setPosition(0);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public boolean getCompleted()
  {
    return FCompleted;
  }
  
  public String getContentType()
  {
    return FContentType;
  }
  
  public TElMemoryStream getResponseStream()
  {
    return FResponseStream;
  }
}
