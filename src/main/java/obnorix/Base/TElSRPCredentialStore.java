/*
 * Keeps a list of SRP credentials that it owns, freeing each one on remove, clear and Destroy.
 * loadFromStream reads at most 65536 bytes of UTF-8 text, splits it into lines and parses each
 * non-empty line into a credential. saveToStream writes each credential's save line followed by
 * CRLF, so the output can be read back by loadFromStream.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSRPCredentialStore extends TSBBaseObject 
{
	protected ArrayList FList;
	static char lineFeed = (char)(0xa);
	static char carriageReturn = (char)(0xd);

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSRPCredentialStore() {
		FList = new ArrayList();
	}

	@Override
	public void Destroy() 
	{
		// Credentials are freed before the list itself, since the list does not free its items.
		clear();
		Object[] list = {FList};
		SBUtils.freeAndNil(list);
		FList = (ArrayList) list[0];
		super.Destroy();
	}



	public final int add() {
		return FList.add_2(new TElSRPCredential());
	}

	public final int add(String userName, String password, TSBSRPCredentialPrimeLen primeLen) {
		int result;
		TElSRPCredential cred;
		cred = new TElSRPCredential();
		try {
			cred.generate(userName, password, primeLen);
			result = FList.add_2(cred);
		}
		catch(Exception e)
		{
			// Unless the shared handler rethrows, the half-built credential is freed and 0 is
			// returned.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
			throw (e); 
			SBUtils.freeAndNil(new Object[] {cred});
			result = 0;
		}
		return result;
	}

	public final void remove(int index) {
		try {
			SBUtils.freeAndNil(new Object[] {(TElSRPCredential) FList.getItem(index)});
		} finally {
			// Running the removal in finally keeps the slot from lingering even if freeing the
			// credential throws.
			FList.removeAt(index);
		}
	}

	public final void clear() {
		try {
			for (int i = 0, stop = (FList.getCount() - 1); i <= stop; i++)
				SBUtils.freeAndNil(new Object[] {(TElSRPCredential) FList.getItem(i)});
		} finally {
			FList.clear();				
		}	
	}

	public final void loadFromStream(TElStream stream) {
		byte[] srcData = new byte[0];		
		String[] lines = new String[0];
		TElSRPCredential cred;
		int i;

		
		// The size limit is checked before clear, so an oversized stream leaves the current
		// entries untouched.
		if (SBStreams.streamSize(stream) > 65536) 
			throw new EObnoRixError("SRP database is too big");		
		clear();
			
		srcData = (byte[]) system.fpc_setlength_dynarr_generic(srcData, new byte[(int)SBStreams.streamSize(stream)], false, true);
		byte[][] readBuffer = {srcData};
		SBStreams.streamRead(stream, readBuffer, 0, (srcData != null ? srcData.length : 0));
		srcData = readBuffer[0];
		String sdStr = "";
		sdStr = SBStrUtils.utf8ToStr(srcData);
		SBUtils.releaseArray(new byte[][] {srcData});
		lines = SBStrUtils.stringSplit((sdStr), lineFeed);
		for (i = 0; i <= (((lines) != null ? (lines).length : 0) - 1); i++)
		{
			String cur;

			// lines may end with CRLF; drop the trailing CR
			if (!SBStrUtils.stringEndsWith(lines[i], system.fpc_uchar_to_unicodestr(carriageReturn)))
				cur = lines[i];
			else
				cur = SBStrUtils.stringSubstring(lines[i], 1, ((lines[i]) == null ? 0 : (lines[i]).length()) - 1);
			
			// Empty pieces are skipped, such as the one after the final line feed that
			// saveToStream writes.
			if (((cur) == null ? 0 : (cur).length()) > 0)
			{
				cred = new TElSRPCredential();
				try {
					cred.load((cur));
					FList.add_2(cred);
				}
				catch(Exception e)
				{
					// A line that load rejects is dropped and parsing continues with the next
					// line, unless the handler rethrows.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw (e); 
					SBUtils.freeAndNil(new Object[] {cred});
				}
			}
		}
		SBUtils.releaseString(new String[] {sdStr});
	}

	public final void saveToStream(TElStream stream) {
		int i;
		byte[] aBuf;
		for (i = 0; i <= (FList.getCount() - 1); i++)
		{
			// Each credential becomes a single line of UTF-8 text, ended by the CRLF byte
			// sequence.
			aBuf = SBStrUtils.strToUTF8((getCredential(i).save()));
			SBStreams.streamWrite(stream, aBuf, 0, ((aBuf) == null ? 0 : (aBuf).length));
			SBStreams.streamWrite(stream, SBConstants.CRLFByteArray);
			SBUtils.releaseArray(new byte[][] {aBuf});
		}
	}


	protected final TElSRPCredential getCredential(int index) {
		return (TElSRPCredential)(FList.getItem(index));
	}




	public final int getCount() {
		return FList.getCount();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Public access to the same protected lookup; an index outside the list is handled by
	 * FList.getItem.
	 */
	public final TElSRPCredential getCredentials(int index) {
		return getCredential(index);
	}


}
