/*
 * One page of resident discussion messages read from JSON: page number, page size, total count and
 * the models on this page. Values absent from the JSON stay 0 or null.
 */
package br.welvora.app.rest.entities.discussion.resident;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResidentDiscussionPaginationJson {
    public int page = 0;
    public int perPage = 0;
    public int total = 0;
    public List<Message> models = null;
}
