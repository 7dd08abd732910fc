/*
 * Hands out one lazily created SCBus, building it on the first getBus call and reusing it
 * afterwards.
 */
package br.welvora.app.base;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class BusProvider {

    Bus bus;

    public Bus getBus() {
        if (bus == null) {
            bus = new SCBus();
        }
        return bus;
    }
}
