/*
 * Holds a feedback text plus a context label that reads "No context" until it is set.
 */
package br.welvora.app.rest.entities;

public class FeedbackJson {
    public String context = "No context";
    public String text;
}
