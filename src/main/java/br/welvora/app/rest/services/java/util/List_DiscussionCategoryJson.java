/*
 * A concrete ArrayList of DiscussionCategoryJson, so the element type is kept in the class's
 * superclass signature.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;

import java.util.ArrayList;

public class List_DiscussionCategoryJson extends ArrayList<DiscussionCategoryJson> {
}
