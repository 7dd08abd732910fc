/*
 * Declares the login REST calls: logging in, logging in again, requesting a password-reset mail
 * and the goToCondo switch, each exchanging UserDataJson or LoginDataJson as JSON. @Rest gives no
 * root URL, so setRootUrl must be called first. LoginService_ implements the interface with one
 * RestTemplate.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.LoginDataJson;
import io.solmetia.core.data.UserDataJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = { MappingJacksonHttpMessageConverter.class })
@Accept("application/json")
public interface LoginService
    extends RestClientSupport, RestClientErrorHandling
{
    void setRootUrl(String rootUrl);

    @Post(value = "/login")
    public LoginDataJson doLogin(@Body UserDataJson user)
        throws RestClientException;

    @Post(value = "/login/relogin")
    public LoginDataJson doRelogin(@Body UserDataJson user)
        throws RestClientException;

    @Post(value = "/forgotpassword/mail")
    public UserDataJson resetPassword(@Body UserDataJson json)
        throws RestClientException;

    // @Path fills {targetCondo} from the argument; the method has no @Body, yet the implementation
    // still sends an empty form map as the PUT body.
    @Put(value = "/login/gotoCondo/{targetCondo}")
    public UserDataJson goToCondo(@Path String targetCondo)
        throws RestClientException;
}
