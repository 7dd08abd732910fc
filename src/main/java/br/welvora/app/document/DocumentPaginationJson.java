/*
 * Jackson mapping of one page of document results, ignoring unknown JSON fields during
 * deserialization.
 */
package br.welvora.app.document;

import io.solmetia.core.data.DocumentJson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentPaginationJson {

    public List<DocumentJson> models;
    public int page;
    public int perPage;
    public long total;

}
