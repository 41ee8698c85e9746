/*
 * Holds four quota counters (limit, total usage, usage in Drive and usage in Drive trash) read
 * from a JSON object. load with aUpdate false zeroes all four first, so a missing key reads as 0;
 * with aUpdate true a missing key keeps its current value. assign copies the counters through the
 * getters, and clone_2 uses it to build an independent copy.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveStorageQuota
   extends TSBBaseObject
{
   /**
    * All four counters start at 0 and return to 0 through clear.
    */
   protected long FLimit;
   protected long FUsage;
   protected long FUsageInDrive;
   protected long FUsageInDriveTrash;

   static
   {
     fpc_init_typed_consts_helper();
   }

   public TElGoogleDriveStorageQuota()
  {
    super();
	FLimit = 0;
	FUsage = 0;
    FUsageInDrive = 0;
    FUsageInDriveTrash = 0;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy() 
  {
    super.Destroy();
  }

  /**
   * A null source zeroes all four counters instead of leaving them as they were.
   */
  protected final void assign(TElGoogleDriveStorageQuota quota)
  {
    if (quota != null)
    {
      FLimit = quota.getLimit();
      FUsage = quota.getUsage();
      FUsageInDrive = quota.getUsageInDrive();
      FUsageInDriveTrash = quota.getUsageInDriveTrash();
    }
    else
      clear();
  }

  public final TElGoogleDriveStorageQuota clone_2()
  {
    TElGoogleDriveStorageQuota result = new TElGoogleDriveStorageQuota();
    result.assign(this);
    return result;
  }

  protected final void load(TElJsonObject aObject, boolean aUpdate)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
	    String[] dataMsg = {""};
	    system.fpc_unicodestr_concat(dataMsg, "Data: ", aObject.getText());
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() , "Cloud", "SBGoogleDriveDataStorage" , "TElGoogleDriveStorageQuota" , "Load" , dataMsg[0]);
	    String[] updateMsg = {""};
	    system.fpc_unicodestr_concat(updateMsg, "Update: ", SBUtils.sbBoolToStr(aUpdate));
  		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() , "Cloud", "SBGoogleDriveDataStorage" , "TElGoogleDriveStorageQuota" , "Load" , updateMsg[0]);
    }
    if (!aUpdate)
      clear();
    // Each current value is the default passed to getIntegerValue, so an update whose JSON holds
    // only usage 500 keeps the old limit and sets usage to 500.
    FLimit = aObject.getIntegerValue("limit", FLimit);
    FUsage = aObject.getIntegerValue("usage", FUsage);
    FUsageInDrive = aObject.getIntegerValue("usageInDrive", FUsageInDrive);
    FUsageInDriveTrash = aObject.getIntegerValue("usageInDriveTrash", FUsageInDriveTrash);
  }

  protected final void clear()
  {
    FLimit = 0;
    FUsage = 0;
    FUsageInDrive = 0;
    FUsageInDriveTrash = 0;
  }

  public long getLimit() 
  {
	  return FLimit;
  }

  public long getUsage() 
  {
	  return FUsage;
  }

  public long getUsageInDrive() 
  {
	  return FUsageInDrive;
  }

  public long getUsageInDriveTrash() 
  {
	  return FUsageInDriveTrash;
  }
}
