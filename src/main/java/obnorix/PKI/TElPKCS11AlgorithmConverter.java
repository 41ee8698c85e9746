/*
 * Keeps an ordered table of PKCS#11 mechanism rows and answers lookups against it. Each row pairs
 * a mechanism number and a key mechanism number with capability flags, an algorithm code, a mode,
 * a padding flag and a signature hash code. The constructor fills the table once through
 * addAlgorithmInfo. Both find methods and findSignatureAlgorithmInfo scan from index 0 and compare
 * the algorithm code first, so row order decides which match wins. Writers hold FCS for writing
 * and the index-returning lookups hold it for reading, each releasing it in a finally block, and
 * Destroy empties the table before freeing the lock and the list.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBoolean;

public class TElPKCS11AlgorithmConverter extends TObject
{
	/**
	 * Table rows in insertion order; the indices returned by the lookups are positions in this
	 * list.
	 */
	protected ArrayList FAlgorithmInfos = new ArrayList();
	/**
	 * Reader/writer guard around FAlgorithmInfos; each waitToRead or waitToWrite is paired with
	 * done in a finally block.
	 */
	protected TElSharedResource FCS = new TElSharedResource();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPKCS11AlgorithmConverter()
	{
		super();
		// Field initializers have already run here, so FCS and the list exist before any row is
		// added.
		addKnownAlgorithmInfos();
	}
	
	@Override
	public void Destroy()
	{
		// Clearing comes first because clearAlgorithmInfos locks through FCS, which is freed on
		// the next lines.
		clearAlgorithmInfos();
		// freeAndNil receives a one-element array so it can write into the slot; copying the slot
		// back keeps the field equal to whatever freeAndNil left there.
		Object[] csRef = {FCS};
		SBUtils.freeAndNil(csRef);
		FCS = (TElSharedResource)csRef[0];
		Object[] infosRef = {FAlgorithmInfos};
		SBUtils.freeAndNil(infosRef);
		FAlgorithmInfos = (ArrayList)infosRef[0];
		super.Destroy();
	}
	
	/**
	 * Builds one row from the arguments and appends it under the write lock; no check is made for
	 * an existing row with the same values, so a repeat gets its own further index.
	 */
	protected final void addAlgorithmInfo(long aMech,
		long aKeyMech,
		boolean aCanGenerate,
		boolean aCanEncrypt,
		boolean aCanSign,
		boolean aCanSignRecover,
		boolean aCanDigest,
		boolean aCanWrap,
		boolean aCanDerive,
		int aAlgorithm,
		int aMode,
		boolean aPaddingUsed,
		int aSignHashAlgorithm)
	{
		FCS.waitToWrite();
		try
		{
			TElPKCS11AlgorithmInfo info = new TElPKCS11AlgorithmInfo();
			info.FCanGenerate = aCanGenerate;
			info.FCanEncrypt = aCanEncrypt;
			info.FCanSign = aCanSign;
			info.FCanSignRecover = aCanSignRecover;
			info.FCanDigest = aCanDigest;
			info.FCanWrap = aCanWrap;
			info.FCanDerive = aCanDerive;
			info.FAlgorithm = aAlgorithm;
			info.FMechanism = aMech;
			info.FKeyMechanism = aKeyMech;
			info.FMode = aMode;
			info.FPaddingUsed = aPaddingUsed;
			info.FSignHashAlgorithm = aSignHashAlgorithm;
			FAlgorithmInfos.add_2(info);
		}
		finally
		{
			// Releasing in finally means the write lock is not left held if construction or the
			// add throws.
			FCS.done();
		}
	}
	
	/**
	 * Rows are seeded in a fixed order that lookups depend on: since every index-returning scan
	 * stops at its first hit, an earlier row shadows any later row that passes the same query.
	 * Several rows share one algorithm code and differ only in mechanism, mode, padding or
	 * signature hash, and those fields are what tell them apart.
	 */
	protected final void addKnownAlgorithmInfos()
	{
		// mechanism, key mechanism, capabilities, algorithm, mode, padding, signature hash algorithm
		addAlgorithmInfo(0L, 0L, true, false, false, false, false, false, false, 29697, 0, false, 32767);
		addAlgorithmInfo(1L, 0L, false, true, true, true, false, true, false, 29697, 0, false, 32767);
		addAlgorithmInfo(3L, 0L, false, true, true, true, false, true, false, 29697, 0, false, 32767);
		// Rows with the same algorithm code as the one above but a distinct signature hash code
		// are what findSignatureAlgorithmInfo chooses between; this row is index 3.
		addAlgorithmInfo(4L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28931);
		addAlgorithmInfo(5L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28930);
		addAlgorithmInfo(6L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28929);
		addAlgorithmInfo(7L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 32767);
		addAlgorithmInfo(8L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28937);
		addAlgorithmInfo(64L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28932);
		addAlgorithmInfo(65L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28933);
		addAlgorithmInfo(66L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28934);
		addAlgorithmInfo(9L, 0L, false, true, false, false, false, true, false, 29697, 0, false, 32767);
		addAlgorithmInfo(13L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 32767);
		addAlgorithmInfo(14L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28929);
		addAlgorithmInfo(67L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28932);
		addAlgorithmInfo(68L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28933);
		addAlgorithmInfo(69L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28934);
		addAlgorithmInfo(16L, 1L, true, false, false, false, false, false, false, 29698, 0, false, 32767);
		addAlgorithmInfo(17L, 1L, false, false, true, false, false, false, false, 29698, 0, false, 32767);
		addAlgorithmInfo(18L, 1L, false, false, true, false, false, false, false, 29698, 0, false, 32767);
		addAlgorithmInfo(32L, 2L, true, false, false, false, false, false, false, 29703, 0, false, 32767);
		addAlgorithmInfo(33L, 2L, false, false, false, false, false, false, true, 29703, 0, false, 32767);
		addAlgorithmInfo(256L, 17L, true, false, false, false, false, false, false, 28676, 0, false, 32767);
		addAlgorithmInfo(257L, 17L, false, true, false, false, false, true, false, 28676, 5, false, 32767);
		addAlgorithmInfo(258L, 17L, false, true, false, false, false, true, false, 28676, 2, false, 32767);
		addAlgorithmInfo(261L, 17L, false, true, false, false, false, true, false, 28676, 2, true, 32767);
		addAlgorithmInfo(272L, 18L, true, false, false, false, false, false, false, 28673, 0, false, 32767);
		addAlgorithmInfo(273L, 18L, false, true, false, false, false, false, false, 28673, 0, false, 32767);
		addAlgorithmInfo(288L, 19L, true, false, false, false, false, false, false, 28674, 0, false, 32767);
		addAlgorithmInfo(289L, 19L, false, true, false, false, false, true, false, 28674, 5, false, 32767);
		addAlgorithmInfo(290L, 19L, false, true, false, false, false, true, false, 28674, 2, false, 32767);
		addAlgorithmInfo(293L, 19L, false, true, false, false, false, true, false, 28674, 2, true, 32767);
		addAlgorithmInfo(305L, 21L, true, false, false, false, false, false, false, 28675, 0, false, 32767);
		addAlgorithmInfo(306L, 21L, false, true, false, false, false, true, false, 28675, 5, false, 32767);
		addAlgorithmInfo(307L, 21L, false, true, false, false, false, true, false, 28675, 2, false, 32767);
		addAlgorithmInfo(310L, 21L, false, true, false, false, false, true, false, 28675, 2, true, 32767);
		addAlgorithmInfo(512L, 2147483648L, false, false, false, false, true, false, false, 28931, 0, false, 32767);
		addAlgorithmInfo(528L, 2147483648L, false, false, false, false, true, false, false, 28930, 0, false, 32767);
		addAlgorithmInfo(529L, 2147483648L, false, false, true, false, false, false, false, 29446, 0, false, 32767);
		addAlgorithmInfo(530L, 2147483648L, false, false, true, false, false, false, false, 29446, 0, false, 32767);
		addAlgorithmInfo(544L, 2147483648L, false, false, false, false, true, false, false, 28929, 0, false, 32767);
		addAlgorithmInfo(545L, 2147483648L, false, false, true, false, false, false, false, 29441, 0, false, 32767);
		addAlgorithmInfo(546L, 2147483648L, false, false, true, false, false, false, false, 29441, 0, false, 32767);
		addAlgorithmInfo(592L, 2147483648L, false, false, false, false, true, false, false, 28932, 0, false, 32767);
		addAlgorithmInfo(593L, 2147483648L, false, false, true, false, false, false, false, 29443, 0, false, 32767);
		addAlgorithmInfo(594L, 2147483648L, false, false, true, false, false, false, false, 29443, 0, false, 32767);
		addAlgorithmInfo(608L, 2147483648L, false, false, false, false, true, false, false, 28933, 0, false, 32767);
		addAlgorithmInfo(609L, 2147483648L, false, false, true, false, false, false, false, 29444, 0, false, 32767);
		addAlgorithmInfo(610L, 2147483648L, false, false, true, false, false, false, false, 29444, 0, false, 32767);
		addAlgorithmInfo(624L, 2147483648L, false, false, false, false, true, false, false, 28934, 0, false, 32767);
		addAlgorithmInfo(625L, 2147483648L, false, false, true, false, false, false, false, 29445, 0, false, 32767);
		addAlgorithmInfo(626L, 2147483648L, false, false, true, false, false, false, false, 29445, 0, false, 32767);
		addAlgorithmInfo(576L, 2147483648L, false, false, false, false, true, false, false, 28937, 0, false, 32767);
		addAlgorithmInfo(800L, 24L, true, false, false, false, false, false, false, 28691, 0, false, 32767);
		// Each repeated row gets its own index, but the copy before it passes every query it would
		// pass, so neither index-returning scan returns the later copy, while the list form of
		// find collects both.
		addAlgorithmInfo(800L, 24L, true, false, false, false, false, false, false, 28691, 0, false, 32767);
		addAlgorithmInfo(801L, 24L, false, true, false, false, false, true, false, 28691, 5, false, 32767);
		addAlgorithmInfo(801L, 24L, false, true, false, false, false, true, false, 28691, 5, false, 32767);
		addAlgorithmInfo(802L, 24L, false, true, false, false, false, true, false, 28691, 2, false, 32767);
		addAlgorithmInfo(802L, 24L, false, true, false, false, false, true, false, 28691, 2, false, 32767);
		addAlgorithmInfo(805L, 24L, false, true, false, false, false, true, false, 28691, 2, true, 32767);
		addAlgorithmInfo(805L, 24L, false, true, false, false, false, true, false, 28691, 2, true, 32767);
		addAlgorithmInfo(832L, 26L, true, false, false, false, false, false, false, 28692, 0, false, 32767);
		addAlgorithmInfo(833L, 26L, false, true, false, false, false, true, false, 28692, 5, false, 32767);
		addAlgorithmInfo(834L, 26L, false, true, false, false, false, true, false, 28692, 2, false, 32767);
		addAlgorithmInfo(837L, 26L, false, true, false, false, false, true, false, 28692, 2, true, 32767);
		addAlgorithmInfo(848L, 16L, true, false, false, false, false, false, false, 28706, 0, false, 32767);
		addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29702, 0, false, 32767);
		addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29702, 0, false, 32767);
		addAlgorithmInfo(4161L, 3L, false, false, true, false, false, false, false, 29702, 0, false, 32767);
		addAlgorithmInfo(4162L, 3L, false, false, true, false, false, false, false, 29702, 0, false, 32767);
		// Same mechanism numbers as the four rows above under another algorithm code, so lookups
		// for each code reach their own rows.
		addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29701, 0, false, 32767);
		addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29701, 0, false, 32767);
		addAlgorithmInfo(4161L, 3L, false, false, true, false, false, false, false, 29701, 0, false, 32767);
		addAlgorithmInfo(4162L, 3L, false, false, true, false, false, false, false, 29701, 0, false, 32767);
		addAlgorithmInfo(4224L, 31L, true, false, false, false, false, false, false, 28677, 0, false, 32767);
		addAlgorithmInfo(4225L, 31L, false, true, false, false, false, true, false, 28677, 5, false, 32767);
		addAlgorithmInfo(4226L, 31L, false, true, false, false, false, true, false, 28677, 2, false, 32767);
		addAlgorithmInfo(4229L, 31L, false, true, false, false, false, true, false, 28677, 2, true, 32767);
		addAlgorithmInfo(8192L, 1L, true, false, false, false, false, false, false, 29698, 0, false, 32767);
		addAlgorithmInfo(8193L, 2L, true, false, false, false, false, false, false, 29703, 0, false, 32767);
		addAlgorithmInfo(4176L, 3L, false, false, false, false, false, false, true, 29705, 0, false, 32767);
		addAlgorithmInfo(4177L, 3L, false, false, false, false, false, false, true, 29705, 0, false, 32767);
	}
	
	/**
	 * Empties the table under the write lock.
	 */
	protected final void clearAlgorithmInfos()
	{
		FCS.waitToWrite();
		try { FAlgorithmInfos.clear(); } finally { FCS.done(); }
	}
	
	/**
	 * Reads the list without taking FCS.
	 */
	public final int getAlgorithmInfoCount()
	{
		return FAlgorithmInfos.getCount();
	}
	
	public final TElPKCS11AlgorithmInfo getAlgorithmInfo(int Index)
	{
		return (TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(Index);
	}
	
	public final boolean getPKCS11MechanismByAlgorithm(int algorithm, int mode, SB_CK_MECHANISM[] outMech)
	{
		return false;
	}
	
	public final int getAlgorithmByPKCS11Mechanism(long mechId, int[] outMode, TSBBoolean outPaddingUsed)
	{
		return -1;
	}
	
	/**
	 * Returns the index of the first row whose algorithm code equals algorithm and which passes
	 * the test below for mode, usage and paddingUsed, or -1.
	 */
	public final int find(int algorithm, int mode, int usage, boolean paddingUsed)
	{
		TElPKCS11AlgorithmInfo info = null;
		// These three tests choose the branch of the condition below in this order: symmetric,
		// then public key, then hash or MAC; an algorithm that fits none of them never matches.
		boolean isSymmetric = SBConstants.isSymmetricKeyAlgorithm(algorithm);
		boolean isRSA = SBConstants.isPublicKeyAlgorithm(algorithm);
		boolean isHash = (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm));
		FCS.waitToRead();
		try
		{
			for (int i = 0, stop = (FAlgorithmInfos.getCount() - 1); i <= stop; i++)
			{
				if (((TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i)).FAlgorithm == algorithm)
				{
					// i is always within the loop bounds here, so this yields the same row whose
					// algorithm was just tested.
					info = ((i < 0 || i >= FAlgorithmInfos.getCount()) ? null : (TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i));
					// Symmetric rows pass either for usage 8 when they can generate, or for usage
					// 1 or 2 when they can encrypt, their mode equals the requested one (a stored
					// 2 also answers a request for 0), and, if the requested mode is 0 or 2, the
					// padding flags agree. Example, if 28676 counts as symmetric: mode 0, usage 1,
					// padding true skips index 22 (no encrypt), 23 (mode 5) and 24 (padding
					// false), and returns 25. Public-key rows map usages 1–2 to encrypt, 3–6 to
					// sign, 8 to generate and 9 to derive, wrap or encrypt; hash rows pass only
					// for usage 7.
					if ( isSymmetric ? ((info.getMode() == mode) || ((mode == 0) && (info.getMode() == 2))) 
						&& (((mode != 0) && (mode != 2)) || (info.FPaddingUsed == paddingUsed)) 
						&& ((usage == 1) || (usage == 2)) && info.getCanEncrypt() 
						|| ((usage == 8) && info.getCanGenerate()) : (isRSA ? ((usage == 1) && info.FCanEncrypt) 
						|| ((usage == 2) && info.FCanEncrypt) 
						|| ((usage == 3) && info.FCanSign) 
						|| ((usage == 4) && info.FCanSign) 
						|| ((usage == 5) && info.FCanSign) 
						|| ((usage == 6) && info.FCanSign) 
						|| ((usage == 8) && info.FCanGenerate) 
						|| ((usage == 9) && (info.FCanDerive || info.FCanWrap || info.FCanEncrypt)) 
						: (isHash && (usage == 7))) )
					{
						return i;
					}
				}
			}
			// Reached when no row of this algorithm passes, including when the table is empty.
			return -1;
		}
		finally
		{
			FCS.done();
		}
	}
	
	/**
	 * Only public-key algorithms are searched; returns the first row with this algorithm code that
	 * can sign and whose signature hash code equals signHashAlgorithm. Example: algorithm 29697
	 * with 28931 skips index 0 (cannot sign) and indices 1 and 2 (hash 32767) and returns 3.
	 */
	public final int findSignatureAlgorithmInfo(int algorithm, int signHashAlgorithm)
	{
		int result = -1;
		boolean isRSA = SBConstants.isPublicKeyAlgorithm(algorithm);
		if (isRSA)
		{
			FCS.waitToRead();
			try
			{
				TElPKCS11AlgorithmInfo info = null;
				for (int i = 0, stop = (FAlgorithmInfos.getCount() - 1); i <= stop; i++)
				{
					if (((TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i)).FAlgorithm == algorithm)
					{
						info = ((i < 0 || i >= FAlgorithmInfos.getCount()) ? null : (TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i));
						// Rows that cannot sign are skipped even when their hash code matches.
						if (!info.getCanSign())
						{
							continue;
						}
						if (info.getSignHashAlgorithm() == signHashAlgorithm)
						{
							result = i;
							return result;
						}
					}
				}
			}
			finally
			{
				FCS.done();
			}
		}
		// Still -1 when the algorithm is not public key, in which case no lock is taken and
		// nothing is scanned, or when no row matched.
		return result;
	}
	
	/**
	 * Appends every matching row, not just the first, to the caller's list without clearing it
	 * first; this form does not take FCS.
	 */
	public final void find(int algorithm, int mode, ArrayList infos)
	{
		TElPKCS11AlgorithmInfo info = null;
		boolean isSymmetric = SBConstants.isSymmetricKeyAlgorithm(algorithm);
		for (int i = 0, stop = (FAlgorithmInfos.getCount() - 1); i <= stop; i++)
		{
			if (((TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i)).FAlgorithm == algorithm)
			{
				info = ((i < 0 || i >= FAlgorithmInfos.getCount()) ? null : (TElPKCS11AlgorithmInfo)FAlgorithmInfos.getItem(i));
				// Mode is ignored for non-symmetric algorithms; for symmetric ones a stored mode 2
				// also answers a request for mode 0, and the padding flag is not compared.
				if (!isSymmetric || (info.getMode() == mode) || ((info.getMode() == 2) && (mode == 0)))
				{
					infos.add_2(FAlgorithmInfos.getItem(i));
				}
			}
		}
	}

	/**
	 * Empty; the static block above calls it when the class initializes.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
