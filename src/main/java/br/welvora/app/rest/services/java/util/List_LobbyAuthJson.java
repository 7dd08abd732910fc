/*
 * A non-generic ArrayList of LobbyAuthJson with its element type bound in the class.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.LobbyAuthJson;

import java.util.ArrayList;

public class List_LobbyAuthJson extends ArrayList<LobbyAuthJson> {
}
