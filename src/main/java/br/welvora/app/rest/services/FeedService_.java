/*
 * Implements FeedService with a RestTemplate whose only converter is Jackson. getFeed puts the
 * time range, page number, page size and entity types into the query string of /feed/detailed and
 * decodes the response as a list of FeedStoryJson. rootUrl starts empty, and a failure reaches
 * restErrorHandler when one is set, giving null; otherwise it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.feed.FeedStoryJson;
import br.welvora.app.rest.services.java.util.List_FeedStoryJson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class FeedService_
    implements FeedService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FeedService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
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

    /**
     * For from 100, until 200, page 1, perPage 20 and entityTypes t, the query becomes
     * ?from=100&until=200&page=1&perPage=20&entityAsString=true&types=t.
     */
    public List<FeedStoryJson> getFeed(Long from, Long until, Integer page, Integer perPage, String entityTypes) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            // The key entityTypes fills the query value named types, so each map key follows the
            // placeholder, not the parameter name that appears in the URL.
            Map map = new HashMap();
            map.put("perPage", perPage);
            map.put("from", from);
            map.put("until", until);
            map.put("entityTypes", entityTypes);
            map.put("page", page);
            return (List)restTemplate.exchange(rootUrl.concat("/feed/detailed?from={from}&until={until}&page={page}&perPage={perPage}&entityAsString=true&types={entityTypes}"), HttpMethod.GET, httpentity, List_FeedStoryJson.class, map).getBody();
        }
        catch (NestedRuntimeException nestedruntimeexception) {
            // A handler that is set swallows the exception, and the method returns null rather
            // than an empty list.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
            } else {
                throw nestedruntimeexception;
            }
        }
        return null;
    }

}
