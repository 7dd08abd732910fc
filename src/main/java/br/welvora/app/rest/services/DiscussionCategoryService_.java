/*
 * Fetches discussion categories with a RestTemplate limited to a JSON converter and a form
 * converter. The URL is the root set through setRootUrl concatenated with /discussion-category, so
 * the root must be set first. A NestedRuntimeException is handed to the error handler, after which
 * null is returned; when no handler is set, it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.services.java.util.List_DiscussionCategoryJson;

import java.util.Collections;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class DiscussionCategoryService_
    implements DiscussionCategoryService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public DiscussionCategoryService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Clearing the defaults leaves JSON first, so it is the converter that reads the category
        // array.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public List<DiscussionCategoryJson> getDiscussionCategories() {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // Only an Accept header is sent; the GET carries no body.
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            // List_DiscussionCategoryJson is passed as the response type so the JSON converter
            // knows the element type, which a raw List.class could not express. The result is then
            // cast to List, so that type has to be a List.
            return ((List) restTemplate.exchange(rootUrl.concat("/discussion-category"), HttpMethod.GET, httpEntity_, List_DiscussionCategoryJson.class).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

}
