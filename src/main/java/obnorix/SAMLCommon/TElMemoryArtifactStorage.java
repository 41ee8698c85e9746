/*
 * Keeps artifacts in an in-memory dictionary that maps byte-array IDs to message strings wrapped
 * as TElStringValue. A shared-resource lock guards every access: getCount and get take it for
 * reading, clear and add take it for writing. Each method releases the lock in finally, so it is
 * released even when the body throws.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;

public class TElMemoryArtifactStorage extends TElCustomArtifactStorage
{
  protected TElDictionary FDict;
  protected TElSharedResource FMtx;

  public TElMemoryArtifactStorage()
  {
    FDict = new TElDictionary();
		FMtx = new TElSharedResource();
  }

  /**
   * freeAndNil works through a one-element array, so each field is read back from that array
   * afterwards.
   */
  public void Destroy()
  {
		Object[] tempObj = {FDict};
	  SBUtils.freeAndNil(tempObj);
    FDict = (TElDictionary) tempObj[0];
		tempObj = new Object[] {FMtx};
		SBUtils.freeAndNil(tempObj);
    FMtx = (TElSharedResource) tempObj[0];
    super.Destroy();
  }

  public int getCount()
	{
    int result;
		FMtx.waitToRead();
		try
		{
			result = FDict.getCount();
		}
		finally
		{
			FMtx.done();
		}
    return result;
	}

	public void clear()
	{
		FMtx.waitToWrite();
		try
		{
			FDict.clear();
		}
		finally
		{
			FMtx.done();
		}
	}

	public boolean add(byte[] AID, String AMessage)
	{
		boolean result;
		FMtx.waitToWrite();
		try
		{
      TElStringValue val = new TElStringValue(AMessage);
      result = FDict.add(AID, val);
		}
		finally
		{
			FMtx.done();
		}
    return result;
	}

	public String get(byte[] AID)
	{
    String result;
		TObject obj;
		FMtx.waitToRead();
		try
		{
      obj = FDict.getItem(AID);
      // A missing ID yields the empty string, the same as a message that was stored empty, so the
      // two cases cannot be told apart here.
      result = (obj == null) ? SBStrUtils.EmptyString : ((TElStringValue)obj).getValue();
		}
		finally
		{
			FMtx.done();
		}
    return result;
	}

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }


}
