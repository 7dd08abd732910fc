/*
 * Full-screen dialog fragment that shows an error message with one action button. The message
 * travels in the arguments bundle from newInstance to onCreate and is bound to the view in
 * onViewCreated; the back key and the button call the onBackClick and onActionClick lambdas, which
 * callers can replace.
 */
package br.welvora.app.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import br.welvora.app.R

class ErrorDialog : DialogFragment() {
    companion object {
        const val ERROR_TITLE = "ERROR_TITLE"

        fun newInstance(errorTitle: String): ErrorDialog {
            return ErrorDialog().apply {
                arguments = Bundle().apply { putString(ERROR_TITLE, errorTitle) }
            }
        }
    }

    /**
     * Defaults to dismissing the dialog; setting it to null makes the back key do nothing.
     */
    var onBackClick: (() -> Unit)? = ::dismiss
    var onActionClick: (() -> Unit)? = null
    lateinit var errorString: String

    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.errorString = arguments?.getString(ERROR_TITLE) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Returns true for every key, so all key events are consumed and back never reaches the
        // default cancel handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) onBackClick?.invoke()
            true
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Sized in onStart, where the dialog's window exists, to fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<TextView>(R.id.errorText)?.apply {
            this@apply.text = errorString
        }
        getView()!!.findViewById<Button>(R.id.tryAgain)?.apply {
            // The lambda reads onActionClick at click time, so an action set after the view is
            // created still applies.
            setOnClickListener { tryAgainClick() }
        }
    }

    private fun tryAgainClick() {
        onActionClick?.invoke()
    }

    /**
     * Before the view exists (callers set the action before show()) only the action is kept.
     */
    fun setAction(actionTitle: String, action: () -> Unit) {
        getView()?.findViewById<Button>(R.id.tryAgain)?.apply {
            this.text = actionTitle
        }
        onActionClick = action
    }
}
