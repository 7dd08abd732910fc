/*
 * Keeps the current facility across activity recreation.
 */
package br.welvora.app.calendar.timeslot

import android.arch.lifecycle.ViewModel

import br.welvora.app.rest.entities.FacilityJson

class TimeSlotViewModel : ViewModel() {
    var currentFacility : FacilityJson? = null
}
