/*
 * A non-generic ArrayList of AlertJson whose element type is fixed by the class declaration.
 */
package br.welvora.app.rest.services.java.util;

import io.solmetia.core.data.newsandevents.AlertJson;

import java.util.ArrayList;

public class List_AlertJson extends ArrayList<AlertJson> {
}
