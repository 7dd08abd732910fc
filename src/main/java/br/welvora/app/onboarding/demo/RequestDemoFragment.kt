/*
 * Shows the demo request landing page, with a close button back to the main screen, a button that
 * opens the demo form, and a testimonials pager that advances on its own. A Handler posts
 * nextTestimonial AppConstants.FIVE_SECONDS milliseconds after the view is created. Each page
 * selection, whether automatic or from a swipe, cancels the pending post, updates the page index
 * and posts again. This keeps the rotation going and restarts its delay after a manual swipe.
 * onDetach removes the pending post.
 */
package br.welvora.app.onboarding.demo

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.onboarding.OnboardingActivity
import br.welvora.app.onboarding.TestimonialsAdapter
import br.welvora.app.widget.PageIndex

import io.solmetia.core.AppConstants
import io.solmetia.core.extensions.setTextFromHtml

class RequestDemoFragment : Fragment() {

    /**
     * Handler bound to the thread that constructs the fragment. Only nextTestimonial is ever
     * posted to it.
     */
    private var handler = Handler()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_request_demo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<ImageView>(R.id.close).setOnClickListener { close() }
        getView()!!.findViewById<FrameLayout>(R.id.requestTrial).setOnClickListener { goToDemoForm() }

        getView()!!.findViewById<TextView>(R.id.title).setTextFromHtml(R.string.solmetia_request_demo_title)
        getView()!!.findViewById<TextView>(R.id.subtitle).setTextFromHtml(R.string.solmetia_request_demo_subtitle)
        getView()!!.findViewById<TextView>(R.id.requestTrialTxt).setTextFromHtml(R.string.solmetia_request_demo_act_txt)
        getView()!!.findViewById<TextView>(R.id.checkOut).setTextFromHtml(R.string.solmetia_request_demo_check_out)

        getView()!!.findViewById<ViewPager>(R.id.testimonials).adapter = TestimonialsAdapter(context!!)
        getView()!!.findViewById<ViewPager>(R.id.testimonials).addOnPageChangeListener(pageChangeListener)

        // The indicator's page count comes from the number of Testimonials entries.
        getView()!!.findViewById<PageIndex>(R.id.pageIndex).pageCount = TestimonialsAdapter.Testimonials.values().size

        // Start auto scroll to the next page of the testimonials.
        autoSelectTestimonial()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels any pending advance so nextTestimonial does not run after the fragment leaves
        // its activity.
        killAutoSelectTestimonial()
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Removing before posting keeps at most one nextTestimonial pending, whatever caused
            // the page change.
            killAutoSelectTestimonial()
            getView()!!.findViewById<PageIndex>(R.id.pageIndex).setCurrentPosition(position)
            autoSelectTestimonial()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private fun goToDemoForm() {
        (activity as? OnboardingActivity)?.displayDemoForm()
    }

    private fun close() {
        (activity as? OnboardingActivity)?.returnToMainScreen()
    }

    private var nextTestimonial: Runnable = object : Runnable {
        override fun run() {
            // Stops if the pager cannot be found in the current view.
            getView()!!.findViewById<ViewPager>(R.id.testimonials) ?: return

            val nextPosition = getView()!!.findViewById<ViewPager>(R.id.testimonials).currentItem + 1
            // Moves one page forward and wraps to page 0 once nextPosition reaches childCount.
            // Each move fires onPageSelected, which schedules the next run.
            if (nextPosition < getView()!!.findViewById<ViewPager>(R.id.testimonials).childCount) {
                getView()!!.findViewById<ViewPager>(R.id.testimonials).setCurrentItem(nextPosition, true)
            } else {
                getView()!!.findViewById<ViewPager>(R.id.testimonials).setCurrentItem(0, true)
            }
        }
    }

    private fun autoSelectTestimonial() {
        handler.postDelayed(nextTestimonial, AppConstants.FIVE_SECONDS.toLong())
    }

    private fun killAutoSelectTestimonial() {
        handler.removeCallbacks(nextTestimonial)
    }
}
