/*
 * Implements TransactionService by sending each declared GET through one shared RestTemplate whose
 * only converter is Jackson's. Every response must therefore be JSON that maps onto AccountLedger
 * or a list of RecurringChargeJson. Paths are rootUrl plus a fixed template, with placeholders
 * filled from a per-call map, so setRootUrl should run before the first request. Spring failures
 * go to the registered RestErrorHandler, after which the method returns null, or are rethrown when
 * none is set.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.RecurringChargeJson;
import br.welvora.app.rest.services.java.util.List_RecurringChargeJson;

import io.solmetia.core.data.accounts.AccountLedger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("all")
@Accept("application/json")
public final class TransactionService_
    implements TransactionService
{

    /**
     * Shared by all four request methods. Swapping it through setRestTemplate drops the
     * Jackson-only converter list set up in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Joined to each path by plain concatenation and empty by default, so requests use only the
     * bare path until it is set.
     */
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public TransactionService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Only the JSON converter remains. A response that it cannot read fails with a
        // RestClientException, which the catch blocks below receive as a NestedRuntimeException.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Read on every failure; leaving it null makes each request method rethrow.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public AccountLedger listTransactionsForAccount(String accountId, long from, long to) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            // from and to are longs expanded as decimal text, so accountId A1 with from 100 and to
            // 200 gives /accounts/A1/transactions?from=100&to=200.
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("accountId", accountId);
            uriVariables.put("from", from);
            uriVariables.put("to", to);
            ResponseEntity<AccountLedger> responseEntity = restTemplate.exchange((rootUrl +"/accounts/{accountId}/transactions?from={from}&to={to}"), HttpMethod.GET, requestEntity, AccountLedger.class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Returned after the handler takes the exception. A successful call with no body also
        // yields null, so callers see both cases the same way.
        return null;
    }

    @Override
    public AccountLedger listTransactionsForAccountByUser(String userId, String accountId, long from, long to) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            // Insertion order does not matter because entries are matched to placeholders by name;
            // userId is added last here but appears first in the path.
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("accountId", accountId);
            uriVariables.put("from", from);
            uriVariables.put("to", to);
            uriVariables.put("userId", userId);
            ResponseEntity<AccountLedger> responseEntity = restTemplate.exchange((rootUrl +"/users/{userId}/accounts/{accountId}/transactions?from={from}&to={to}"), HttpMethod.GET, requestEntity, AccountLedger.class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public List<RecurringChargeJson> listRecurringCharges(String accountId, String branch) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("accountId", accountId);
            uriVariables.put("branch", branch);
            // List_RecurringChargeJson serves as the response class because Java cannot express
            // List<RecurringChargeJson>.class; the method returns it as that list type.
            ResponseEntity<List_RecurringChargeJson> responseEntity = restTemplate.exchange((rootUrl +"/accounts/{accountId}/recurrent-charges?branch={branch}&type=current"), HttpMethod.GET, requestEntity, List_RecurringChargeJson.class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public List<RecurringChargeJson> listAllRecurringCharges() {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            // No variables are passed because the template has no placeholders, and type=current
            // is sent literally.
            ResponseEntity<List_RecurringChargeJson> responseEntity = restTemplate.exchange((rootUrl +"/recurring-charges?type=current"), HttpMethod.GET, requestEntity, List_RecurringChargeJson.class);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

}
