/*
 * Extension helpers for TextView text: HTML rendering across API levels, a small '*'/'_' markup,
 * bolding a delimited span and lambda-based change listeners. setRichText turns its markup into
 * HTML and hands it to setTextFromHtml.
 */
package io.solmetia.core.extensions

import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.widget.TextView

fun TextView.setTextFromHtml(text: String?) {
    // The flag-taking fromHtml exists only from API 24; LEGACY mode keeps the older paragraph
    // spacing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    } else {
        this.text = Html.fromHtml(text)
    }
}

/**
 * A null textId throws a NullPointerException through the !! operator.
 */
fun TextView.setTextFromHtml(textId: Int?) = this.setTextFromHtml(this.context.getString(textId!!))

// Turns paired '*' / '_' markers into bold / italic tags and line breaks into <br>, then renders as HTML.
fun TextView.setRichText(text: String) {
    val delimiters = mutableMapOf(
            '*' to Pair("<b>", "</b>"),
            '_' to Pair("<i>", "</i>")
    )
    var tempHtml = text
    for ((key, tuple) in delimiters) {
        // For "a *b* c*" the count is 3, drops to 2, and only the first two stars are replaced.
        var count = tempHtml.count { it == key }
        // An unpaired trailing marker is left as is
        if (count % 2 != 0) count--
        for (i in 1..count) {
            // Odd replacements open and even ones close, so "*x* *y*" becomes "<b>x</b> <b>y</b>".
            val tag = if (i % 2 != 0) tuple.first else tuple.second
            tempHtml = tempHtml.replaceFirst(key.toString(), tag)
        }
    }

    // Handles both a literal backslash-n pair and a real newline. The input isn't escaped, so any
    // '<' in it is read as HTML.
    val newlineDelimiters = mutableMapOf(
            "\\n" to "<br>",
            "\n" to "<br>"
    )

    for ((key, newValue) in newlineDelimiters) {
        tempHtml = tempHtml.replace(key, newValue)
    }

    this.setTextFromHtml(tempHtml)
}

fun TextView.makeBold(delimiters: String, text: String) {
    val str = SpannableStringBuilder(text)
    if (text.contains(delimiters)) {
        // The span runs from the first marker to one past the start of the last, so the markers
        // stay visible. A single marker bolds only its own first character.
        str.setSpan(StyleSpan(Typeface.BOLD), text.indexOf(delimiters), text.lastIndexOf(delimiters) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = str
}

fun TextView.onTextChanged(afterTextChange: ((Editable?) -> Unit)? = null,
                           onTextChanged: ((CharSequence?) -> Unit)? = null,
                           beforeTextChanged: ((CharSequence?) -> Unit)? = null) {
    // Each call adds another watcher without removing earlier ones.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterTextChange?.invoke(s)
        }

        // Only the text reaches the callbacks; start, before and count are dropped.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged?.invoke(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged?.invoke(s)
        }
    })
}
