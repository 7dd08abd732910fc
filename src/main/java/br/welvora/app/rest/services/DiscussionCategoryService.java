/*
 * Declares a single GET that fetches the list of discussion categories as JSON from the
 * discussion-category path under the root URL.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = { MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class })
@Accept("application/json")
public interface DiscussionCategoryService extends RestClientSupport, RestClientErrorHandling {
	// The reply is read as a list, so the JSON body has to be an array of categories.
	@Get("/discussion-category")
	List<DiscussionCategoryJson> getDiscussionCategories() throws RestClientException;
	void setRootUrl(String rootUrl);
}
