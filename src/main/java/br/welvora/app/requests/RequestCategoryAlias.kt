/*
 * Lists the fixed set of request category aliases as plain enum constants with no extra data.
 */
package br.welvora.app.requests

enum class RequestCategoryAlias {
    SERVICE_REQUEST,
    VIOLATION,
    ARCHITECTURAL_REVIEW,
    ARCHITECTURAL_APPLICATION,
    WORK_ORDER,
    GENERAL,
    SECURITY,
    MAINTENANCE,
    SUGGESTIONS,
    INCIDENTS,
    CAR_REQUEST
}
