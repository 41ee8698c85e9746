/*
 * Keeps four index-aligned lists holding a correlation value, an IV, a data buffer and a crypto
 * object, one entry each. add appends to all four, find locates an entry by comparing correlation
 * bytes, and remove or clear drop entries from every list while freeing the crypto objects.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingEncryptList extends TSBBaseObject 
{ 
	static 
	{ 
		TElKMIPSavingEncryptList.fpc_init_typed_consts_helper(); 
	} 
	
	/**
	 * All four lists must keep the same length and order, or IVs and data would pair with the
	 * wrong crypto object.
	 */
	protected TElByteArrayList FCorrelationValues = new TElByteArrayList();
	protected TElByteArrayList FIVs = new TElByteArrayList();
	protected TElByteArrayList FDatas = new TElByteArrayList();
	protected ArrayList FCryptoList = new ArrayList();

	public TElKMIPSavingEncryptList() 
	{
		super();
	}

	@Override
	public void Destroy() 
	{
		// clear frees the stored crypto objects before the lists themselves are freed.
		if (FCorrelationValues.getCount() > 0) 
		{
			clear();
		}
		Object[] correlationValuesRef = {FCorrelationValues};
		SBUtils.freeAndNil(correlationValuesRef);
		FCorrelationValues = (TElByteArrayList) correlationValuesRef[0];
		Object[] ivsRef = {FIVs};
		SBUtils.freeAndNil(ivsRef);
		FIVs = (TElByteArrayList) ivsRef[0];
		Object[] datasRef = {FDatas};
		SBUtils.freeAndNil(datasRef);
		FDatas = (TElByteArrayList) datasRef[0];
		Object[] cryptoListRef = {FCryptoList};
		SBUtils.freeAndNil(cryptoListRef);
		FCryptoList = (ArrayList) cryptoListRef[0];
		super.Destroy();
	}

	/**
	 * Linear scan by content: with duplicate values only the first match is returned, and -1 is
	 * returned when nothing matches or the list is empty.
	 */
	public final int find(byte[] correlationValue)
	{
		int i;
		int result;
		result = -1;
		for (i = 0; i <= FCorrelationValues.getCount() - 1; i++) 
		{
			if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), correlationValue)) 
			{
				result = i;
				return result;
			}
		}
		return result;
	}
	
	protected final TElCustomCrypto getCryptos(int index)
	{
		// An index at or past the end yields null rather than an error.
		if (FCryptoList.getCount() <= index) 
		{
			return null;
		}
		else
		{
			return (TElCustomCrypto)FCryptoList.getItem(index);
		}
	}

	public TElByteArrayList getCorrelationValues() { return FCorrelationValues;}

	public TElByteArrayList getDatas() { return FDatas;}

	public TElByteArrayList getIVs() { return FIVs;}

	public final TElCustomCrypto getCrypto(int index) { return getCryptos(index);}

	public final int getCount() { return FCorrelationValues.getCount();}

	/**
	 * The crypto object is freed first, then the same index is deleted from every list so they
	 * stay aligned.
	 */
	public final void remove(int index)
	{
		((TElCustomCrypto)FCryptoList.getItem(index)).Free();
		FCryptoList.removeAt(index);
		FCorrelationValues.delete(index);
		FIVs.delete(index);
		FDatas.delete(index);
	}

	public final int add(byte[] id, byte[] IV, TElCustomCrypto crypto)
	{
		int result;
		result = FCorrelationValues.add(id);
		FIVs.add(IV);
		FDatas.add(SBUtils.emptyArray());
		// For example, on an empty list add returns 0, and the crypto object is then freed by
		// remove, clear or Destroy.
		FCryptoList.add_2(crypto);
		return result;
	}

	public final void clear()
	{
		int i;
		for (i = 0; i <= FCryptoList.getCount() - 1; i++) 
		{
			((TObject)FCryptoList.getItem(i)).Free();
		}
		FCryptoList.clear();
		getCorrelationValues().clear();
		FIVs.clear();
		FDatas.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final TElCustomCrypto getCryptosPublic(int index) { return getCryptos(index);}
}
