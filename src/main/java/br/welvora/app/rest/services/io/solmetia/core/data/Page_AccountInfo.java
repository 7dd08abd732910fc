/*
 * Fixes the generic Page to AccountInfo elements in a concrete subclass that adds no members.
 */
package br.welvora.app.rest.services.io.solmetia.core.data;

import io.solmetia.core.data.Page;
import io.solmetia.core.data.accounts.AccountInfo;

public class Page_AccountInfo extends Page<AccountInfo> {
}
