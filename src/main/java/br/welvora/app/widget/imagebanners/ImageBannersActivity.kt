/*
 * Shows the intro banners stored in the user context as a swipeable pager, with a bullet bar
 * underneath. Setup sizes the bullets from the banner list and attaches the adapter. After that,
 * each selected page is forwarded to the bar, which keeps the two in step. The bar's next button
 * advances the pager by one page with animation, and its skip and continue buttons close the
 * activity.
 */
package br.welvora.app.widget.imagebanners

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity

import br.welvora.app.R

import io.solmetia.core.data.UserContext

class ImageBannersActivity : AppCompatActivity() {

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            //nothing
        }

        override fun onPageSelected(position: Int) {
            findViewById<ImageBannersControlView>(R.id.imageBannerControl).currentPosition = position
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_banners)
        setupViews()
    }

    private fun setupViews() {
        val imagePagerAdapter = ImageBannersPagerAdapter(this)
        val banners = UserContext.get(this).introBanners
        val imageBannerControl = findViewById<ImageBannersControlView>(R.id.imageBannerControl)
        val bannerPager = findViewById<ViewPager>(R.id.bannerPager)
        // The bullets are created before the pager reports any page, so the first bullet can
        // already be filled as page zero.
        imageBannerControl.setBullets(banners.size)
        bannerPager.adapter = imagePagerAdapter
        imagePagerAdapter.banners = banners
        bannerPager.addOnPageChangeListener(onPageChangeListener)
        imageBannerControl.onFinishClick = {
            finish()
        }

        imageBannerControl.onNextClick = {
            bannerPager.setCurrentItem(bannerPager.currentItem + 1, true)
        }
    }
}
