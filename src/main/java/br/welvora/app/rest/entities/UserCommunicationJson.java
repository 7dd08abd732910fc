/*
 * Name/value pair read from JSON; both fields start as empty strings, so a property missing from
 * the JSON stays empty rather than null.
 */
package br.welvora.app.rest.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCommunicationJson {

    public String name;
    public String value;

    public UserCommunicationJson() {

        this.name = "";
        this.value = "";

    }

}
