/*
 * Wraps one PKCS#11 session on a slot: it opens and closes it, logs in and out, changes PINs, and
 * keeps an owned list of token object wrappers built from the session's object handles. In
 * on-demand mode the native session exists only between acquireSession and releaseSession. The
 * login, PIN and list-enumeration methods wrap their work in that pair, and a reference count lets
 * calls nest. The stored PIN and user type let a reopened session be logged in again. Login state
 * is shared with the slot through its FLoggedIn counter, so only the first login and the last
 * logout reach the library, and each of those makes every slot consumer rescan.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDynStruct;
import obnorix.Base.TElSharedResource;

public class TElPKCS11SessionInfo extends TObject
{
	/**
	 * Model and manufacturer strings that updateTokenInfo compares against the slot's reported
	 * values to set the FTokenProps flags.
	 */
	static String ACOS5_64_MODEL_ID = "ACOS5-64";
	static String ALADDIN_ETOKEN_MODEL_ID = "eToken CardOS";
	static String CERTGATE_MICROSD_TOKEN_MODEL_ID = "Certgate microSD";
	static String KOBIL_MIDENTITY_XL_SLOT_MAN_ID = "KOBIL Systems GmbH";
	static String KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID = "4.3B";
	/**
	 * Flags passed to the library whenever acquireSession opens a session; nothing in this class
	 * assigns them.
	 */
	protected long FOpenFlags;
	/**
	 * Native session handle; 0 means no open session, which close() checks in normal mode and
	 * which both close paths restore.
	 */
	protected long FHandle;
	protected TElPKCS11SlotInfo FSlot;
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * When true, the native session exists only while FAcquiredCount is above zero, so
	 * acquireSession and releaseSession open and close it, and also initialize and finalize the
	 * module around each outermost use.
	 */
	protected boolean FOnDemandMode;
	protected boolean FOpened;
	/**
	 * Per-session login flag, separate from the slot-wide FSlot.FLoggedIn counter; acquireSession
	 * reads it to decide whether a freshly reopened session must log in again.
	 */
	protected boolean FLoggedIn;
	/**
	 * Nesting depth of acquireSession calls: the first call opens the session, and releaseSession
	 * closes it when the depth is 1 or less.
	 */
	protected int FAcquiredCount;
	/**
	 * Chooses whether acquireSession registers this object and the notify callback with the
	 * session it opens.
	 */
	protected boolean FRequestNotifications;
	public TElPKCS11Consumer getConsumer() { return FConsumer; }
	public TElCustomCryptoProvider getCryptoProvider() { return FCryptoProvider; }
	public void setCryptoProvider(TElCustomCryptoProvider value) { FCryptoProvider = value; }
	public long getHandle() { return FHandle; }
	public boolean getIsOnDemandSession() { return FOnDemandMode; }
	public TElPKCS11SlotInfo getSlot() { return FSlot; }
	protected TSBPKCS11TextEncodingMode FTextEncodingMode;
	protected TSBPKCS11TokenAccessMode FTokenAccessMode;
	/**
	 * User type and PIN remembered by an on-demand login so acquireSession can repeat the login;
	 * logout clears the PIN to an empty string.
	 */
	protected long FUserType;
	protected String FLastPIN;
	protected TElPKCS11Consumer FConsumer;
	/**
	 * Owned list of object wrappers; clearObjectInstances, removeObject and Destroy free its
	 * entries.
	 */
	protected ArrayList FObjectList;
	/**
	 * Write lock taken by clearObjectInstances while it frees and empties FObjectList.
	 */
	protected TElSharedResource FSharedResource;
	/**
	 * When set, refreshObjectList runs a second search for class-3 objects if the plain
	 * enumeration produced no private key wrapper.
	 */
	protected boolean FUseDeepPrivateKeyLookup;
	/**
	 * Six flags, indexes 0 to 5, rebuilt by updateTokenInfo from the slot's model strings. Index 4
	 * makes the six-argument addObject append attribute 368 with IsModifiable, and getTokenProp
	 * exposes all six.
	 */
	protected boolean[] FTokenProps = new boolean[5 + 1];
	protected TElPKCS11Module FModule;
	
	/**
	 * Clears all six flags and then sets them from the slot's token model and manufacturer. Index
	 * 0 is set by either of two exact-match rules. Indexes 1 to 4 are set together, and index 5 on
	 * its own, when stringIndexOf reports the respective substring at position 1 or more. Several
	 * rules can match at once, and a model matching none leaves every flag false. FSlot must
	 * already be assigned.
	 */
	protected final void updateTokenInfo()
	{
		int i;
		for (i = 0; i <= 5; i++)
			FTokenProps[i] = false;
		
		if (SBStrUtils.compareStr(FSlot.getTokenModel(), CERTGATE_MICROSD_TOKEN_MODEL_ID) == 0)
		{
			FTokenProps[0] = true;
		}
		
		// This rule needs both the manufacturer and the model to match exactly; a mismatch in
		// either skips it.
		if ( (SBStrUtils.compareStr(FSlot.getSlotManufacturerID(), KOBIL_MIDENTITY_XL_SLOT_MAN_ID) == 0) && (SBStrUtils.compareStr(FSlot.getTokenModel(), KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID) == 0))
		{
			FTokenProps[0] = true;
		}
		
		// Substring tests, unlike the exact compareStr tests above, so any model string that
		// contains the constant qualifies.
		if (SBStrUtils.stringIndexOf(getSlot().getTokenModel(), ALADDIN_ETOKEN_MODEL_ID) >= 1)
		{
			FTokenProps[1] = true;
			FTokenProps[2] = true;
			FTokenProps[3] = true;
			FTokenProps[4] = true;
		}
		
		if (SBStrUtils.stringIndexOf(getSlot().getTokenModel(), ACOS5_64_MODEL_ID) >= 1)
		{
			FTokenProps[5] = true;
		}
	}
	
	/**
	 * Starts closed, not logged in, not on-demand and with no crypto provider. The owned object
	 * list is empty, notifications are requested, and the access and text encoding modes are
	 * compatible and standard. FSlot, FModule and FHandle are not set here.
	 */
	public TElPKCS11SessionInfo()
	{
		super();
		FCryptoProvider = null;
		FSharedResource = new TElSharedResource();
		FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
		FObjectList = new ArrayList();
		FOnDemandMode = false;
		FOpened = false;
		FLoggedIn = false;
		FAcquiredCount = 0;
		FRequestNotifications = true;
		FTextEncodingMode = TSBPKCS11TextEncodingMode.temStandard;
		FUseDeepPrivateKeyLookup = false;
	}
	
	/**
	 * Frees the owned crypto provider, the object wrappers and their list, and then the shared
	 * lock. clearObjectInstances locks FSharedResource, so it must run before that resource is
	 * freed. Closing the native session is left to close().
	 */
	@Override
	public void Destroy()
	{
		Object[] freeRef;
		if (FCryptoProvider != null)
		{
			freeRef = new Object[]{FCryptoProvider};
			SBUtils.freeAndNil(freeRef);
			FCryptoProvider = (TElCustomCryptoProvider) freeRef[0];
		}
		
		clearObjectInstances();
		freeRef = new Object[]{FObjectList};
		SBUtils.freeAndNil(freeRef);
		FObjectList = (ArrayList) freeRef[0];
		freeRef = new Object[]{FSharedResource};
		SBUtils.freeAndNil(freeRef);
		FSharedResource = (TElSharedResource) freeRef[0];
		super.Destroy();
	}
	
	/**
	 * In normal mode, returns false when there is no session (handle 0) and otherwise closes it. A
	 * library error goes to defaultExceptionHandler and is rethrown only if the handler asks for
	 * it; if the error is swallowed, the handle is still zeroed and true is returned. In on-demand
	 * mode only the handle is zeroed, because releaseSession does the native close.
	 */
	public final boolean close()
	{
		boolean result;
		if (!FOnDemandMode)
		{
			if (getHandle() == 0L)
			{
				result = false;
				return result;
			}
			
			try
			{
				SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle));
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			
			FHandle = 0L;
		}
		else
		{
			FHandle = 0L;
		}
		
		result = true;
		return result;
	}
	
	/**
	 * Logs in once per slot: FSlot.FLoggedIn counts logged-in sessions, and only when it is 0 does
	 * this call C_Login, read the session info and make every slot consumer rescan. For example,
	 * if sessions A then B log in, A calls the library and the counter becomes 1, while B skips
	 * straight to 2. In on-demand mode a second login without a logout throws, and the PIN and
	 * user type are stored for acquireSession.
	 */
	public final void login(long UserType, String PIN)
	{
		long pinLen = 0;
		long wpinLen = 0;
		byte[] bpin = new byte[0];
		byte[] wpin = new byte[0];
		if (FOnDemandMode)
		{
			if (FLoggedIn)
				throw new EElPKCS11Error("Already logged in");
			
			// The session is acquired before the PIN is stored: FLoggedIn is still false, so
			// acquireSession opens the session without trying to log in by itself.
			acquireSession();
			FLastPIN = PIN;
			FUserType = UserType;
		}
		
		try
		{
			JNI.Pointer pin = null;
			try
			{
				if (FSlot.FLoggedIn == 0)
				{
					JNI.Pointer wpinp = null;
					// A PIN is sent when the slot reports one is needed or a non-empty PIN was
					// given; otherwise a null pointer with length 0 is sent. Both encodings are
					// prepared up front: the UTF-8 bytes and the bytes from bytesOfString.
					if ((FSlot.pinNeeded() || (PIN == null ? 0 : PIN.length()) > 0))
					{
						bpin = SBStrUtils.strToUTF8(PIN);
						pin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(bpin));
						pinLen = bpin != null ? bpin.length : 0;
						wpin = SBUtils.bytesOfString(PIN);
						wpinp = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(wpin));
						wpinLen = wpin != null ? wpin.length : 0;
					}
					else
					{
						pin = JNI.Pointer.getNull();
						wpinp = JNI.Pointer.getNull();
						pinLen = 0;
						wpinLen = 0;
					}
					
					int l;
					// Encoding mode ordinal 1 sends the bytesOfString form; every other mode sends
					// the UTF-8 form first.
					if (FTextEncodingMode.fpcOrdinal() == 1)
						l = (int) SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, UserType, wpinp, (int) (wpinLen));
					else
						l = (int) SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, UserType, pin, (int) (pinLen));
					
					// Results 0 and 256 both count as success here. Any other result may get one
					// retry and is then reported through pkcs11CheckError.
					if ( ! ((l == 0) || (l == 256)) )
					{
						// retry with the other PIN encoding when detection is enabled
						if ( ((l == 160) || (l == 161)) && (FTextEncodingMode.fpcOrdinal() == 2) )
						{
							// The retry is skipped when the second encoding is empty or
							// byte-for-byte equal to the UTF-8 form, since it would only resend
							// the same bytes.
							if ( !(wpinLen == 0) && ! SBBufferUtils.compareContent(bpin, wpin) )
								l = (int) SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, UserType, wpinp, (int) (wpinLen));
						}
						
						if ( ! ((l == 0) || (l == 256)) )
							SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, l);
					}
					
					// The session info is fetched and deserialized right after login, using a
					// struct laid out for the module's alignment, pointer and long sizes. The
					// struct is freed even if the call fails.
					TElDynStruct sessionInfo = new TPKCS11SessionInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
					try
					{
						JNI.Pointer sessionInfoPtr = sessionInfo.getPointer();
						SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(FSlot.FModule.getHLib(), FHandle, sessionInfoPtr));
						sessionInfo.deserialize();
					}
					finally
					{
						Object[] freeRef = new Object[]{sessionInfo};
						SBUtils.freeAndNil(freeRef);
						sessionInfo = (TElDynStruct) freeRef[0];
					}
					
					
					// Every consumer of the slot rescans with this session, so its contents
					// reflect the new login state.
					int last = FSlot.FConsumers.getCount() - 1;
					int i = 0;
					if (last >= i)
					{
						do
						{
							((TElPKCS11Consumer) FSlot.FConsumers.getItem(i)).rescanContents(this);
							i++;
						}
						while (i <= last);
					}
				}
				
				// Also reached when the slot was already logged in, so the counter counts every
				// successful call of this method.
				FSlot.FLoggedIn++;
				FLoggedIn = true;
			}
			finally
			{
				// The null pointer used for an empty PIN has length 0 and is therefore never
				// passed to free.
				if (pinLen > 0)
					pin.free();
			}
			
		}
		finally
		{
			// Balances the acquireSession above; in on-demand mode this closes the session again
			// unless an outer acquire is still held.
			if (FOnDemandMode)
				releaseSession();
		}
	}
	
	/**
	 * Sets the PIN through the library on the current session, acquiring and releasing the session
	 * in on-demand mode. An empty or null PIN is sent as a null pointer with length 0. Otherwise
	 * the length passed is the string's character count from length().
	 */
	public final void initPIN(String PIN)
	{
		if (FOnDemandMode)
			acquireSession();
		
		
		try
		{
			JNI.Pointer pin = null;
			long pinLen = 0;
			try
			{
				if ((PIN == null ? 0 : PIN.length()) <= 0)
				{
					pin = JNI.Pointer.getNull();
					pinLen = 0;
				}
				else
				{
					pin = JNI.Pointer.getInstance(PIN, false);
					pinLen = PIN != null ? PIN.length() : 0;
				}
				
				SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 10, SBPKCS11Base.c_InitPIN(FSlot.FModule.getHLib(), FHandle, pin, (int) (pinLen)));
			}
			finally
			{
				if (pinLen > 0)
					pin.free();
			}
			
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
		
	}
	
	/**
	 * Changes the PIN from OldPIN to NewPIN. Each value is converted as in initPIN: an empty or
	 * null value becomes a null pointer with length 0, and each pointer is freed afterwards only
	 * if its length is above 0.
	 */
	public final void setPIN(String OldPIN, String NewPIN)
	{
		if (FOnDemandMode)
			acquireSession();
		
		
		JNI.Pointer p1 = null;
		try
		{
			JNI.Pointer p2 = null;
			long p2len = 0;
			long p1len = 0;
			try
			{
				if ((OldPIN == null ? 0 : OldPIN.length()) <= 0)
				{
					p1 = JNI.Pointer.getNull();
					p1len = 0;
				}
				else
				{
					p1 = JNI.Pointer.getInstance(OldPIN, false);
					p1len = OldPIN == null ? 0 : OldPIN.length();
				}
				
				if ((NewPIN == null ? 0 : NewPIN.length()) <= 0)
				{
					p2 = JNI.Pointer.getNull();
					p2len = 0;
				}
				else
				{
					p2 = JNI.Pointer.getInstance(NewPIN, false);
					p2len = NewPIN == null ? 0 : NewPIN.length();
				}
				
				SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 11, SBPKCS11Base.c_SetPIN(FSlot.FModule.getHLib(), FHandle, p1, (int) (p1len), p2, (int) (p2len)));
			}
			finally
			{
				if (p1len > 0)
					p1.free();
				if (p2len > 0)
					p2.free();
			}
			
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
		
	}
	
	/**
	 * Mirrors login: the slot counter is lowered, and only the session that brings it to 0 calls
	 * C_Logout and makes consumers rescan. For example, going from 2 to 1 only clears this
	 * session's flag, while going from 1 to 0 also logs out the token. With the counter already at
	 * 0, only the local flag is cleared. In on-demand mode, logging out while not logged in
	 * throws.
	 */
	public final void logout()
	{
		if (FOnDemandMode)
		{
			if ( !FLoggedIn )
				throw new EElPKCS11Error("Not logged in");
			
			// acquireSession runs while FLoggedIn is still true and the PIN is still stored, so a
			// reopened session is logged in first and can then be logged out; the stored PIN is
			// cleared only afterwards.
			acquireSession();
			FLastPIN = "";
		}
		
		
		try
		{
			if (FSlot.FLoggedIn > 0)
			{
				FSlot.FLoggedIn--;
				if (FSlot.FLoggedIn == 0)
				{
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 19, SBPKCS11Base.c_Logout(FSlot.FModule.getHLib(), FHandle));
					int last = FSlot.FConsumers.getCount() - 1;
					int i = 0;
					if (last >= i)
					{
						do
						{
							((TElPKCS11Consumer) FSlot.FConsumers.getItem(i)).rescanContents(this);
							i++;
						}
						while (i <= last);
					}
				}
			}
			
			FLoggedIn = false;
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
		
	}
	
	/**
	 * Does nothing outside on-demand mode, and nested calls only raise FAcquiredCount. The
	 * outermost call initializes the module if needed, opens a session on the slot and publishes
	 * the handle to the crypto provider. If this session is marked logged in, it also logs in
	 * again with the stored PIN and user type and asks the consumers to update.
	 */
	public final void acquireSession()
	{
		if (!FOnDemandMode)
			return;
		
		if (FAcquiredCount > 0)
			FAcquiredCount++;
		else
		{
			if ( !FModule.FInit )
				FModule.initModule();
			
			try
			{
				if (!FRequestNotifications)
				{
					long[] sessionHandle = new long[]{FHandle};
					// The handle is written back before the error check, so FHandle holds whatever
					// the library returned even when the open fails.
					long rv = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, null, null, sessionHandle);
					FHandle = sessionHandle[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 12, rv);
				}
				else
				{
					long[] sessionHandle = new long[]{FHandle};
					long rv = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, this, SBPKCS11Base.PKCS11NotifyCallbackEvent, sessionHandle);
					FHandle = sessionHandle[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 12, rv);
				}
				
			}
			catch (EElPKCS11ModuleError E)
			{
				// This error code marks the slot read-only before the exception propagates;
				// FAcquiredCount stays 0, so the next acquire tries to open again.
				if (E.getErrorCode() == 226)
					FSlot.FReadOnly = true;
				
				throw E;
			}
			
			// The count is set only after a successful open, and the handle is then handed to the
			// crypto provider as a buffer built from the 64-bit value.
			FAcquiredCount = 1;
			FCryptoProvider.setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
			if (FLoggedIn)
			{
				// log the freshly opened session in again with the remembered PIN
				JNI.Pointer pin;
				int len;
				// Same rule as login: a null pointer with length 0 is used only when the slot
				// needs no PIN and none is stored. Here the pointer is built directly from the
				// stored string through getInstance.
				if (!FSlot.pinNeeded() && (FLastPIN == null ? 0 : FLastPIN.length()) <= 0)
				{
					pin = JNI.Pointer.getNull();
					len = 0;
				}
				else
				{
					pin = JNI.Pointer.getInstance(FLastPIN, false);
					len = FLastPIN == null ? 0 : FLastPIN.length();
				}
				
				int lr = (int) SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, FUserType, pin, len);
				// A result of 256 is accepted silently; every other result, including 0, goes
				// through pkcs11CheckError.
				if (lr != 256)
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, lr);
				if (len > 0)
					pin.free();
				
				// Consumers are told to update with the reopened session, in contrast to the
				// rescan that login and logout request.
				int last = FSlot.FConsumers.getCount() - 1;
				int i = 0;
				if (last >= i)
				{
					do
					{
						((TElPKCS11Consumer) FSlot.FConsumers.getItem(i)).updateContents(this);
						i++;
					}
					while (i <= last);
				}
			}
			
		}
		
	}
	
	/**
	 * Does nothing outside on-demand mode. At depth 1 or less it closes the native session,
	 * finalizes the module if it is initialized and resets the count to 0; otherwise it only
	 * lowers the count. For example, two acquires give 2, the first release leaves 1, and the
	 * second closes the session. A close error is handled as in close(), and FHandle is not reset
	 * here.
	 */
	public final void releaseSession()
	{
		if ( !FOnDemandMode )
			return;
		
		if (FAcquiredCount <= 1)
		{
			try
			{
				SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle));
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			
			if (FModule.FInit)
				FModule.finalModule();
			
			FAcquiredCount = 0;
		}
		else
			FAcquiredCount--;
		
	}
	
	/**
	 * Returns an entry of the owned list; the wrapper stays owned by this session.
	 */
	public final TElPKCS11Object getObject(int index)
	{
		return (TElPKCS11Object) FObjectList.getItem(index);
	}
	
	public final int getObjectCount()
	{
		return FObjectList.getCount();
	}
	
	/**
	 * Frees every wrapper and empties the list under the write side of FSharedResource. The token
	 * objects themselves are left alone, unlike clearObjects, which destroys them.
	 */
	public final void clearObjectInstances()
	{
		FSharedResource.waitToWrite();
		try
		{
			int last = FObjectList.getCount() - 1;
			int i = 0;
			if (last >= i)
			{
				do
				{
					((TElPKCS11Object) FObjectList.getItem(i)).Free();
					i++;
				}
				while (i <= last);
			}
			FObjectList.clear();
		}
		finally
		{
			FSharedResource.done();
		}
		
	}
	
	/**
	 * Builds one wrapper for a token handle, appends it to the given list and returns its index
	 * there. Attribute 0, read as the object class, decides the subclass. Every wrapper gets the
	 * module, this session, the slot, the handle, an access-mode flag that is true only for
	 * ordinal 0, and getSuitableCryptoProvider(). After FObjectClass is set it calls load, and in
	 * on-demand mode also readProperties.
	 */
	protected final int addObjectToList(long ObjectHandle, ArrayList List)
	{
		byte[] buffer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, ObjectHandle, 0L, SBUtils.emptyArray());
		long objClass;
		// only the low four bytes of the class value are used
		if (buffer != null && buffer.length == 4)
			objClass = ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16) | ((buffer[3] & 0xff) << 24)) & 0xffffffffL;
		else if (buffer != null && buffer.length == 8)
			objClass = ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16) | ((buffer[3] & 0xff) << 24)) & 0xffffffffL;
		else
			throw new EElPKCS11Error("Invalid object attribute value");
		
		
		// For example, the 4-byte value 03 00 00 00 decodes little-endian to 3 and yields a
		// private key wrapper, and the 8-byte value 01 00 00 00 00 00 00 00 decodes to 1, the
		// certificate branch. A value of any other length throws before a wrapper is made.
		TElPKCS11Object obj;
		// Classes 5, 6, 7, 0x80000000 and any unknown value all get the plain base wrapper.
		switch ((int) (objClass))
		{
			case 0 :
				obj = new TElPKCS11DataObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 1 :
				// For class 1, attribute 128 picks the certificate kind: kinds 0, 1 and 2 select
				// specific wrappers, and any other kind gets the generic certificate wrapper.
				long certT = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FHandle, ObjectHandle, 128L, 0L);
				switch ((int) (certT))
				{
					case 0 :
						obj = new TElPKCS11X509CertificateObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
						break;
					case 1 :
						obj = new TElPKCS11X509AttributeCertificateObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
						break;
					case 2 :
						obj = new TElPKCS11WTLSCertificateObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
						break;
					default :
						obj = new TElPKCS11CertificateObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
						break;
				}
				
				break;
			case 2 :
				obj = new TElPKCS11PublicKeyObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 3 :
				obj = new TElPKCS11PrivateKeyObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 4 :
				obj = new TElPKCS11SecretKeyObject(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 5 :
				obj = new TElPKCS11Object(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 6 :
				obj = new TElPKCS11Object(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 7 :
				obj = new TElPKCS11Object(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			case 0x80000000 :
				obj = new TElPKCS11Object(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
				break;
			default :
				obj = new TElPKCS11Object(FModule, this, getSlot(), ObjectHandle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
		
		}
		
		obj.FObjectClass = objClass;
		obj.load();
		if (FOnDemandMode)
			obj.readProperties();
		
		return List.add_2(obj);
	}
	
	/**
	 * Frees the current wrappers and rebuilds the owned list from a fresh enumeration.
	 */
	public final void refreshObjectList()
	{
		clearObjectInstances();
		refreshObjectList(FObjectList);
	}
	
	/**
	 * Enumerates every object of the session into the given list, which shadows the field of the
	 * same name, so acquireObjectBySubjectOrID can collect into a temporary list. Search init
	 * results 18 and 19 end the search without raising, and other non-zero results go to
	 * pkcs11CheckError.
	 */
	public final void refreshObjectList(ArrayList FObjectList)
	{
		byte[] buf2 = new byte[0];
		boolean have_priv_key = false;
		if (FOnDemandMode)
			acquireSession();
		
		
		try
		{
			long handles = 0L;
			long rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.getNull(), 0L);
			try
			{
				// When the empty-template search returns 7, it is retried with a non-null
				// 1024-byte native buffer, still with an attribute count of 0.
				if (rv == 7L)
				{
					JNI.Pointer tmpl = JNI.Pointer.allocateNativeArray(1024);
					rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), tmpl, 0L);
					tmpl.free();
				}
				
				
				if (rv != 0L)
				{
					if ( !((rv == 18L) || (rv == 19L)) )
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
				}
				else
				{
					// Handles arrive in batches of at most 16, and a batch shorter than 16 ends
					// the loop. For example, 40 objects come as 16, 16 and 8; with exactly 32, the
					// third call returns 0 handles and the break ends the loop.
					do
					{
						JNI.Pointer buf = JNI.Pointer.allocateNativeArray(16);
						long[] found;
						try
						{
							// The library writes the batch size back through the one-element
							// array, and only the first that many entries of found are used.
							long[] count = {handles};
							rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), buf, 16L, count);
							handles = count[0];
							found = buf.getNativeArrayAsLongs();
						}
						finally
						{
							buf.free();
						}
						
						if ((rv != 0L) || (handles == 0))
							break;
						
						int last = (int) (handles - 1L);
						int i = 0;
						if (last >= i)
						{
							do
							{
								int idx = addObjectToList(found[i], FObjectList);
								if (FObjectList.getItem(idx) instanceof TElPKCS11PrivateKeyObject)
									have_priv_key = true;
								i++;
							}
							while (i <= last);
						}
					}
					while (!(handles < 16L));
				}
			}
			finally
			{
				// C_FindObjectsFinal runs in finally even when the init call failed, and its
				// result is ignored.
				SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
			}
			
			// search explicitly for private keys if none were enumerated
			if (FUseDeepPrivateKeyLookup && ! have_priv_key)
			{
				// The template holds a single attribute, 0 set to 3, the class that
				// addObjectToList maps to private keys. Serialize is called first with a null
				// pointer to learn the size, and then into a buffer of that size.
				TElPKCS11AttributeList curAttrs = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				try
				{
					curAttrs.add(0L, 3L);
					JNI.Pointer tmpl = JNI.Pointer.getNull();
					int[] size = {0};
					curAttrs.serialize(tmpl, size);
					int sl = size[0];
					buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[sl], false, true);
					tmpl = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf2));
					try
					{
						size = new int[]{sl};
						curAttrs.serialize(tmpl, size);
						sl = size[0];
						// The template holds one attribute, hence the count of 1.
						rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), tmpl, 1L);
					}
					finally
					{
						tmpl.free();
					}
					
				}
				finally
				{
					Object[] freeRef = new Object[]{curAttrs};
					SBUtils.freeAndNil(freeRef);
					curAttrs = (TElPKCS11AttributeList) freeRef[0];
				}
				
				
				try
				{
					if (rv != 0L)
					{
						if ( !((rv == 18L) || (rv == 19L)) )
							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
					}
					else
					{
						// Same batching as the first pass. No duplicate check is needed, since the
						// first pass produced no class-3 wrapper that this search could repeat.
						do
						{
							JNI.Pointer buf = JNI.Pointer.allocateNativeArray(16);
							long[] found;
							try
							{
								long[] count = {handles};
								rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), buf, 16L, count);
								handles = count[0];
								found = buf.getNativeArrayAsLongs();
							}
							finally
							{
								buf.free();
							}
							
							if ((rv != 0L) || (handles == 0))
								break;
							
							int last = (int) (handles - 1L);
							int i = 0;
							if (last >= i)
							{
								do
								{
									addObjectToList(found[i], FObjectList);
									i++;
								}
								while (i <= last);
							}
						}
						while (!(handles < 16L));
					}
				}
				finally
				{
					SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
				}
				
			}
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
		
	}
	
	/**
	 * Re-binds the existing wrappers to freshly enumerated handles without creating new ones. All
	 * handles are collected first. The count must then equal the list size, and each handle's
	 * class must equal the FObjectClass of the wrapper at the same position, or the method throws;
	 * matching is purely by position. On success each wrapper gets its new handle and, in
	 * on-demand mode, rereads its properties.
	 */
	public final void updateObjectList()
	{
		long l = 0L;
		long[] handles = new long[0];
		if (FOnDemandMode)
			acquireSession();
		
		
		try
		{
			{
				// first, retrieve all the handles
				long rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.getNull(), 0L);
				if (rv == 7L)
				{
					JNI.Pointer tmpl = JNI.Pointer.allocateNativeArray(1024);
					rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), tmpl, 0L);
					tmpl.free();
				}
				
				
				if (rv == 0L)
				{
					long total = 0L;
					long cnt = 0L;
					do
					{
						JNI.Pointer buf = JNI.Pointer.allocateNativeArray(16);
						long[] hBuffer;
						try
						{
							long[] count = {total};
							rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), buf, 16L, count);
							total = count[0];
							hBuffer = buf.getNativeArrayAsLongs();
						}
						finally
						{
							buf.free();
						}
						
						if ((rv != 0L) || (total == 0))
							break;
						
						int length = handles != null ? handles.length : 0;
						// The handle array grows by each batch. For example, batches of 16 and 5
						// give lengths 16 and then 21, with the second batch copied to positions
						// 16 to 20.
						handles = (long[]) system.fpc_setlength_dynarr_generic(handles, new long[(int) total + length], false, true);
						int last = (int) (total - 1L);
						int i = 0;
						if (last >= i)
						{
							do
							{
								handles[length + i] = hBuffer[i];
								i++;
							}
							while (i <= last);
						}
						
						// The loop tests cnt, the size of the last non-empty batch, because total
						// reaches 0 only on the break path.
						cnt = total;
					}
					while (!(cnt < 16L));
				}
				else if ( ! ((rv == 18L) || (rv == 19L)) )
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
				
				// When the search init returned 18 or 19, handles stays empty, so a non-empty list
				// fails this check.
				int count = FObjectList.getCount();
				int len = handles != null ? handles.length : 0;
				if (len != count)
					throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");
				
				// retrieve all object classes
				byte[] buf;
				int last = FObjectList.getCount() - 1;
				int i = 0;
				if (last >= i)
				{
					do
					{
						buf = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, handles[i], 0L, SBUtils.emptyArray());
						int value;
						if (buf != null && buf.length == 4)
							value = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 24);
						else
							value = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 24) | 
								(buf[4] & 0xff) | ((buf[5] & 0xff) << 40) | ((buf[6] & 0xff) << 48) | ((buf[7] & 0xff) << 56);
						l = value & 0xffffffffL;
						
						if (((TElPKCS11Object) FObjectList.getItem(i)).FObjectClass != l)
							throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");
						
						((TElPKCS11Object) FObjectList.getItem(i)).FHandle = handles[i];
						if (FOnDemandMode)
							((TElPKCS11Object) FObjectList.getItem(i)).readProperties();
						i++;
					}
					while (i <= last);
				}
				
			}
		}
		finally
		{
			// Final runs on every path, including after a failed init.
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
			if (FOnDemandMode)
				releaseSession();
		}
		
	}
	
	/**
	 * Creates the object on the token and appends its wrapper to the owned list, returning the
	 * index, or -1 when no wrapper came back.
	 */
	public final int addObject(TSBPKCS11ObjectType Type, boolean Persistent, boolean IsPrivate, boolean IsModifiable, TElPKCS11AttributeList Attributes)
	{
		int result;
		TElPKCS11Object[] R = new TElPKCS11Object[]{null};
		addObject(Type, Persistent, IsPrivate, IsModifiable, Attributes, R);
		if (R[0] == null)
			result = -1;
		else
			result = FObjectList.add_2(R[0]);
		
		return result;
	}
	
	/**
	 * Builds a creation template from a copy of Attributes. Type ordinals 1 to 8 and 10 select the
	 * wrapper class and the class value, and ordinals 2 and 3 both give an X.509 certificate.
	 * Certificate types also add attribute 128 with the certificate kind, and every other ordinal
	 * throws. The wrapper is returned through R and is not added to any list.
	 */
	public final void addObject(TSBPKCS11ObjectType Type, boolean Persistent, boolean IsPrivate, boolean IsModifiable, TElPKCS11AttributeList Attributes, TElPKCS11Object[] R)
	{
		R[0] = null;
		byte[] buf = new byte[0];
		TElPKCS11AttributeList tmpl = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			if (Attributes != null)
				tmpl.assign(Attributes);
			
			Class retClass = null;
			long otClass = 0L;
			switch (Type.fpcOrdinal())
			{
				case 1 :
					retClass = TElPKCS11DataObject.class;
					otClass = 0L;
					break;
				case 2 :
				case 3 :
					retClass = TElPKCS11X509CertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 0L);
					break;
				case 4 :
					retClass = TElPKCS11WTLSCertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 2L);
					break;
				case 5 :
					retClass = TElPKCS11X509AttributeCertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 1L);
					break;
				case 6 :
					retClass = TElPKCS11PublicKeyObject.class;
					otClass = 2L;
					break;
				case 7 :
					retClass = TElPKCS11PrivateKeyObject.class;
					otClass = 3L;
					break;
				case 8 :
					retClass = TElPKCS11SecretKeyObject.class;
					otClass = 4L;
					break;
				case 10 :
					retClass = TElPKCS11DomainParametersObject.class;
					otClass = 6L;
					break;
				default :
					throw new EElPKCS11ModuleError("Unsupported object type");
			}
			
			
			// Inserting Persistent at 0 and then the class at 0 leaves the class first and the
			// persistent flag second, ahead of the caller's attributes. IsPrivate is appended, and
			// IsModifiable only when token prop 4 is set.
			tmpl.insert(0, 1L, Persistent);
			tmpl.insert(0, 0L, otClass);
			tmpl.add(2L, IsPrivate);
			if (FTokenProps[4])
			{
				tmpl.add(368L, IsModifiable);
			}
			
			
			int[] size = {0};
			JNI.Pointer tmpl_ptr = JNI.Pointer.getNull();
			// The first serialize, with a null pointer, only reports the needed size in size[0];
			// the second call fills a buffer of that size.
			tmpl.serialize(tmpl_ptr, size);
			int sl = size[0];
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[sl], false, true);
			tmpl_ptr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
			long objHandle;
			try
			{
				size = new int[]{sl};
				tmpl.serialize(tmpl_ptr, size);
				sl = size[0];
				long[] handleRef = {0L};
				int rv = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), tmpl_ptr, tmpl.getCount(), handleRef);
				objHandle = handleRef[0];
				// A result of 6 triggers exactly one retry with the same template, and the second
				// result is checked either way.
				if (rv == 6)
				{
					handleRef = new long[]{objHandle};
					rv = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), tmpl_ptr, tmpl.getCount(), handleRef);
					objHandle = handleRef[0];
				}
				
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, rv);
			}
			finally
			{
				tmpl_ptr.free();
			}
			
			// The wrapper gets FCryptoProvider as it stands rather than
			// getSuitableCryptoProvider(), and its access-mode flag is true only for ordinal 0.
			R[0] = TElPKCS11Object.create(retClass, FModule, this, getSlot(), objHandle, FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
		}
		finally
		{
			// The template list is freed on every path; the native template pointer was already
			// freed above.
			Object[] freeRef = new Object[]{tmpl};
			SBUtils.freeAndNil(freeRef);
			tmpl = (TElPKCS11AttributeList) freeRef[0];
		}
		
	}
	
	/**
	 * Like the six-argument form but without the IsPrivate and IsModifiable attributes; it appends
	 * the wrapper to the owned list and returns its index, or -1.
	 */
	public final int addObject(TSBPKCS11ObjectType Type, boolean Persistent, TElPKCS11AttributeList Attributes)
	{
		int result;
		TElPKCS11Object[] R = new TElPKCS11Object[]{null};
		addObject(Type, Persistent, Attributes, R);
		if (R[0] == null)
			result = -1;
		else
			result = FObjectList.add_2(R[0]);
		
		return result;
	}
	
	/**
	 * Same type mapping, template order and single retry as the six-argument overload, with only
	 * the class and Persistent flag added in front of the caller's attributes.
	 */
	public final void addObject(TSBPKCS11ObjectType Type, boolean Persistent, TElPKCS11AttributeList Attributes, TElPKCS11Object[] R)
	{
		R[0] = null;
		byte[] buf = new byte[0];
		TElPKCS11AttributeList tmpl = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			if (Attributes != null)
				tmpl.assign(Attributes);
			
			Class retClass = null;
			long otClass = 0L;
			switch (Type.fpcOrdinal())
			{
				case 1 :
					retClass = TElPKCS11DataObject.class;
					otClass = 0L;
					break;
				case 2 :
				case 3 :
					retClass = TElPKCS11X509CertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 0L);
					break;
				case 4 :
					retClass = TElPKCS11WTLSCertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 2L);
					break;
				case 5 :
					retClass = TElPKCS11X509AttributeCertificateObject.class;
					otClass = 1L;
					tmpl.add(128L, 1L);
					break;
				case 6 :
					retClass = TElPKCS11PublicKeyObject.class;
					otClass = 2L;
					break;
				case 7 :
					retClass = TElPKCS11PrivateKeyObject.class;
					otClass = 3L;
					break;
				case 8 :
					retClass = TElPKCS11SecretKeyObject.class;
					otClass = 4L;
					break;
				case 10 :
					retClass = TElPKCS11DomainParametersObject.class;
					otClass = 6L;
					break;
				default :
					throw new EElPKCS11ModuleError("Unsupported object type");
			}
			
			
			tmpl.insert(0, 1L, Persistent);
			tmpl.insert(0, 0L, otClass);
			int[] size = {0};
			JNI.Pointer tmpl_ptr = JNI.Pointer.getNull();
			tmpl.serialize(tmpl_ptr, size);
			int sl = size[0];
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[sl], false, true);
			tmpl_ptr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
			long objHandle;
			try
			{
				size = new int[]{sl};
				tmpl.serialize(tmpl_ptr, size);
				sl = size[0];
				long[] handleRef = {0L};
				int rv = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), tmpl_ptr, tmpl.getCount(), handleRef);
				objHandle = handleRef[0];
				if (rv == 6)
				{
					handleRef = new long[]{objHandle};
					rv = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), tmpl_ptr, tmpl.getCount(), handleRef);
					objHandle = handleRef[0];
				}
				
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, rv);
			}
			finally
			{
				tmpl_ptr.free();
			}
			
			R[0] = TElPKCS11Object.create(retClass, FModule, this, getSlot(), objHandle, FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
		}
		finally
		{
			Object[] freeRef = new Object[]{tmpl};
			SBUtils.freeAndNil(freeRef);
			tmpl = (TElPKCS11AttributeList) freeRef[0];
		}
		
	}
	
	/**
	 * Wraps an existing token handle and appends it to the owned list, returning its index;
	 * nothing checks whether the handle is already listed.
	 */
	public final int addGeneratedObject(long ObjectHandle)
	{
		return addObjectToList(ObjectHandle, FObjectList);
	}
	
	/**
	 * Destroys the token object through the session stored on the wrapper, then removes the
	 * wrapper from the list and frees it. If the destroy call raises, the list is left unchanged.
	 */
	public final void removeObject(int idx)
	{
		TElPKCS11Object obj = (TElPKCS11Object) FObjectList.getItem(idx);
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, SBPKCS11Base.c_DestroyObject(FModule.getHLib(), obj.FSession.getHandle(), obj.FHandle));
		FObjectList.removeAt(idx);
		Object[] freeRef = new Object[]{obj};
		SBUtils.freeAndNil(freeRef);
		obj = (TElPKCS11Object) freeRef[0];
	}
	
	/**
	 * A wrapper that is not in the list is destroyed and freed only if it belongs to this session
	 * object or to a session with the same handle; otherwise nothing happens. A listed wrapper
	 * goes through the index overload.
	 */
	public final void removeObject(TElPKCS11Object Object)
	{
		int id = FObjectList.indexOf(Object);
		if (id < 0)
		{
			if ((Object.getSession() == this) || ((Object.getSession() != null) && (getHandle() == Object.getSession().getHandle())))
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, SBPKCS11Base.c_DestroyObject(FModule.getHLib(), getHandle(), Object.FHandle));
				Object[] freeRef = new Object[]{Object};
				SBUtils.freeAndNil(freeRef);
				Object = (TElPKCS11Object) freeRef[0];
			}
		}
		else
			removeObject(id);
		
	}
	
	/**
	 * Removes the first listed wrapper with this handle; an unknown handle is ignored.
	 */
	public final void removeObjectByHandle(long Handle)
	{
		int last = FObjectList.getCount() - 1;
		int i = 0;
		int id = -1;
		if (last >= i)
		{
			do
			{
				if (((TElPKCS11Object) FObjectList.getItem(i)).FHandle == Handle)
				{
					id = i;
					break;
				}
				i++;
			}
			while (i <= last);
		}
		
		
		if (id >= 0)
			removeObject(id);
		
	}
	
	/**
	 * Destroys the token objects one by one from the front; if a destroy raises, the loop stops
	 * with the rest still listed.
	 */
	public final void clearObjects()
	{
		while (getObjectCount() > 0)
		{
			removeObject(0);
		}
	}
	
	/**
	 * Clones the wrapper at idx with the given options, appends the clone and returns its index.
	 */
	public final int copyObject(int idx, boolean id_changed, boolean _is_private, boolean copy_modifiable, TElPKCS11AttributeList new_attributes)
	{
		TElPKCS11Object new_obj = getObject(idx).clone(id_changed, _is_private, copy_modifiable, new_attributes);
		return FObjectList.add_2(new_obj);
	}
	
	/**
	 * Throws when the wrapper is not in the owned list.
	 */
	public final int copyObject(TElPKCS11Object obj, boolean id_changed, boolean _is_private, boolean copy_modifiable, TElPKCS11AttributeList new_attributes)
	{
		int id = FObjectList.indexOf(obj);
		if (id < 0)
			throw new EElPKCS11ModuleError("Object not found");
		
		return copyObject(id, id_changed, _is_private, copy_modifiable, new_attributes);
	}
	
	/**
	 * An unlisted wrapper is cloned and returned without being added; a listed one is cloned
	 * through the index overload, so the clone is both added and returned.
	 */
	public final void copyObject(TElPKCS11Object obj, boolean id_changed, boolean _is_private, boolean copy_modifiable, TElPKCS11AttributeList new_attributes, TElPKCS11Object[] R)
	{
		int idx = FObjectList.indexOf(obj);
		if (idx < 0)
			R[0] = obj.clone(id_changed, _is_private, copy_modifiable, new_attributes);
		else
			R[0] = getObject(copyObject(obj, id_changed, _is_private, copy_modifiable, new_attributes));
		
	}
	
	/**
	 * Linear search by handle that returns the first match, or null.
	 */
	public final TElPKCS11Object getObjectByHandle(long h)
	{
		TElPKCS11Object result;
		int last = getObjectCount() - 1;
		int i = 0;
		if (last >= i)
		{
			do
			{
				if (getObject(i).getHandle() == h)
				{
					result = getObject(i);
					return result;
				}
				i++;
			}
			while (i <= last);
		}
		
		result = null;
		return result;
	}
	
	/**
	 * Requires both the subject and the key ID to pass; see internalGetObjectBySubjectOrID for the
	 * rules.
	 */
	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID)
	{
		TElPKCS11Object result;
		result = getObjectBySubjectOrID(ObjectType, Subject, KeyID, true, true);
		return result;
	}
	
	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID, boolean MustMatchSubject, boolean MustMatchKeyID)
	{
		TElPKCS11Object result;
		result = internalGetObjectBySubjectOrID(FObjectList, ObjectType, Subject, KeyID, MustMatchSubject, MustMatchKeyID);
		return result;
	}
	
	/**
	 * Tries the strict match first. If MatchEither is set and nothing fits, it repeats with
	 * neither field required, where one equal field is enough.
	 */
	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID, boolean MatchEither)
	{
		TElPKCS11Object result;
		result = getObjectBySubjectOrID(ObjectType, Subject, KeyID, true, true);
		if ((result == null) && MatchEither)
		{
			result = getObjectBySubjectOrID(ObjectType, Subject, KeyID, false, false);
		}
		
		return result;
	}
	
	/**
	 * Returns the first object of the requested type whose subject and key ID pass the rules. A
	 * field passes when it equals the argument, is empty on the object, or is not required, and at
	 * least one of the two fields must equal the argument. For example, with both fields required,
	 * an object with an empty subject and an equal key ID matches. One with a different non-empty
	 * subject does not match, but it would with MustMatchSubject false.
	 */
	protected final TElPKCS11Object internalGetObjectBySubjectOrID(ArrayList FObjectList, TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID, boolean MustMatchSubject, boolean MustMatchKeyID)
	{
		TElPKCS11Object result;
		int last = FObjectList.getCount() - 1;
		int i = 0;
		if (last >= i)
		{
			do
			{
				if (ObjectType.fpcOrdinal() == ((TElPKCS11Object) FObjectList.getItem(i)).FObjectType.fpcOrdinal())
				{
					byte[] objSubject = SBUtils.emptyArray();
					try
					{
						// Subjects are read only for type ordinals 3, 4, 6 and 7, and key IDs only
						// for 3, 6 and 7; other types keep empty values.
						switch (ObjectType.fpcOrdinal())
						{
							case 3 :
								objSubject = ((TElPKCS11X509CertificateObject) FObjectList.getItem(i)).getSubject();
								break;
							case 4 :
								objSubject = ((TElPKCS11WTLSCertificateObject) FObjectList.getItem(i)).getSubject();
								break;
							case 6 :
								objSubject = ((TElPKCS11PublicKeyObject) FObjectList.getItem(i)).getSubject();
								break;
							case 7 :
								objSubject = ((TElPKCS11PrivateKeyObject) FObjectList.getItem(i)).getSubject();
								break;
						}
						
						// A subject that is a single zero byte, or equals the bytes of the string
						// made of '0' and a NUL character, is treated as empty.
						if (SBBufferUtils.compareContent(objSubject, SBBufferUtils.getByteArrayFromByte(((byte)0))))
							objSubject = SBUtils.emptyArray();
						else
						{
							if (SBBufferUtils.compareContent(objSubject, SBUtils.bytesOfString("0\0")))
								objSubject = SBUtils.emptyArray();
						}
						
					}
					catch (Exception e)
					{
						// If the getter fails and defaultExceptionHandler does not ask for a
						// rethrow, the field stays empty and the object is still tested.
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}
					
					byte[] objKeyID = SBUtils.emptyArray();
					try
					{
						switch (ObjectType.fpcOrdinal())
						{
							case 3 :
								objKeyID = ((TElPKCS11X509CertificateObject) FObjectList.getItem(i)).getKeyID();
								break;
							case 6 :
								objKeyID = ((TElPKCS11PublicKeyObject) FObjectList.getItem(i)).getKeyID();
								break;
							case 7 :
								objKeyID = ((TElPKCS11PrivateKeyObject) FObjectList.getItem(i)).getKeyID();
								break;
						}
						
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}
					
					boolean noSubj = (objSubject != null ? objSubject.length : 0) == 0;
					boolean noKeyid = (objKeyID != null ? objKeyID.length : 0) == 0;
					boolean subj = SBBufferUtils.compareContent(Subject, objSubject);
					boolean keyid = SBBufferUtils.compareContent(KeyID, objKeyID);
					if (((subj || noSubj) || !MustMatchSubject) && ((keyid || noKeyid) || !MustMatchKeyID))
					{
						if (subj || keyid)
						{
							result = (TElPKCS11Object) FObjectList.getItem(i);
							return result;
						}
						
					}
					
				}
				i++;
			}
			while (i <= last);
		}
		
		result = null;
		return result;
	}
	
	/**
	 * Returns the session's own provider when set, otherwise the shared provider from
	 * pkcs11CryptoProvider().
	 */
	protected final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		if (FCryptoProvider == null)
			return SBCryptoProvPKCS11.pkcs11CryptoProvider();
		
		return FCryptoProvider;
	}
	
	/**
	 * Valid indexes are 0 to 5; any other index raises ArrayIndexOutOfBoundsException.
	 */
	public final boolean getTokenProp(int prop)
	{
		boolean result;
		result = FTokenProps[prop];
		return result;
	}
	
	/**
	 * Returns the listed wrapper for h if there is one. Otherwise it builds a new wrapper in a
	 * temporary list and then frees only the list, so the caller owns the new wrapper;
	 * releaseObject frees such unlisted wrappers.
	 */
	public final TElPKCS11Object acquireObject(long h)
	{
		TElPKCS11Object result;
		result = getObjectByHandle(h);
		if (result != null)
			return result;
		
		{
			ArrayList tmpList = new ArrayList();
			try
			{
				addObjectToList(h, tmpList);
				if (tmpList.getCount() > 0)
					result = (TElPKCS11Object) tmpList.getItem(0);
				
			}
			finally
			{
				Object[] freeRef = new Object[]{tmpList};
				SBUtils.freeAndNil(freeRef);
				tmpList = (ArrayList) freeRef[0];
			}
			
		}
		
		return result;
	}
	
	/**
	 * Frees the wrapper only when it is not in the owned list; a listed wrapper stays alive, and
	 * R[0] is just set to null.
	 */
	public final void releaseObject(TElPKCS11Object[] R)
	{
		boolean contains = false;
		int last = FObjectList.getCount() - 1;
		int i = 0;
		if (last >= i)
		{
			do
			{
				if (FObjectList.getItem(i) == R[0])
				{
					contains = true;
					break;
				}
				i++;
			}
			while (i <= last);
		}
		
		
		if (!contains)
		{
			Object[] freeRef = new Object[]{R[0]};
			SBUtils.freeAndNil(freeRef);
			R[0] = (TElPKCS11Object) freeRef[0];
		}
		else 
			R[0] = null;
		
	}
	
	public final TElPKCS11Object acquireObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID)
	{
		TElPKCS11Object result;
		result = acquireObjectBySubjectOrID(ObjectType, Subject, KeyID, true, true);
		return result;
	}
	
	/**
	 * Looks in the owned list first. Failing that, it enumerates the token into a temporary list,
	 * searches it, and frees every temporary wrapper except the result. A result from that path is
	 * owned by the caller and belongs in releaseObject, and FObjectList is not changed.
	 */
	public final TElPKCS11Object acquireObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] KeyID, boolean MustMatchSubject, boolean MustMatchKeyID)
	{
		TElPKCS11Object result;
		result = internalGetObjectBySubjectOrID(FObjectList, ObjectType, Subject, KeyID, MustMatchSubject, MustMatchKeyID);
		if (result == null)
		{
			ArrayList tmpList = new ArrayList();
			try
			{
				refreshObjectList(tmpList);
				result = internalGetObjectBySubjectOrID(tmpList, ObjectType, Subject, KeyID, MustMatchSubject, MustMatchKeyID);
			}
			finally
			{
				int last = tmpList.getCount() - 1;
				int i = 0;
				if (last >= i)
				{
					do
					{
						if (tmpList.getItem(i) != result)
							((TElPKCS11Object) tmpList.getItem(i)).Free();
						i++;
					}
					while (i <= last);
				}
				
				Object[] freeRef = new Object[]{tmpList};
				SBUtils.freeAndNil(freeRef);
				tmpList = (ArrayList) freeRef[0];
			}
			
		}
		
		return result;
	}
	
	public TSBPKCS11TextEncodingMode getTextEncodingMode()
	{
		return FTextEncodingMode;
	}
	
	/**
	 * Ordinal 1 makes login send the bytesOfString encoding, and ordinal 2 allows one retry with
	 * it after result 160 or 161.
	 */
	public void setTextEncodingMode(TSBPKCS11TextEncodingMode value)
	{
		FTextEncodingMode = value;
	}
	
	public TSBPKCS11TokenAccessMode getTokenAccessMode()
	{
		return FTokenAccessMode;
	}
	
	/**
	 * Ordinal 0 gives wrappers created afterwards a true access-mode flag.
	 */
	public void setTokenAccessMode(TSBPKCS11TokenAccessMode value)
	{
		FTokenAccessMode = value;
	}
	
	public boolean getUseDeepPrivateKeyLookup()
	{
		return FUseDeepPrivateKeyLookup;
	}
	
	/**
	 * Read by refreshObjectList to decide on the extra private-key search.
	 */
	public void setUseDeepPrivateKeyLookup(boolean value)
	{
		FUseDeepPrivateKeyLookup = value;
	}
}
