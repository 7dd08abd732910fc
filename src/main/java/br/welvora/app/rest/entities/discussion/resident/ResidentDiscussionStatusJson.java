/*
 * Plain JSON holder for a status's technical and display names. Unknown properties are skipped on
 * read, and null fields are left out on write.
 */
package br.welvora.app.rest.entities.discussion.resident;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResidentDiscussionStatusJson {

    public String technicalName;

    public String displayName;

}
