/*
 * Shows three numbered steps, with a dot row between steps 0 and 1 and another between steps 1 and
 * 2, plus a label for each step. init inflates the layout and binds the step, dot and label views,
 * and every other method then updates those views. setCurrentStep moves progress forward one
 * transition and recolors the labels. setEnabled greys out or restores a step, and hideLastStep
 * collapses step 2. Callers address steps by index 0 to 2, while the circles show 2 and 3 for the
 * later steps.
 */
package br.welvora.app.widget.welvora

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import br.welvora.app.R

class SCStepIndicatorView : ConstraintLayout {


    private lateinit var stepZero: SCStepView
    private lateinit var stepOne: SCStepView
    private lateinit var stepTwo: SCStepView

    private lateinit var dotsZero: SCStepDotsView
    private lateinit var dotsOne: SCStepDotsView

    private lateinit var textZero: TextView
    private lateinit var textOne: TextView
    private lateinit var textTwo: TextView

    companion object {
        const val STEP_ZERO = 0
        const val STEP_ONE = 1
        const val STEP_TWO = 2
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun setStepTitles(step0: String, step1: String, step2: String) {
        textZero.text = step0
        textOne.text = step1
        textTwo.text = step2
    }

    /**
     * Only changes the transition into stepNum. For example, 2 marks step 1 completed and step 2
     * in progress but leaves step 0 and the first dots untouched. Callers therefore step through
     * 0, 1 and 2 in order to show a full trail. Labels are recolored first, so the DISABLED check
     * uses the statuses from before this call.
     */
    fun setCurrentStep(stepNum: Int) {
        setLabelColorActive(stepNum)
        when(stepNum) {
            0 -> {
                stepZero.setStatus(SCStepView.StepStatus.IN_PROGRESS)
            }
            1 -> {
                dotsZero.state = SCStepDotsView.States.ACTIVE
                stepZero.setStatus(SCStepView.StepStatus.COMPLETED)
                stepOne.setStatus(SCStepView.StepStatus.IN_PROGRESS)
            }
            2 -> {
                dotsOne.state = SCStepDotsView.States.ACTIVE
                stepOne.setStatus(SCStepView.StepStatus.COMPLETED)
                stepTwo.setStatus(SCStepView.StepStatus.IN_PROGRESS)
            }
            else -> throw IllegalArgumentException("Step is not yet configured: $stepNum")
        }
    }

    // Enabling or disabling a step also applies to every step after it
    fun setEnabled(stepNum: Int, enabled: Boolean) {
        var dotState: SCStepDotsView.States
        var stepStatus: SCStepView.StepStatus
        val labelColor: Int
        if (enabled) {
            dotState = SCStepDotsView.States.ACTIVE
            stepStatus = SCStepView.StepStatus.IN_PROGRESS
            labelColor = ContextCompat.getColor(context, R.color.solmetia_avocado)
        } else {
            dotState = SCStepDotsView.States.DISABLED
            stepStatus = SCStepView.StepStatus.DISABLED
            labelColor = ContextCompat.getColor(context, R.color.solmetia_grey_200)
        }

        // Indices outside 0 to 2 fall through with no change, while setCurrentStep throws for
        // them.
        when(stepNum) {
            0 -> {
                stepZero.setStatus(stepStatus)
                textZero.setTextColor(labelColor)
                // Enabling step 0 sets every step to IN_PROGRESS rather than restoring earlier
                // progress. Step 2 is set twice, once through the nested call for step 1.
                setEnabled(1, enabled)
                setEnabled(2, enabled)
            }
            1 -> {
                dotsZero.state = dotState
                stepOne.setStatus(stepStatus)
                textOne.setTextColor(labelColor)
                setEnabled(2, enabled)
            }
            2 -> {
                dotsOne.state = dotState
                stepTwo.setStatus(stepStatus)
                textTwo.setTextColor(labelColor)
            }
        }
    }

    /**
     * Gives the current step's label the grey color and the others the avocado color, skipping any
     * step that is DISABLED so it keeps its disabled grey. For labelNum 1 with step 2 disabled,
     * textOne turns grey, textZero turns avocado and textTwo is unchanged.
     */
    private fun setLabelColorActive(labelNum: Int) {

        val boldColor = ContextCompat.getColor(context, R.color.solmetia_battleship_grey)
        val diffColor = ContextCompat.getColor(context, R.color.solmetia_avocado)

        if (stepZero.currentStatus != SCStepView.StepStatus.DISABLED) {
            if (labelNum == STEP_ZERO) {
                textZero.setTextColor(boldColor)
            } else {
                textZero.setTextColor(diffColor)
            }
        }

        if (stepOne.currentStatus != SCStepView.StepStatus.DISABLED) {
            if (labelNum == STEP_ONE) {
                textOne.setTextColor(boldColor)
            } else {
                textOne.setTextColor(diffColor)
            }
        }

        if (stepTwo.currentStatus != SCStepView.StepStatus.DISABLED) {
            if (labelNum == STEP_TWO) {
                textTwo.setTextColor(boldColor)
            } else {
                textTwo.setTextColor(diffColor)
            }
        }

    }

    /**
     * Returns the current label text and throws for indices outside 0 to 2.
     */
    fun getStepTitle(stepNum: Int): String = when(stepNum) {
        0 -> textZero.text.toString()
        1 -> textOne.text.toString()
        2 -> textTwo.text.toString()
        else -> throw IllegalArgumentException("Step is not yet configured: $stepNum")
    }

    private fun init() {

        inflate(context, R.layout.view_step_indicator, this)
        // The index-named fields bind to one-based view ids: stepZero is step_one, dotsZero is
        // dots_two, textZero is step_1_lbl, and so on.
        stepZero = findViewById(R.id.step_one)
        stepOne = findViewById(R.id.step_two)
        stepTwo = findViewById(R.id.step_three)
        dotsZero = findViewById(R.id.dots_two)
        dotsOne = findViewById(R.id.dots_three)
        textZero = findViewById(R.id.step_1_lbl)
        textOne = findViewById(R.id.step_2_lbl)
        textTwo = findViewById(R.id.step_3_lbl)
        // Only the two later steps get a number here, shown as 2 and 3.
        stepOne.setStepNumber("2")
        stepTwo.setStepNumber("3")

    }

    /**
     * GONE removes these views from layout so they take no space, and nothing in this class makes
     * them visible again.
     */
    fun hideLastStep(){
        textTwo.visibility = View.GONE
        dotsOne.visibility = View.GONE
        stepTwo.visibility = View.GONE
    }

}
