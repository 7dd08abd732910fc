/*
 * Downloads and uploads discussion attachments through one RestTemplate, which the constructor
 * sets up with four converters and one interceptor. getAttachment expands two path values and
 * returns the response bytes. saveAttachment posts a form map and reads the JSON reply into a
 * MessageAttachment. Both methods share the root URL and error handler set through the setters. On
 * failure, each either rethrows or hands the exception to the handler and returns null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class ResidentAttachmentService_
  implements ResidentAttachmentService
{
  /**
   * Holds header values by name, and saveAttachment consults it when building its request headers.
   */
  private HashMap<String, String> availableHeaders;
  private RestErrorHandler restErrorHandler;
  private RestTemplate restTemplate = new RestTemplate();
  private String rootUrl = "";
  
  public ResidentAttachmentService_(Context context)
  {
    // RestTemplate picks the first converter in list order that can handle a type. So byte[] goes
    // to the byte-array converter, the MultiValueMap upload goes to the form converter, and the
    // MessageAttachment reply goes to Jackson.
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
    this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    this.restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    this.restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    // A new mutable list is installed first so that the interceptor can be added to it.
    this.restTemplate.setInterceptors(new ArrayList());
    // The interceptor sits on the shared template, so it runs on both the download and the upload.
    this.restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());
    this.availableHeaders = new HashMap();
  }
  
  public RestTemplate getRestTemplate()
  {
    return this.restTemplate;
  }
  
  public void setRestTemplate(RestTemplate restTemplate)
  {
    this.restTemplate = restTemplate;
  }
  
  public void setRootUrl(String rootUrl)
  {
    this.rootUrl = rootUrl;
  }
  
  public void setRestErrorHandler(RestErrorHandler restErrorHandler)
  {
    this.restErrorHandler = restErrorHandler;
  }
  
  public byte[] getAttachment(String residentDiscussionId, String attachmentIndex)
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("*/*")));
      HttpEntity httpEntity = new HttpEntity(httpHeaders);
      HashMap urlVariables = new HashMap();
      urlVariables.put("residentDiscussionId", residentDiscussionId);
      urlVariables.put("attachmentIndex", attachmentIndex);
      // Example: ids "d1" and "0" expand to "/residentDiscussion/download/d1/0" after the root
      // URL.
      return (byte[])this.restTemplate.exchange(this.rootUrl.concat("/residentDiscussion/download/{residentDiscussionId}/{attachmentIndex}"), HttpMethod.GET, httpEntity, byte[].class, urlVariables).getBody();
    }
    catch (NestedRuntimeException e)
    {
      RestErrorHandler errorHandler = this.restErrorHandler;
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
  
  public MessageAttachment saveAttachment(MultiValueMap attachment)
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      // If the map has no Accept-Encoding entry, the get returns null and no header is set.
      String acceptEncoding = (String)this.availableHeaders.get("Accept-Encoding");
      if (acceptEncoding != null) {
        httpHeaders.set("Accept-Encoding", acceptEncoding);
      }
      // The map itself is the body, and the form converter writes it, as multipart when any part
      // is not a String.
      HttpEntity httpEntity = new HttpEntity(attachment, httpHeaders);
      // An empty varargs array is passed because the upload URL has no placeholders to fill.
      return (MessageAttachment)this.restTemplate.exchange(this.rootUrl.concat("/residentDiscussion/uploadAttachment"), HttpMethod.POST, httpEntity, MessageAttachment.class, new Object[0]).getBody();
    }
    catch (NestedRuntimeException e)
    {
      RestErrorHandler errorHandler = this.restErrorHandler;
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
}
