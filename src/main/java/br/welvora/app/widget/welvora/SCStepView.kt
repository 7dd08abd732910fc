/*
 * Draws one step circle with a number and a status badge. It maps a four-value status to the
 * number color, the circle background and the badge. setStatus is the one method that both records
 * currentStatus and redraws, and SCStepIndicatorView reads currentStatus back to choose label
 * colors.
 */
package br.welvora.app.widget.welvora

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

class SCStepView : FrameLayout {

    private lateinit var number: TextView
    private lateinit var statusImg: ImageView
    private lateinit var statusContainer: FrameLayout
    private lateinit var numberContainer: FrameLayout

    /**
     * Writing this field directly changes no views, and only setStatus keeps the field and the
     * drawing in step. Until setStatus runs, the views keep their inflated look despite the
     * INACTIVE default.
     */
    var currentStatus = StepStatus.INACTIVE

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    enum class StepStatus {
        INACTIVE, IN_PROGRESS, COMPLETED, DISABLED
    }

    private fun init() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_step, this, true)

        number = findViewById(R.id.step_number)
        statusImg = findViewById(R.id.step_status)
        statusContainer = findViewById(R.id.status_container)
        numberContainer = findViewById(R.id.step_number_container)
    }

    fun setStatus(step: StepStatus) {
        currentStatus = step
        when(currentStatus) {

            StepStatus.INACTIVE -> {
                // INVISIBLE hides the badge but still reserves its layout space, unlike GONE.
                statusContainer.visibility = View.INVISIBLE
                number.setTextColor(ContextCompat.getColor(context, R.color.solmetia_avocado))
                numberContainer.setBackgroundResource(R.drawable.step_circle_inactive)
            }

            StepStatus.IN_PROGRESS -> {
                statusContainer.visibility = View.VISIBLE
                number.setTextColor(ContextCompat.getColor(context, R.color.solmetia_battleship_grey))
                // IN_PROGRESS and COMPLETED share the same circle and number color and differ only
                // in the badge icon.
                statusImg.setImageResource(R.drawable.ic_dots_horizontal)
                numberContainer.setBackgroundResource(R.drawable.step_circle)
            }

            StepStatus.COMPLETED -> {
                statusContainer.visibility = View.VISIBLE
                number.setTextColor(ContextCompat.getColor(context, R.color.solmetia_battleship_grey))
                statusImg.setImageResource(R.drawable.ic_check)
                numberContainer.setBackgroundResource(R.drawable.step_circle)
            }

            StepStatus.DISABLED -> {
                statusContainer.visibility = View.INVISIBLE
                number.setTextColor(ContextCompat.getColor(context, R.color.solmetia_grey_200))
                numberContainer.setBackgroundResource(R.drawable.step_circle_disabled)
            }
        }
    }

    fun setStepNumber(stepNum: String) {
        number.text = stepNum
    }

    /**
     * Swaps the badge icon without touching currentStatus. The next setStatus to IN_PROGRESS or
     * COMPLETED replaces the icon, and INACTIVE or DISABLED hide the badge.
     */
    fun setStepStatus(imgRes: Int) {
        statusImg.setImageResource(imgRes)
    }



}
