package io.solmetia.core.data;

/**
 * Permission levels.
 */
public enum Permission {
	/**
	 * Basic View only permission.
	 */
	VIEW, 
	/**
	 * Permission to make changes in the module.
	 */
	ADMIN, 
	/**
	 * Permission to see and perform actions that affect data that belongs to other users.
	 */
	CREATE_FOR_OTHERS,
	/**
	 * Permission to perform all actions.
	 */
	SUPER,
	/**
	 * There is no permission to the module at all.
	 */
	NONE;
}
