/*
 * Supplies the banner pager with one page per banner. Each page inflates a layout and loads its
 * background and foreground images with Picasso. The page view itself is returned as the key
 * object, so isViewFromObject compares the view with it and destroyItem removes that same view.
 * Setting banners notifies the pager so that it reads the page count again.
 */
package br.welvora.app.widget.imagebanners

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import br.welvora.app.R

import com.squareup.picasso.Picasso

import io.solmetia.core.data.IntroBannerJson

class ImageBannersPagerAdapter(val context: Context) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)
    var banners: List<IntroBannerJson> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return banners.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        // The layout is inflated without attaching and then added explicitly, because here the
        // adapter itself puts each page into the container.
        val layout = inflater.inflate(R.layout.view_image_banner, container, false) as ViewGroup
        Picasso.with(container.context).load(banner.backgroundImageUrl).into(layout.findViewById<ImageView>(R.id.bannerBackground))
        Picasso.with(container.context).load(banner.foregroundImageUrl).into(layout.findViewById<ImageView>(R.id.bannerForeground))
        container.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
