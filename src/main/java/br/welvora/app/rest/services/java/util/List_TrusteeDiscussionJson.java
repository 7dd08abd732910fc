/*
 * A concrete ArrayList of TrusteeDiscussionJson, so the element type is recorded in its generic
 * superclass signature.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;

import java.util.ArrayList;

public class List_TrusteeDiscussionJson extends ArrayList<TrusteeDiscussionJson> {
}
