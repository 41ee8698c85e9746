/*
 * Keeps a list of CertIdentity entries built from the X509 data in XML key info. loadFromKeyInfo
 * clears the list, skips key info items that are not TElXMLKeyInfoX509Data, and for each X509 item
 * in order adds one entry per issuer and serial pair, then one per subject name, then one per
 * subject key identifier. Each entry fills only the fields of its kind and leaves the rest at
 * their empty defaults.
 */
package app.signing;

import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoItem;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class X509IdentityList extends BaseItemList
{
	public X509IdentityList() {}

	@Override
	public BaseItemList createEmpty()
	{
		return new X509IdentityList();
	}

	@Override
	public void copyFrom(BaseItemList source)
	{
		if (!(source instanceof X509IdentityList))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	public void loadFromKeyInfo(TElXMLKeyInfo keyInfo)
	{
		TElXMLKeyInfoItem item;
		TElXMLKeyInfoX509Data x509Info;
		CertIdentity identity;
		// Clearing happens first, so an exception partway leaves only the entries added before it.
		clear();
		for (int i = 0, count = keyInfo.getCount(); i < count; i++)
		{
			item = keyInfo.getItem(i);
			if (item instanceof TElXMLKeyInfoX509Data)
			{
				x509Info = !(item instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data)item;
				// The issuer is stored as a DN string; an X509 item with two issuer and serial
				// pairs and one key identifier yields three entries.
				for (int j = 0, stop = x509Info.getIssuerSerialCount() - 1; j <= stop; j++)
				{
					identity = new CertIdentity();
					try
					{
						identity.setIssuerName(x509Info.getIssuerRDN(j).saveToDNString());
						identity.setSerialNumber(x509Info.getSerialNumber(j));
					}
					catch (Throwable e)
					{
						CoreUtils.ignore(identity);
						throw e;
					}
					addAndIndex(identity);
				}
				for (int j = 0, stop = x509Info.getSubjectRDNCount() - 1; j <= stop; j++)
				{
					identity = new CertIdentity();
					try
					{
						identity.setSubjectName(x509Info.getSubjectRDN(j).saveToDNString());
					}
					catch (Throwable e)
					{
						CoreUtils.ignore(identity);
						throw e;
					}
					addAndIndex(identity);
				}
				for (int j = 0, stop = x509Info.getSKICount() - 1; j <= stop; j++)
				{
					identity = new CertIdentity();
					try
					{
						identity.setSubjectKeyId(x509Info.getSKI(j));
					}
					catch (Throwable e)
					{
						CoreUtils.ignore(identity);
						throw e;
					}
					addAndIndex(identity);
				}
			}
		}
	}

	@Override
	public Item createItem()
	{
		return new CertIdentity();
	}


}
