/*
 * Keeps a cached snapshot of one PKCS#11 slot and its token, filled from the module's native
 * library through the SBPKCS11Base C_ wrappers. refresh and refreshSlot read slot and token info
 * into temporary native structures, copy the fields through setSlotData and setTokenData, and then
 * free the structures. refreshSupportedAlgorithms fills two parallel arrays, mechanism codes and
 * their info records, which share one index. Consumers register with addConsumer, and Destroy asks
 * each remaining one to close its sessions on this slot before the lists are freed.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBUtils;

public class TElPKCS11SlotInfo extends TObject
{
  protected TElPKCS11Module FModule;
  protected long FSlotID;
  protected String FSlotDescription;
  protected String FManufacturerID;
  protected int FFreePublicMemory;
  protected int FFreePrivateMemory;
  protected int FTotalPublicMemory;
  protected int FTotalPrivateMemory;
  protected TPKCS11Version FHWVersion;
  protected TPKCS11Version FFWVersion;
  /**
   * Stays null until refreshSupportedAlgorithms or refresh with auto-refresh allocates it; the
   * count getter treats null as zero.
   */
  protected long[] FSupportedPKCS11Mechanisms;
  protected int FRwSessionCount;
  protected int FSessionCount;
  protected int FMaxSessionCount;
  protected String FTokenLabel;
  protected int FTokenFlags;
  protected boolean FTokenPresent;
  protected boolean FReadOnly;
  /**
   * Read only as a counter: any value above zero counts as logged in.
   */
  protected int FLoggedIn;
  protected String FTokenManID;
  protected String FTokenModel;
  protected String FTokenSerial;
  protected TPKCS11Version FTokenHWVersion;
  protected TPKCS11Version FTokenFWVersion;
  /**
   * Owned by this slot and freed in Destroy after every consumer has been asked to close its
   * sessions.
   */
  protected ArrayList FConsumers = new ArrayList();
  protected int FMinPinLen;
  protected int FMaxPinLen;
  protected int FMaxRwSessionCount;
  protected Date FUTCTime;
  /**
   * When true, refresh discards and re-reads the mechanism lists on every call.
   */
  protected boolean FAutoRefreshSupportedAlgorithms = false;
  protected TPKCS11MechanismInfo[] FSupportedPKCS11MechanismInfos = new TPKCS11MechanismInfo[0];

  public void Destroy()
  {
    // The loop only ends once closeAllSessions on the first consumer leaves fewer consumers in the
    // list, so that call must remove the consumer.
    while (FConsumers.getCount() > 0) {
    	((TElPKCS11Consumer)FConsumers.getItem(0)).closeAllSessions(this);
    }

    int I = (FSupportedPKCS11MechanismInfos != null ? FSupportedPKCS11MechanismInfos.length : 0) - 1;
    int J = 0;
    if(I >= 0)
      do {
        // freeAndNil takes a one-element array so it can clear the reference; the same wrapper is
        // used for each free in this class.
        Object[] tempObject = new Object[1];
        tempObject[0] = FSupportedPKCS11MechanismInfos[J];
        SBUtils.freeAndNil(tempObject);
        J++;
      } while (J <= I);

	Object[] tempObject = new Object[1];
    tempObject[0] = FConsumers;
	SBUtils.freeAndNil(tempObject);
    FConsumers = (ArrayList) tempObject[0];

    super.Destroy();
  }
  
  public final void addConsumer(TElPKCS11Consumer consumer)
  {
    FConsumers.add_2(consumer);
  }
  
  public final byte getSlotHardwareVersionHi()
  {
      // Keeps the low 8 bits, so Major 2 gives 2, while values from 128 to 255 come out negative
      // as a Java byte (200 gives -56).
      return (byte)(FHWVersion.Major & 255);
  }

  public final byte getSlotFirmwareVersionHi()
  {
      return (byte)(FFWVersion.Major & 255);
  }

  public final byte getSlotHardwareVersionLo()
  {
      return (byte)(FHWVersion.Minor & 255);
  }

  public final byte getSlotFirmwareVersionLo()
  {
      return (byte)(FFWVersion.Minor & 255);
  }

  public final byte getTokenHardwareVersionHi()
  {
      return (byte)(FTokenHWVersion.Major & 255);
  }

  public final byte getTokenFirmwareVersionHi()
  {
      return (byte)(FTokenFWVersion.Major & 255);
  }

  public final byte getTokenHardwareVersionLo()
  {
      return (byte)(FTokenHWVersion.Minor & 255);
  }

  public final byte getTokenFirmwareVersionLo()
  {
      return (byte)(FTokenFWVersion.Minor & 255);
  }

  public final int getConsumerCount()
  {
    return FConsumers.getCount();
  }
  
  public final TElPKCS11Consumer getConsumer(int i)
  {
    return (TElPKCS11Consumer)(FConsumers.getItem(i));
  }

  public final void refresh() 
  {
	// The module's alignment, pointer size, long size and padding mode set the native layout of
	// the structure.
	TPKCS11SlotInfo slotInfo = new TPKCS11SlotInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
    TPKCS11TokenInfo tokenInfo = new TPKCS11TokenInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
    try
    {
      if (FAutoRefreshSupportedAlgorithms)
      {
        // Infos are freed and both arrays emptied before any query, so a failing slot call leaves
        // no stale mechanisms.
        int I = (FSupportedPKCS11MechanismInfos != null ? FSupportedPKCS11MechanismInfos.length : 0) - 1;
        int J = 0;
        if(I >= 0)
          do {
            Object[] tempObject = new Object[1];
            tempObject[0] = FSupportedPKCS11MechanismInfos[J];
            SBUtils.freeAndNil(tempObject);
            J++;
          } while (J <= I);
        FSupportedPKCS11Mechanisms = new long[0];
        FSupportedPKCS11MechanismInfos = new TPKCS11MechanismInfo[0];
      }

      JNI.Pointer slotInfoPtr = slotInfo.getPointer();
      long err = SBPKCS11Base.c_GetSlotInfo(FModule.getHLib(), FSlotID, slotInfoPtr);
      slotInfo.deserialize();
      if (err == 0)
      {
        // Slot data is stored before the mechanism query and the token query, and only when the
        // slot call succeeded; err may then come from either native call.
        setSlotData(FSlotID, slotInfo);
        if (FAutoRefreshSupportedAlgorithms)
        {
          refreshSupportedAlgorithms();
        }

        JNI.Pointer tokenInfoPtr = tokenInfo.getPointer();
        err = SBPKCS11Base.c_GetTokenInfo(FModule.getHLib(), FSlotID, tokenInfoPtr); 
        if (err == 0) {
          tokenInfo.deserialize();
        }
      }

      if (err != 0)
      {
        // these return codes mean the token is not usable; any other code is reported
        if ((err == 3) || (err == 48) || (err == 225))
        {
          FTokenPresent = false;
        }
        else
        {
          if (err == 224 || err == 50 || err == 6 || err == 5)
            FTokenPresent = false;
          else
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 5, err);
        }
      }
      else
      {
        FTokenPresent = true;
        setTokenData(tokenInfo);
      }

    }
    finally
    {
	  // Runs even when pkcs11CheckError throws, so the native structures are always released.
	  Object[] tempObject = new Object[1];
      tempObject[0] = slotInfo;
      SBUtils.freeAndNil(tempObject);
      slotInfo = (TPKCS11SlotInfo) tempObject[0];

      tempObject[0] = tokenInfo;
      SBUtils.freeAndNil(tempObject);
      tokenInfo = (TPKCS11TokenInfo) tempObject[0];
    }
  }

  public final void refreshSupportedAlgorithms()
  {
    long err;
    // If the count query throws, err becomes 0 and count keeps this value, so a 1024-entry buffer
    // is used.
    long count = 1024;
    try
    {
      long[] countArray = new long[1];
      countArray[0] = 0;
      // A null buffer asks only for the number of mechanisms, written back into countArray[0].
      err = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, null, countArray);
      count = countArray[0];
    }
    catch (Throwable e)
    {
      // a failing count query falls back to the default buffer size
      err = 0;
    }
    // A zero count leaves both arrays as they are.
    if ((err == 0) && (count > 0))
    {
      JNI.Pointer mechs = JNI.Pointer.allocateNativeArray((int)count);
      long[] mechArray;
      try
      {
        long[] longArray1 = new long[1];
        longArray1[0] = count;   
        // The second call fills the buffer and may lower count, which then sizes both arrays.
        err = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, mechs, longArray1);
        count = longArray1[0];  
        mechArray = mechs.getNativeArrayAsLongs();
      }
      finally
      {
        // The native buffer is freed even if the call throws; mechArray already holds a Java copy.
        mechs.free();
        mechs = null;
      }    
      if (err == 0)
      {
        // Both arrays get exactly count entries so index J lines up between codes and infos.
        FSupportedPKCS11Mechanisms = (long[]) system.fpc_setlength_dynarr_generic(FSupportedPKCS11Mechanisms, new long[(int)count], false, true);
        FSupportedPKCS11MechanismInfos = (TPKCS11MechanismInfo[]) system.fpc_setlength_dynarr_generic(FSupportedPKCS11MechanismInfos, new TPKCS11MechanismInfo[(int)count], false, true);
        int I = (int)(count - 1);
        int J = 0;
        if(I >= 0)
          do {
            TPKCS11MechanismInfo info = new TPKCS11MechanismInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
            JNI.Pointer infoPtr = info.getPointer();
            FSupportedPKCS11Mechanisms[J] = mechArray[J];
            // A nonzero result means the info query failed; the half-filled record is freed and
            // replaced by one with sizes and flags zeroed, so no array slot is left null.
            if (0 != SBPKCS11Base.c_GetMechanismInfo(FModule.getHLib(), FSlotID, mechArray[J], infoPtr))
            {
              Object[] tempObject = new Object[1];
              tempObject[0] = info;
              SBUtils.freeAndNil(tempObject);
              info = (TPKCS11MechanismInfo) tempObject[0];

              info = new TPKCS11MechanismInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
              FSupportedPKCS11MechanismInfos[J] = info;
              FSupportedPKCS11MechanismInfos[J].ulMinKeySize = 0;
              FSupportedPKCS11MechanismInfos[J].ulMaxKeySize = 0;
              FSupportedPKCS11MechanismInfos[J].flags = 0;
            }
            else
            {
              info.deserialize();
              FSupportedPKCS11MechanismInfos[J] = info;
            }
            J++;
          } while (J <= I);
      }
    }
  }

  public final void refreshSlot()
  {   
    // Re-reads slot and token state and the presence flag only; unlike refresh, it neither copies
    // token fields nor touches the mechanism lists.
    TPKCS11SlotInfo slotInfo = new TPKCS11SlotInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
    TPKCS11TokenInfo tokenInfo = new TPKCS11TokenInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
    {
      JNI.Pointer slotInfoPtr = slotInfo.getPointer();
      long err = SBPKCS11Base.c_GetSlotInfo(FModule.getHLib(), FSlotID, slotInfoPtr);
      slotInfo.deserialize();
      if (err == 0)
      {
        setSlotData(FSlotID, slotInfo);

        JNI.Pointer tokenInfoPtr = tokenInfo.getPointer();
        err = SBPKCS11Base.c_GetTokenInfo(FModule.getHLib(), FSlotID, tokenInfoPtr);
        tokenInfo.deserialize();
      }

      if (err != 0)
      {
        // these return codes mean the token is not usable; any other code is reported
        if ((err == 3) || (err == 48) || (err == 225))
        {
          FTokenPresent = false;
        }

        else
        {
          if (err == 224 || err == 50 || err == 6 || err == 5)
          {
            FTokenPresent = false;
          }
          else
          {
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 5, err);
          }
        }
      }

      else
      {
        FTokenPresent = true;
      }

      Object[] tempObject = new Object[1];
      tempObject[0] = slotInfo;
      SBUtils.freeAndNil(tempObject);
      slotInfo = (TPKCS11SlotInfo) tempObject[0];
      
      tempObject[0] = tokenInfo;
      SBUtils.freeAndNil(tempObject);
      tokenInfo = (TPKCS11TokenInfo) tempObject[0];
    }
  }

  public final void removeConsumer(TElPKCS11Consumer consumer)
  {
    FConsumers.remove(consumer);
  }

  protected final void setSlotData(long slotID, TPKCS11SlotInfo slotInfo) 
  {
    FSlotID = slotID;      
    // Text fields are read at the fixed widths of the slot structure: 32 characters for the
    // manufacturer and 64 for the description.
    FManufacturerID = SBPKCS11Base.getPKCS11String(slotInfo.manufacturerID, 32);
    FSlotDescription = SBPKCS11Base.getPKCS11String(slotInfo.slotDescription, 64);
    FHWVersion = slotInfo.hardwareVersion;
    FFWVersion = slotInfo.firmwareVersion;
  }

  protected final void setTokenData(TPKCS11TokenInfo tokenInfo) 
  {
    // Widths are 32 for manufacturer and label and 16 for model and serial.
    FTokenManID = SBPKCS11Base.getPKCS11String(tokenInfo.manufacturerID, 32);
    FTokenLabel = SBPKCS11Base.getPKCS11String(tokenInfo._label, 32);
    FTokenModel = SBPKCS11Base.getPKCS11String(tokenInfo.model, 16);
    FTokenSerial = SBPKCS11Base.getPKCS11String(tokenInfo.serialNumber, 16);
    FTokenHWVersion = tokenInfo.hardwareVersion;
    FTokenFWVersion = tokenInfo.firmwareVersion;
    FTokenFlags = tokenInfo.flags;
  }

  public final long getSupportedPKCS11Mechanism(int I)
  {
    return FSupportedPKCS11Mechanisms[I];
  }

  
  public final int getSupportedPKCS11MechanismCount()
  {
    return FSupportedPKCS11Mechanisms != null ? FSupportedPKCS11Mechanisms.length : 0;
  }

  public static void fpc_init_typed_consts_helper() {
  }
  static {
    fpc_init_typed_consts_helper();
  }


public final boolean getLoggedIn() {return  (FLoggedIn > 0);}
public TElPKCS11Module getModule() {return FModule;}
public boolean getReadOnly() {return FReadOnly;}
public String getSlotDescription() {return FSlotDescription;}
public long getSlotID() {return FSlotID;}
public String getSlotManufacturerID() {return FManufacturerID;}
public int getTokenFlags() {return FTokenFlags;}
public String getTokenLabel() {return FTokenLabel;}
public String getTokenManufacturerID() {return FTokenManID;}
public String getTokenModel() {return FTokenModel;}
public boolean getTokenPresent() {return FTokenPresent;}
public String getTokenSerial() {return FTokenSerial;}
/**
 * True when the bit with value 4 is set in the token flags.
 */
public final boolean loginRequired() {return (FTokenFlags & 4) != 0; }
/**
 * True when the bit with value 256 is clear, so a flags value of 0 reports that a PIN is needed.
 */
public final boolean pinNeeded() {return (FTokenFlags & 256) == 0; }
}
