/*
 * Sends a demo-request lead through RequestDemoService and reports the outcome to the view. The
 * screen calls subscribe so the presenter registers itself on the view, sendLead to start a
 * request, and unsubscribe to drop pending work. Each request runs on the IO scheduler, and its
 * result is delivered on the Android main thread, where the view callbacks run.
 */
package br.welvora.app.onboarding.demo

import br.welvora.app.rest.api.RequestDemoService
import br.welvora.app.rest.entities.LeadInfoJson

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Listens to user actions from the UI, sends the lead and updates the
 * UI as required.
 */
class RequestDemoPresenter internal constructor(dataSource: RequestDemoService, view: RequestDemoContract.View) : RequestDemoContract.Presenter {
    private var dataSource: RequestDemoService
    private val view: RequestDemoContract.View
    /**
     * Holds every in-flight request so unsubscribe can cancel them together; clear keeps the
     * container usable for later calls.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        this.view = Preconditions.checkNotNull(view, "${this::class.simpleName}: view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, "${this::class.simpleName}: dataSource cannot be null")
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun sendLead(lead: LeadInfoJson) {
        view.setLoading(true)
        call(lead)
    }

    /**
     * Does not switch loading on before starting, so callers other than sendLead must do it
     * themselves; both completion and error switch it off again.
     */
    fun call(lead: LeadInfoJson) {
        val disposable = dataSource.sendLead(lead)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    view.onLeadSentSuccess()
                    view.setLoading(false)
                }, Consumer {
                    view.onLeadSentFailed(it)
                    view.setLoading(false)
                })

        compositeDisposable.add(disposable)
    }
}
