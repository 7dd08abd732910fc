/*
 * Card that shows one phone number and, when tapped, lets the user choose between calling it and
 * texting it.
 */
package br.welvora.app.resident.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import br.welvora.app.R
import io.solmetia.core.data.PhoneJson

class PhoneView @JvmOverloads constructor(context: Context, phone: PhoneJson, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_phone, this)
        findViewById<TextView>(R.id.phoneNumber).text = phone.number
        findViewById<CardView>(R.id.card).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number is read back from the TextView at click time rather than taken from
            // phone.number.
            intent.data = Uri.parse("tel: " + findViewById<TextView>(R.id.phoneNumber).text)
            val smsIntent = Intent(Intent.ACTION_SENDTO)
            smsIntent.data = Uri.parse("smsto: " + findViewById<TextView>(R.id.phoneNumber).text)
            // The chooser lists the apps that handle the dial intent, and EXTRA_INITIAL_INTENTS
            // adds the SMS intent as an extra choice, so calling and texting appear in one dialog.
            val chooserIntent = Intent.createChooser(intent, context.getString(R.string.what_do_you_want_to_do))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(smsIntent))
            context.startActivity(chooserIntent)
        }
    }
}
