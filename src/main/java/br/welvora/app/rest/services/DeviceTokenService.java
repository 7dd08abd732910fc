/*
 * Declares the REST calls that register and unregister a device token. Each call posts a
 * DeviceTokenJson to a path under the root URL and reads a DeviceTokenJson back, and JSON is the
 * only body format.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.DeviceTokenJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = MappingJacksonHttpMessageConverter.class)
@Accept("application/json")
public interface DeviceTokenService extends RestClientSupport, RestClientErrorHandling {
	/**
	 * Register and unregister differ only in path, and both send and receive DeviceTokenJson.
	 */
	@Post("/mobile/token")
	DeviceTokenJson registerToken(@Body DeviceTokenJson tokenData) throws RestClientException;
	void setRootUrl(String rootUrl);
	@Post("/mobile/token/unregister")
	DeviceTokenJson unregisterToken(@Body DeviceTokenJson tokenData) throws RestClientException;
}
