/*
 * Runs U2F registration and authentication across a list of devices that the client owns and
 * frees. Callers add devices with addDevice. The JSON entry points parse a request through
 * SBU2FCommon and wrap the challenge and application ID into client data. They then pick a device
 * and key and pass that device the retry count and interval from FRetryIterations and
 * FRetryInterval. The int-returning overloads try devices against the parsed keys or register
 * requests and report the result as a numeric code plus a JSON string, while the out-array
 * overloads throw on failure.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/*
 U2F client implementation.
 <para>
 This class performs the role of a central logic for communication
 with U2F devices.
 </para>
 <para>
 In cases where more than one U2F device is known to the client,
 the class allows one to select the specific device to process the request.
 </para>
 <para>
 The component offers methods to register user keys with a specific
 U2F device, and to produce the user response to a presented U2F
 challenge.
 </para>
*/
public class TElU2FClient  extends TSBBaseObject  {

	/**
	 * Holds TElU2FDevice instances. close frees each one, so a device passed to addDevice is owned
	 * by this client from then on.
	 */
	protected ArrayList FDeviceList = new ArrayList();
	/**
	 * Read lock taken around the indexed lookup in getU2FDevice and freed in Destroy.
	 */
	protected TElSharedResource FAccess = new TElSharedResource();
	/**
	 * Number of attempts handed to a device when no request timeout is given.
	 */
	protected int FRetryIterations = 16;
	/**
	 * Pause between attempts in milliseconds. The timeout paths multiply a seconds value by 1000
	 * and divide by it, so 30 seconds at 1000 ms gives 30 attempts.
	 */
	protected int FRetryInterval = 1000;

	/**
	 * Runs the empty typed-constant helper once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public final  void addDevice(TElU2FDevice device) {
		// Appends without taking FAccess. After this the client frees the device when close runs.
		FDeviceList.add_2(device);
	}

	@Override
	public void Destroy() {
		// Devices are closed and freed while FDeviceList still exists; only then are the lock and
		// the list released.
		close();
		// freeAndNil takes a one-element array as a by-reference slot and leaves it null, and that
		// null is copied back into the field.
		Object[] accessRef = new Object[] { FAccess };
		SBUtils.freeAndNil(accessRef);
		FAccess = (TElSharedResource)(accessRef[0]);
		Object[] deviceListRef = new Object[] { FDeviceList };
		SBUtils.freeAndNil(deviceListRef);
		FDeviceList = (ArrayList)(deviceListRef[0]);
		super.Destroy();
	}

	protected final  void close() {
		TElU2FDevice device;
		int lastIndex;
		// Index of the last device. An empty list gives -1, so the loop body never runs.
		lastIndex = FDeviceList.getCount() - 1;
		int I = 0 - 1;
		if (lastIndex > I) do {
			I++;
			device = (TElU2FDevice)FDeviceList.getItem(I);
			// Each device is closed before it is freed. The list keeps the freed entries until
			// clear empties it after the loop.
			device.close();
			Object[] deviceRef = new Object[] { device };
			SBUtils.freeAndNil(deviceRef);
			device = (TElU2FDevice)(deviceRef[0]);
		} while (!(lastIndex <= I));
		FDeviceList.clear();
	}

	/**
	 * Linear scan that returns the first device whose recognizesKey accepts the handle for appID,
	 * or null when none does. List order decides which device wins.
	 */
	protected final  TElU2FDevice findDeviceByKey(byte[] keyHandle, String appID) {
		TElU2FDevice result = null;
		int lastIndex;
		lastIndex = FDeviceList.getCount() - 1;
		int I = 0 - 1;
		if (lastIndex > I) do {
			I++;
			if (((TElU2FDevice)FDeviceList.getItem(I)).recognizesKey(keyHandle, appID)) {
				result = (TElU2FDevice)FDeviceList.getItem(I);
				break;
			}
		} while (!(lastIndex <= I));
		return result;
	}

	@SuppressWarnings("ConstantConditions")
	protected final  TElU2FDevice findDeviceByKey(TElU2FUserKeys keys, String appID, TElU2FUserKey[] key) {
		TElU2FDevice result = null;
		key[0] = null;
		int I = 0;
		{
			int lastIndex;
			lastIndex = keys.getCount() - 1;
			I = -1;
			// An empty key list returns at once with the null result.
			if (lastIndex < 0) return result;
			do {
				I++;
				result = findDeviceByKey(keys.getKey(I).getKeyHandle(), appID);
				if (result == null) continue;
				key[0] = keys.getKey(I);
				break;
			} while (!(lastIndex <= I));
		}
		return result;
	}

	public final  int getU2FDeviceCount() {
		int result = 0;
		// Read without taking FAccess, unlike getU2FDevice.
		result = FDeviceList.getCount();
		return result;
	}

	public final  TElU2FDevice getU2FDevice(int Index) {
		TElU2FDevice result = null;
		// Holds the read lock only for the list lookup. done in the finally block releases it even
		// if getItem throws for a bad index.
		FAccess.waitToRead();
		try {
			result = (TElU2FDevice)FDeviceList.getItem(Index);
		} finally {
			FAccess.done();
		}
		return result;
	}

	public final  void enumerateDevices() {
		// Closes and frees all current devices and leaves the list empty, so devices must be added
		// again before the next request.
		close();
	}

	protected final  byte[] authenticateUser(String challenge, String appID, TElU2FUserKeys keys) {
		byte[] result = null;
		// Throws a license error when a license key is set but package 1 is not included in it.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		TElU2FDevice device;
		TElU2FUserKey[] key = new TElU2FUserKey[] { null };
		// key[0] receives the matching user key so that its handle can go to the device.
		device = findDeviceByKey(keys, appID, key);
		if (device == null) throw new EElU2FProtocolError(141829, "No devices, registered on the server, have been found");
		// Uses the fixed retry settings, because no request timeout exists on this path.
		result = device.authenticateUser(challenge, appID, key[0].getKeyHandle(), FRetryIterations, FRetryInterval);
		return result;
	}

	protected final  void authenticateUser(String challenge, String appID, TElU2FUserKeys keys, String[] clientData, byte[][] authResponse) {
		// The challenge and appID are wrapped into getAssertion client data. That JSON string, not
		// the raw challenge, is passed to the device and returned in clientData[0].
		clientData[0] = SBU2FCommon.u2FJSONFormatClientData("navigator.id.getAssertion", challenge, appID, "unused");
		authResponse[0] = authenticateUser(clientData[0], appID, keys);
	}

	/**
	 * Parses a JSON authentication challenge and requires version U2F_V2. It returns the client
	 * data in jsonResponse[0] and the device reply in authResponse2[0]; failures surface as
	 * exceptions.
	 */
	public final  void authenticateUser(String jsonRequest, TElU2FUserKeys keys, String[] jsonResponse, byte[][] authResponse2) {
		String challenge = "";
		String appID = "";
		String version = "";
		{
			// One-element arrays act as out parameters for the parser, and the parsed values are
			// copied back into locals after the call.
			String[] challengeRef = new String[1];
			system.fpc_initialize_array_unicodestring(challengeRef, 0);
			challengeRef[0] = "";
			String[] appIDRef = new String[1];
			system.fpc_initialize_array_unicodestring(appIDRef, 0);
			appIDRef[0] = "";
			String[] versionRef = new String[1];
			system.fpc_initialize_array_unicodestring(versionRef, 0);
			versionRef[0] = "";
			SBU2FCommon.u2FJSONParseAuthenticationChallenge(jsonRequest, challengeRef, appIDRef, versionRef);
			challenge = challengeRef[0];
			appID = appIDRef[0];
			version = versionRef[0];
		}
		// compare_equal returns 0 on equality, so any other version string, including an empty
		// one, throws error 141832.
		if (system.fpc_unicodestr_compare_equal(version, "U2F_V2") != 0) throw new EElU2FError(141832, "Unsupported U2F protocol version: %s", version);
		{
			String[] responseRef = new String[1];
			system.fpc_initialize_array_unicodestring(responseRef, 0);
			// The caller's current values seed the out slots, and the called overload then
			// overwrites both.
			responseRef[0] = jsonResponse[0];
			byte[][] authResponseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(authResponseRef, 0);
			authResponseRef[0] = authResponse2[0];
			authenticateUser(challenge, appID, keys, responseRef, authResponseRef);
			jsonResponse[0] = responseRef[0];
			authResponse2[0] = authResponseRef[0];
		}
	}

	// Returns 0 on success, otherwise the U2F error code that is also written to jsonResponse
	public final  int authenticateUser(String jsonRequest, String[] jsonResponse) {
		// Parses a sign request, then tries each device against each eligible key and returns on
		// the first success with 0. A parse failure or a missing appID or challenge gives 2, and
		// supplementary code 27013 gives 5. Any other device error is remembered and gives 1 if
		// nothing succeeds, and 4 when no attempt left a message.
		int result = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		byte[] authResponse = new byte[0];
		String clientData = "";
		TElU2FDevice device;
		String challenge = "";
		String appID = "";
		int timeOut = 0;
		int requestID = 0;
		short status = 0;
		String E1 = "";
		// Cleared first, so an exception rethrown from here leaves an empty response rather than
		// the caller's old value.
		jsonResponse[0] = "";
		// keys, appIDs and challenges are filled by the parser and freed in the finally block on
		// every exit, including the early returns.
		TElU2FUserKeys keys = new TElU2FUserKeys(null);
		TElStringList appIDs = new TElStringList();
		TElStringList challenges = new TElStringList();
		try
		{
			try
			{
				String[] challengeRef = new String[1];
				system.fpc_initialize_array_unicodestring(challengeRef, 0);
				challengeRef[0] = "";
				String[] appIDRef = new String[1];
				system.fpc_initialize_array_unicodestring(appIDRef, 0);
				appIDRef[0] = "";
				int[] timeOutRef = new int[] { 0 };
				int[] requestIDRef = new int[] { 0 };
				// appIDs and challenges hold per-key overrides aligned by index with keys. status
				// comes back from the parser and is echoed in every later response.
				status = SBU2FCommon.u2FJSONLoadU2FSignRequest(jsonRequest, challengeRef, appIDRef, keys, challenges, appIDs, timeOutRef, requestIDRef);
				challenge = challengeRef[0];
				appID = appIDRef[0];
				timeOut = timeOutRef[0];
				requestID = requestIDRef[0];
			} catch (Exception E) {
				// When the shared handler returns true the exception is rethrown. Otherwise a
				// parse failure becomes error 2 with request id 0 and status 2, since neither
				// value was read.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, E.getMessage(), 0, (short)2);
				result = 2;
				return result;
			}
			try
			{
				int lastDevice;
				lastDevice = FDeviceList.getCount() - 1;
				int I = -1;
				if (lastDevice >= 0) do {
					I++;
					device = (TElU2FDevice)FDeviceList.getItem(I);
					int lastKey;
					lastKey = keys.getCount() - 1;
					int J = -1;
					// With no keys, each device is passed over. continue in a do-while jumps to
					// the loop test, which then advances to the next device.
					if (lastKey < 0) continue;
					do {
						J++;
						TElU2FUserKey key = keys.getKey(J);
						// Only keys with version U2F_V2 and a transports value of 0 are tried.
						if (system.fpc_unicodestr_compare_equal(key.getVersion(), "U2F_V2") != 0
						|| ((key.getTransports() != 0 ? 0 : 1) == 0)) continue;
						String appIDtoUse = "";
						// A per-key appID falls back to the request-level appID when it is absent
						// or empty. For example, if appIDs has one entry, the key at J=1 uses
						// appID.
						if (appIDs.getCount() <= J) appIDtoUse = ""; else appIDtoUse = appIDs.getString(J);
						if (((appIDtoUse == null ? 0 : (appIDtoUse).length())) == 0) appIDtoUse = appID;
						// With neither value available, the whole call ends with code 2 instead of
						// moving on to other keys.
						if (((appIDtoUse == null ? 0 : (appIDtoUse).length())) == 0) {
							jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, "", requestID, status);
							result = 2;
							return result;
						}
						// Keys this device does not recognize are skipped before any challenge is
						// looked up.
						if(!device.recognizesKey(key.getKeyHandle(), appIDtoUse)) continue;
						String challengeToUse = "";
						if (challenges.getCount() <= J) challengeToUse = ""; else challengeToUse = challenges.getString(J);
						// Same fallback as the appID: a per-key challenge is used when present,
						// otherwise the request-level challenge.
						if (((challengeToUse == null ? 0 : (challengeToUse).length())) == 0) challengeToUse = challenge;
						if (((challengeToUse == null ? 0 : (challengeToUse).length())) == 0) {
							jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, "", requestID, status);
							result = 2;
							return result;
						}
						clientData = SBU2FCommon.u2FJSONFormatClientData("navigator.id.getAssertion", challengeToUse, appIDtoUse, "unused");
						try
						{
							// the timeout is given in seconds
							int iterations;
							// Converts seconds to attempts: a timeOut of 5 with a 1000 ms interval
							// gives 5000 / 1000 = 5 attempts. A timeOut of 0 or less uses
							// FRetryIterations.
							if (timeOut > 0) iterations = timeOut * 1000 / getRetryInterval(); else iterations = getRetryIterations();
							authResponse = device.authenticateUser(clientData, appIDtoUse, key.getKeyHandle(), iterations, getRetryInterval());
							// The first success ends the whole search with code 0.
							jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponse(key.getKeyHandle(), authResponse, clientData, requestID, status);
							result = 0;
							return result;
						} catch (Exception E) {
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
							// Supplementary code 27013 from the device stops the search at once
							// with code 5.
							if (E instanceof EElU2FProtocolError && ((EElU2FProtocolError)(E)).getSupplErrorCode() == 27013) {
								result = 5;
								jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(5, "", requestID, status);
								return result;
							}
							// Any other failure is recorded and the search goes on, so only the
							// last message is kept.
							E1 = E.getMessage();
						}
					} while (!(lastKey <= J));
				} while (!(lastDevice <= I));
			} catch (Exception E) {
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
				// Failures outside the guarded device call, such as from client data formatting or
				// list access, end with code 1.
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(1, E.getMessage(), requestID, status);
				result = 1;
				return result;
			}
			// After the loops, a remembered message gives code 1. An empty E1 means no attempt
			// left a message, which gives code 4.
			if (((E1 == null ? 0 : (E1).length())) != 0) {
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(1, E1, requestID, status);
				result = 1;
			} else {
				result = 4;
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(4, "", requestID, status);
			}
		} finally {
			Object[] keysRef = new Object[] { keys };
			SBUtils.freeAndNil(keysRef);
			keys = (TElU2FUserKeys)(keysRef[0]);
			Object[] appIDsRef = new Object[] { appIDs };
			SBUtils.freeAndNil(appIDsRef);
			appIDs = (TElStringList)(appIDsRef[0]);
			Object[] challengesRef = new Object[] { challenges };
			SBUtils.freeAndNil(challengesRef);
			challenges = (TElStringList)(challengesRef[0]);
		}
		return result;
	}

	/**
	 * Throws 141831 when no device is given. Otherwise it registers with the fixed retry settings
	 * and returns the device reply.
	 */
	protected final  byte[] registerUser(TElU2FDevice device, String challenge, String appID) {
		byte[] result = null;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (device == null) throw new EElU2FProtocolError(141831, "U2F device not specified");
		result = device.registerUser(challenge, appID, FRetryIterations, FRetryInterval);
		return result;
	}

	protected final  void registerUser(TElU2FDevice device, String challenge, String appID, String[] jsonRequest, byte[][] regResponse) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		// The challenge and appID are wrapped as finishEnrollment client data. That string is what
		// goes to the device and back to the caller.
		jsonRequest[0] = SBU2FCommon.u2FJSONFormatClientData("navigator.id.finishEnrollment", challenge, appID, "unused");
		regResponse[0] = registerUser(device, jsonRequest[0], appID);
	}

	/**
	 * Picks the device before parsing. An empty list throws 141830, and a null device with several
	 * listed throws 141831; a null device with exactly one listed uses index 0.
	 */
	public final  void registerUser(TElU2FDevice device, String jsonRequest, String[] jsonResponse, byte[][] regResponse2) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (FDeviceList.getCount() == 0) throw new EElU2FProtocolError(141830, "No U2F devices detected");
		if (device == null && FDeviceList.getCount() > 1) throw new EElU2FProtocolError(141831, "U2F device not specified");
		if (device == null) device = (TElU2FDevice)FDeviceList.getItem(0);
		String challenge = "";
		String appID = "";
		String version = "";
		{
			String[] challengeRef = new String[1];
			system.fpc_initialize_array_unicodestring(challengeRef, 0);
			challengeRef[0] = "";
			String[] appIDRef = new String[1];
			system.fpc_initialize_array_unicodestring(appIDRef, 0);
			appIDRef[0] = "";
			String[] versionRef = new String[1];
			system.fpc_initialize_array_unicodestring(versionRef, 0);
			versionRef[0] = "";
			SBU2FCommon.u2FJSONParseRegistrationChallenge(jsonRequest, challengeRef, appIDRef, versionRef);
			challenge = challengeRef[0];
			appID = appIDRef[0];
			version = versionRef[0];
		}
		// Any version other than U2F_V2 throws 141832 before a device is contacted.
		if (system.fpc_unicodestr_compare_equal(version, "U2F_V2") != 0) throw new EElU2FError(141832, "Unsupported U2F protocol version: %s", version);
		{
			String[] responseRef = new String[1];
			system.fpc_initialize_array_unicodestring(responseRef, 0);
			responseRef[0] = jsonResponse[0];
			byte[][] regResponseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(regResponseRef, 0);
			regResponseRef[0] = regResponse2[0];
			registerUser(device, challenge, appID, responseRef, regResponseRef);
			jsonResponse[0] = responseRef[0];
			regResponse2[0] = regResponseRef[0];
		}
	}

	// Returns 0 on success, otherwise the U2F error code that is also written to jsonResponse
	public final  int registerUser(String jsonRequest, String[] jsonResponse) {
		// For each device, the device is skipped if it recognizes any eligible listed key.
		// Otherwise each U2F_V2 register request is tried on it, returning on the first success.
		// The result codes match the int-returning authenticateUser: 0, 2, 5, then 1 or 4.
		int result = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		byte[] regResponse = new byte[0];
		String clientData = "";
		TElU2FDevice device;
		String challenge = "";
		String appID = "";
		int timeOut = 0;
		int requestID = 0;
		short status = 0;
		String E1 = "";
		jsonResponse[0] = "";
		// registers holds the register requests. keys and appIDs describe keys that are already
		// registered, with per-key appIDs aligned by index.
		TElU2FJSRegisterRequests registers = new TElU2FJSRegisterRequests();
		TElU2FUserKeys keys = new TElU2FUserKeys(null);
		TElStringList appIDs = new TElStringList();
		try
		{
			try
			{
				String[] appIDRef = new String[1];
				system.fpc_initialize_array_unicodestring(appIDRef, 0);
				appIDRef[0] = "";
				int[] timeOutRef = new int[] { 0 };
				int[] requestIDRef = new int[] { 0 };
				status = SBU2FCommon.u2FJSONLoadU2FRegisterRequest(jsonRequest, appIDRef, registers, keys, appIDs, timeOutRef, requestIDRef);
				appID = appIDRef[0];
				timeOut = timeOutRef[0];
				requestID = requestIDRef[0];
			} catch (Exception E) {
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
				// A parse failure becomes error 2 with request id 0 and status 2, since neither
				// value was read.
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, E.getMessage(), 0, (short)2);
				result = 2;
				return result;
			}
			try
			{
				int lastDevice;
				lastDevice = FDeviceList.getCount() - 1;
				int I = -1;
				if (lastDevice >= 0) do {
					I++;
					String appIDToUse = "";
					device = (TElU2FDevice)FDeviceList.getItem(I);
					// recognized stays false when keys is empty, so every device then goes on to
					// the registration attempts.
					boolean recognized = false;
					int lastKey;
					lastKey = keys.getCount() - 1;
					int J = -1;
					if (lastKey >= 0) do {
						J++;
						TElU2FUserKey key = keys.getKey(J);
						// Same eligibility as authentication: version U2F_V2 and a transports
						// value of 0.
						if (system.fpc_unicodestr_compare_equal(key.getVersion(), "U2F_V2") == 0
						                && ((key.getTransports() != 0 ? 0 : 1) != 0)) {
							if (appIDs.getCount() <= J) appIDToUse = ""; else appIDToUse = appIDs.getString(J);
							if (((appIDToUse == null ? 0 : (appIDToUse).length())) == 0) appIDToUse = appID;
							// A key with no usable appID ends the whole call with code 2.
							if (((appIDToUse == null ? 0 : (appIDToUse).length())) == 0) {
								jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, "", requestID, status);
								result = 2;
								return result;
							}
							recognized = device.recognizesKey(key.getKeyHandle(), appIDToUse);
							// One recognized key is enough to rule this device out for
							// registration.
							if (recognized) break;
						}
					} while (!(lastKey <= J));
					// a device that already holds one of the listed keys is skipped
					if (recognized) continue;
					int lastRequest;
					lastRequest = registers.getCount() - 1;
					int K = -1;
					// With no register requests there is nothing to try on this device.
					if (lastRequest < 0) continue;
					do {
						K++;
						if (system.fpc_unicodestr_compare_equal(registers.getRegisterRequest(K).getVersion(), "U2F_V2") != 0) continue;
						// The request's own application ID takes priority, with the top-level
						// appID as fallback. This overwrites whatever the key loop left in
						// appIDToUse.
						appIDToUse = registers.getRegisterRequest(K).getApplicationID();
						if (((appIDToUse == null ? 0 : (appIDToUse).length())) == 0) appIDToUse = appID;
						if (((appIDToUse == null ? 0 : (appIDToUse).length())) == 0) {
							jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, "", requestID, status);
							result = 2;
							return result;
						}
						challenge = registers.getRegisterRequest(K).getChallenge();
						clientData = SBU2FCommon.u2FJSONFormatClientData("navigator.id.finishEnrollment", challenge, appIDToUse, "unused");
						try
						{
							// the timeout is given in seconds
							int iterations;
							// For example, a timeOut of 10 with a 500 ms interval gives 10000 /
							// 500 = 20 attempts; a timeOut of 0 or less uses FRetryIterations.
							if (timeOut > 0) iterations = timeOut * 1000 / getRetryInterval(); else iterations = getRetryIterations();
							regResponse = device.registerUser(clientData, appIDToUse, iterations, getRetryInterval());
							// The response records version U2F_V2 together with the client data
							// and the raw device reply.
							jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponse("U2F_V2", clientData, regResponse, requestID, status);
							result = 0;
							return result;
						} catch (Exception E) {
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
							// Supplementary code 27013 stops the search at once with code 5.
							if (E instanceof EElU2FProtocolError && ((EElU2FProtocolError)(E)).getSupplErrorCode() == 27013) {
								result = 5;
								jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(5, "", requestID, status);
								return result;
							}
							// Other failures are recorded so that the next request or device can
							// be tried; only the last message survives.
							E1 = E.getMessage();
						}
					} while (!(lastRequest <= K));
				} while (!(lastDevice <= I));
			} catch (Exception E) {
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(1, E.getMessage(), requestID, status);
				result = 1;
				return result;
			}
			// A remembered message gives code 1. Otherwise no attempt left a message, which gives
			// code 4.
			if (((E1 == null ? 0 : (E1).length())) != 0) {
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(1, E1, requestID, status);
				result = 1;
			} else {
				result = 4;
				jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(4, "", requestID, status);
			}
		} finally {
			Object[] registersRef = new Object[] { registers };
			SBUtils.freeAndNil(registersRef);
			registers = (TElU2FJSRegisterRequests)(registersRef[0]);
			Object[] keysRef = new Object[] { keys };
			SBUtils.freeAndNil(keysRef);
			keys = (TElU2FUserKeys)(keysRef[0]);
			Object[] appIDsRef = new Object[] { appIDs };
			SBUtils.freeAndNil(appIDsRef);
			appIDs = (TElStringList)(appIDsRef[0]);
		}
		return result;
	}


	/**
	 * Empty hook called from the static initializer; there is nothing to set up.
	 */
	public static void fpc_init_typed_consts_helper()  {
	}


	/**
	 * Used both as the pause passed to devices and as the divisor when a request timeout is
	 * converted to attempts.
	 */
	public int getRetryInterval() {
		return FRetryInterval;
	}

	public int getRetryIterations() {
		return FRetryIterations;
	}
}
