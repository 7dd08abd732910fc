/*
 * Declares the user REST contract: editing a user, paging and searching the users of a condo, a
 * plain condo user list for typeahead, and updating mobile notification settings. Each is mapped
 * to a verb and URL template that UserService_ expands after the root URL set beforehand.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.MobileNotificationSettingsJson;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

/**
 * Only the Jackson converter is listed, unlike the trustee discussion service, so every body sent
 * and received here is JSON.
 */
@Rest(converters = MappingJacksonHttpMessageConverter.class)
@Accept("application/json")

public interface UserService extends RestClientSupport, RestClientErrorHandling {

    public void setRootUrl(String rootUrl);

    /**
     * PUT sends the user as the JSON body to /user/{userId} and returns the UserDataJson decoded
     * from the response.
     */
    @Put("/user/{userId}")
    public UserDataJson editUser(@Path String userId, @Body UserDataJson userDataJson) throws RestClientException;

    @Get("/user/condo/{condoid}/settings?page={page}&perPage={perPage}&search={search}&sortBy={sortBy}")
    public ArrayList<UserDataJson> getUsersByCondo(@Path String condoid, @Path int page, @Path int perPage, @Path String search, @Path String sortBy) throws RestClientException;

    @Get("/user/condo/{condoid}/typeahead")
    public ArrayList<UserDataJson> getUsersByCondoForTypeahead(@Path String condoid) throws RestClientException;

    /**
     * Sends notification settings but returns a full UserDataJson, not the settings type.
     */
    @Put("/user/{userId}/notificationSettings")
    public UserDataJson updateMobileNotificationSettings(@Path String userId, @Body MobileNotificationSettingsJson mobileNotificationSettingsJson) throws RestClientException;
}
