/*
 * Hosts the onboarding screens in one container and swaps them with slide and fade transitions, or
 * hands off to the login screen. Behind them, a background image pans back and forth. onCreate
 * picks the first screen from an intent extra. It waits for the first layout pass before building
 * the two scroll animators, then posts a delayed start of the rightward sweep. Each animator's end
 * listener restarts the other through the shared nullable fields, which onDestroy clears. Back
 * presses lead to the landing screen unless it is already showing.
 */
package br.welvora.app.onboarding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.ViewTreeObserver

import br.welvora.app.R
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.onboarding.demo.DemoFormFragment
import br.welvora.app.onboarding.demo.RequestDemoFragment

import kotlinx.android.synthetic.main.activity_onboarding.*

open class OnboardingActivity : AppCompatActivity() {

    // Built only in setUpAnimations, so these stay null until the first layout pass and become
    // null again in onDestroy; every use goes through a safe call for that reason.
    private var animatorLeft: ObjectAnimator? = null
    private var animatorRight: ObjectAnimator? = null

    companion object {
        val TAG = OnboardingActivity::class.simpleName!!

        /**
         * Intent extra key. Only the value FRAGMENT_REQUEST_ACCESS changes the first screen; a
         * missing extra or any other value keeps the landing screen.
         */
        const val INITIAL_FRAGMENT = "initial_fragment"
        const val FRAGMENT_REQUEST_ACCESS = 1

        /**
         * Selectors for the two-argument setFragment: DEFAULT_IN slides the new screen up over a
         * fading one, and DEFAULT_OUT fades the new one in while the old slides down.
         */
        const val DEFAULT_IN = 0
        const val DEFAULT_OUT = 1
        /**
         * Fifty seconds per one-way sweep, so a full left-right-left cycle takes 100 seconds.
         */
        const val ANIM_DURATION = 50_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        var fragment: Fragment = LandingFragment()
        try {
            val bundle: Bundle = intent.extras
            // get returns Any? and is compared by equals, so only an Int extra of 1 matches; a
            // Long 1L or the string "1" would leave the landing screen.
            if (bundle.get(INITIAL_FRAGMENT) == FRAGMENT_REQUEST_ACCESS) {
                fragment = RequestAccessFragment()
            }
        } catch (e: NullPointerException) {
            // No extras: keep the landing screen
        }
        // After a configuration change the fragment manager restores the current screen itself
        if (savedInstanceState == null) {
            setFragment(fragment)
        }

        // The background only scrolls through the animations, never by touch
        backgroundScroll.setOnTouchListener { _, _ -> true }

        // The image's right edge is only known after layout, so setup waits for the first global
        // layout, and the listener removes itself so it runs just once.
        backgroundScroll.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                backgroundScroll.viewTreeObserver?.removeOnGlobalLayoutListener (this)
                setUpAnimations()
            }
        })

        // Starts the first sweep two seconds after creation; if the animators do not exist yet,
        // the safe call starts nothing.
        Handler().postDelayed({
            animatorRight?.setDuration(ANIM_DURATION)?.start()
        }, 2_000L)
    }

    // Replaces the current screen without a transition and without a back stack entry.
    protected fun setFragment(fragment : Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    // A value other than the two constants matches neither branch, which leaves a plain replace
    // with no custom animation.
    protected fun setFragment(fragment : Fragment, anim: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        when (anim) {
            DEFAULT_IN -> fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.fade_out)
            DEFAULT_OUT -> fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_down)
        }
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    fun returnToMainScreen() {
        setFragment(LandingFragment(), DEFAULT_OUT)
    }

    fun displayRequestAccess() {
        setFragment(RequestAccessFragment(), DEFAULT_IN)
    }

    fun displayRequestDemo() {
        setFragment(RequestDemoFragment(), DEFAULT_IN)
    }

    fun displayDemoForm() {
        setFragment(DemoFormFragment(), DEFAULT_IN)
    }

    fun displayLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes onboarding, so pressing back from login does not return here.
        finish()
    }

    override fun onDestroy() {
        // Clearing the fields first keeps the end listeners and the delayed start from restarting them
        val left = animatorLeft
        val right = animatorRight
        animatorLeft = null
        animatorRight = null
        left?.cancel()
        right?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // No transaction uses the back stack, so back is routed by the fragment currently showing:
        // any screen but landing returns to landing with DEFAULT_OUT, and only landing falls
        // through to the default behaviour.
        when (supportFragmentManager.findFragmentById(R.id.container)) {
            is LandingFragment -> super.onBackPressed()
            else -> returnToMainScreen()
        }
    }

    // Each animator starts the other one when it ends, so the background pans back and forth
    @SuppressLint("ObjectAnimatorBinding")
    fun setUpAnimations() {
        // The image's right edge in its parent's coordinates serves as the maximum scrollX; for
        // example, an image at left 0 with width 3000 pans between 0 and 3000.
        val rightEdge = backgroundImage.right

        // "scrollX" is resolved at runtime against the scroll view's setter, which the lint
        // suppression covers; no duration is set here because every start call sets ANIM_DURATION
        // first.
        animatorRight = ObjectAnimator.ofInt(backgroundScroll, "scrollX", 0, rightEdge)
        animatorLeft = ObjectAnimator.ofInt(backgroundScroll, "scrollX", rightEdge, 0)

        animatorLeft?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                animatorRight?.setDuration(ANIM_DURATION)?.start()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        animatorRight?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                animatorLeft?.setDuration(ANIM_DURATION)?.start()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }
}
