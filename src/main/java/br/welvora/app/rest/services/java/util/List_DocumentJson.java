/*
 * A concrete ArrayList subclass fixed to DocumentJson elements, with no added members.
 */
package br.welvora.app.rest.services.java.util;

import io.solmetia.core.data.DocumentJson;

import java.util.ArrayList;

public class List_DocumentJson extends ArrayList<DocumentJson> {
}
