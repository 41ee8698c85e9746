/*
 * Supplies message texts for loading, saving, creating and editing users.
 */
package obnorix.Base;

public final class SBUsers
{

public final static String SInvalidUserFile = "Invalid users file";
public final static String SCannotCreateNewUser = "Can not create new user. Use OnCreateNewUser to create proper user class";
public final static String SCannotEditUser = "Lock user with TElUsers.LockUser before editing";
public final static String SInvalidUserClass = "Invalid user class";
public final static String SUserExists = "User already exists";
public final static String SCanNotSaveUsers = "Can not save users data. FilePassword not set";
public final static String SCanNotLoadUsers = "Can not load users data. FilePassword not set";
/**
 * The %s placeholder takes one string argument when formatted, and rsCannotOpenFile uses the same
 * placeholder.
 */
public final static String rsCannotCreateFile = "Cannot create file \"%s\"";
public final static String rsCannotOpenFile = "Cannot open file \"%s\"";
}
