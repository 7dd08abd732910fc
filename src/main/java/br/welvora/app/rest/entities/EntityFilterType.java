/*
 * Enumerates three constants: USER, PROPERTY and ACCOUNT.
 */
package br.welvora.app.rest.entities;

public enum EntityFilterType {
    USER,
    PROPERTY,
    ACCOUNT,
}
