/*
 * A list type whose items are AuthState: createItem and createEmpty produce AuthState and
 * AuthStateSnapshot objects, and copyFrom rejects other list types before the base copy runs.
 */
package app.signing;

public class AuthStateSnapshot extends BaseItemList {


    @Override
	public BaseItemList createEmpty() {
		return new AuthStateSnapshot();
	}
    

    @Override
	public void copyFrom(BaseItemList source) {
        if ( !(source instanceof AuthStateSnapshot) ) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}


    @Override
	public Item createItem() {
        return new AuthState();
    }
}
