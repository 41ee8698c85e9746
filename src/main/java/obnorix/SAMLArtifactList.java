/*
 * Lists SAMLArtifact objects on top of WrapperList, whose wrap and unwrap hooks convert between
 * stored SamlArtifactData items and SAMLArtifact wrappers. Bulk adds insert clones of the given
 * artifacts, and clone builds a new list from copies of each stored item, keeping the read-only
 * flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlArtifactData;
import app.signing.SamlArtifactDataFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public final class SAMLArtifactList extends WrapperList implements Cloneable{

	/**
	 * Constructs a new empty list.
	 */
	public SAMLArtifactList(){
		super(new SamlArtifactDataFactory(), false);
	}

	// Package-private; clone passes it a Vector of copied SamlArtifactData items.
	SAMLArtifactList(List inner, boolean readonly){
		super( inner, readonly );
	}

	@Override
	protected Object wrap(Object item) {
		return wrap((SamlArtifactData)item);
	}

	@Override
	protected Object unwrap(Object s){
		return unwrap((SAMLArtifact)s);
	}

	protected SAMLArtifact wrap(SamlArtifactData item){
		return new SAMLArtifact(item);
	}

	protected SamlArtifactData unwrap(SAMLArtifact item){
		return item.getInner();
	}

	public SAMLArtifact item(int index){
		return (SAMLArtifact)get( index );
	}

	@Override
	public boolean addAll(Collection c)
	{
	    return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection c)
	{
		if ( readOnly )
			throw new UnsupportedOperationException( "Operation prohibited: list is read-only." );
	    Iterator i = c.iterator();
	    // True exactly when c is non-empty, decided before any insertion.
	    boolean result = i.hasNext();
	    while ( i.hasNext() )
	    {
			Object next = i.next();
	    	try {
				// Inserts a copy of each element; an element that is not a SAMLArtifact throws
				// ClassCastException.
				add( index, (SAMLArtifact)((SAMLArtifact)next).clone() );
			} catch (CloneNotSupportedException e) {
				// If cloning is refused, the caller's own object goes in, so both then share it.
				add( index, next );
			}
			// Advancing keeps input order: a, b added at index 2 land at 2 and 3.
			index++;
	    }
	    return result;
	}

	public int size()
	{
	    return super.size();
	}

	public Object clone() throws CloneNotSupportedException {
		List l = new Vector();
		for(int i=0; i<size(); ++i){
			SAMLArtifact item = (SAMLArtifact)get(i);
			SamlArtifactData unwrapped = unwrap(item);
			// Copies the inner data, not the wrapper, because the new list is built from inner
			// items.
			Object clone = unwrapped.clone();
			l.add(clone);
		}
		return new SAMLArtifactList(l,readOnly);
	}

}
