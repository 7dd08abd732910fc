/*
 * Full-screen dialog fragment that shows a title, a headline ending in an exclamation mark and an
 * optional subtitle, with a swinging image and animated text. The texts travel through the
 * arguments bundle built by newInstance and are read back in onCreate. Callbacks and actions are
 * set directly on the instance instead. Actions must be added with setActions before
 * onViewCreated; when any exist, they replace the confirm button and hide the subtitle.
 */
package br.welvora.app.widget.result

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.extensions.showWithAnimation

class SuccessDialog : DialogFragment() {

    companion object {
        const val PARAM_TITLE = "question"
        const val PARAM_TITLE_HEADLINE = "title_headline"
        const val PARAM_SUBTITLE = "subtitle"

        /**
         * The subtitle is stored only when non-empty, so an empty one reads back as null in
         * onCreate and its view is hidden.
         */
        fun newInstance(title: String, titleHeadline: String, subtitle: String? = null): SuccessDialog {
            val dialogFragment = SuccessDialog()
            val args = Bundle()
            args.putString(PARAM_TITLE, title)
            args.putString(PARAM_TITLE_HEADLINE, titleHeadline)
            if (!subtitle.isNullOrEmpty()) {
                args.putString(PARAM_SUBTITLE, subtitle)
            }
            dialogFragment.arguments = args

            return dialogFragment
        }
    }

    enum class ActionType {
        PRIMARY,
        SECONDARY
    }

    /**
     * The label is a string resource id, given to Button.setText. The action runs when that button
     * is clicked.
     */
    class Action(val label: Int, val type: ActionType, val action: (() -> Unit))

    /**
     * The style is set in the constructor so it is in place before onCreateDialog builds the
     * dialog.
     */
    init {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog_SuccessDialog)
    }

    var title: String? = null
    var titleHeadline: String? = null
    var subtitle: String? = null

    /**
     * This list is read once, in onViewCreated, so actions added after that are not shown.
     */
    val actions = mutableListOf<Action>()
    var onActionClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            this.title = args.getString(PARAM_TITLE)
            this.titleHeadline = args.getString(PARAM_TITLE_HEADLINE)
            this.subtitle = args.getString(PARAM_SUBTITLE)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        // Every key event is consumed; back is delegated to onBackClick
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackClick?.invoke()
            }
            true
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The layout is set here, once the dialog's window exists, so the dialog fills the screen
        // in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<TextView>(R.id.titleTxt).text = title
        // A headline of "Done" is shown as "Done!".
        this.view!!.findViewById<TextView>(R.id.titleHeadlineTxt).text = "${titleHeadline}!"
        this.view!!.findViewById<TextView>(R.id.subtitleTxt).text = subtitle
        if (subtitle.isNullOrEmpty()) {
            this.view!!.findViewById<TextView>(R.id.subtitleTxt).visibility = View.GONE
        }

        // Clicking confirm does nothing if onActionClick was never set.
        this.view!!.findViewById<Button>(R.id.confirm).setOnClickListener {
            onActionClick?.invoke()
        }

        if (subtitle.isNullOrEmpty()) {
            this.view!!.findViewById<TextView>(R.id.subtitleTxt).visibility = View.GONE
        }

        animateRight()
        animateText()

        // An action whose type is not SECONDARY uses the primary layout. Buttons are added in list
        // order.
        if (actions.isNotEmpty()) {
            this.view!!.findViewById<LinearLayout>(R.id.actionsList).visibility = View.VISIBLE
            this.view!!.findViewById<Button>(R.id.confirm).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.subtitleTxt).visibility = View.GONE

            val inflater = LayoutInflater.from(context)
            for (action in actions) {
                val view: FrameLayout = if (action.type == ActionType.SECONDARY) {
                    inflater.inflate(R.layout.view_action_secondary, null, false) as FrameLayout
                } else {
                    inflater.inflate(R.layout.view_action_primary, null, false) as FrameLayout
                }

                view.findViewById<Button>(R.id.button).setText(action.label)
                view.findViewById<Button>(R.id.button).setOnClickListener {
                    action.action.invoke()
                }
                this.view!!.findViewById<LinearLayout>(R.id.actionsList).addView(view)
            }
        }
    }

    /**
     * Rotates the image by 10 degrees over 1000 ms, then calls animateLeft, which rotates it back.
     * The pair chains endlessly, swinging between the start angle and 10 degrees. Once the
     * fragment has no view, the safe calls skip start and the chain ends.
     */
    private fun animateRight() {
        view?.findViewById<ImageView>(R.id.cheer)?.animate()?.rotationBy(10.0f)?.setDuration(1000)
            ?.setInterpolator(LinearInterpolator())
            ?.withEndAction {
                animateLeft()
            }?.start()
    }

    private fun animateLeft() {
        view?.findViewById<ImageView>(R.id.cheer)?.animate()?.rotationBy(-10.0f)?.setDuration(1000)
            ?.setInterpolator(LinearInterpolator())
            ?.withEndAction {
                animateRight()
            }?.start()
    }

    /**
     * The subtitle gets a larger offset (350) than the two title views (250).
     */
    private fun animateText() {
        view!!.findViewById<TextView>(R.id.titleTxt).showWithAnimation(offset = 250)
        view!!.findViewById<TextView>(R.id.titleHeadlineTxt).showWithAnimation(offset = 250)
        view!!.findViewById<TextView>(R.id.subtitleTxt).showWithAnimation(offset = 350)
    }

    /**
     * Calls append, so repeated calls accumulate actions. Call this before the view is created for
     * the actions to appear.
     */
    fun setActions(vararg actions: Action) {
        this.actions.addAll(actions)
    }

}
