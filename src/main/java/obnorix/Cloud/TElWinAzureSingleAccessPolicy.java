/*
 * Models one signed identifier of an access policy: an ID, a permission string, and start and
 * expiry times. loadFromXml fills the object from a SignedIdentifier element. prepareID supplies a
 * random ID when none is set. reset returns all four fields to their empty values, and both the
 * constructor and loadFromXml call it before doing anything else.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWinAzureSingleAccessPolicy extends TSBBaseObject {

  protected Date FExpiryTime;
  protected String FID;
  protected String FPermissions;
  protected Date FStartTime;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElWinAzureSingleAccessPolicy()
  {
    super();
    reset();
  }
  public void Destroy()
  {
    super.Destroy();
  }

  public final void reset()
  {
    FID = "";
    // Both times start as the date dateTimeFromOADate returns for 0.0. loadFromXml also leaves
    // them at that value when the AccessPolicy node is absent.
    FStartTime = SBDateUtils.dateTimeFromOADate(0.0);
    FExpiryTime = SBDateUtils.dateTimeFromOADate(0.0);
    FPermissions = "";
  }

  public final void prepareID()
  {
    // an empty ID is filled with 16 random bytes in hex
    if ((FID == null ? 0 : FID.length()) == 0)
    {
      byte[] idBytes = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true);
      SBRandom.sbRndGenerate(idBytes, 0, idBytes != null ? idBytes.length : 0);
      int Y,stop;
      Y = -1;
      stop = (idBytes != null ? idBytes.length : 0) - 1;
      // The stop>=0 guard skips the loop for an empty array; otherwise Y runs from 0 to 15. Each
      // byte is masked with 255, so a negative Java byte such as -1 becomes 255 and still adds
      // exactly two hex digits, giving a 32-character ID. A null or empty ID triggers this; any
      // other ID is left unchanged.
      if (stop>=0) do
      {
        Y ++;
        String[] concat = new String[1];
        system.fpc_initialize_array_unicodestring(concat, 0);
        system.fpc_unicodestr_concat(concat, FID, SBUtils.intToHex(idBytes[Y] & 255, 2));
        FID = concat[0];
      }
      while (!(stop<=Y));
    }
  }

  protected final void loadFromXml(TElXMLDOMElement elem)
  {
    // Logging runs before the name check, so even a rejected element has its text content written
    // at debug level. This happens whenever a dumper exists and its level ordinal is not 0.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Elem: ", elem.getTextContent());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureSingleAccessPolicy", "LoadFromXml", message[0]);
    }
    // Any element whose local name is not exactly SignedIdentifier raises error 129035 before any
    // field is changed.
    if (SBStrUtils.compareStr(elem.getLocalName(), "SignedIdentifier") != 0)
    throw new EElWinAzureDataStorageError(129035, "Unexpected message");

    // Resetting first means fields missing from the XML end up empty, instead of keeping values
    // from an earlier load.
    reset();

    TElXMLDOMNode node = (TElXMLDOMNode)null;
    FID = SBWinAzureDataStorage.getNodeText(elem.findNode("Id"));
    node = elem.findNode("AccessPolicy");
    if (node != null)
    {
      // The Start and Expiry text is URL-decoded before ISO 8601 parsing, while the Permission
      // text is taken as it is.
      FStartTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBWinAzureDataStorage.getNodeText(node.findNode("Start")), false));
      FExpiryTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBWinAzureDataStorage.getNodeText(node.findNode("Expiry")), false));
      FPermissions = SBWinAzureDataStorage.getNodeText(node.findNode("Permission"));
    }
  }

  public static void fpc_init_typed_consts_helper() {}

  public Date getExpiryTime() { return FExpiryTime; }

  public String getID() { return FID; }

  public String getPermissions() { return FPermissions; }

  public Date getStartTime() { return FStartTime; }

  public void setExpiryTime(Date value) { FExpiryTime = value; }

  public void setID(String value) { FID = value; }

  public void setPermissions(String value) { FPermissions = value; }

  public void setStartTime(Date value) { FStartTime = value; }


}
