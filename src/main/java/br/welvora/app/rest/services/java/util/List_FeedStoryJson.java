/*
 * A concrete ArrayList of FeedStoryJson that adds nothing beyond ArrayList.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.feed.FeedStoryJson;

import java.util.ArrayList;

public class List_FeedStoryJson extends ArrayList<FeedStoryJson> {
}
