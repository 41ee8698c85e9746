package obnorix.SSLClient;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
	protected byte[] FOutBuffer;

	protected TSSL3CipherSuite[] FTLS1CipherSuites;
	protected int FTLS1ClientEpoch;


	// events
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBSSLCloseSessionEvent FOnCloseSession = new TSBSSLCloseSessionEvent();

	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();
	protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();

	/**
	 * Linear scan of the 238-entry suite tables (indices 0 to 237); a match at index 237 wins
	 * because the match test runs before the bound check.
	 */
	protected final TSSL3CipherSuite tls1GetCipherSuite(byte oc1, byte oc2)
	{
		TSSL3CipherSuite cs1 = new TSSL3CipherSuite();
		int i = -1;
		byte b1 = oc1;
		byte b2 = oc2;
		// Bytes are signed in Java, so both sides are widened to 0..255 before comparing;
		// (byte)0xC0 becomes 192, not -64.
		int oc1i = b1 < 0 ? (int)(b1 + 256) : (int)b1;
		int oc2i = b2 < 0 ? (int)(b2 + 256) : (int)b2;
		while (true)
		{
			i++;

			byte b3 = SBSSLClient.TLS1SuitesFirsts[i];
			int sbs3 = b3 < 0 ? (int)(b3 + 256) : (int)b3;
			byte b4 = SBSSLClient.TLS1SuitesSeconds[i];
			int sbs4 = b4 < 0 ? (int)(b4 + 256) : (int)b4;

			if (oc1i == sbs3 && oc2i == sbs4)
				break;
			if (i >= 237)
			{
				// With no match, index -1 is passed on to tls1GetCipherSuiteInternal.
				i = -1;
				break;
			}
		}
		// The caller gets a deep copy, so changing it leaves the internal entry untouched.
		tls1GetCipherSuiteInternal(i).fpcDeepCopy(cs1);
		return cs1;
	}

	protected final TSSL3CipherSuite tls1GetCipherSuite(short oc) {
		TSSL3CipherSuite cs1 = new TSSL3CipherSuite();
		int i = -1;
		while (true)
		{
			i++;
			if (SBSSLClient.TLS1Suites[i] == oc)
				break;
			if (i >= 237)
			{
				i = -1;
				break;
			}
		}
		tls1GetCipherSuiteInternal(i).fpcDeepCopy(cs1);
		return cs1;
	}

	/**
	 * Rebuilds FTLS1CipherSuites from the enabled suites, keeping only those the crypto provider
	 * supports, in sorted order.
	 */
	protected final void tls1GetCipherSuites() {
		int i = -1;
		int count = 0;

		while (true)
		{
			i++;
			if (getCipherSuite(SBSSLClient.TLS1Suites[i]))
				count++;

			if (i >= 237)
				break;
		}

		TSSL3CipherSuite[] newSuites = new TSSL3CipherSuite[count];
		system.fpc_initialize_array_record(newSuites, 0, new TSSL3CipherSuite());
		// The first pass counts enabled suites only, so this size is an upper bound; it is trimmed
		// once the provider check has run.
		FTLS1CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FTLS1CipherSuites, newSuites, false);

		if (count > 0)
		{
			i = -1;
			// Starts at -1 because the fill loop pre-increments, so the first write goes to slot
			// 0.
			count = -1;

			ArrayList tmplist = new ArrayList();
			try
			{
				while (true)
				{
					i++;

					// Both tests must pass, so tmplist can hold fewer entries than count.
					if ((getCipherSuite(SBSSLClient.TLS1Suites[i])) && (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.TLS1SuitesEncryptions[i], SBSSLClient.TLS1SuitesDigests[i], SBSSLClient.TLS1SuitesExchanges[i], SBSSLClient.TLS1SuitesSignatures[i])))
						tmplist.add_2(new TElCipherSuiteSortHelper(SBSSLClient.TLS1Suites[i], i, this));

					if (i >= 237)
						break;
				}


				Collections.sort(tmplist, new TCipherSuiteSortFuncClass());

				// i is the last tmplist index; the do-while fills slots 0..i, and the guard skips
				// it when nothing passed the provider check.
				i = tmplist.getCount() - 1;

				if (i >= 0)
					do
					{
						count++;
						// FPrivateIndex maps a sorted entry back to its row in the suite tables.
						FTLS1CipherSuites[count].First = (byte)(SBSSLClient.TLS1SuitesFirsts[((TElCipherSuiteSortHelper)(tmplist.getItem(count))).FPrivateIndex] & 0xFF);
						FTLS1CipherSuites[count].Second = (byte)(SBSSLClient.TLS1SuitesSeconds[((TElCipherSuiteSortHelper)(tmplist.getItem(count))).FPrivateIndex] & 0xFF);
					}
					while (i > count);

				TSSL3CipherSuite[] sortedSuites = new TSSL3CipherSuite[tmplist.getCount()];
				system.fpc_initialize_array_record(sortedSuites, 0, new TSSL3CipherSuite());
				// Trims the array to the number of suites that survived both filters.
				FTLS1CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FTLS1CipherSuites, sortedSuites, false);
			}
			finally
			{
				{
					Object[] listHolder = new Object[] {tmplist};
					// The list is freed even if sorting or filling throws.
					SBUtils.freeAndNil(listHolder);
					tmplist = (ArrayList) listHolder[0];
				}
			}
		}


	}

	protected final void tls1Negotiate() {
		// Under DTLS the ClientHello goes out as part of a flight, which must be opened before
		// sending and flushed after.
		if (FUseDTLS)
			dtlsInitFlight();

		tls1SendClientHello(false);

		if (FUseDTLS)
			dtlsFlushFlight();
	}

	protected final void tls1SendAlert(TSBAlertLevel level, TSBAlertDescription description) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendAlert", "Start");

		// the alert body (level byte, description byte) starts at offset 5 of the output buffer
		if (level.fpcOrdinal() != 0)
			FOutBuffer[5] = 2;
		else
			FOutBuffer[5] = 1;

		// map the description to its wire code
		switch (description.fpcOrdinal())
		{
			case 0:
			{
				FOutBuffer[6] = 0;
				break;
			}
			case 1:
			{
				FOutBuffer[6] = 10;
				break;
			}
			case 2:
			{
				FOutBuffer[6] = 20;
				break;
			}
			case 3:
			{
				FOutBuffer[6] = 21;
				break;
			}
			case 4:
			{
				FOutBuffer[6] = 22;
				break;
			}
			case 5:
			{
				FOutBuffer[6] = 30;
				break;
			}
			case 6:
			{
				FOutBuffer[6] = 40;
				break;
			}
			case 7:
			{
				FOutBuffer[6] = 41;
				break;
			}
			case 8:
			{
				FOutBuffer[6] = 42;
				break;
			}
			case 9:
			{
				FOutBuffer[6] = 43;
				break;
			}
			case 10:
			{
				FOutBuffer[6] = 44;
				break;
			}
			case 11:
			{
				FOutBuffer[6] = 45;
				break;
			}
			case 12:
			{
				FOutBuffer[6] = 46;
				break;
			}
			case 13:
			{
				FOutBuffer[6] = 47;
				break;
			}
			case 14:
			{
				FOutBuffer[6] = 48;
				break;
			}
			case 15:
			{
				FOutBuffer[6] = 49;
				break;
			}
			case 16:
			{
				FOutBuffer[6] = 50;
				break;
			}
			case 17:
			{
				FOutBuffer[6] = 51;
				break;
			}
			case 18:
			{
				FOutBuffer[6] = 60;
				break;
			}
			case 19:
			{
				FOutBuffer[6] = 70;
				break;
			}
			case 20:
			{
				FOutBuffer[6] = 71;
				break;
			}
			case 21:
			{
				FOutBuffer[6] = 80;
				break;
			}
			case 22:
			{
				FOutBuffer[6] = 90;
				break;
			}
			case 23:
			{
				FOutBuffer[6] = 100;
				break;
			}
			case 24:
			{
				FOutBuffer[6] = 110;
				break;
			}
			case 26:
			{
				FOutBuffer[6] = 86;
				break;
			}
			// Ordinal 25 and any ordinal above 26 fall through to 80, the same code ordinal 21
			// gets.
			default:
			{
				FOutBuffer[6] = 80;
				break;
			}
		}

		// version 32 takes the TLS 1.3 record path
		if (FVersion != 32)
			tls1SendEncrypted(TSSL3ContentType.ctAlert, 2, FTLS1ClientEpoch);
		else
			tls13SendEncrypted(TSSL3ContentType.ctAlert, FOutBuffer, 5, 2);


		// a warning-level close_notify closes the connection unless option bit 1 is set
		if (((short)(getOptions() & 1)) == 0 && level.fpcOrdinal() == 0 && description.fpcOrdinal() == 0)
			doCloseConnection(TSBCloseReason.crClose);
	}

	/**
	 * Appends the compressed form of buffer[offset..offset+size) to FCompressionResult. It returns
	 * false on failure unless the exception handler asks for a rethrow.
	 */
	protected final boolean tls1Compress(byte[] buffer, int offset, int size) {	
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1Compress", "Start");

		boolean result = false;
		int oldSize = FCompressionResult != null ? FCompressionResult.length : 0;

		// outLen carries the reserved capacity in and the compressed size out
		int[] outLen = new int[1];
		// This reserves slack for data that will not shrink: size 1000 gives round(1000.1) + 12 =
		// 1012 bytes.
		int len = (int)(system.fpc_round_real(1.0001 * (double)(size)) + 12);
		outLen[0] = len;
		FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[oldSize + len], false, true);


		try
		{
			byte[][] resultHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(resultHolder, 0);
			resultHolder[0] = FCompressionResult;
			SBZlib.compress(FTLS1ZlibOutputCtx, buffer, offset, size, resultHolder, oldSize, outLen);
			FCompressionResult = resultHolder[0];
			len = outLen[0];
			// Shrinks the buffer to the bytes actually produced, keeping earlier content at
			// 0..oldSize.
			FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[oldSize + len], false, true);
			result = true;
		}
		catch (java.lang.Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		return result;
	}

	protected final boolean tls1Decompress(byte[] buffer, int offset, int size)
	{
		try
		{
			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1Decompress", "Start");

			boolean result = false;
			try
			{
				// Each decompressed chunk arrives through zlibOutputFunc, which appends it to
				// FDecompressionResult.
				TSBZLibOutputFunc outputFunc = new TSBZLibOutputFunc(this, "zlibOutputFunc", new Class[] {Class.forName("[B"), int.class, TObject.class});
				SBZlib.decompressEx(FTLS1ZlibInputCtx, buffer, offset, size, outputFunc, null);
				result = true;
			}
			catch (java.lang.Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}
	
	/**
	 * Grows FDecompressionResult by size and copies the chunk to its end, so output accumulates
	 * across calls. It always returns true.
	 */
	protected final boolean zlibOutputFunc(byte[] buffer, int size, TObject userData)
	{
		boolean result = false;
		int oldsize = FDecompressionResult != null ? FDecompressionResult.length : 0;

		FDecompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FDecompressionResult, new byte[oldsize + size], false, true);
		SBBufferUtils.sbMove(buffer, 0, FDecompressionResult, oldsize, size);

		result = true;
		return result;
	}

	protected void doReceive(byte[][] buffer, int offset, TSBInteger bytesNeeded)
	{
		// Reset first, so the result is 0 when no handler is set; only positive counts add to the
		// total.
		TSBInteger.assign(0).fpcDeepCopy(bytesNeeded);

		if (FOnReceive.method.code != null)
		{
			FOnReceive.invoke(this, buffer[0], offset, bytesNeeded);

			if (TSBInteger.greater(bytesNeeded, 0))
				FTotalBytesReceived = TSBInteger.assign_2(TSBInteger.plus((int) FTotalBytesReceived, bytesNeeded));
		}
	}

	protected void doSend(byte[] buffer)
	{
		// An empty or null buffer is not passed to the handler, though the byte total is still
		// updated.
		if ((FOnSend.method.code != null) && (buffer != null ? buffer.length : 0) > 0)
		{
			FOnSend.invoke(this, buffer);
		}
		FTotalBytesSent += (buffer != null ? buffer.length : 0);
	}

	protected void doSend(byte[] buffer, int offset, int size)
	{
		if (size > 0)
			if (FOnSendEx.method.code != null)
			{
				FOnSendEx.invoke(this, buffer, offset, size);
			}
			else if (FOnSend.method.code != null)
			{
				if (offset != 0 || (buffer != null ? buffer.length : 0) != size)
				{
					FOnSend.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
				}
				else
				{
					FOnSend.invoke(this, buffer);
				}
			}

		FTotalBytesSent += size;
	}

	protected void doData(byte[] buffer)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "DoData", "Raw application layer data output:");
		}

		if (FOnData.method.code != null)
		{
			FOnData.invoke(this, buffer);
		}
	}

	protected void doData(byte[] buffer, int offset, int size)
	{
		if (size > 0)
			if (FOnDataEx.method.code != null)
			{
				FOnDataEx.invoke(this, buffer, offset, size);
			}

			else if (FOnData.method.code != null)
				if (offset != 0 || (buffer != null ? buffer.length : 0) != size)
				{
					FOnData.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
				}
				else
				{
					FOnData.invoke(this, buffer);
				}
	}

	protected void doCloseConnection(TSBCloseReason reason)
	{
		// FActive is cleared before the handler runs, so the handler sees the connection as
		// inactive.
		dtlsStopRetransmissionTimer();

		FActive = false;
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this, reason);
		}
		// The session event fires only for close reason ordinal 1, and FEnabled is always true at
		// that point.
		if (FEnabled && (reason.fpcOrdinal() == 1) && FOnCloseSession.method.code != null)
		{
			FOnCloseSession.invoke(this, FEnabled);
		}
	}
}
