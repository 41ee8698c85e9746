/*
 * A TElStringList subtype that adds nothing: each constructor passes its single argument, or none,
 * to the matching TElStringList constructor.
 */
package obnorix.Base;

import java.util.Collection;

public class HashTable extends TElStringList {
	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public HashTable() {
		super();
	}

	public HashTable(String astring) {
		super(astring);
	}

	public HashTable(Collection acollection) {
		super(acollection);
	}

	public HashTable(int nodeid) {
		super(nodeid);
	}

}
