/*
 * Holds one page of JSON results with its paging counts; every field is nullable.
 */
package io.solmetia.core.data

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
open class Page<T> {
	var content: List<T>? = null
	var totalElements: Int? = null
	var totalPages: Int? = null
	var number: Int? = null
	var size: Int? = null
}
