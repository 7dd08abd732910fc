package io.solmetia.core.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.solmetia.core.R
import io.solmetia.core.util.InfiniteScrollListener
import io.solmetia.core.util.image.CircleTransform
import io.solmetia.core.util.list.MarginItemDecoration
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

private val picassoByDispatcher = HashMap<Dispatcher, Picasso>()

/**
 * Method to display snackbar with no button and no on-dismiss hook.
 * @see Snackbar
 */
fun View.showSnackBar(message: String, duration: Int) {
    Snackbar.make(this, message, duration).show()
}

/**
 * Method to display snackbar with a single button and no on-dismiss hook.
 * @see Snackbar
 */
fun View.showSnackBar(message: String, duration: Int, actionLabel: String, action: () -> Unit) {
    val snackBar = Snackbar.make(this, message, duration)
    snackBar.setAction(actionLabel) {
        action()
        // The caller's action runs before the snackbar is dismissed.
        snackBar.dismiss()
    }
    snackBar.show()
}

/**
 * Method to display snackbar with an on-dismiss hook.
 * @see Snackbar
 */
fun View.showSnackBar(message: String, duration: Int, dismissAction: () -> Unit) {
    Snackbar.make(this, message, duration).addCallback(object : Snackbar.Callback() {
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            // Runs on every dismissal, whatever the event: timeout, swipe, action or replacement.
            dismissAction()
        }
    }).show()
}

/**
 * Method to display snackbar with an on-dismiss hook by specifying a string resource.
 * @see Snackbar
 */
fun View.showSnackBar(resourceId: Int, duration: Int, dismissAction: () -> Unit) {
    Snackbar.make(this, resourceId, duration).addCallback(object : Snackbar.Callback() {
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            dismissAction()
        }
    }).show()
}

/**
 * Method to display snackbar by specifying a string resource.
 * @see Snackbar
 */
fun View.showSnackBar(resourceId: Int, duration: Int) {
    Snackbar.make(this, resourceId, duration).show()
}

/**
 * Method to load an image into an imageview using picasso.
 */
fun ImageView.loadImage(context: Context, client: OkHttpClient, url: String?,
                        onSuccess: (() -> Unit)? = null,
                        onError: (() -> Unit)? = null) {
    // A null or blank URL skips loading entirely and reports it through onError.
    if (url == null || url.isBlank()) {
        onError?.invoke()
    } else {
        // Downloads go through the given OkHttp client. Clients built from one builder share its
        // dispatcher, and so one Picasso instance, instead of one per call.
        val picasso = picassoByDispatcher.getOrPut(client.dispatcher()) {
            Picasso.Builder(context).downloader(OkHttp3Downloader(client)).build()
        }
        picasso.load(url).into(this, object : Callback {
            override fun onSuccess() {
                onSuccess?.invoke()
            }

            override fun onError() {
                onError?.invoke()
            }
        })
    }
}

/**
 * Method to load an image into an imageview using picasos.
 */
fun ImageView.loadImage(context: Context,
                        url: String?,
                        error: Int,
                        onSuccess: (() -> Unit)? = null,
                        onError: (() -> Unit)? = null) {

    // Unlike the overload above, a null or blank URL shows the error drawable and does not call
    // onError.
    if (url == null || url.isBlank()) {
        Picasso.with(context).load(error).into(this)
    } else {

        // Images larger than 1024x800 are scaled down when decoded, and smaller ones are not
        // enlarged.
        Picasso.with(context).load(url)
                .error(error)
                .resize(1024, 800)
                .onlyScaleDown()
                .into(this, object : Callback {
                    override fun onSuccess() {
                        onSuccess?.invoke()
                    }

                    override fun onError() {
                        onError?.invoke()
                    }
                })
    }
}

/**
 * Method to load circular imageviews.
 */
fun ImageView.loadCircleImage(context: Context, url: String?, s3: Boolean, placeholder: Int
= R.drawable.user_nophoto) {
    // Only a null or blank URL takes the placeholder path. Every other string goes to the network load below.
    if (url == null || url.isBlank()) {
        Picasso.with(context).load(placeholder)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(CircleTransform())
                .into(this)
        return
    }
    val uri: String = if (s3) {
        url.replaceFirst("//".toRegex(), "http://")
    } else url
    Picasso.with(context).load(uri).placeholder(placeholder).error(placeholder).transform(CircleTransform
    ()).into(this)
}

/**
 * Method to load circular imageviews.
 */
fun ImageView.loadCircleImage(context: Context, resId: Int, placeholder: Int = R.drawable.user_nophoto) {
    Picasso.with(context).load(resId).placeholder(placeholder).error(placeholder).transform(CircleTransform
    ()).into(this)
}

/**
 * Method to load circular imageviews.
 */
fun ImageView.loadCircleImage(context: Context, uri: Uri, placeholder: Int = R.drawable.user_nophoto) {
    Picasso.with(context).load(uri).placeholder(placeholder).error(placeholder).transform(CircleTransform
    ()).into(this)
}

/**
 * Method to tint an imageview to a a particular colour, specified by id.
 */
fun ImageView.setTint(context: Context, resourceId: Int) {
    // MULTIPLY multiplies each pixel by the colour, so white areas take the colour and transparent
    // areas stay transparent.
    this.setColorFilter(ContextCompat.getColor(context, resourceId), PorterDuff.Mode.MULTIPLY)
}

/**
 * Method to animate a view with the default configuration.
 */
fun View.showWithAnimation(offset: Long) {
    val animation = AnimationSet(true)
    //Initialize a TranslateAnimation and add it to the AnimationSet
    val translateAnimation = TranslateAnimation(
            0f, 0f,
            -100f, 0f)
    translateAnimation.duration = 1000
    animation.addAnimation(translateAnimation)
    translateAnimation.repeatMode = Animation.REVERSE
    //Initialize a AlphaAnimation and add it to the AnimationSet
    val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
    alphaAnimation.duration = 750
    animation.addAnimation(alphaAnimation)
    // The offset delays both the slide and the fade. fillAfter keeps the view at full opacity in
    // its final position afterwards.
    animation.startOffset = offset
    animation.fillAfter = true
    this.startAnimation(animation)
}

fun View.setVisible(visible: Boolean) {
    this.visibility = when (visible) {
        // Hidden views are GONE rather than INVISIBLE, so they stop taking up layout space.
        true -> View.VISIBLE
        else -> View.GONE
    }
}

fun View.setLoading(active: Boolean) {
    this.setVisible(active)
}

fun RecyclerView.animatedAdapter(adapter: RecyclerView.Adapter<*>) {
    val animationAdapter = AlphaInAnimationAdapter(adapter)
    animationAdapter.setDuration(1000)
    animationAdapter.setInterpolator(OvershootInterpolator(0.5f))
    // The RecyclerView holds the wrapping adapter, not the one passed in.
    this.adapter = animationAdapter
}

fun RecyclerView.defaultSpacing() {
    // getDimension returns pixels as a float, and toInt truncates them.
    this.addItemDecoration(MarginItemDecoration(resources.getDimension(R.dimen.spacing_normal).toInt()))

}

fun RecyclerView.onBottomReached(func: () -> (Unit)): InfiniteScrollListener {
    // The layout manager must already be set and must be a LinearLayoutManager, or this cast
    // throws.
    val lm = layoutManager as LinearLayoutManager
    val listener = InfiniteScrollListener(func, lm)
    this.addOnScrollListener(listener)
    // The listener is returned so the caller can keep it or remove it from the RecyclerView.
    return listener
}

fun NestedScrollView.onBottomReached(func: () -> (Unit)) {
    this.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
        val view = this.getChildAt(v.childCount - 1)
        // Fires only when the last child's bottom lines up exactly with the viewport's bottom
        // edge, and it fires again on every scroll change while that holds. For example, a child
        // bottom of 2000, a height of 800 and a scrollY of 1200 give 0.
        if ((view.bottom - (v.height + v.scrollY)) == 0) {
            //bottom of scroll view
            func()
        }

    })
}

fun SwipeRefreshLayout.enableTheme() {
    this.setColorSchemeResources(
            R.color.solmetia_avocado,
            R.color.solmetia_orange,
            R.color.solmetia_burgundy
    )
}

fun Spinner.onItemSelected(onItemSelected: ((Int) -> Unit)? = null, onNothingSelected: (() -> Unit)? = null) {
    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>,
                                    selectedItemView: View?,
                                    position: Int,
                                    id: Long) {
            // Only the position is passed on. The view and id are dropped.
            onItemSelected?.invoke(position)
        }

        override fun onNothingSelected(parentView: AdapterView<*>) {
            onNothingSelected?.invoke()
        }
    }
}
