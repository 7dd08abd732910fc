/*
 * Drives a request detail screen. It reads and updates one request through a service, reports
 * results to a view, records that the user viewed the request, and then shows who else has seen
 * it. Status, category and attachment calls are RxJava chains that run on the IO scheduler and
 * deliver on the main thread. Viewer calls run as coroutines in a main-thread scope. Mutating
 * calls first check that a request with an id is present.
 */
package br.welvora.app.requests.detail

import android.content.Context
import android.util.Log

import br.welvora.app.requests.RequestStatus
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import br.welvora.app.util.AttachmentUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.viewers.ViewersRepository

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class RequestDetailPresenter(
    var request: Request?,
    val condo: CondoJson?,
    private val dataSource: RequestService,
    private val viewersRepository: ViewersRepository,
    private val view: RequestDetailContract.View
) : RequestDetailContract.Presenter {

    /**
     * Holds the Rx subscriptions started here so unsubscribe can dispose them together; clear
     * leaves the container usable for later calls.
     */
    val compositeDisposable = CompositeDisposable()
    private val parentJob: Job = Job()
    /**
     * Coroutines launched here are children of parentJob, so cancelChildren in unsubscribe stops
     * them while parentJob stays active for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    companion object {
        const val CONTENT_TYPE = "requests"
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
        parentJob.cancelChildren()
    }

    override fun changeStatus(status: RequestStatus) {
        if (!validate()) return

        // The reply body is parsed as JSON, and its technicalName field is mapped to a
        // RequestStatus. The cached request is updated only after the server answers. Loading
        // shows from subscription until success or error.
        val disposable = dataSource.changeStatus(request!!.id!!, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                {
                    val statusBody = it.string()
                    val json = JSONObject(statusBody)
                    val newStatusTechnicalName = json.getString("technicalName")

                    val newStatus = RequestStatus.fromValue(newStatusTechnicalName)

                    request?.statusTechnicalName = newStatus.technicalName
                    view.statusChanged(newStatus)
                },
                { view.statusChangeFailed() }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * With no cached technical name the request is treated as OPEN; otherwise the stored name is
     * mapped back to a status.
     */
    override val currentStatus: RequestStatus
        get() =
            if (request?.statusTechnicalName == null)
                RequestStatus.OPEN
            else
                RequestStatus.fromValue(request!!.statusTechnicalName!!)

    override fun changeCategory(category: Category) {
        if (!validate()) return

        val disposable = dataSource.changeCategory(request?.id!!, category.id, request?.id!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                {
                    // The returned request replaces the cached one before the check, so a reply
                    // without a category name is still kept although the view is told the change
                    // failed.
                    request = it
                    if (it.categoryName != null) {
                        request = it

                        view.categoryChanged(it.categoryName!!)
                    } else {
                        view.changeCategoryFailed()
                    }
                },
                { view.changeCategoryFailed() }
            )

        compositeDisposable.add(disposable)
    }

    override fun downloadAttachment(context: Context, request: Request, index: Int) {
        // Inside map, on the IO thread, the body is written to disk under the name of the
        // attachment at the same index. If the request has no attachment list, the file is null
        // and nothing is opened.
        val disposable = dataSource.downloadAttachment(request.id!!, index)
            .subscribeOn(Schedulers.io())
            .map {
                val attachment: AttachmentJson? =
                    request.attachments?.get(index)

                val shareableFile: File? = attachment?.let {attachmentJson ->
                    AttachmentUtils.writeResponseBodyToDisk(
                        it,
                        attachmentJson.name
                    )
                }

                Pair(attachment, shareableFile)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.attachmentLoading(true) }
            .doFinally { view.attachmentLoading(false) }
            .subscribe(
                { (attachment, shareableFile) ->
                    shareableFile?.let { file ->
                        AttachmentUtils.openAttachment(
                            file,
                            attachment!!.filenameExt,
                            context
                        )
                    }
                },
                { view.downloadAttachmentFailed() }
            )

        compositeDisposable.add(disposable)
    }

    override fun view() {
        // Runs only when both the request id and the condo id are known.
        if(!validate()
            || condo?.id == null) return

        scope.launch {
            scope.launch {
                val success = withContext(Dispatchers.IO) {
                    viewersRepository.view(condo.id!!, request?.id.let { it }!!, CONTENT_TYPE)
                }

                // Only a Success whose data is true triggers listViewers; otherwise the exception
                // of an Error result, if any, is logged.
                if(success is Result.Success && success.data){
                    Log.i(RequestDetailPresenter::class.java.simpleName, "User view has been sent successfully")
                    listViewers()
                } else {
                    Log.e(RequestDetailPresenter::class.java.simpleName, (success as? Result.Error)?.exception?.localizedMessage, (success as? Result.Error)?.exception)
                }
            }
        }
    }

    private fun listViewers(){
        if(!validate() || condo == null) return

        scope.launch {
            // The repository call runs on the IO dispatcher and the result is handled back on the
            // main dispatcher; an Error result shows nothing.
            val response = withContext(Dispatchers.IO) {
                viewersRepository.listViewers(
                    CONTENT_TYPE,
                    request?.id.let { it }!!,
                    0,
                    250
                )
            }

            if(response is Result.Success){
                // The last viewer who is not the user the request was created in name of,
                // provided that field is filled.
                val viewer = response.data.findLast {
                    // Example: with viewers A, B, C where C is the person the request was created
                    // in name of, findLast yields B. If createdInNameOf is null, no entry matches.
                    request?.createdInNameOf != null && it.user != null && it.user!!.id != request!!.createdInNameOf!!.id
                }

                if(viewer != null) view.showSeenBy(viewer)
            }
        }
    }

    /**
     * Any caller that fails this check gets statusChangeFailed on the view, including category
     * changes and viewer calls.
     */
    private fun validate(): Boolean {
        if (request != null && request?.id != null) return true

        view.statusChangeFailed()

        return false
    }
}
