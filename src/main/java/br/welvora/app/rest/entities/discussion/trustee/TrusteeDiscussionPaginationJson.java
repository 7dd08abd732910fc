/*
 * One page of trustee discussions read from JSON: page number, page size, total count and the
 * discussions on this page. Values absent from the JSON stay 0 or null.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrusteeDiscussionPaginationJson {
    public int page = 0;
    public int perPage = 0;
    public int total = 0;
    public List<TrusteeDiscussionJson> models = null;
}
