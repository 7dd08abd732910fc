/*
 * Jackson holder for a status's technicalName and displayName pair; unknown input properties are
 * ignored and null fields are omitted on output.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TrusteeDiscussionStatusJson {
    public String technicalName;
    public String displayName;
}
