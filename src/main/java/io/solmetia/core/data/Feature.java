/*
 * Names the application modules that permission checks refer to; UserContext pairs a Feature with
 * a Permission level to test the current user's clearance.
 */
package io.solmetia.core.data;

public enum Feature {
	TrusteeDiscussion,
	ResidentDiscussion, 
	Calendars,
	Lobby,
	Discussion,
	Documents,
	Neighbors,
	Poll,
	Alerts,
	Assignments,
	Facility,
	Properties,
	Settings,
	Dashboard,
	UserGroups,
	Administrators,
	ResidentComment,
	Services,
	Undefined,
	Website,
	Communication,
	PackageDelivery,
	ShiftLogs,
	TrialsManagement,
	Accounts,
	Plans,
	Occupants,
	IntroBannerManagement,
	Finances,
	Expenses,
	GeneralLedger,
	AccountsPayable,
	AccountsReceivable,
	Workspace,
	MyFinances
	;
	
	

}
