package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;

public class TElSimpleFTPSServerSessionThread extends TElThread {
	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected obnorix.FTPSServer.TElSimpleFTPSServer FOwner;
	protected int FSessionTimeout;
	protected int FSocketTimeout;
	protected int FHandshakeTimeout;
	protected obnorix.Base.TElSocket FSocket;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected boolean FAutoAdjustPortAddress;
	protected boolean FAllowAnonymous;
	protected boolean FAnonymousLogin;
	protected String FDataAddress;
	protected int FDataPort;
	protected obnorix.Base.TElSocket FDataSocket;
	protected obnorix.Base.TElSocket FDataListeningSocket;
	protected String FRootDirectory;
	protected String FCurrentDirectory;
	protected byte[]  FCmdSpool;
	protected byte[]  FDataSpool;
	protected int FDataSpoolLen;
	protected boolean FCloseDataConnection;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElClientSocketBinding FLocalBinding;
	protected TElFTPSServer FFTPSServer;
	protected boolean FCmdReceived;
	protected int FLastActivityTime;

	protected final void openDataConnection() {
		TSBObject sock = new TSBObject();

		if (!FFTPSServer.getPassiveMode()) {
			this.FDataSocket = new TElSocket();
			this.FDataSocket.applySettings(FOwner.getSocketSettings());

			this.FDataSocket.setUseIPv6(FOwner.getUseIPv6());
			if ((FDataAddress == null ? 0 : FDataAddress.length()) <= 0 || getAutoAdjustPortAddress())
				FDataSocket.setAddress(this.FSocket.getRemoteIPAddress());
			else
				FDataSocket.setAddress(this.FDataAddress);
			FDataSocket.setPort(this.FDataPort);
			FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
			FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
			FDataSocket.setOutgoingLocalBinding(this.FLocalBinding);

			int dataSockRes;
			dataSockRes = -1;
			try {
				dataSockRes = FDataSocket.connect(FSocketTimeout);
			}
			catch (java.lang.Throwable e) {
			}
			if (dataSockRes != 0)
			{
				TElSocket[] refSocket0 = {FDataSocket};
				SBUtils.freeAndNil(refSocket0);
				FDataSocket = refSocket0[0];
			}
		} else {
			if (FDataListeningSocket != null) {
				this.FDataListeningSocket.accept(1, sock);
				FDataSocket = (TElSocket) sock.value;

				if (FDataSocket != null) {
					this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
					this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
					this.FDataSocket.applySettings(this.FOwner.getSocketSettings());

					if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal) {
						TElSocket[] refSocket1 = {FDataListeningSocket};
						SBUtils.freeAndNil(refSocket1);
						FDataListeningSocket = refSocket1[0];
					}
				}
			}
		}

		this.FCloseDataConnection = false;
	}

	protected final void closeDataConnection() {
		this.FDataSpoolLen = 0;

		if (FDataListeningSocket != null) {
			this.FDataListeningSocket.close(true);
			TElSocket[] refSocket0 = {FDataListeningSocket};
			SBUtils.freeAndNil(refSocket0);
			FDataListeningSocket = refSocket0[0];
		}

		if (FDataSocket != null) {
			this.FDataSocket.close(true);
			TElSocket[] refSocket1 = {FDataSocket};
			SBUtils.freeAndNil(refSocket1);
			FDataSocket = refSocket1[0];
		}
	}

	public final void setRootDirectory(String value) {
		this.FRootDirectory = SBStrUtils.pathTrim(value);

		if (FFileSystemAdapter != null)
			this.FFileSystemAdapter.setBasePath(this.FRootDirectory);
	}

	public final void setCurrentDirectory(String value) {
		this.FCurrentDirectory = SBStrUtils.pathTrim(value);

		if ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) == 0)
			this.FCurrentDirectory = "/";
	}

	protected final String appendToCurrentDirectory(String path) {
		String result = "";
		int i;
		TElStringList cmps;
		String dir;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Path: " + path);

		if ((path == null ? 0 : path.length()) == 0)
			result = this.FCurrentDirectory;
		else {
			cmps = new TElStringList();
			try {
				// a relative path starts from the components of the current directory
				if ((path.charAt(0) != (char) 47) && (path.charAt(0) != (char) 92)) {
					i = 1;
					while ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) >= i) {
						if ((this.FCurrentDirectory.charAt(i - 1) == (char) 47) || (this.FCurrentDirectory.charAt(i - 1) == (char) 92))
							i = i + 1;

						int tempLen = i;

						while ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) >= tempLen) {
							if ((this.FCurrentDirectory.charAt(tempLen - 1) == (char) 47) || (this.FCurrentDirectory.charAt(tempLen - 1) == (char) 92))
								break;
							tempLen = tempLen + 1;
						}

						if (i < tempLen) {
							cmps.add(SBStrUtils.stringSubstring(this.FCurrentDirectory, i, tempLen - i));
						}
						i = tempLen;
					}
				}

				i = 1;
				while ((path == null ? 0 : path.length()) >= i) {
					if ((path.charAt(i - 1) == (char) 47) || (path.charAt(i - 1) == (char) 92))
						i = i + 1;

					int tempLen = i;

					while ((path == null ? 0 : path.length()) >= tempLen) {
						if ((path.charAt(tempLen - 1) == (char) 47) || (path.charAt(tempLen - 1) == (char) 92))
							break;
						tempLen = tempLen + 1;
					}

					if (i < tempLen) {
						dir = SBStrUtils.stringSubstring(path, i, tempLen - i);
						cmps.add(dir);
					}

					i = tempLen;
				}

				i = 0;
				boolean flag = false;
				while (true) {
					if (cmps.getCount() <= i) {
						flag = true;
						break;
					}
					if (system.fpc_unicodestr_compare_equal(cmps.getString(i), "..") == 0) {
						if (i == 0)
							break;
						cmps.removeAt(i);
						i = i - 1;
						cmps.removeAt(i);
					} else if (system.fpc_unicodestr_compare_equal(cmps.getString(i), ".") == 0) {
						cmps.removeAt(i);
					} else
						i = i + 1;
				}

				if (flag) {
					if (cmps.getCount() == 0) {
						dir = "/";
					} else {
						dir = "";
						i = 0;
						while (i <= cmps.getCount() - 1) {
							dir = dir + "/" + cmps.getString(i);
							i = i + 1;
						}
					}

					result = dir;

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Result: " + result);
				}
			} finally {
				TElStringList[] refcmps0 = {cmps};
				SBUtils.freeAndNil(refcmps0);
				cmps = refcmps0[0];
			}
		}

		return result;
	}

	protected final String localPathForPath(String path) {
		String result = "";
		int i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", "Path: " + path);

		result = appendToCurrentDirectory(path);

		if ((result == null ? 0 : result.length()) > 0) {
			for (i = 1; i <= (result == null ? 0 : result.length()); i++) {
				if (result.charAt(i - 1) == (char) 47) {
					result = system.fpc_unicodestr_setchar(result, i, FFileSystemAdapter.getPathSeparator());
				}
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", "Result: " + result);

		return result;
	}

	@Override
	protected void execute() {
		try {
			try {
				int ntres;
				int cnt;

				FLastActivityTime = (int)SBDateUtils.getTickCount();
				// initialize server
				FFTPSServer.open();
				while (!(this.getTerminated())) {
					if (!(FFTPSServer.getActive()))
						break;

					// read and process FTP control connection data
					FFTPSServer.dataAvailable();

					// send pending control data
					if (FCmdSpool != null && (FCmdSpool == null ? 0 : FCmdSpool.length) > 0) {
						if (FSocket.getState() == 4) {
							if (FSocket.canSend(0)) {
								byte[] writeBuf = FCmdSpool;

								int outBuffLen = (writeBuf == null ? 0 : writeBuf.length);

								int[] cntRef = {outBuffLen};
								ntres = this.FSocket.send(writeBuf, 0, outBuffLen, cntRef);
								cnt = cntRef[0];
								if (ntres != 0) {
									this.FFTPSServer.close();
									break;
								} else if (cnt > 0) {
									FLastActivityTime = (int)SBDateUtils.getTickCount();
									if ((FCmdSpool == null ? 0 : FCmdSpool.length) > cnt) {
										SBBufferUtils.sbMove(FCmdSpool, cnt, FCmdSpool, 0, ((FCmdSpool == null ? 0 : FCmdSpool.length) - cnt));
									}
									{
										byte[] JTmp0 = new byte[(FCmdSpool == null ? 0 : FCmdSpool.length) - cnt];
										FCmdSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCmdSpool, JTmp0, false, true);
									}
								}
							}
						}
					}

					// send pending data, if any

					if ((FDataSpoolLen > 0) && this.getDataConnectionOpened()) {
						if (this.FDataSocket.canSend(0)) {
							int[] cntRef = {FDataSpoolLen};
							ntres = this.FDataSocket.send(FDataSpool, 0, FDataSpoolLen, cntRef);
							cnt = cntRef[0];
							if (ntres != 0) {
								// close pending file transfer connection
								this.FFTPSServer.closeDataConnection();
								// signal the end of the transfer and close data connection
								this.FFTPSServer.transferDataFinished();
								closeDataConnection();
							} else if (cnt > 0) {
								FLastActivityTime = (int)SBDateUtils.getTickCount();
								if (FDataSpoolLen > cnt) {
									SBBufferUtils.sbMove(FDataSpool, cnt, FDataSpool, 0, (FDataSpoolLen - cnt));
								}
								FDataSpoolLen = FDataSpoolLen - cnt;
							}
						}
					}

					if (this.getDataConnectionOpened() && this.FCloseDataConnection && (FDataSpoolLen == 0)) {
						closeDataConnection();
					}

					if (!(FCmdReceived) && (FHandshakeTimeout != 0)) {
						int tick = (int)SBDateUtils.getTickCount();
						if (
								(SBDateUtils.tickDiff(FLastActivityTime, tick) ^ 0x80000000) >
								(FHandshakeTimeout ^ 0x80000000))
						{
							FFTPSServer.close();
							FSocket.close(true);
							break;
						}
					}

					if (FSessionTimeout != 0) {
						int tick = (int)SBDateUtils.getTickCount();
						if (
								(SBDateUtils.tickDiff(FLastActivityTime, tick) ^ 0x80000000) >
								(FSessionTimeout ^ 0x80000000))
						{
							FFTPSServer.close();
							FSocket.close(true);
							break;
						}
					}

					if ((FSocket.getState() != 4) && FFTPSServer.getActive()) {
						FFTPSServer.close();
					}

					// close the server gracefully when terminated
					if (this.getTerminated())
					{
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}

					if (!(FFTPSServer.getActive())) {
						FSocket.close(true);
						break;
					}

					SBThreading.sleep(1);
				}
			} catch (java.lang.Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				} else {
				if (FOnException.method.code != null) {
					FOnException.invoke(this, e);
				}

				FSocket.close(true);
				}
			}
			finally {
				try {
					if (FOnClose.method.code != null)
						FOnClose.invoke(this);
				} finally {
					cleanup();
				}
			}
		} catch (java.lang.Throwable thrown) {
			throw rethrow$(thrown);
		}


	}

	public static TElSimpleFTPSServerSessionThread create(Class<? extends TElSimpleFTPSServerSessionThread> cls, obnorix.Base.TElSocket clientSocket, obnorix.FTPSServer.TElSimpleFTPSServer owner) {
		TElSimpleFTPSServerSessionThread result;
		// dispatch to the virtual constructor of the given class
		SessionCreateFunc createFunc = new SessionCreateFunc();
		new SessionCreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSocket.class, TElSimpleFTPSServer.class }).fpcDeepCopy(createFunc);
		result = createFunc.invoke(clientSocket, owner);
		return result;
	}

	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> cls, obnorix.Base.TElSocket clientSocket, obnorix.FTPSServer.TElSimpleFTPSServer owner) throws ClassNotFoundException {
		return new TElSimpleFTPSServerSessionThread(clientSocket, owner);
	}

	public static TElSimpleFTPSServerSessionThread create(Class<? extends TElSimpleFTPSServerSessionThread> cls, boolean createSuspended) {
		TElSimpleFTPSServerSessionThread result;
		// dispatch to the virtual constructor of the given class
		SuspendedCreateFunc createFunc = new SuspendedCreateFunc();
		new SuspendedCreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(createFunc);
		result = createFunc.invoke(createSuspended);
		return result;
	}

	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> cls, boolean createSuspended) throws ClassNotFoundException {
		return new TElSimpleFTPSServerSessionThread(createSuspended);
	}

	public boolean getAllowAnonymous() {
		return FAllowAnonymous;
	}

	public boolean getAnonymousLogin() {
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress() {
		return FAutoAdjustPortAddress;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	private static final class SessionCreateFunc extends FpcBaseProcVarType {
		public SessionCreateFunc() {}
		public SessionCreateFunc(Object selfArg, String mName, Class[] msig) { super(selfArg, mName, msig); }
		public SessionCreateFunc(TMethod method) { super(method); }
		public final TElSimpleFTPSServerSessionThread invoke(TElSocket clientSocket, TElSimpleFTPSServer owner) { return (TElSimpleFTPSServerSessionThread) super.invokeObjectFunc(new java.lang.Object[] { clientSocket, owner }); }
	}

	private static final class SuspendedCreateFunc extends FpcBaseProcVarType {
		public SuspendedCreateFunc() {}
		public SuspendedCreateFunc(Object selfArg, String mName, Class[] msig) { super(selfArg, mName, msig); }
		public SuspendedCreateFunc(TMethod method) { super(method); }
		public final TElSimpleFTPSServerSessionThread invoke(boolean createSuspended) { return (TElSimpleFTPSServerSessionThread) super.invokeObjectFunc(new java.lang.Object[] { createSuspended }); }
	}

	public TElSimpleFTPSServerSessionThread() {
	}
}
