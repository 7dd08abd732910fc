/*
 * Declares the document REST client as an annotated interface. Each method maps to an HTTP verb
 * and a path under the root URL. The {name} placeholders are filled from the @Path parameter of
 * the same name, and @Body parameters are sent as the request body. Callers set the root URL and,
 * optionally, an error handler before calling the methods, and DocumentService_ runs each call as
 * one RestTemplate exchange.
 */
package br.welvora.app.rest.services;

import br.welvora.app.document.DocumentPaginationJson;
import br.welvora.app.rest.entities.DocumentCategoryJson;

import io.solmetia.core.data.DocumentJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.MediaType;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

/**
 * The converter list decides how bodies are written and read: Jackson handles the JSON types, the
 * form converter handles form data and the byte-array converter handles raw file content. The
 * class-level JSON Accept is overridden per method where needed, as in getDocumentFile.
 */
@Rest(converters = {MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class, ByteArrayHttpMessageConverter.class})
@Accept(MediaType.APPLICATION_JSON)
public interface DocumentService extends RestClientSupport, RestClientErrorHandling
{
  // Base that every path below is appended to, so it must hold the scheme and host before the
  // first request.
  void setRootUrl( String rootUrl );
  
  /**
   * Returns the most recently posted documents.
   */
  @Get( "/document/recent?page={page}&perPage={perPage}" )
  List<DocumentJson> getLatestDocuments( @Path int page, @Path int perPage ) throws RestClientException;
  
  /**
   * Returns a page of the documents in a category.
   */
  @Get( "/document/list?categoryId={categoryId}&page={page}&perPage={perPage}" )
  DocumentPaginationJson getDocuments( @Path String categoryId, @Path int page, @Path int perPage ) throws RestClientException;
  
  
  /**
   * Returns a document file as a byte array.
   */
  @Accept(MediaType.ALL)
  @Get( "/document/{key}" )
  byte[] getDocumentFile( @Path String key ) throws RestClientException;
  
  
  /**
   * Creates a new temporary document.
   */
  @Post( "/document/saveTemp" )
  DocumentJson saveDocument( @Body DocumentJson documentJson ) throws RestClientException;
  
  
  /**
   * Updates a document.
   */
  @Put( "/document" )
  DocumentJson updateDocument( @Body DocumentJson documentJson );
  
  
  /**
   * Deletes a document.
   */
  @Delete( "/document/{key}" )
  Boolean deleteDocument( @Path String key );
  
  /**
   * Returns the document categories.
   */
  @Get( "/documentCategory" )
  List<DocumentCategoryJson> getCategories() throws RestClientException;
  
}
