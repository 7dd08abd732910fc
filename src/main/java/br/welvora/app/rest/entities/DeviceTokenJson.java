/*
 * Pairs a user email with a device token for Jackson, with platform preset to "GCM" unless it is
 * overwritten.
 */
package br.welvora.app.rest.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceTokenJson {

    public String userEmail;
    public String deviceToken;
    public String platform = "GCM";

    public DeviceTokenJson() {
    }
}
