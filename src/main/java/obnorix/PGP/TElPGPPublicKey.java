/*
 * Models an OpenPGP public key (the primary key plus its user IDs, user attributes, subkeys,
 * signatures and trust) and moves it between streams and X.509 certificates. Loading hands packets
 * to a TElPGPStreamProcessor. A chain of packet handlers (onKeyPacket, then the signature, user
 * and subkey handlers) swaps itself in as the packet order moves on, and onPacketFinish files each
 * finished entity under its owner. The FLast* fields hold the parser's current position and are
 * shared between these handlers. Saving writes the packets in a fixed order through FOnWrite, and
 * the public load/save methods go through a TElPGPKeyring. Most accessors read from an attached
 * secret key when FSecretKey is set.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertificateError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;

public class TElPGPPublicKey extends TElPGPCustomPublicKey
{
	/**
	 * Uppercase hex digit table, filled in the static initializer; assignFromX509 uses it to turn
	 * serial-number bytes into text when the issuer name gives no user ID.
	 */
	static char[] HexChars;

	protected boolean FKeyIDCalculated;


	/**
	 * Signature currently being parsed; onPacketFinish files it under the current user, the
	 * current subkey or the key itself, then frees it.
	 */
	TElPGPSignature FLastSignature;

	/**
	 * Subkey whose signatures are being parsed; once set, signature packets attach to it until the
	 * next user or subkey packet.
	 */
	TElPGPPublicSubkey FLastSubkey;

	/**
	 * Trust object that the next trust packet (type 12) is read into; a trust packet that arrives
	 * while this is null aborts parsing with an invalid-sequence error.
	 */
	TElPGPTrust FLastTrust;

	/**
	 * User ID or user attribute whose signatures are being parsed; while it is non-null,
	 * signatures go to it rather than to the key or a subkey.
	 */
	TElPGPCustomUser FLastUser;

	protected TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();

	protected TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();

	protected TSBPGPPacketEvent FOnLastPacket = new TSBPGPPacketEvent();


	protected ArrayList FUsers = new ArrayList();

	protected ArrayList FUserAttrs = new ArrayList();

	protected ArrayList FSubkeys = new ArrayList();

	protected TElPGPStreamProcessor FProcessor;

	protected byte FWriteFlags;

	protected boolean FWriteOldPrefix;

	/**
	 * Set by onPacketFinish only after a version 4 primary key has been read, and reset at each
	 * load; while it is false, every handler drops subkey packets (type 14).
	 */
	boolean FExpectingSubkey;

	/**
	 * Passed to the keyring in saveToStream when the key is written in armored form.
	 */
	protected String FArmorBoundary;

	protected TElStringList FArmorHeaders;

	public TElPGPPublicKey()
	{
		// The processor is owned by this key and freed in Destroy; its packet handler starts at
		// onKeyPacket because the first packet must be the primary key.
		FProcessor = new TElPGPStreamProcessor();
		FProcessor.setOnPacket( new TSBPGPPacketEvent(this, "onKeyPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class }));
		// Copies a blank event into FOnLastPacket, so it has no method code: packets the handlers
		// don't recognise are skipped until a caller sets this event.
		new TSBPGPPacketEvent().fpcDeepCopy(FOnLastPacket);
		FWriteFlags = 0x00;
		FWriteOldPrefix = false;
		FExpectingSubkey = false;
		FArmorBoundary = "";
		FArmorHeaders = new TElStringList();
	}

	@Override
	public void Destroy()
	{
		// clearLists frees the items before the lists themselves are freed below; freeAndNil
		// receives one-element arrays so that it can set each reference to null.
		clearLists();
		Object[] users = {FUsers};
		SBUtils.freeAndNil(users);
		FUsers = (ArrayList) users[0];
		Object[] userAttrs = {FUserAttrs};
		SBUtils.freeAndNil(userAttrs);
		FUserAttrs = (ArrayList) userAttrs[0];
		Object[] subkeys = {FSubkeys};
		SBUtils.freeAndNil(subkeys);
		FSubkeys = (ArrayList) subkeys[0];
		Object[] processor = {FProcessor};
		SBUtils.freeAndNil(processor);
		FProcessor = (TElPGPStreamProcessor) processor[0];
		Object[] armorHeaders = {FArmorHeaders};
		SBUtils.freeAndNil(armorHeaders);
		FArmorHeaders = (TElStringList) armorHeaders[0];
		FLastSignature =  null;
		FLastUser =  null;
		FLastSubkey =  null;
		FLastTrust =  null;
		FProcessor =  null;
		String[] boundary = {FArmorBoundary};
		SBUtils.releaseString(boundary);
		FArmorBoundary = boundary[0];
		super.Destroy();
	}

	@Override
	public void assign(TElPGPCustomPublicKey lValue)
	{
		// Base state is copied before the type check, then the lists are cleared and rebuilt
		// through the add methods, which copy every entry instead of sharing it with the source.
		super.assign(lValue);

		if (!(lValue instanceof TElPGPPublicKey))
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		clearLists();
		final TElPGPPublicKey _key = (TElPGPPublicKey)(lValue);
		for(int i = 0; i <= (_key.getUserIDCount() - 1); i++)
		{
			addUserID(_key.getUserID(i));
		}
		for(int i = 0; i <= (_key.getUserAttrCount() - 1); i++)
		{
			addUserAttr(_key.getUserAttr(i));
		}
		for(int i = 0; i <= (_key.getSubkeyCount() - 1); i++)
		{
			addSubkey(_key.getSubkey(i));
		}
		for(int i = 0; i <= (_key.getSignatureCount() - 1); i++)
		{
			addSignature(_key.getSignatures(i));
		}
		// Write flags and armor settings follow the source key, so a copy saves in the same form.
		FWriteFlags = (byte)((_key.FWriteFlags) & 0xFF);
		FArmorBoundary = _key.FArmorBoundary;
		FArmorHeaders.assign(_key.FArmorHeaders);
	}

	@Override
	public void assignTo(TElPGPCustomPublicKey lValue)
	{
		// Copies the other way by calling assign on the target, so both directions share one code
		// path.
		if (!(lValue instanceof TElPGPPublicKey))
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPPublicKey) lValue).assign(this);
	}

	public final void assignFromX509(TElX509Certificate X509)
	{
		byte[] m = new byte[0];
		byte[] e = new byte[0];
		byte[] p = new byte[0];
		byte[] q = new byte[0];
		byte[] g = new byte[0];
		byte[] _y = new byte[0];
		int mSize = 0;
		int eSize = 0;
		int pSize = 0;
		int qSize = 0;
		int gSize = 0;
		int ySize = 0;
		TElPGPUserID ID;
		String s = "";
		TElPGPSignature S;
		int alg = 0;
		TName _name;
		// A key that already holds data (FReadOnly is true) can't be rebuilt from a certificate.
		if (FReadOnly)
		{
			throw new EElPGPKeyException("Cannot modify key");
		}
		try
		{
			// The key takes the certificate's start of validity as its creation time, never
			// expires and is always version 4.
			FKey.setTimestamp( X509.getValidFrom() );
			FKey.setExpires( 0 );
			FKey.setVersion( 4 );
			alg = X509.getPublicKeyAlgorithm();
			// The certificate's algorithm code picks which parameter getter is called: 0 to 3 read
			// RSA parameters, 4 and 5 read DSS parameters, and 6 reads DH parameters. Any other
			// code raises an unsupported-algorithm error.
			if ((alg >= 0) && (alg <= 3))
			{
				mSize = 0;
				eSize = 0;
				byte[][] m1p = new byte[1][];
				byte[][] e1p = new byte[1][];
				m1p[0] = m;
				e1p[0] = e;
				int[] mSizep = new int[]{mSize};
				int[] eSizep = new int[]{eSize};
				// the first call only reports the parameter sizes
				X509.getRSAParams(m1p, mSizep, e1p, eSizep);
				m = m1p[0];
				mSize = mSizep[0];
				e = e1p[0];
				eSize = eSizep[0];
				// Zero or negative sizes from the sizing call mean the certificate has no usable
				// key, so the method stops before allocating anything.
				if ((eSize <= 0) || (mSize <= 0))
				{
					throw new EElCertificateError("Invalid X.509 certificate");
				}
				// Buffers are sized to the reported lengths before the second call, which fills
				// them.
				m = (byte[]) system.fpc_setlength_dynarr_generic(m, new byte[mSize], false, true);
				e = (byte[]) system.fpc_setlength_dynarr_generic(e, new byte[eSize], false, true);
				byte[][] m1p2 = new byte[1][];
				byte[][] e1p2 = new byte[1][];
				m1p2[0] = m;
				e1p2[0] = e;
				int[] mSizep2 = new int[]{mSize};
				int[] eSizep2 = new int[]{eSize};
				X509.getRSAParams(m1p2, mSizep2, e1p2, eSizep2);
				m = m1p2[0];
				mSize = mSizep2[0];
				e = e1p2[0];
				eSize = eSizep2[0];
				// Parameters are stored in multiprecision-integer form, and the key is marked with
				// OpenPGP algorithm 1 (RSA).
				FKey.setRSAPublicModulus( SBPGPUtils.writeMPInt2(m) );
				FKey.setRSAPublicExponent( SBPGPUtils.writeMPInt2(e) );
				FKey.setPublicKeyAlgorithm( (byte) 1 );
			}
			else if ((alg >= 4) && (alg <= 5))
			{
				// The DSS branch uses the same two-call pattern for four values (prime, group
				// order, generator, public value) and stores them under OpenPGP algorithm 17
				// (DSA).
				pSize = 0;
				qSize = 0;
				gSize = 0;
				ySize = 0;
				byte[][] p1p = new byte[1][];
				byte[][] q1p = new byte[1][];
				byte[][] g1p = new byte[1][];
				byte[][] y1p = new byte[1][];
				p1p[0] = p;
				q1p[0] = q;
				g1p[0] = g;
				y1p[0] = _y;
				int[] pSizep = new int[]{pSize};
				int[] qSizep = new int[]{qSize};
				int[] gSizep = new int[]{gSize};
				int[] ySizep = new int[]{ySize};
				// the first call only reports the parameter sizes
				X509.getDSSParams(p1p, pSizep, q1p, qSizep, g1p, gSizep, y1p, ySizep);
				p = p1p[0];
				pSize = pSizep[0];
				q = q1p[0];
				qSize = qSizep[0];
				g = g1p[0];
				gSize = gSizep[0];
				_y = y1p[0];
				ySize = ySizep[0];
				if (((pSize <= 0) || (qSize <= 0)) || (gSize <= 0) || (ySize <= 0))
				{
					throw new EElCertificateError("Invalid X.509 certificate");
				}
				p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[pSize], false, true);
				q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qSize], false, true);
				g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[gSize], false, true);
				_y = (byte[]) system.fpc_setlength_dynarr_generic(_y, new byte[ySize], false, true);
				byte[][] p1p2 = new byte[1][];
				byte[][] q1p2 = new byte[1][];
				byte[][] g1p2 = new byte[1][];
				byte[][] y1p2 = new byte[1][];
				p1p2[0] = p;
				q1p2[0] = q;
				g1p2[0] = g;
				y1p2[0] = _y;
				int[] pSizep2 = new int[]{pSize};
				int[] qSizep2 = new int[]{qSize};
				int[] gSizep2 = new int[]{gSize};
				int[] ySizep2 = new int[]{ySize};
				X509.getDSSParams(p1p2, pSizep2, q1p2, qSizep2, g1p2, gSizep2, y1p2, ySizep2);
				p = p1p2[0];
				pSize = pSizep2[0];
				q = q1p2[0];
				qSize = qSizep2[0];
				g = g1p2[0];
				gSize = gSizep2[0];
				_y = y1p2[0];
				ySize = ySizep2[0];
				FKey.setDSAPublicPrime( SBPGPUtils.writeMPInt2(p) );
				FKey.setDSAPublicGroupOrder( SBPGPUtils.writeMPInt2(q) );
				FKey.setDSAPublicGroupGenerator( SBPGPUtils.writeMPInt2(g) );
				FKey.setDSAPublicKeyValue( SBPGPUtils.writeMPInt2(_y) );
				FKey.setPublicKeyAlgorithm( (byte) 17 );
			}
			else if (alg == 6)
			{
				// The DH branch reads prime, generator and public value and stores them as an
				// Elgamal key, OpenPGP algorithm 20.
				pSize = 0;
				gSize = 0;
				ySize = 0;
				byte[][] p1p = new byte[1][];
				byte[][] g1p = new byte[1][];
				byte[][] y1p = new byte[1][];
				p1p[0] = p;
				g1p[0] = g;
				y1p[0] = _y;
				int[] pSizep = new int[]{pSize};
				int[] gSizep = new int[]{gSize};
				int[] ySizep = new int[]{ySize};
				// the first call only reports the parameter sizes
				X509.getDHParams(p1p, pSizep, g1p, gSizep, y1p, ySizep);
				p = p1p[0];
				pSize = pSizep[0];
				g = g1p[0];
				gSize = gSizep[0];
				_y = y1p[0];
				ySize = ySizep[0];
				if (((pSize <= 0) || (gSize <= 0)) || (ySize <= 0))
				{
					throw new EElCertificateError("Invalid X.509 certificate");
				}
				p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[pSize], false, true);
				g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[gSize], false, true);
				_y = (byte[]) system.fpc_setlength_dynarr_generic(_y, new byte[ySize], false, true);
				byte[][] p1p2 = new byte[1][];
				byte[][] g1p2 = new byte[1][];
				byte[][] y1p2 = new byte[1][];
				p1p2[0] = p;
				g1p2[0] = g;
				y1p2[0] = _y;
				int[] pSizep2 = new int[]{pSize};
				int[] gSizep2 = new int[]{gSize};
				int[] ySizep2 = new int[]{ySize};
				X509.getDHParams(p1p2, pSizep2, g1p2, gSizep2, y1p2, ySizep2);
				p = p1p2[0];
				pSize = pSizep2[0];
				g = g1p2[0];
				gSize = gSizep2[0];
				_y = y1p2[0];
				ySize = ySizep2[0];
				FKey.setElGamalPrime( SBPGPUtils.writeMPInt2(p) );
				FKey.setElGamalGroupGenerator( SBPGPUtils.writeMPInt2(g) );
				FKey.setElGamalPublicKeyValue( SBPGPUtils.writeMPInt2(_y) );
				FKey.setPublicKeyAlgorithm( (byte) 20 );
			}
			else
			{
				// The exception is raised inside the outer try, so the finally block below still
				// releases the parameter buffers.
				throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
			}
			ID = new TElPGPUserID();
			try
			{
				// The user ID text comes from the issuer name: common name first, then
				// organization, then organizational unit, taking the first non-empty one.
				_name = new TName();
				( X509.getIssuerName()).fpcDeepCopy(_name);
				s = _name.CommonName;
				if (((s == null) ? 0 : s.length()) == 0)
				{
					_name = new TName();
					( X509.getIssuerName()).fpcDeepCopy(_name);
					s = _name.Organization;
				}
				if (((s == null) ? 0 : s.length()) == 0)
				{
					_name = new TName();
					( X509.getIssuerName()).fpcDeepCopy(_name);
					s = _name.OrganizationUnit;
				}
				_name = new TName();
				( X509.getIssuerName()).fpcDeepCopy(_name);
				// An issuer e-mail is appended in angle brackets after a name, or used alone when
				// there is no name; for example, common name "Root" with e-mail E gives "Root
				// <E>".
				String v1 = _name.EMailAddress;
				if (((v1 == null) ? 0 : v1.length()) > 0)
				{
					if (((s == null) ? 0 : s.length()) != 0)
					{
						final String[] _s = new String[1];system.fpc_initialize_array_unicodestring(_s,0);	_s[0] = s;
						{
							final String[] _s1 = new String[4];system.fpc_initialize_array_unicodestring(_s1,0);	_s1[0] = s;
							_s1[1] = " <";
							_name = new TName();
							( X509.getIssuerName()).fpcDeepCopy(_name);
							_s1[2] = _name.EMailAddress;
							_s1[3] = ">";
							system.fpc_unicodestr_concat_multi(_s,_s1);
						}
						s = _s[0];
					}
					else
					{
						_name = new TName();
						( X509.getIssuerName()).fpcDeepCopy(_name);
						s = _name.EMailAddress;
					}
				}
				// without any issuer name use the hex-encoded serial number
				if (((s == null) ? 0 : s.length()) == 0)
				{
					// Each serial byte becomes two uppercase hex digits, high nibble first: bytes
					// 0x0A, 0xFF give "0AFF". An empty or null serial leaves the name empty.
					byte[] serialNumber = X509.getSerialNumber();
					int length = (serialNumber != null) ? serialNumber.length : 0;
					for(int i = 0; i < length; i++)
					{
						int b = (X509.getSerialNumber()[i]) & 0xFF;
						final String[] _s = new String[1];system.fpc_initialize_array_unicodestring(_s,0);	_s[0] = s;
						{
							final String[] _s1 = new String[3];system.fpc_initialize_array_unicodestring(_s1,0);	_s1[0] = s;
							_s1[1] = system.fpc_uchar_to_unicodestr(HexChars[b >>> 4]);
							_s1[2] = system.fpc_uchar_to_unicodestr(HexChars[b & 0xF]);
							system.fpc_unicodestr_concat_multi(_s,_s1);
						}
						s = _s[0];
					}
				}
				( ID).setName( s);
				// The certificate's signature is turned into a PGP signature on the new user ID;
				// the temporary signature is freed whether or not this succeeds.
				S = new TElPGPSignature();
				try
				{
					S.assignFromX509(X509);
					ID.addSignature(S);
				}
				finally
				{
					Object[] sigp = {S};
					SBUtils.freeAndNil(sigp);
					S = (TElPGPSignature) sigp[0];
				}
				// addUserID stores a copy, so the local ID is freed in the finally block below
				// whatever happens.
				addUserID(ID);
			}
			finally
			{
				String[] sp = {s};
				SBUtils.releaseString(sp);
				s = sp[0];
				Object[] idp = {ID};
				SBUtils.freeAndNil(idp);
				ID = (TElPGPUserID) idp[0];
			}
			// Marks the key as holding data only after everything above succeeded; save and
			// saveToFile refuse to run until this flag is set.
			FReadOnly =  true;
		}
		finally
		{
			// Runs even when a step above throws, so the parameter buffers are always released.
			byte[][] mp = {m};
			byte[][] ep = {e};
			byte[][] pp = {p};
			byte[][] qp = {q};
			byte[][] gp = {g};
			byte[][] yp = {_y};
			SBUtils.releaseArrays(mp, ep, pp, qp, gp, yp);
		}
	}

	@Override
	protected void update(TElPGPCustomPublicKey V)
	{
		// Unlike assign, this merges: existing entries are kept, and entries from V that compare
		// equal to one already present update it instead of being added twice.
		if (!(V instanceof TElPGPPublicKey))
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		super.update(V);
		final TElPGPPublicKey _key = (TElPGPPublicKey)(V);
		for(int i = 0; i <= (_key.getUserIDCount() - 1); i++)
		{
			addUserID(_key.getUserID(i));
		}
		for(int i = 0; i <= (_key.getUserAttrCount() - 1); i++)
		{
			addUserAttr(_key.getUserAttr(i));
		}
		for(int i = 0; i <= (_key.getSubkeyCount() - 1); i++)
		{
			addSubkey(_key.getSubkey(i));
		}
	}

	protected void load() throws ClassNotFoundException
	{
		// The lock is held across the whole parse and released in the finally block even if
		// parsing throws.
		acquireLock();
		try
		{
			clearLists();
			// FReadOnly stays false until onPacketFinish sees the primary key packet, so a stream
			// that has no key leaves the object empty and unsaveable.
			FReadOnly =  false;
			// Without a read callback nothing is parsed and the key is only cleared.
			if (FOnRead.method.code != null)
			{
				try
				{
					FExpectingSubkey =  false;
					// The packet handler is reset to onKeyPacket because an earlier load leaves
					// the processor on whichever later handler it last switched to.
					FProcessor.setOnRead(FOnRead);
					FProcessor.setOnPacket( new TSBPGPPacketEvent(this, "onKeyPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
					// process pulls packets through FOnRead and calls the handler chain for each
					// one; parse errors surface here as exceptions.
					FProcessor.process(null,null);
				}
				finally
				{
					// The cursor fields are cleared after parsing, including on failure, so a
					// later load or onPacketFinish call can't attach to a stale object. FLastTrust
					// is left as it is.
					FLastSignature =  null;
					FLastUser =  null;
					FLastSubkey =  null;
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}

	protected void save()
	{
		// Only a populated key can be written; loading, assignFromX509 or assign from a loaded key
		// is needed first.
		if (!(FReadOnly))
		{
			throw new EElPGPKeyException("Key data not set");
		}
		acquireLock();
		try
		{
			// When no write callback is set, the method returns without writing anything.
			if (FOnWrite.method.code != null)
			{
				// Packet order is the primary key, then its trust, then direct signatures, then
				// each user ID with its trust and signatures; user attributes and subkeys follow
				// only for version 4 keys.
				FKey.setOnWrite(FOnWrite);
				FKey.save(null,null);
				// write flag 4: trust packets are written too
				boolean trackTrust = ( (FWriteFlags & 0xff) & 4) != 0;
				// Key-level trust comes from FTrust; a trust packet follows each key, user and
				// signature only when the write flag with value 4 is set.
				TElPGPTrust trust = FTrust;
				if (trackTrust)
				{
					trust.FTrust.setOnWrite(FOnWrite);
					trust.FTrust.save(null,null);
				}
				// Null signature slots are skipped rather than treated as errors; the same holds
				// for the user, attribute and subkey loops below.
				for(int i = 0; i <= (getSignatureCount() - 1); i++)
				{
					if (getSignatures(i) != null)
					{
						getSignatures(i).FSignature.setOnWrite(FOnWrite);
						getSignatures(i).FSignature.save(null,null);
						trust = getSignatures(i).FTrust;
						if (trackTrust)
						{
							trust.FTrust.setOnWrite(FOnWrite);
							trust.FTrust.save(null,null);
						}
					}
				}
				for(int i = 0; i <= (getUserIDCount() - 1); i++)
				{
					if (getUserID(i) != null)
					{
						getUserID(i).FPacket.setOnWrite(FOnWrite);
						getUserID(i).FPacket.save(null,null);
						trust = getUserID(i).FTrust;
						if (trackTrust)
						{
							trust.FTrust.setOnWrite(FOnWrite);
							trust.FTrust.save(null,null);
						}
						for(int i_1 = 0; i_1 <= (getUserID(i).getSignatureCount() - 1); i_1++)
						{
							if (getUserID(i).getSignature(i_1) != null)
							{
								getUserID(i).getSignature(i_1).FSignature.setOnWrite(FOnWrite);
								getUserID(i).getSignature(i_1).FSignature.save(null,null);
								trust = getUserID(i).getSignature(i_1).FTrust;
								if (trackTrust)
								{
									trust.FTrust.setOnWrite(FOnWrite);
									trust.FTrust.save(null,null);
								}
							}
						}
					}
				}
				// Versions below 4 have no user attributes or subkeys in their output, even if the
				// lists hold entries.
				if (FKey.getVersion() == 4)
				{
					for(int i = 0; i <= (getUserAttrCount() - 1); i++)
					{
						if (getUserAttr(i) != null)
						{
							getUserAttr(i).FPacket.setOnWrite(FOnWrite);
							getUserAttr(i).FPacket.save(null,null);
							trust = getUserAttr(i).FTrust;
							if (trackTrust)
							{
								trust.FTrust.setOnWrite(FOnWrite);
								trust.FTrust.save(null,null);
							}
							for(int i_2 = 0; i_2 <= (getUserAttr(i).getSignatureCount() - 1); i_2++)
							{
								if (getUserAttr(i).getSignature(i_2) != null)
								{
									getUserAttr(i).getSignature(i_2).FSignature.setOnWrite(FOnWrite);
									getUserAttr(i).getSignature(i_2).FSignature.save(null,null);
									trust = getUserAttr(i).getSignature(i_2).FTrust;
									if (trackTrust)
									{
										trust.FTrust.setOnWrite(FOnWrite);
										trust.FTrust.save(null,null);
									}
								}
							}
						}
					}
					for(int i = 0; i <= (getSubkeyCount() - 1); i++)
					{
						if (getSubkey(i) != null)
						{
							getSubkey(i).FKey.setOnWrite(FOnWrite);
							getSubkey(i).FKey.save(null,null);
							trust = getSubkey(i).FTrust;
							if (trackTrust)
							{
								trust.FTrust.setOnWrite(FOnWrite);
								trust.FTrust.save(null,null);
							}
							for(int i_3 = 0; i_3 <= (getSubkey(i).getSignatureCount() - 1); i_3++)
							{
								if (getSubkey(i).getSignatures(i_3) != null)
								{
									getSubkey(i).getSignatures(i_3).FSignature.setOnWrite(FOnWrite);
									getSubkey(i).getSignatures(i_3).FSignature.save(null,null);
									trust = getSubkey(i).getSignatures(i_3).FTrust;
									if (trackTrust)
									{
										trust.FTrust.setOnWrite(FOnWrite);
										trust.FTrust.save(null,null);
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Loads a key from the stream.
	 * 
	 *  Call  <b>loadFromStream</b>  method to load the single public
	 * key from the given Stream object.   The loaded key object will be
	 * stored in the  <b>TElPGPPublicKey</b>  object.
	 * 
	 *  An exception will be raised if  <c>Stream</c>  does not contain a
	 * valid public key.
	 * 
	 * @param Stream The Stream object containing the key to be loaded.
	 * 
	 * @see TElPGPKeyring
	 * @see saveToStream
	 * @see loadFromFile
	 * @see saveToFile
	 */
	public void loadFromStream(TElStream Stream)
	{
		// The keyring parses the stream; the final true argument is passed on to its load as
		// given.
		TElPGPKeyring KR;
		KR = new TElPGPKeyring();
		try
		{
			KR.load(Stream,null,true);
			// A stream that yields no public key raises an invalid-key error; if it yields
			// several, only the first one is taken.
			if (KR.getPublicCount() <= 0)
			{
				throw new EElPGPInvalidKeyException("Invalid PGP key data");
			}
			// assign copies the key out, so freeing the keyring afterwards leaves this object's
			// data intact.
			assign(KR.getPublicKeys(0));
		}
		finally
		{
			Object[] krp = {KR};
			SBUtils.freeAndNil(krp);
			KR = (TElPGPKeyring) krp[0];
		}
	}

	/**
	 * Saves a key to the stream.
	 * 
	 *  Call  <b>saveToStream</b>  method to save the key object from the
	 *  <b>TElPGPPublicKey</b>  object into the given Stream.
	 * 
	 * @param Stream The Stream object to save the key to.
	 * @param Armored Indicates whether the key should be written in an ASCII-armored form
	 * 
	 * @see TElPGPKeyring
	 * @see loadFromStream
	 * @see loadFromFile
	 * @see saveToFile
	 */
	public void saveToStream(TElStream Stream, boolean Armored)
	{
		TElPGPKeyring KR;
		String s = "";
		String s2 = "";
		String s3 = "";
		byte[] bytes = new byte[0];
		// The plain-text header is written only when all three hold: the old prefix is enabled,
		// the key is older than version 4, and the output is armored.
		if (getWriteOldPrefix() && (FKey.getVersion() < 4) && Armored)
		{
			final String[] _s = new String[1];system.fpc_initialize_array_unicodestring(_s,0);	_s[0] = "Type Bits/KeyID    Date       User ID\r\n";
			system.fpc_unicodestr_concat(_s, "Type Bits/KeyID    Date       User ID\r\n", "pub  ");
			s = _s[0];
			// With no user IDs the header shows "Unknown" in the user ID column.
			if (getUserIDCount() <= 0)
			{
				s2 = "Unknown";
			}
			else
			{
				s2 = getUserID(0).getName();
			}
			// The creation date is written as year/month/day.
			s3 = SBDateUtils.formatDateTime("yyyy/MM/dd", getTimeStamp());
			final String[] _s2 = new String[1];system.fpc_initialize_array_unicodestring(_s2,0);	_s2[0] = s;
			{
				final String[] _s3 = new String[3];system.fpc_initialize_array_unicodestring(_s3,0);	_s3[0] = s;
				// The key size in bits is followed directly by the key ID text, and then by the
				// date and the user ID, each preceded by one space. A blank line ends the header.
				_s3[1] = Integer.valueOf( getBitsInKey() ).toString();
				_s3[2] = SBPGPUtils.keyID2Str(keyID(),true);
				system.fpc_unicodestr_concat_multi(_s2,_s3);
			}
			s = _s2[0];
			final String[] _s4 = new String[1];system.fpc_initialize_array_unicodestring(_s4,0);	_s4[0] = s;
			{
				final String[] _s5 = new String[6];system.fpc_initialize_array_unicodestring(_s5,0);	_s5[0] = s;
				_s5[1] = " ";
				_s5[2] = s3;
				_s5[3] = " ";
				_s5[4] = s2;
				_s5[5] = "\r\n\r\n";
				system.fpc_unicodestr_concat_multi(_s4,_s5);
			}
			s = _s4[0];
			// The header string goes straight to Stream ahead of the keyring output; the temporary
			// strings and bytes are released right after.
			bytes = SBUtils.bytesOfString(s);
			Stream.write(bytes, 0, bytes != null ? bytes.length : 0);
			String[] sp = {s};
			SBUtils.releaseString(sp);
			s = sp[0];
			String[] s2p = {s2};
			SBUtils.releaseString(s2p);
			s2 = s2p[0];
			String[] s3p = {s3};
			SBUtils.releaseString(s3p);
			s3 = s3p[0];
			byte[][] bytesp = {bytes};
			SBUtils.releaseArray(bytesp);
			bytes = bytesp[0];
		}
		// Writing goes through a temporary keyring that holds only this key; it is freed in the
		// finally block whether or not saving succeeds.
		KR = new TElPGPKeyring();
		try
		{
			// Trust packets are never written by this route, whatever the write flags say.
			KR.setWriteTrust(false);
			KR.addPublicKey(this);
			KR.setArmorBoundary(FArmorBoundary);
			KR.getArmorHeaders().assign(FArmorHeaders);
			KR.save(Stream,null,Armored);
		}
		finally
		{
			Object[] krp = {KR};
			SBUtils.freeAndNil(krp);
			KR = (TElPGPKeyring) krp[0];
		}
	}

	@Override
	protected void clearLists()
	{
		// Extends the base clearing with the three lists held here; each clear frees the items as
		// well as emptying the list.
		super.clearLists();
		clearUserIDs();
		clearUserAttrs();
		clearSubkeys();
	}

	public final int getKeyTrust()
	{
		int result = 0;
		// An attached secret key always reports 4. Otherwise owner trust 2, 5 and 6 map to 1, 2
		// and 3, and any other value gives 0.
		if (FSecretKey == null)
		{
			if ((FTrust.getOwnerTrust() & 0xFF) == 2)
			{
				result =  1;
			}
			else if ((FTrust.getOwnerTrust() & 0xFF) == 5)
			{
				result =  2;
			}
			else if ((FTrust.getOwnerTrust() & 0xFF) == 6)
			{
				result =  3;
			}
			else
			{
				result =  0;
			}
		}
		else
		{
			result =  4;
		}
		return result;
	}

	public final void setKeyTrust(int Value)
	{
		// flags: trust of the key's self-signatures; otrust: user IDs and attributes; otrust2: the key itself
		byte flags = 0;
		int otrust = 0;
		int otrust2 = 0;
		// Without a secret key, Value 1, 2 and 4 each choose a fixed triple of trust values, and
		// any other Value sets all three to zero.
		if (FSecretKey == null)
		{
			switch (Value)
			{
				case 1:
					flags = (byte) 98;
					otrust =  1;
					otrust2 =  2;
					break;
				case 2:
					flags = (byte) 102;
					otrust =  2;
					otrust2 =  5;
					break;
				case 4:
					flags = (byte) 103;
					otrust =  3;
					otrust2 =  6;
					break;
				default:
					otrust =  0;
					otrust2 =  0;
					flags = 0x00;
					break;
			}
		}
		else
		{
			// With a secret key attached the triple is fixed and Value is ignored.
			flags = (byte) 103;
			otrust =  3;
			otrust2 =  135;
		}
		// For example, Value 2 on a key with no secret key gives the key trust 5, every user ID
		// and attribute 2, and self-signatures 102; a revoked key also gets bit 0x20 added.
		getTrust().setFlags((byte)(otrust2));
		// getRevoked checks only direct key-revocation signatures, so revocations on user IDs
		// don't set this bit.
		if ( getRevoked() )
		{
			getTrust().setFlags( (byte)( ( (getTrust().getFlags() & 0xff) | 0x20 ) & 0xff ) );
		}
		// Subkey trust is always reset to zero, plus bit 0x20 for a revoked subkey.
		for(int i = 0; i <= (getSubkeyCount() - 1); i++)
		{
			getSubkey(i).getTrust().setFlags((byte)(0));
			if ( getSubkey(i).getRevoked() )
			{
				getSubkey(i).getTrust().setFlags( (byte)( ( (getSubkey(i).getTrust().getFlags() & 0xff) | 0x20 ) & 0xff ) );
			}
			for(int i_1 = 0; i_1 <= (getSubkey(i).getSignatureCount() - 1); i_1++)
			{
				// When flags is zero every signature's trust is cleared; otherwise only signatures
				// made by this key (signer key ID equal to keyID) are touched, and signatures by
				// other keys keep their trust.
				if ( ( flags == 0x00 ) || SBPGPUtils.compareKeyID( getSubkey(i).getSignatures(i_1).signerKeyID(), keyID() ) )
				{
					if ( !getSubkey(i).getSignatures(i_1).getRevocation() || (flags == 0x00) )
					{
						getSubkey(i).getSignatures(i_1).getTrust().setFlags(flags);
					}
					else
					{
						// A self-made revocation signature gets 34 instead of flags; this happens
						// only when flags is non-zero.
						getSubkey(i).getSignatures(i_1).getTrust().setFlags((byte)(34));
					}
				}
			}
		}
		for(int i = 0; i <= (getSignatureCount() - 1); i++)
		{
			if ( ( flags == 0x00 ) || SBPGPUtils.compareKeyID( getSignatures(i).signerKeyID(), keyID() ) )
			{
				if ( !getSignatures(i).getRevocation() || (flags == 0x00) )
				{
					getSignatures(i).getTrust().setFlags(flags);
				}
				else
				{
					getSignatures(i).getTrust().setFlags((byte)(34));
				}
			}
		}
		// User IDs and user attributes get the middle value of the triple, and their
		// self-signatures follow the same rule as above.
		for(int i = 0; i <= (getUserIDCount() - 1); i++)
		{
			getUserID(i).getTrust().setFlags((byte)(otrust));
			for(int i_2 = 0; i_2 <= (getUserID(i).getSignatureCount() - 1); i_2++)
			{
				if ( ( flags == 0x00 ) || SBPGPUtils.compareKeyID( getUserID(i).getSignature(i_2).signerKeyID(), keyID() ) )
				{
					if ( !getUserID(i).getSignature(i_2).getRevocation() || (flags == 0x00) )
					{
						getUserID(i).getSignature(i_2).getTrust().setFlags(flags);
					}
					else
					{
						getUserID(i).getSignature(i_2).getTrust().setFlags((byte)(34));
					}
				}
			}
		}
		for(int i = 0; i <= (getUserAttrCount() - 1); i++)
		{
			getUserAttr(i).getTrust().setFlags((byte)(otrust));
			for(int i_3 = 0; i_3 <= (getUserAttr(i).getSignatureCount() - 1); i_3++)
			{
				if ( ( flags == 0x00 ) || SBPGPUtils.compareKeyID( getUserAttr(i).getSignature(i_3).signerKeyID(), keyID() ) )
				{
					if ( !getUserAttr(i).getSignature(i_3).getRevocation() || (flags == 0x00) )
					{
						getUserAttr(i).getSignature(i_3).getTrust().setFlags(flags);
					}
					else
					{
						getUserAttr(i).getSignature(i_3).getTrust().setFlags((byte)(34));
					}
				}
			}
		}
	}

	protected final TElPGPSignatureSubpacket getPreferredAlgsExt(TSBPGPSignatureExtension Ext)
	{
		TElPGPSignatureSubpacket result = null;
		// Search order: direct key signatures first, then user ID signatures, then user attribute
		// signatures. The first signature that carries the subpacket type wins, and only its first
		// subpacket of that type is used.
		for(int i = 0; i <= (getSignatureCount() - 1); i++)
		{
			if (getSignatures(i).getExtensionCount(Ext) > 0)
			{
				result = getSignatures(i).getExtensionByType(Ext,0);
				return result;
			}
		}
		for(int i = 0; i <= (getUserIDCount() - 1); i++)
		{
			for(int i_1 = 0; i_1 <= (getUserID(i).getSignatureCount() - 1); i_1++)
			{
				if (getUserID(i).getSignature(i_1).getExtensionCount(Ext) > 0)
				{
					result = getUserID(i).getSignature(i_1).getExtensionByType(Ext,0);
					return result;
				}
			}
		}
		for(int i = 0; i <= (getUserAttrCount() - 1); i++)
		{
			for(int i_2 = 0; i_2 <= (getUserAttr(i).getSignatureCount() - 1); i_2++)
			{
				if (getUserAttr(i).getSignature(i_2).getExtensionCount(Ext) > 0)
				{
					result = getUserAttr(i).getSignature(i_2).getExtensionByType(Ext,0);
					return result;
				}
			}
		}
		// null when no signature carries the subpacket; the callers below treat that as an empty
		// preference list.
		return result;
	}

	public final int getPreferredSymAlg(int Index)
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		// -1 means "no entry" and covers a negative index, a missing subpacket and an index at or
		// past the list length.
		result =  -1;
		if (Index >= 0)
		{
			P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredSymAlg);
			// The cast holds because the lookup asked for this subpacket type; the value is masked
			// to the range 0 to 255.
			if ( P != null && ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)P).getPreferredCount() > Index )
			{
				result =  ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) P).getPreferred(Index) & 0xFF;
			}
		}
		return result;
	}

	public final int getPreferredSymAlgCount()
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		// Zero when no signature states symmetric-algorithm preferences.
		P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredSymAlg);
		if ( P == null )
		{
			result =  0;
		}
		else
		{
			result =  ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)P).getPreferredCount();
		}
		return result;
	}

	public final int getPreferredHashAlg(int Index)
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		result =  -1;
		if (Index >= 0)
		{
			// Same lookup and -1 rule as getPreferredSymAlg, for the hash-algorithm preference
			// subpacket.
			P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredHashAlg);
			if ( P != null && ((TElPGPPreferredHashAlgorithmsSignatureSubpacket)P).getPreferredCount() > Index )
			{
				result =  ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) P).getPreferred(Index) & 0xFF;
			}
		}
		return result;
	}

	public final int getPreferredHashAlgCount()
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		// Zero when no signature states hash-algorithm preferences.
		P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredHashAlg);
		if ( P == null )
		{
			result =  0;
		}
		else
		{
			result =  ((TElPGPPreferredHashAlgorithmsSignatureSubpacket)P).getPreferredCount();
		}
		return result;
	}

	public final int getPreferredComprAlg(int Index)
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		result =  -1;
		if (Index >= 0)
		{
			// Same lookup and -1 rule as getPreferredSymAlg, for the compression-algorithm
			// preference subpacket.
			P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredComprAlg);
			if ( P != null && ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)P).getPreferredCount() > Index )
			{
				result =  ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) P).getPreferred(Index) & 0xFF;
			}
		}
		return result;
	}

	public final int getPreferredComprAlgCount()
	{
		TElPGPSignatureSubpacket P;
		int result = 0;
		P = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredComprAlg);
		if ( P == null )
		{
			result =  0;
		}
		else
		{
			result =  ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)P).getPreferredCount();
		}
		return result;
	}

	public final TElPGPSecretKey getSecretKey()
	{
		TElPGPSecretKey result = null;
		// null when no secret key is attached.
		result = (TElPGPSecretKey)(FSecretKey);
		return result;
	}

	protected final boolean removeSubkey(byte[] KeyFP, int Attempt)
	{
		boolean result = false;
		result =  false;
		// Removes the match found after skipping Attempt earlier matches: with two subkeys that
		// share the fingerprint, Attempt 1 removes the second. Returns false when there are not
		// enough matches.
		for(int i = 0; i <= (getSubkeyCount() - 1); i++)
		{
			if ( SBPGPUtils.compareKeyFP( getSubkey(i).keyFP(), KeyFP ) )
			{
				if (Attempt <= 0)
				{
					return removeSubkey(i);
				}
				else
				{
					Attempt -= 1;
				}
			}
		}
		return result;
	}

	public final TElPGPPublicSubkey getSubkey(int Index)
	{
		TElPGPPublicSubkey result = null;
		// Indexes outside 0 to count-1 give null for the key's own list.
		if (FSecretKey == null)
		{
			if ((Index < 0) || (FSubkeys.getCount() <= Index))
			{
				result =  null;
			}
			else
			{
				result = (TElPGPPublicSubkey)(FSubkeys.getItem(Index));
			}
		}
		else
		{
			// With a secret key attached, subkeys come from the secret key's list and FSubkeys
			// isn't read.
			result = ((TElPGPSecretKey) FSecretKey).getSubkey(Index).getPublicKey();
		}
		return result;
	}

	public final int getSubkeyCount()
	{
		int result = 0;
		// Must agree with getSubkey, so it also switches to the secret key's count when one is
		// attached.
		if (FSecretKey == null)
		{
			result =  FSubkeys.getCount();
		}
		else
		{
			result =  ((TElPGPSecretKey) FSecretKey).getSubkeyCount();
		}
		return result;
	}

	public final int getUserIDCount()
	{
		int result = 0;
		result =  FUsers.getCount();
		return result;
	}

	public final int getUserAttrCount()
	{
		int result = 0;
		result =  FUserAttrs.getCount();
		return result;
	}

	public final TElPGPUserID getUserID(int Index)
	{
		TElPGPUserID result = null;
		// Out-of-range indexes give null, not an exception; getUserAttr below works the same way.
		if ((FUsers.getCount() <= Index) || (Index < 0))
		{
			result =  null;
		}
		else
		{
			result = (TElPGPUserID)(FUsers.getItem(Index));
		}
		return result;
	}

	public final TElPGPUserAttr getUserAttr(int Index)
	{
		TElPGPUserAttr result = null;
		if ((FUserAttrs.getCount() <= Index) || (Index < 0))
		{
			result =  null;
		}
		else
		{
			result = (TElPGPUserAttr)(FUserAttrs.getItem(Index));
		}
		return result;
	}

	public final int addSubkey(TElPGPPublicSubkey Key)
	{
		TElPGPPublicSubkey subk;
		int result = 0;
		// Version 2 and 3 keys can't carry subkeys, so the attempt is an error rather than a
		// silent no-op.
		if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
		{
			throw new EElPGPInvalidKeyException("Invalid key version");
		}
		result = -1;
		if ( isValidSubkey(Key) )
		{
			// A subkey that compares equal to an existing one is merged into it with update, and
			// the existing index is returned, so adding the same subkey twice leaves one entry.
			for(int i = 0; i <= (getSubkeyCount() - 1); i++)
			{
				if ( Key.compare( getSubkey(i) ) )
				{
					getSubkey(i).update(Key);
					result =  i;
					return result;
				}
			}
			// With a secret key attached, only merging into an existing subkey is possible; a new
			// subkey isn't added and -1 is returned.
			if (FSecretKey == null)
			{
				subk = new TElPGPPublicSubkey();
				subk.assign(Key);
				// The stored copy points back to this key through FSupkey.
				subk.FSupkey = this;
				result = FSubkeys.add_2(subk);
			}
		}
		return result;
	}

	public final int addUserAttr(TElPGPUserAttr UserAttr)
	{
		TElPGPUserAttr attr;
		int result = 0;
		// User attributes are refused on version 2 and 3 keys for the same reason as subkeys.
		if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
		{
			throw new EElPGPInvalidKeyException("Invalid key version");
		}
		result = -1;
		if ( isValidUserAttr(UserAttr) )
		{
			for(int i = 0; i <= (FUserAttrs.getCount() - 1); i++)
			{
				if ( UserAttr.compare( (TElPGPUserAttr)FUserAttrs.getItem(i) ) )
				{
					((TElPGPUserAttr) FUserAttrs.getItem(i)).update(UserAttr);
					result =  i;
					return result;
				}
			}
			attr = new TElPGPUserAttr();
			attr.assign(UserAttr);
			result = FUserAttrs.add_2(attr);
		}
		return result;
	}

	public final int addUserID(TElPGPUserID UserID)
	{
		TElPGPUserID ID;
		int result = 0;
		result = -1;
		// No version check here: user IDs can be added to keys of any version. Duplicates merge
		// exactly as for subkeys.
		if ( isValidUserID(UserID) )
		{
			for(int i = 0; i <= (FUsers.getCount() - 1); i++)
			{
				if ( UserID.compare( (TElPGPUserID)FUsers.getItem(i) ) )
				{
					((TElPGPUserID) FUsers.getItem(i)).update(UserID);
					result =  i;
					return result;
				}
			}
			// The caller's object is copied, never stored, so the caller still owns it and may
			// free it.
			ID = new TElPGPUserID();
			ID.assign(UserID);
			result = FUsers.add_2(ID);
		}
		return result;
	}

	public final boolean removeSubkey(int Index)
	{
		boolean result = false;
		// With a secret key attached nothing is removed and the result is false.
		if (FSecretKey == null)
		{
			if ((Index < 0) || (FSubkeys.getCount() <= Index))
			{
				result =  false;
			}
			else
			{
				result =  true;
			}
			if ( result )
			{
				// The subkey is freed before its slot is removed, so references taken earlier
				// through getSubkey become invalid.
				getSubkey(Index).Free();
				FSubkeys.removeAt(Index);
			}
		}
		return result;
	}

	public final boolean removeSubkey(TElPGPPublicSubkey Subkey)
	{
		boolean result = false;
		if (FSecretKey == null)
		{
			// Lookup is by object identity; a subkey not in the list gives index -1, which the
			// range check turns into false.
			result =  removeSubkey( FSubkeys.indexOf(Subkey) );
		}
		else
		{
			result =  false;
		}
		return result;
	}

	public final boolean removeUserID(TElPGPUserID UserID)
	{
		boolean result = false;
		// Matches by compare rather than identity, so an equal copy removes the stored entry; only
		// the first match is removed.
		for(int i = 0; i <= (getUserIDCount() - 1); i++)
		{
			if ( getUserID(i).compare(UserID) )
			{
				return removeUserID(i);
			}
		}
		result =  false;
		return result;
	}

	public final boolean removeUserID(int Index)
	{
		boolean result = false;
		// As with subkeys, the stored object is freed before its slot is removed.
		if ((Index < 0) || (FUsers.getCount() <= Index))
		{
			result =  false;
		}
		else
		{
			result =  true;
		}
		if ( result )
		{
			getUserID(Index).Free();
			FUsers.removeAt(Index);
		}
		return result;
	}

	public final boolean removeUserAttr(TElPGPUserAttr UserAttr)
	{
		boolean result = false;
		for(int i = 0; i <= (getUserAttrCount() - 1); i++)
		{
			if ( getUserAttr(i).compare( UserAttr ) )
			{
				return removeUserAttr(i);
			}
		}
		result =  false;
		return result;
	}

	public final boolean removeUserAttr(int Index)
	{
		boolean result = false;
		if ((Index < 0) || (FUserAttrs.getCount() <= Index))
		{
			result =  false;
		}
		else
		{
			result =  true;
		}
		if ( result )
		{
			getUserAttr(Index).Free();
			FUserAttrs.removeAt(Index);
		}
		return result;
	}

	// packet types 60..63 are skipped, as are subkey packets (14) before the primary key has been read
	protected final void onKeyPacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// First handler of a load: the primary key packet (type 6) must come before anything
		// except skipped packets.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type != 6)
		{
			// Anything else in first position, including a subkey packet once FExpectingSubkey is
			// set, aborts the load.
			throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
		}
		else
		{
			// The packet is parsed straight into FKey; onPacketFinish is hooked here so it runs
			// only after a key has been seen.
			Entity[0] =  FKey;
			TElPGPStreamProcessor processor = (TElPGPStreamProcessor) Sender;
			// From now on, packets after the key go to onKeySignaturePacket, which accepts direct
			// key signatures and their trust packets.
			processor.setOnPacket( new TSBPGPPacketEvent(this, "onKeySignaturePacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
			processor.setOnPacketProcessed( new TSBPGPPacketProcessedEvent(this, "onPacketFinish", new Class<?>[] {TObject.class, TElPGPEntity.class, TSBBoolean.class })
);
		}
	}

	protected final void onKeySignaturePacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// Handles packets between the primary key and the first user packet.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type == 12)
		{
			// A trust packet must follow something that has trust to fill; after one is read,
			// onPacketFinish clears FLastTrust, so two trust packets in a row also fail.
			if ( FLastTrust == null )
			{
				throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
			}
			Entity[0] =  FLastTrust.FTrust;
			// Clearing Ignored makes sure the trust packet is parsed rather than skipped.
			TSBBoolean.assign( false ).fpcDeepCopy(Ignored);
		}
		else if (type == 2)
		{
			// A fresh signature object is filled by the processor; onPacketFinish decides where it
			// belongs.
			FLastSignature = new TElPGPSignature();
			Entity[0] =  FLastSignature.FSignature;
		}
		else
		{
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onUserPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
			// The first packet that is neither trust nor signature ends the key's own signatures;
			// the handler switches and the same packet is handled again as a user packet.
			onUserPacket(Sender, (byte) type, Entity, Ignored);
		}
	}

	protected final void onUserPacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// Handles the packet after a user block, where a user ID, a user attribute, a subkey or
		// the end of the key can follow.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type == 13)
		{
			// A new user ID becomes the owner of the signatures that follow until the next user or
			// subkey packet.
			TElPGPUserID ID = new TElPGPUserID();
			FLastUser =  ID;
			Entity[0] =  ID.FPacket;
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
		}
		else if ( (FKey.getVersion() == 4) && (type == 17) )
		{
			// User attributes (type 17) are recognised only on version 4 keys.
			TElPGPUserAttr attr = new TElPGPUserAttr();
			FLastUser =  attr;
			Entity[0] =  attr.FPacket;
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
		}
		else if ( (FKey.getVersion() == 4) && (type == 14) )
		{
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
			// The first subkey ends the user section; the same packet is passed on to the subkey
			// handler.
			onSubkeyPacket(Sender, (byte) type, Entity, Ignored);
		}
		else if (FOnLastPacket.method.code == null)
		{
			// With no FOnLastPacket set, an unknown packet is skipped and this handler stays
			// active.
			Entity[0] =  null;
			TSBBoolean.assign( true ).fpcDeepCopy(Ignored);
		}
		else
		{
			((TElPGPStreamProcessor) Sender).setOnPacket(FOnLastPacket);
			// Otherwise FOnLastPacket replaces this chain for this and all later packets, so the
			// key's own parsing stops here.
			FOnLastPacket.invoke(Sender, (byte) type, Entity, Ignored);
		}
	}

	protected final void onUserSignaturePacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// Same rules as onKeySignaturePacket, but signatures and trust here belong to FLastUser;
		// any other packet goes back to onUserPacket.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type == 12)
		{
			if ( FLastTrust == null )
			{
				throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
			}
			Entity[0] =  FLastTrust.FTrust;
			TSBBoolean.assign( false ).fpcDeepCopy(Ignored);
		}
		else if (type == 2)
		{
			FLastSignature = new TElPGPSignature();
			Entity[0] =  FLastSignature.FSignature;
		}
		else
		{
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onUserPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
			onUserPacket(Sender, (byte) type, Entity, Ignored);
		}
	}

	protected final void onSubkeyPacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// Handles each subkey packet and whatever follows the last subkey.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type == 14)
		{
			// A fresh subkey is parsed into its own key object; its signatures go to
			// onSubkeySignaturePacket.
			FLastSubkey = new TElPGPPublicSubkey();
			Entity[0] =  FLastSubkey.FKey;
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onSubkeySignaturePacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
		}
		else if (FOnLastPacket.method.code == null)
		{
			// As in onUserPacket, unknown packets are skipped or handed to FOnLastPacket for good.
			Entity[0] =  null;
			TSBBoolean.assign( true ).fpcDeepCopy(Ignored);
		}
		else
		{
			((TElPGPStreamProcessor) Sender).setOnPacket(FOnLastPacket);
			FOnLastPacket.invoke(Sender, (byte) type, Entity, Ignored);
		}
	}

	protected final void onSubkeySignaturePacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Ignored)
			throws ClassNotFoundException
	{
		// Same rules as the other signature handlers, for signatures on FLastSubkey.
		int type = PacketType & 0xFF;
		if ((type >= 60) && (type < 64))
		{
			Entity[0] =  null;
		}
		else if ((type == 14) && !FExpectingSubkey)
		{
			Entity[0] =  null;
		}
		else if (type == 12)
		{
			if ( FLastTrust == null )
			{
				throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
			}
			Entity[0] =  FLastTrust.FTrust;
			TSBBoolean.assign( false ).fpcDeepCopy(Ignored);
		}
		else if (type == 2)
		{
			FLastSignature = new TElPGPSignature();
			Entity[0] =  FLastSignature.FSignature;
		}
		else
		{
			((TElPGPStreamProcessor) Sender).setOnPacket( new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class<?>[] {TObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class })
);
			// A non-signature packet ends this subkey and is handed back to the subkey handler.
			onSubkeyPacket(Sender, (byte) type, Entity, Ignored);
		}
	}

	protected final void onPacketFinish(TObject Sender, TElPGPEntity Entity, TSBBoolean Proceed)
	{
		// Parsing always continues; this handler never stops the processor.
		TSBBoolean.assign( true ).fpcDeepCopy(Proceed);
		switch (Entity.getPacketType() & 0xFF)
		{
			case 0x02:
			{
				FLastSignature.FReadOnly =  true;
				// The owner of a signature is chosen by cursor: the current user first, then the
				// current subkey, else the key itself as a direct signature.
				if ( FLastUser == null )
				{
					if ( FLastSubkey == null )
					{
						// FLastTrust points at the trust of the signature just stored, so a
						// following trust packet fills it.
						FLastTrust = getSignatures(addSignature(FLastSignature)).FTrust;
					}
					else
					{
						int i = 0;
						i = FLastSubkey.addSignature(FLastSignature);
						FLastTrust = FLastSubkey.getSignatures(i).FTrust;
						if (FLastSubkey.FKey.getVersion() == 4)
						{
							// A version 4 subkey updates its expiration time from each of its
							// signatures as they arrive.
							FLastSubkey.refreshKeyExpirationTime(FLastSignature);
						}
					}
				}
				else
				{
					int sigIndex = 0;
					sigIndex = FLastUser.addSignature(FLastSignature);
					FLastTrust = FLastUser.getSignature(sigIndex).FTrust;
					if (FKey.getVersion() == 4)
					{
						// Signatures on user IDs and attributes can change the primary key's
						// expiration time on version 4 keys.
						refreshKeyExpirationTime(FLastSignature);
					}
				}
				// The parsed signature is freed here after being filed; FLastSignature is null
				// again until the next signature packet.
				Object[] sigp = {FLastSignature};
				SBUtils.freeAndNil(sigp);
				FLastSignature = (TElPGPSignature) sigp[0];
				break;
			}
			case 0x06:
				// Key material is exported once the key packet is complete, and FReadOnly marks
				// the key as holding data.
				FKeyMaterial = exportKeyMaterial();
				FReadOnly =  true;
				// The key's own trust is the target of a trust packet right after the key.
				FLastTrust = FTrust;
				FLastSignature =  null;
				FLastSubkey =  null;
				FLastUser =  null;
				if (FKey.getVersion() == 4)
				{
					// Subkey packets are accepted only after a version 4 primary key.
					FExpectingSubkey =  true;
				}
				break;
			case 0x0c:
				// Each trust target takes at most one trust packet.
				FLastTrust =  null;
				break;
			case 0x0d:
			case 0x11:
			{
				// addUserID and addUserAttr either merge the parsed user into an equal stored one
				// or store a copy; the parsed object is then freed and FLastUser is pointed at the
				// stored entry, so later signatures go there.
				FLastUser.FReadOnly =  true;
				int Index;
				if ( FLastUser instanceof TElPGPUserID )
				{
					Index = addUserID( (TElPGPUserID)FLastUser );
					Object[] userp = {FLastUser};
					SBUtils.freeAndNil(userp);
					FLastUser = (TElPGPCustomUser) userp[0];
					FLastUser = getUserID(Index);
				}
				else
				{
					((TElPGPUserAttr) FLastUser).synchronizeImages();
					Index = addUserAttr( (TElPGPUserAttr)FLastUser );
					Object[] userp = {FLastUser};
					SBUtils.freeAndNil(userp);
					FLastUser = (TElPGPCustomUser) userp[0];
					FLastUser = getUserAttr(Index);
				}
				// The user's trust becomes the target of an immediately following trust packet.
				FLastTrust = FLastUser.FTrust;
				FLastSignature =  null;
				break;
			}
			case 0x0e:
			{
				// The subkey is completed like the primary key, then stored through addSubkey,
				// which copies it or merges it into an equal subkey.
				TElPublicKeyMaterial material = FLastSubkey.exportKeyMaterial();
				FLastSubkey.FKeyMaterial = material;
				FLastSubkey.FReadOnly =  true;
				int Index = addSubkey(FLastSubkey);
				Object[] subkeyp = {FLastSubkey};
				SBUtils.freeAndNil(subkeyp);
				FLastSubkey = (TElPGPPublicSubkey) subkeyp[0];
				// As with users, the cursor moves from the freed parse object to the stored
				// subkey, and FLastUser is cleared so later signatures attach to the subkey.
				FLastSubkey = getSubkey(Index);
				FLastTrust = FLastSubkey.FTrust;
				FLastSignature =  null;
				FLastUser =  null;
				break;
			}
		}
	}

	@Override
	public boolean getRevoked()
	{
		// Only direct key signatures are checked; revocations on subkeys or user IDs don't count.
		for(int i = 0; i <= (getSignatureCount() - 1); i++)
		{
			if ( getSignatures(i).isKeyRevocation() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves a key to the file.
	 * 
	 *  Call  <b>saveToFile</b>  method to save the key object from the
	 *  <b>TElPGPPublicKey</b>  object into the file specified by  <c>FileName</c> .
	 * 
	 * @param FileName The name of file to be written to.
	 * @param Armored Indicates whether the file should be ASCII-armored
	 * 
	 * @see TElPGPKeyring
	 * @see loadFromStream
	 * @see saveToStream
	 * @see loadFromFile
	 */
	public final void saveToFile(String FileName, boolean Armored)
	{
		TElFileStream FOut;
		// Checked before the file is opened, so an empty key never creates or touches the file.
		if (!(FReadOnly))
		{
			throw new EElPGPKeyException("Key data not set");
		}
		// The stream is freed in the finally block even if writing fails.
		FOut = new TElFileStream(FileName, "rw", false);
		try
		{
			saveToStream(FOut, Armored);
		}
		finally
		{
			Object[] outp = {FOut};
			SBUtils.freeAndNil(outp);
			FOut = (TElFileStream) outp[0];
		}
	}

	/**
	 * Loads a key from the file.
	 * 
	 *  Call  <b>loadFromFile</b>  method to load the single public
	 * key from the given file object.   The loaded key object will be
	 * stored in the  <b>TElPGPPublicKey</b>  object.
	 * 
	 *  An exception will be raised if  <c>FileName</c>  does not exist or
	 * does not contain a valid key.
	 * 
	 * @param FileName The name of the file containing the key to be loaded.
	 * 
	 * @see TElPGPKeyring
	 * @see loadFromStream
	 * @see saveToStream
	 * @see saveToFile
	 */
	public final void loadFromFile(String FileName)
	{
		TElFileStream FIn;
		// Opened read-only; loadFromStream raises an error if the file holds no public key.
		FIn = new TElFileStream(FileName, "r", false);
		try
		{
			loadFromStream(FIn);
		}
		finally
		{
			Object[] inp = {FIn};
			SBUtils.freeAndNil(inp);
			FIn = (TElFileStream) inp[0];
		}
	}

	/**
	 * Removes all subkeys.
	 * 
	 *  Call  <b>clearSubkeys</b>  method to remove all entries from the internal subkeys collection.
	 * 
	 * @see removeSubkey
	 * @see getSubkeyCount
	 * @see addSubkey
	 * 
	 */
	public final void clearSubkeys()
	{
		// Null slots are skipped; every other item is freed before the list is emptied. With a
		// secret key attached the subkeys shown by getSubkey are left alone, since only FSubkeys
		// is cleared.
		for(int i = 0; i <= (FSubkeys.getCount() - 1); i++)
		{
			if (FSubkeys.getItem(i) != null)
			{
				((TElPGPPublicSubkey) FSubkeys.getItem(i)).Free();
			}
		}
		FSubkeys.clear();
	}

	/**
	 * Removes all user IDs.
	 * 
	 *  Call  <b>clearUserIDs</b>  method to remove all entries from the internal UserIDs collection.
	 * 
	 * @see removeUserID
	 * @see getUserIDCount
	 * @see addUserID
	 * @see getUserID
	 * 
	 */
	public final void clearUserIDs()
	{
		for(int i = 0; i <= (FUsers.getCount() - 1); i++)
		{
			if (FUsers.getItem(i) != null)
			{
				((TElPGPUserID) FUsers.getItem(i)).Free();
			}
		}
		FUsers.clear();
	}

	/**
	 * Removes all user attributes.
	 * 
	 *  Call  <b>clearUserAttrs</b>  method to remove all entries from the internal user attributes collection.
	 * 
	 * @see removeUserAttr
	 * @see getUserAttrCount
	 * @see addUserAttr
	 * @see getUserAttr
	 * 
	 */
	public final void clearUserAttrs()
	{
		for(int i = 0; i <= (FUserAttrs.getCount() - 1); i++)
		{
			if (FUserAttrs.getItem(i) != null)
			{
				((TElPGPUserAttr) FUserAttrs.getItem(i)).Free();
			}
		}
		FUserAttrs.clear();
	}

	@Override
	public void prepareForEncryption(boolean WaitForReady)
	{
		super.prepareForEncryption(WaitForReady);
		// Preparation is passed on to every subkey after the primary key, using the same
		// WaitForReady setting.
		for(int i = 0; i <= (getSubkeyCount() - 1); i++)
		{
			getSubkey(i).prepareForEncryption(WaitForReady);
		}
	}

	@Override
	public void cancelPreparation() throws InterruptedException
	{
		super.cancelPreparation();
		// Cancellation reaches the primary key first, then each subkey in order.
		for(int i = 0; i <= (getSubkeyCount() - 1); i++)
		{
			getSubkey(i).cancelPreparation();
		}
	}

	@Override
	public boolean asyncOperationFinished()
	{
		boolean result = false;
		result = super.asyncOperationFinished();
		for(int i = 0; i <= (getSubkeyCount() - 1); i++)
		{
			// True only if the primary key and every subkey have finished; once one reports false,
			// the && means later subkeys are not asked.
			result = (result && getSubkey(i).asyncOperationFinished());
		}
		return result;
	}

	public static TElPGPPublicKey create(Class<? extends TElPGPCustomPublicKey> class__)
	{
		VirtualClassMethodEvent m = new VirtualClassMethodEvent();
		// The static method is looked up by name on the class passed in, so a subclass that
		// declares its own create__fpcvirtualclassmethod__ builds its own type.
		new VirtualClassMethodEvent(class__,"create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(m);
		return m.invoke();
	}

	public static TElPGPPublicKey create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomPublicKey> class__)
	{
		// Target of the lookup in create for this class.
		return new TElPGPPublicKey();
	}
	
	/**
	 * Holds the armor boundary used when the key is written in ASCII-armored form.
	 * 
	 * @see getArmorHeaders
	 */
	public String getArmorBoundary() { 
		return FArmorBoundary; 
	}
	
	public void setArmorBoundary(String FArmorBoundary) {
		this.FArmorBoundary = FArmorBoundary; 
	}
	
	/**
	 * Holds the armor headers.
	 * 
	 *  This property indicates the armor headers that will be added to the armored key.
	 * 
	 * @see getArmorBoundary
	 */
	public TElStringList getArmorHeaders() { 
		return FArmorHeaders; 
	}
	
	protected TSBPGPReadEvent getOnRead() { 
		TSBPGPReadEvent res = new TSBPGPReadEvent(); 
		// The getter returns a copy, and the setter copies into the held field, so FOnRead remains
		// the same object that load passes to the processor; the write event works the same way.
		FOnRead.fpcDeepCopy(res); 
		return res; 
	}
	
	protected void setOnRead(TSBPGPReadEvent value) {
		value.fpcDeepCopy(FOnRead);
	}
	
	protected TSBPGPWriteEvent getOnWrite() { 
		TSBPGPWriteEvent res = new TSBPGPWriteEvent(); 
		FOnWrite.fpcDeepCopy(res); 
		return res; 
	}


	protected void setOnWrite(TSBPGPWriteEvent value) {
		value.fpcDeepCopy(FOnWrite);
	}

	/**
	 * Provides access to the TElPGPTrust object, corresponding to the key.
	 * 
	 *  The TElPGPTrust object holds the trust information related to the object it is referring to (key, user ID, signature).
	 */
	public TElPGPTrust getTrust() { 
		return FTrust; 
	}
	

	/**
	 * Specifies whether to use the old representation of the PGP key when writing it into the stream.
	 * 
	 *  For armored keys older than version 4 a textual header with the key size, key ID, date and first user ID
	 * is written before the key.
	 * 
	 * @see saveToStream
	 * @see saveToFile
	 */
	public boolean getWriteOldPrefix() { 
		return FWriteOldPrefix; 
	}
	

	public void setWriteOldPrefix(boolean value) {
		FWriteOldPrefix = value;
	}
	
	protected final boolean isValidSubkey(TElPGPPublicSubkey Key)
	{
		// Always true, so the add methods never reject an entry at this check; addUserAttr and
		// addSubkey still refuse keys of version 2 or 3.
		return true;
	}
	
	protected final boolean isValidUserAttr(TElPGPUserAttr UserAttr)
	{
		return true;
	}
	
	protected final boolean isValidUserID(TElPGPUserID UserID)
	{
		return true;
	}
	
	static
	{
		HexChars = new char[16];
		HexChars[0] = '0';
		HexChars[1] = '1';
		HexChars[2] = '2';
		HexChars[3] = '3';
		HexChars[4] = '4';
		HexChars[5] = '5';
		HexChars[6] = '6';
		HexChars[7] = '7';
		HexChars[8] = '8';
		HexChars[9] = '9';
		HexChars[10] = 'A';
		HexChars[11] = 'B';
		HexChars[12] = 'C';
		HexChars[13] = 'D';
		HexChars[14] = 'E';
		HexChars[15] = 'F';
		// Empty hook, called after the hex table has been filled.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	/**
	 * Reflective wrapper used by create to call a static factory method on a class chosen at run
	 * time.
	 */
	private static final class 
VirtualClassMethodEvent extends FpcBaseProcVarType
{
	public VirtualClassMethodEvent()
	{
		super();
	}
	public VirtualClassMethodEvent(Object cls, String method, Class<?>[] params)
	{
		super(cls, method, params);
	}
	public VirtualClassMethodEvent(TMethod m)
	{
		super(m);
	}

	public final TElPGPPublicKey invoke()
	{
		// Calls the bound method with no arguments and casts the result to this key type.
		return (TElPGPPublicKey)this.invokeObjectFunc(new Object[]{});
	}
}

}
