/*
 * A dialog fragment that asks the user to rate the app. It moves between a stars panel, a comment
 * panel and a thanks panel by switching their visibility. The Section given to newInstance is
 * restored in onCreate, and its name labels the feedback sent through a RatingPresenter. Picking
 * the store link marks the flow complete in RatingManager, which stops later prompts; every other
 * exit only dismisses the dialog.
 */
package br.welvora.app.widget.rating

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.api.FeedbackService
import br.welvora.app.rest.entities.FeedbackJson

import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.onTextChanged

class RatingDialog: DialogFragment() {

    lateinit var presenter: RatingContract.Presenter
    var feature: Section? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rating, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = RatingPresenter(FeedbackService.Factory.create())

        // Restores the Section saved by newInstance. Without arguments, feature stays null and the
        // feedback is labelled "No Context".
        arguments?.let {
            feature = it.getSerializable(FEATURE) as Section
        }
    }

    override fun onStart() {
        super.onStart()
        // This is done in onStart, once the dialog window exists. The window spans the full screen
        // width and its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // This must run before the dialog's content is set, and the fragment sets it only after
        // this method returns.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        // Back closes the dialog and is consumed; other keys reach the comment field.
        dialog.setOnKeyListener({ _, i, _ ->
            if (i == KeyEvent.KEYCODE_BACK) {
                closeDialog()
            }

            i == KeyEvent.KEYCODE_BACK
        })

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Send is enabled only while the comment field holds text.
        view.findViewById<EditText>(R.id.textRating).onTextChanged(onTextChanged = {
            view.findViewById<Button>(R.id.sendRating).isEnabled = !it.isNullOrEmpty()
        })

        view.findViewById<TextView>(R.id.answerLater).setOnClickListener {
            closeDialog()
        }

        // Not liking the app swaps the stars panel for the comment panel. The hidden panel keeps
        // its layout space.
        view.findViewById<LinearLayout>(R.id.doesntLike).setOnClickListener {
            val commentRatingLayout = view.findViewById<LinearLayout>(R.id.commentRatingLayout)
            val starsRatingLayout = view.findViewById<LinearLayout>(R.id.starsRatingLayout)

            changeView(commentRatingLayout, starsRatingLayout)
        }

        // Dismisses first and then opens the store. Completion is recorded so that
        // RatingManager.rate no longer shows the dialog.
        view.findViewById<LinearLayout>(R.id.playStore).setOnClickListener {
            this@RatingDialog.dismiss()
            openPlayStore()

            context?.let {
                RatingManager.complete(it)
            }
        }

        view.findViewById<Button>(R.id.sendRating).setOnClickListener {
            val thanksRatingLayout = view.findViewById<LinearLayout>(R.id.thanksRatingLayout)
            val commentRatingLayout = view.findViewById<LinearLayout>(R.id.commentRatingLayout)

            // The thanks panel appears before the request goes out, so it shows whatever the
            // send's outcome.
            changeView(thanksRatingLayout, commentRatingLayout)
            sendRating()
        }

        view.findViewById<Button>(R.id.cancelRating).setOnClickListener {
            closeDialog()
        }

        view.findViewById<Button>(R.id.finishRating).setOnClickListener {
            closeDialog()
        }
    }

    private fun closeDialog() {
        this@RatingDialog.dismiss()
    }

    private fun changeView(newView: View, oldView: View) {
        newView.visibility = View.VISIBLE
        oldView.visibility = View.INVISIBLE
    }

    private fun sendRating() {

        val feedback = FeedbackJson().apply {
            // Only reached from the send button's click handler, while the fragment's view exists.
            text = view!!.findViewById<EditText>(R.id.textRating).text.toString()
            context = feature?.name ?: "No Context"
        }

        val userContext = UserContext.get(context)
        // A condo with no id is sent as an empty string.
        presenter.send(userContext.currentCondo.id ?: "", feedback)
    }

    private fun openPlayStore() {
        val appPackageName = activity!!.packageName // getPackageName() from Context or Activity object
        try {
            // Tries the store app's market scheme first. If no activity handles it, opens the
            // store web page for the same package.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    companion object {
        const val FEATURE = "feature"

        /**
         * Building the dialog here, rather than with the constructor, puts feature in the
         * arguments bundle so it survives when the fragment is re-created.
         */
        fun newInstance(feature: Section): RatingDialog {
            val dialog = RatingDialog()

            val bundle = Bundle()
            bundle.putSerializable(FEATURE, feature)
            dialog.arguments = bundle

            return dialog
        }
    }
}
