/*
 * Declares the lobby REST calls: reading authorizations, a schedule by date, single authorizations
 * and a guest-pass QR image. It also declares creating, updating, picturing and deleting
 * authorizations and logging an entrance. @Rest names Jackson as the sole converter but gives no
 * root URL, so callers supply one through setRootUrl. Each @Path parameter fills the matching
 * {name} in its path, and each @Body parameter becomes the request body; LobbyService_ carries
 * these declarations out with one RestTemplate.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.entities.LobbyEntrance;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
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
public interface LobbyService
    extends RestClientSupport, RestClientErrorHandling
{
    void setRootUrl(String rootUrl);

    // Unlike the other methods, it declares no RestClientException, though that unchecked
    // exception can still be thrown.
    @Get("/lobby/authorizations")
    public List<LobbyAuthJson> getValidAuthorizations();

    @Get("/lobby/{date}")
    public List<LobbyAuthJson> getSchedule(@Path String date)
        throws RestClientException;

    // The image comes back as raw bytes, while the accepted type stays JSON for this call as well.
    @Get("/guest-pass/qr-code/download/{authId}")
    public byte[] getGuestPassImage(@Path String authId)
        throws RestClientException;

    @Get("/lobby/authorization/{authId}")
    public LobbyAuthJson getLobbyById(@Path String authId)
        throws RestClientException;

    @Post("/lobby")
    public LobbyAuthJson saveAuth(@Body LobbyAuthJson auth)
        throws RestClientException;

    // The whole list goes out as one request and a list is read back in the same call.
    @Post("/lobby/fromArray")
    public List<LobbyAuthJson> saveMultipleAuth(@Body List<LobbyAuthJson> authList)
        throws RestClientException;

    @Post("/lobby/entrance")
    public Boolean registerEntrance(@Body LobbyEntrance entrance)
        throws RestClientException;

    // lobbyAuthId fills the path while auth is sent separately as the body.
    @Put("/lobby/{lobbyAuthId}")
    public LobbyAuthJson updateAuth(@Path String lobbyAuthId, @Body LobbyAuthJson auth)
        throws RestClientException;

    @Put("/lobby/picture")
    public LobbyAuthJson setAuthPicture(@Body LobbyAuthJson auth)
        throws RestClientException;

    // This uses the same path template as updateAuth; only the HTTP method, DELETE, tells the two
    // apart.
    @Delete("/lobby/{authId}")
    public Boolean deleteAuth(@Path String authId)
        throws RestClientException;
}
