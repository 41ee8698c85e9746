/*
 * Holds a signature record made of a serialized store of intermediate certificates and a list of
 * certificate-info entries, and reads or writes them in that order. Each part is preceded by a
 * 32-bit size. loadFromStream checks that size against the bytes the part actually consumed.
 * saveToStream writes a zero placeholder, serializes the part, then seeks back to fill in the
 * size. The list owns its entries: deleteCertificateInfo, clear and Destroy free them, and every
 * load begins by clearing the existing content.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeCryptoAPIDigitalSignature extends TElOfficeBinaryObject
{
	ArrayList FCertificateInfoList;

	public final int getCertificateInfoCount()
	{
		return FCertificateInfoList.getCount();
	}

	public final TElOfficeCertificateInfo getCertificateInfo(int Index)
	{
		// Valid indexes run from 0 to count minus 1; any other index raises EElOfficeError with
		// the index in the message.
		if ((Index < 0) || (FCertificateInfoList.getCount() <= Index))
		{
			throw new EElOfficeError(733187, "Index out of bounds (%d)", Index);
		}
		return (TElOfficeCertificateInfo) FCertificateInfoList.getItem(Index);
	}

	TElOfficeDocSigSerializedCertStore FIntermediateCertificatesStore;

	public TElOfficeDocSigSerializedCertStore getIntermediateCertificatesStore()
	{
		return FIntermediateCertificatesStore;
	}

	public final int addCertificateInfo(TElOfficeCertificateInfo item)
	{
		// Returns -1 for null without adding anything; otherwise returns what add_2 returns. The
		// added entry is later freed by this object.
		return (item == null) ? -1 : FCertificateInfoList.add_2(item);
	}

	public final void insertCertificateInfo(int Index, TElOfficeCertificateInfo Value)
	{
		// Null values are ignored silently.
		if (Value != null)
		{
			FCertificateInfoList.insert(Index, Value);
		}
	}

	/**
	 * The entry is freed before it is removed, so a reference obtained earlier from
	 * getCertificateInfo for that index must not be used afterwards.
	 */
	public final void deleteCertificateInfo(int Index)
	{
		if ((Index < 0) || (FCertificateInfoList.getCount() <= Index))
		{
			throw new EElOfficeError(733187, "Index out of bounds (%d)", Index);
		}
		((TElOfficeCertificateInfo) FCertificateInfoList.getItem(Index)).Free();
		FCertificateInfoList.removeAt(Index);
	}

	/**
	 * Each slot is freed and set to null before the list is emptied, and the intermediate store is
	 * cleared too, leaving an empty object that can still be used.
	 */
	public final void clear()
	{
		int ChainCertInfoCount = getCertificateInfoCount();
		for (int index = 0, last = ChainCertInfoCount - 1; index <= last; index += 1)
		{
			((TElOfficeCertificateInfo) FCertificateInfoList.getItem(index)).Free();
			FCertificateInfoList.setItem(index, null);
		}
		FCertificateInfoList.clear();
		FIntermediateCertificatesStore.clear();
	}

	@Override
	public void Destroy()
	{
		// clear frees the entries first. The store and the list are then passed to
		// SBUtils.freeAndNil in one-element holders, and each field takes whatever its holder
		// contains afterwards.
		clear();
		{
			Object[] storeHolder = new Object[]{FIntermediateCertificatesStore};
			SBUtils.freeAndNil(storeHolder);
			FIntermediateCertificatesStore = (TElOfficeDocSigSerializedCertStore) storeHolder[0];
		}
		{
			Object[] listHolder = new Object[]{FCertificateInfoList};
			SBUtils.freeAndNil(listHolder);
			FCertificateInfoList = (ArrayList) listHolder[0];
		}
		super.Destroy();
	}

	public TElOfficeCryptoAPIDigitalSignature()
	{
		super();
		FCertificateInfoList = new ArrayList();
		FIntermediateCertificatesStore = new TElOfficeDocSigSerializedCertStore();
	}

	@Override
	public void loadFromStream(TElStream AStream)
	{
		// Existing content is cleared before the null-stream check, so even a call without a
		// stream leaves the object empty.
		clear();
		if (AStream == null)
		{
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		int cbIntermediateCertificates = readUInt32(AStream);
		// A zero size means no store is present and nothing is read for it. Otherwise the store
		// must consume exactly that many bytes; a size of 48 read at position 0 leaves stmPos at 4
		// and requires position 52 afterwards.
		if (cbIntermediateCertificates != 0)
		{
			long stmPos = AStream.getPosition();
			FIntermediateCertificatesStore.loadFromStream(AStream);
			if ((cbIntermediateCertificates & 0xFFFFFFFFL) != (AStream.getPosition() - stmPos))
			{
				throw new EElOfficeReadError(733973, "Invalid IntermediateCertificatesStore size");
			}
		}
		if (readUInt32(AStream) != 0x00000000)
		{
			throw new EElOfficeReadError(733957, "Invalid reserved value");
		}
		int cbCertInfo = readUInt32(AStream);
		// Entries repeat until a zero size word. Each is parsed by TElOfficeCertificateInfo, and
		// the bytes it consumed must equal its size prefix.
		while (cbCertInfo != 0)
		{
			long stmPos = AStream.getPosition();
			TElOfficeCertificateInfo certInfo = new TElOfficeCertificateInfo();
			try
			{
				certInfo.loadFromStream(AStream);
				if ((cbCertInfo & 0xFFFFFFFFL) != (AStream.getPosition() - stmPos))
				{
					throw new EElOfficeReadError(733967, "Invalid CertificateInfo size");
				}
				FCertificateInfoList.add_2(certInfo);
			}
			catch (java.lang.Throwable e)
			{
				// A partly read entry is freed before the error is rethrown; entries already added
				// stay in the list.
				Object[] certInfoHolder = new Object[]{certInfo};
				SBUtils.freeAndNil(certInfoHolder);
				certInfo = (TElOfficeCertificateInfo) certInfoHolder[0];
				throw e;
			}
			cbCertInfo = readUInt32(AStream);
		}
	}

	@Override
	public void saveToStream(TElStream AStream)
	{
		if (AStream == null)
		{
			throw new EElOfficeWriteError(733956, "No Stream Available");
		}
		// posInit marks the size slot. After the store is written, the slot is patched with the
		// bytes that follow it: posInit 0 and a 60-byte store give posCur 64 and a size of 60.
		long posInit = AStream.getPosition();
		getBytes32(AStream, 0);
		FIntermediateCertificatesStore.saveToStream(AStream);
		long posCur = AStream.getPosition();
		AStream.setPosition(posInit);
		getBytes32(AStream, (int) (posCur - posInit - 4L));
		AStream.setPosition(posCur);
		getBytes32(AStream, 0x00000000);
		// The slot after the reserved zero is a provisional size for the first entry; with no
		// entries it stays zero and ends the list at once.
		posInit = AStream.getPosition();
		getBytes32(AStream, 0);
		// each entry is preceded by its size; the last zero placeholder ends the list
		for (int index = 0, last = getCertificateInfoCount() - 1; index <= last; index += 1)
		{
			getCertificateInfo(index).saveToStream(AStream);
			posCur = AStream.getPosition();
			AStream.setPosition(posInit);
			getBytes32(AStream, (int) (posCur - posInit - 4L));
			AStream.setPosition(posCur);
			getBytes32(AStream, 0x00000000);
			// The zero just written at posCur becomes the next entry's size slot. An entry written
			// from slot 200 that ends at 324 gets size 120, and position 324 holds the next size
			// or the terminator.
			posInit = posCur;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeCryptoAPIDigitalSignature.fpc_init_typed_consts_helper();
	}

}
