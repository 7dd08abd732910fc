/*
 * Shows a text balloon from an inflated layout, with its value text set through setText.
 */
package br.welvora.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

class SpeechBalloonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_speech_balloon, this, true)
    }

    /**
     * A null text is shown as an empty string rather than leaving the old text.
     */
    fun setText(newText: String?) {
        findViewById<TextView>(R.id.value).text = newText ?: ""
    }
}
