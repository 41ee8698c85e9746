/*
 * Keeps a list of OCSP responses as encapsulated PKI data entries and caches a decoded
 * TElOCSPResponse for each entry. Adding a response serializes it into a new encapsulated entry.
 * Reading one decodes the entry's bytes on first access and stores the object in FOCSPResponses at
 * the same index. The cache is handed to the base list through getDecodedCache, and clear and
 * Destroy free the cached responses.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;
import obnorix.XML.EElXMLAdESError;

public class TElXMLOCSPValues extends TElXMLEncapsulatedPKIDataList 
{
	/**
	 * Decoded responses at the same indexes as the encapsulated entries; slots stay null until
	 * getOCSPResponse fills them, and the list may be shorter than getCount().
	 */
	protected ArrayList FOCSPResponses = new ArrayList();

	public final int addOCSPResponse(TElOCSPResponse response, short encoding)
	{
		int result;
		byte[] buf;
		TSBInteger bufSz = new TSBInteger();
        buf = new byte[0];
		TElXMLEncapsulatedPKIData pki_data;
		try
		{
			// The first save gets an empty buffer and only reports the needed size in bufSz. The
			// buffer is then grown, the second save writes the bytes and sets bufSz to the length
			// written, and the array is trimmed to that length.
			TSBInteger.assign(0).fpcDeepCopy(bufSz);
			response.save(buf, 0, bufSz);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(bufSz)], false, true);
			response.save(buf, 0, bufSz);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(bufSz)], false, true);
			pki_data = new TElXMLEncapsulatedOCSPValue(encoding);
			pki_data.setData(buf); 
			if (encoding != 1) 
				pki_data.setEncoding((short)1);
			// The new entry is not put into FOCSPResponses; it is decoded later on demand.
			result = add(pki_data);
		}
		finally
		{
			// Releases the temporary buffer whether or not the add succeeded.
			byte[][] bufHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bufHolder, 0);
			bufHolder[0] = buf;
			SBUtils.releaseArray(bufHolder);
			buf = bufHolder[0];
		}
		return result;
		
	}
		
	@Override
	public void clear()
	{
		int i, stop__0;
		// The base entries are cleared first, then each non-null cached response is freed and its
		// slot nulled before the list is emptied.
		super.clear();
		if (FOCSPResponses != null)
		{
			i = 0;
			stop__0 = FOCSPResponses.getCount() - 1;
			if (stop__0 >= i)
			do
			{
				if (FOCSPResponses.getItem(i) != null)
				{
					((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
					FOCSPResponses.setItem(i, null);
				}
				i++;
			} while (!(stop__0 < i));
			FOCSPResponses.clear();
		}
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] responsesHolder = {FOCSPResponses};
		SBUtils.freeAndNil(responsesHolder);
		FOCSPResponses = (ArrayList)responsesHolder[0];
		super.Destroy();
	}

	@Override
	protected ArrayList getDecodedCache()
	{
		return FOCSPResponses;
	}

	public final TElOCSPResponse getOCSPResponse(int index)
	{
		TElOCSPResponse result;
		TElXMLEncapsulatedPKIData pki_data;
		// Bounds are checked against the encapsulated entries, not against the cache.
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		// Pads the cache with nulls up to index. For example, with 3 entries and an empty cache,
		// index 2 adds three null slots and then slot 2 is filled.
		if (FOCSPResponses.getCount() <= index)
			while (FOCSPResponses.getCount() <= index)
				FOCSPResponses.add_2(null);
		result = (TElOCSPResponse)FOCSPResponses.getItem(index);
		if (result == null)
		{
			pki_data = getPKIData(index);
			result = new TElOCSPResponse();
			try
			{
				byte[] data = pki_data.getData();
				byte[] dataForLength = pki_data.getData();
				// A null data array loads with length 0.
				result.load(data, 0, (dataForLength != null ? dataForLength.length : 0));
				FOCSPResponses.setItem(index, result);
			}
			catch (Throwable exc)
			{
				// On a decode failure the partly built response is freed and the slot stays null,
				// so a later call decodes again.
				Object[] responseHolder = {result};
				SBUtils.freeAndNil(responseHolder);
				result = (TElOCSPResponse)responseHolder[0];
				throw exc;
			}
		}
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
