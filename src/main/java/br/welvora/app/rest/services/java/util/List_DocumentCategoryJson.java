/*
 * A non-generic ArrayList of DocumentCategoryJson that adds nothing beyond ArrayList.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.DocumentCategoryJson;

import java.util.ArrayList;

public class List_DocumentCategoryJson extends ArrayList<DocumentCategoryJson> {
}
