/*
 * One page of discussions from the server, with the page number, page size and total count; models
 * stays null until Jackson fills it.
 */
package br.welvora.app.rest.entities.discussion;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscussionPaginationJson {

    public int page = 0;
    public int perPage = 0;
    public int total = 0;
    public List<DiscussionJson> models = null;

    /**
     * Default empty constructor
     */
    public DiscussionPaginationJson() {
    }
}
