/*
 * Keeps an ordered list of version-2 certified roles alongside a parallel cache of decoded X.509
 * certificates, where cache slot N belongs to role N. The roles are the source of truth; the cache
 * may be shorter, and getCertificate pads it with nulls and fills it lazily. The list owns both
 * collections: clear, delete and Destroy free the roles and cached certificates, so a role passed
 * to add is later freed by the list. insert and delete shift the cache along with the roles.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCertifiedRolesListV2 extends TObject
{
	protected ArrayList FCertifiedRoles;
	protected ArrayList FCerts;

	public final void assign(TElXMLCertifiedRolesListV2 Source, short AVersion)
	{
		// Clearing first frees this list's own roles and cached certificates. Each source role is
		// then copied into a new role built with AVersion, so the two lists share no role objects,
		// and the cache starts empty and refills on demand.
		this.clear();
		TElXMLCertifiedRoleV2 Role;
		if (Source.FCertifiedRoles.getCount() - 1 >= 0)
		{
			int LastIndex = Source.FCertifiedRoles.getCount() - 1;
			int I = -1;
			do 
			{
				I++;
				Role = new TElXMLCertifiedRoleV2(AVersion);
				Role.assign((TElXMLCertifiedRoleV2)Source.FCertifiedRoles.getItem(I));
				this.FCertifiedRoles.add_2(Role);
			}
			while (!(LastIndex <= I));
		}
	}
	
	public final int add(TElXMLCertifiedRoleV2 ACertifiedRole)
	{
		int Result;
		// Returns the new index, or -1 for null without changing the list.
		if (ACertifiedRole == null)
			Result = -1;
		else
			Result = this.FCertifiedRoles.add_2(ACertifiedRole);
		return Result;
	}
	
	public final int addCertificate(TElX509Certificate ACert, short AVersion)
	{
		int Result;
		TElXMLCertifiedRoleV2 Role;
		byte[] Buf;
		// The certificate's encoded bytes become the data of the new role's
		// X509AttributeCertificate, stored with encoding value 1. No cache entry is made here;
		// getCertificate decodes the bytes later.
		Buf = ACert.getCertificateBinary();
		Role = new TElXMLCertifiedRoleV2(AVersion);
		Role.getX509AttributeCertificate().setData(Buf);
		Role.getX509AttributeCertificate().setEncoding((short)1);
		Result = this.add(Role);
		return Result;
	}
	
	public void clear()
	{
		int I = -1;
		// Every role is freed and its slot nulled before the list is emptied. Certificate slots
		// may hold the nulls that getCertificate pads with, so only non-null entries are freed.
		if (this.FCertifiedRoles != null)
		{
			if (this.FCertifiedRoles.getCount() - 1 >= 0)
			{
				int LastRoleIndex = this.FCertifiedRoles.getCount() - 1;
				int I1 = -1;
				do 
				{
					I1++;
					((TElXMLCertifiedRoleV2)this.FCertifiedRoles.getItem(I1)).Free();
					this.FCertifiedRoles.setItem(I1, null);
				}
				while (!(LastRoleIndex <= I1));
			}
			this.FCertifiedRoles.clear();
		}
		if (this.FCerts != null)
		{
			if (this.FCerts.getCount() - 1 >= 0)
			{
				int LastCertIndex = this.FCerts.getCount() - 1;
				do 
				{
					I++;
					if (this.FCerts.getItem(I) != null)
					{
						((TElX509Certificate)this.FCerts.getItem(I)).Free();
						this.FCerts.setItem(I, null);
					}
				}
				while (!(LastCertIndex <= I));
			}
			this.FCerts.clear();
		}
	}
	
	public final void delete(int Index)
	{
		if ((Index < 0) || (this.getCount() <= Index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",Index);
		((TElXMLCertifiedRoleV2)this.FCertifiedRoles.getItem(Index)).Free();
		this.FCertifiedRoles.removeAt(Index);
		// The cache may be shorter than the role list, so its slot is removed only when it exists,
		// keeping later indexes aligned.
		if (Index < this.FCerts.getCount())
		{
			if (this.FCerts.getItem(Index) != null)
				((TElX509Certificate)this.FCerts.getItem(Index)).Free();
			this.FCerts.removeAt(Index);
		}
	}
	
	public void Destroy()
	{
		// clear runs first because it walks both lists; the list objects are released afterwards,
		// and the base destructor runs last.
		this.clear();
		{
			Object[] Holder =  { this.FCertifiedRoles };
			SBUtils.freeAndNil(Holder);
			this.FCertifiedRoles = (ArrayList)Holder[0];
		}
		{
			Object[] Holder =  { this.FCerts };
			SBUtils.freeAndNil(Holder);
			this.FCerts = (ArrayList)Holder[0];
		}
		super.Destroy();
	}
	
	public final int getCount()
	{
		int Result;
		Result = this.FCertifiedRoles.getCount();
		return Result;
	}
	
	public final TElXMLCertifiedRoleV2 getCertifiedRole(int Index)
	{
		TElXMLCertifiedRoleV2 Result;
		if ((Index < 0) || (this.getCount() <= Index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",Index);
		Result = (TElXMLCertifiedRoleV2)this.FCertifiedRoles.getItem(Index);
		return Result;
	}
	
	public final TElX509Certificate getCertificate(int Index)
	{
		TElX509Certificate Result;
		TElXMLCertifiedRoleV2 Role;
		if ((Index < 0) || (this.getCount() <= Index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",Index);
		// Pads the cache with nulls up to Index: with three roles and one cached slot, Index 2
		// adds two nulls so the cache has three slots.
		if (this.FCerts.getCount() <= Index)
			while (this.FCerts.getCount() <= Index)
				this.FCerts.add_2(null);
		Result = (TElX509Certificate)this.FCerts.getItem(Index);
		// An empty slot is filled by decoding the role's attribute certificate bytes. A role with
		// no or an empty attribute certificate yields null, and nothing is cached.
		if (Result == null)
		{
			Role = this.getCertifiedRole(Index);
			if ((Role.FX509AttributeCertificate != null) && !Role.FX509AttributeCertificate.isEmpty())
			{
				Result = new TElX509Certificate(null);
				try 
				{
					{
						byte[] Data = Role.FX509AttributeCertificate.getData();
						byte[] DataForLength = Role.FX509AttributeCertificate.getData();
						Result.loadFromBuffer(Data, 0, (DataForLength==null)?0:DataForLength.length);
					}
					this.FCerts.setItem(Index, Result);
				}
				catch (Throwable e)
				{
					// If decoding fails, the new certificate is freed and the exception rethrown;
					// the cache slot stays null, so a later call tries again.
					Object[] Holder =  { Result };
					SBUtils.freeAndNil(Holder);
					Result = (TElX509Certificate)Holder[0];
					throw e;
				}
			}
		}
		return Result;
	}
	
	public final void insert(int Index, TElXMLCertifiedRoleV2 Value)
	{
		// Inserts into FCertifiedRoles; the FCerts cache gets an empty slot to stay aligned.
		this.FCertifiedRoles.insert(Index, Value);
		// When Index is at or past the end of the cache, no slot is added, because getCertificate
		// pads the gap later.
		if (Index < this.FCerts.getCount())
			this.FCerts.insert(Index, (TElX509Certificate)null);
	}
	
	public TElXMLCertifiedRolesListV2() 
	{
		super();
		// Both lists start empty and are filled through add, addCertificate, insert or assign.
		this.FCertifiedRoles = new ArrayList();
		this.FCerts = new ArrayList();
	}

	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
