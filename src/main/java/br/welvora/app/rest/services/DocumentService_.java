/*
 * Implements DocumentService by turning each call into a single RestTemplate.exchange against
 * rootUrl plus the annotated path. Every request gets a fresh Accept header, and a map fills the
 * URL placeholders. All calls share three pieces of state: the template, the root URL set through
 * setRootUrl, and an optional error handler. Each method follows the same steps: build headers,
 * build the entity, exchange, then return the body. A NestedRuntimeException is rethrown when no
 * handler is set; otherwise it is passed to the handler and the method returns null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.document.DocumentPaginationJson;
import br.welvora.app.rest.entities.DocumentCategoryJson;
import br.welvora.app.rest.services.java.util.List_DocumentCategoryJson;
import br.welvora.app.rest.services.java.util.List_DocumentJson;

import io.solmetia.core.data.DocumentJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class DocumentService_ implements DocumentService {

    /**
     * Built in the constructor with exactly three converters; replacing it through setRestTemplate
     * also replaces that converter setup.
     */
    private RestTemplate restTemplate;

    /**
     * Starts empty, so until setRootUrl runs, request URLs are bare paths such as /document/recent
     * with no scheme or host.
     */
    private String rootUrl;

    /**
     * Null until setRestErrorHandler is called; while it is null, every request failure is
     * rethrown to the caller.
     */
    private RestErrorHandler restErrorHandler;

    public DocumentService_(Context context) 
    {
        this.restTemplate = new RestTemplate();
        this.rootUrl = "";

        // Clearing first drops RestTemplate's default converters, so only the three added below
        // are consulted. RestTemplate tries them in list order and uses the first that accepts the
        // type and media type, so the order below decides which converter wins when more than one
        // could.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        // Returns the live template, so changes a caller makes to it, such as adding interceptors,
        // affect every later request.
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The given template is used as it is: the converters set up in the constructor are not
        // applied to it.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Example: with rootUrl R, page 2 and perPage 20, the template expands the path to
     * R/document/recent?page=2&perPage=20. The JSON array in the response is read into
     * List_DocumentJson, which the assignment below shows is a List<DocumentJson>.
     */
    @Override
    public List<DocumentJson> getLatestDocuments(int page, int perPage) {
        List<DocumentJson> result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
            // Keys must match the {page} and {perPage} placeholders exactly; RestTemplate expands
            // by name, so the order of the puts does not matter.
            Map<String, Integer> urlVariables = new HashMap<String, Integer>();
            urlVariables.put("perPage", perPage);
            urlVariables.put("page", page);
            // A concrete list class is passed because Java has no List<DocumentJson>.class
            // literal, and Jackson needs the full element type to build DocumentJson items.
            ResponseEntity<List_DocumentJson> response = restTemplate.exchange(rootUrl + "/document/recent?page={page}&perPage={perPage}", HttpMethod.GET, requestEntity, List_DocumentJson.class, urlVariables);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            // After the handler returns, execution falls through to return result, which is still
            // null because the assignment in the try block was never reached.
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    /**
     * Returns the page object for one category. The map holds Object values so the String
     * categoryId and the int paging values can share it, whereas getLatestDocuments only needs
     * Integer values.
     */
    @Override
    public DocumentPaginationJson getDocuments(String categoryId, int page, int perPage) {
        DocumentPaginationJson result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("perPage", perPage);
            urlVariables.put("page", page);
            urlVariables.put("categoryId", categoryId);
            ResponseEntity<DocumentPaginationJson> response = restTemplate.exchange(rootUrl + "/document/list?categoryId={categoryId}&page={page}&perPage={perPage}", HttpMethod.GET, requestEntity, DocumentPaginationJson.class, urlVariables);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    @Override
    public byte[] getDocumentFile(String key) {
        byte[] result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("*/*"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            // Fills the {key} placeholder; deleteDocument uses the same placeholder name on the
            // same path.
            urlVariables.put("key", key);
            ResponseEntity<byte[]> response = restTemplate.exchange(rootUrl + "/document/{key}", HttpMethod.GET, requestEntity, byte[].class, urlVariables);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    /**
     * No URL variables are needed, so the exchange overload without a variable map is used.
     */
    @Override
    public List<DocumentCategoryJson> getCategories() {
        List<DocumentCategoryJson> result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
            ResponseEntity<List_DocumentCategoryJson> response = restTemplate.exchange(rootUrl + "/documentCategory", HttpMethod.GET, requestEntity, List_DocumentCategoryJson.class);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    /**
     * The document becomes the request body. No Content-Type is set here, so RestTemplate picks
     * the first converter able to write DocumentJson, and that converter supplies the content
     * type.
     */
    @Override
    public DocumentJson saveDocument(DocumentJson documentJson) {
        DocumentJson result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(documentJson, headers);
            ResponseEntity<DocumentJson> response = restTemplate.exchange(rootUrl + "/document/saveTemp", HttpMethod.POST, requestEntity, DocumentJson.class);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    /**
     * Same shape as saveDocument but sent as PUT to /document; the DocumentJson the server returns
     * is passed back, not the argument.
     */
    @Override
    public DocumentJson updateDocument(DocumentJson documentJson) {
        DocumentJson result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(documentJson, headers);
            ResponseEntity<DocumentJson> response = restTemplate.exchange(rootUrl + "/document", HttpMethod.PUT, requestEntity, DocumentJson.class);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

    /**
     * Sends DELETE to /document/{key} with no body and reads the JSON reply as a Boolean; a null
     * return can also come from the error-handler path.
     */
    @Override
    public Boolean deleteDocument(String key) {
        Boolean result = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<org.springframework.http.MediaType>();
            acceptableMediaTypes.add(org.springframework.http.MediaType.parseMediaType("application/json"));
            headers.setAccept(acceptableMediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("key", key);
            ResponseEntity<Boolean> response = restTemplate.exchange(rootUrl + "/document/{key}", HttpMethod.DELETE, requestEntity, Boolean.class, urlVariables);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }

}
