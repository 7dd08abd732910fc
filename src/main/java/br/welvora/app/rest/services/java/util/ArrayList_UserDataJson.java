/*
 * An ArrayList of UserDataJson under its own non-generic class name, with no added behavior.
 */
package br.welvora.app.rest.services.java.util;

import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;

public class ArrayList_UserDataJson extends ArrayList<UserDataJson>  {
}
