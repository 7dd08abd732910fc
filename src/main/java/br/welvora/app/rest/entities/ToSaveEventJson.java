/*
 * Request body for saving a calendar event, filled either by Jackson from JSON or by copying an
 * EventJson. Null fields are left out when it is serialized, and unknown JSON properties are
 * ignored when it is read.
 */
package br.welvora.app.rest.entities;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ToSaveEventJson {

    public String id;
    public String title;
    public String description;

    public Date start;
    public Date end;

    public boolean allDay;
    public boolean manyDays;
    public boolean pendingConfirmation;

    public String inNameOf;

    public String startString = null;
    public String endString = null;


    public ToSaveEventJson() { }

    public ToSaveEventJson(EventJson event) {
        this.id = event.id;
        this.title = event.title;
        this.description = event.description;
        this.start = event.start;
        this.end = event.end;
        this.allDay = event.allDay;
        this.manyDays = event.manyDays;
        this.pendingConfirmation = event.pendingConfirmation;
        this.startString = event.startString;
        this.endString = event.endString;

        // The explicit inNameOf wins. Otherwise the id of the createdInNameOf object is used. If
        // both are null, inNameOf stays null and so is left out of the JSON.
        if (event.inNameOf != null) {
            this.inNameOf = event.inNameOf;
        } else if (event.createdInNameOf != null) {
            this.inNameOf = event.createdInNameOf.id;
        }
    }

}
