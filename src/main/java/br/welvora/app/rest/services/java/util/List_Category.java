/*
 * A plain ArrayList subclass holding Category elements, with no members of its own.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.discussion.trustee.category.Category;

import java.util.ArrayList;

public class List_Category extends ArrayList<Category> {
}
