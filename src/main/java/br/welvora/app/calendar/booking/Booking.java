/*
 * Abstract base for anything shown in the bookings list. It exposes start and end dates, a
 * facility name, an event id and a localized title, and orders items by start date.
 */
package br.welvora.app.calendar.booking;

import android.content.res.Resources;
import android.os.Parcelable;

import java.util.Date;

public abstract class Booking implements Parcelable, Comparable {

  @Override
  public int compareTo(Object other) {
    // The cast means comparing against a non-Booking object throws ClassCastException.
    Booking otherBooking = (Booking) other;
    return this.getStartDate().compareTo(otherBooking.getStartDate());
  }

  public abstract Date getStartDate();

  public abstract Date getEndDate();

  public abstract String getFacilityName();

  public abstract String getEventId();

  public abstract String getTitle(Resources resources);

}
