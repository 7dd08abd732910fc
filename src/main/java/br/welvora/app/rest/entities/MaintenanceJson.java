/*
 * Holds a maintenance record with its dates, a month periodicity and its condo, mapped by Jackson
 * with unknown keys ignored and nulls omitted.
 */
package br.welvora.app.rest.entities;

import io.solmetia.core.data.CondoJson;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MaintenanceJson {
    public String id;
    public String itemId;
    public Date date;
    public Date doneDate;
    public int monthPeriodicity;
    public String subject;
    public String note;
    public Date reminderDate;
    public CondoJson condo;

    /**
     * Equality is by id only and requires the exact same class, so subclasses never match; two
     * records whose ids are both null also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MaintenanceJson that = (MaintenanceJson) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
