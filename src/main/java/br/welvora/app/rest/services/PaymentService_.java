/*
 * Implements PaymentService over one RestTemplate that holds Jackson and form converters. Every
 * call follows the same steps: build headers asking for JSON, wrap the request body (if any) in an
 * HttpEntity, put the path arguments into a map keyed by placeholder name, call exchange with the
 * root URL plus the path template, and return the decoded body. Failures are either rethrown or
 * passed to the handler set through setRestErrorHandler, in which case methods that return a
 * result return null. setRootUrl has to be called before the first request.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.ChangeRecurringPaymentRequest;
import br.welvora.app.rest.entities.CreatePaymentRequest;
import br.welvora.app.rest.entities.CreatePaymentSourceRequest;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;
import br.welvora.app.rest.entities.PaymentJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;
import br.welvora.app.rest.services.io.solmetia.core.data.Page_PaymentSourceJson;
import br.welvora.app.rest.services.io.solmetia.core.data.Page_RecurringPaymentJson;

import io.solmetia.core.data.Page;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class PaymentService_ implements PaymentService {

    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * Starts empty, so a request made before setRootUrl uses the bare path, such as
     * "/accounts/42/payments", as its URL.
     */
    private String rootUrl = "";

    public PaymentService_(Context context) {
        // This block build RestTemplate and its converters
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return this.restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Swapping the template drops the constructor's converter setup; the new template's
        // converters decide how bodies are written and read.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // When set, failures no longer propagate: the handler receives them, and the calling
        // method returns null, or simply returns for void methods.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Page<PaymentSourceJson> listPaymentSources(String accountUuid) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Every method sends this same Accept header, matching the @Accept value on the class.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            // The key must equal the {accountUuid} placeholder. A missing key makes URL expansion
            // throw an IllegalArgumentException instead of sending a request, and the catch below
            // does not take that exception.
            urlVariables.put("accountUuid", accountUuid);
            // The response type is Page_PaymentSourceJson because a class literal cannot name
            // Page<PaymentSourceJson>. The return statement shows that it is assignable to that
            // type.
            ResponseEntity<Page_PaymentSourceJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments/sources"),
                    HttpMethod.GET, httpEntity, Page_PaymentSourceJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        // Reached only after the handler has consumed an exception. A successful request with an
        // empty body can also yield null from getBody, so null alone does not show which case
        // occurred.
        return null;
    }

    @Override
    public Page<RecurringPaymentJson> getRecurringPayments(String accountUuid) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("accountUuid", accountUuid);
            // Same pattern as listPaymentSources, with Page_RecurringPaymentJson as the concrete
            // response type for Page<RecurringPaymentJson>.
            ResponseEntity<Page_RecurringPaymentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments/recurring"),
                    HttpMethod.GET, httpEntity, Page_RecurringPaymentJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public PaymentSourceJson savePaymentSource(String accountUuid, CreatePaymentSourceRequest paymentSource) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            // The request object becomes the body. Jackson, the first converter in the list,
            // writes it as JSON.
            HttpEntity httpEntity = new HttpEntity(paymentSource, httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("accountUuid", accountUuid);
            ResponseEntity<PaymentSourceJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments/sources"),
                    HttpMethod.POST, httpEntity, PaymentSourceJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public PaymentJson makePayment(String accountUuid, CreatePaymentRequest payment) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(payment, httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("accountUuid", accountUuid);
            // Posts to the payments collection itself, with no further path segment, and decodes
            // the created payment as PaymentJson.
            ResponseEntity<PaymentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments"),
                    HttpMethod.POST, httpEntity, PaymentJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public RecurringPaymentJson saveRecurringPayment(String accountUuid, CreateRecurringPaymentRequest recurringPayment) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(recurringPayment, httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("accountUuid", accountUuid);
            // Same path as getRecurringPayments but with POST, so the HTTP method alone separates
            // listing from creating.
            ResponseEntity<RecurringPaymentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments/recurring"),
                    HttpMethod.POST, httpEntity, RecurringPaymentJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public RecurringPaymentJson deactivateRecurringPayment(String recurringPaymentId, String accountUuid, ChangeRecurringPaymentRequest recurringPayment) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(recurringPayment, httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            // Insertion order is irrelevant: the map is looked up by placeholder name, so
            // recurringPaymentId fills the last segment even though it is added first.
            urlVariables.put("recurringPaymentId", recurringPaymentId);
            urlVariables.put("accountUuid", accountUuid);
            ResponseEntity<RecurringPaymentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts/{accountUuid}/payments/recurring/{recurringPaymentId}"),
                    HttpMethod.PUT, httpEntity, RecurringPaymentJson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public void deletePaymentSource(String accountUuid, String paymentSourceId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("accountUuid", accountUuid);
            // For accountUuid "a" and paymentSourceId "s", the template expands to the root plus
            // "/accounts/a/payments/sources/s".
            urlVariables.put("paymentSourceId", paymentSourceId);
            restTemplate.exchange(
                    rootUrl.concat("/accounts/{accountUuid}/payments/sources/{paymentSourceId}"), HttpMethod.DELETE,
                    httpEntity, (Class) null, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
    }
}
