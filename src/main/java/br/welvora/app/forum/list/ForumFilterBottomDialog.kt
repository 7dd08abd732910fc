/*
 * Bottom sheet that lets the user choose one discussion category as a filter. newInstance stores
 * the category list and current selection in the fragment arguments. onViewCreated reads them
 * back, preselects that id and builds the chips: an "all categories" chip with a null id first,
 * then one chip per category, with a lock icon on private ones. On dismiss, the chip selector's
 * selected id is passed to onDismiss, where null stands for the "all categories" chip.
 */
package br.welvora.app.forum.list

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson

import io.solmetia.core.extensions.requireView
import io.solmetia.core.widgets.chipselector.ChipSelectorView

import java.util.ArrayList

class ForumFilterBottomDialog : BottomSheetDialogFragment() {

    var onDismiss: ((selectedCategoryId: String?) -> Unit)? = null
    private var selectedCategoryId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_forum_filter_bottom_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument leaves the selection null, which matches the "all categories" chip.
        selectedCategoryId = arguments?.getString(ARG_SELECTED_CATEGORY_ID)

        requireView().findViewById<ChipSelectorView>(R.id.chipSelector).selectedChipId = selectedCategoryId

        arguments?.let {
            it.getParcelableArrayList<DiscussionCategoryJson>(ARG_CATEGORIES)?.let {
                createChips(it)
            }
        }
    }

    /**
     * The selected id is read from the view at dismiss time, so it reflects any chip the user
     * tapped.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismiss?.invoke(requireView().findViewById<ChipSelectorView>(R.id.chipSelector).selectedChipId)
    }

    private fun createChips(categories: List<DiscussionCategoryJson>) {
        val chips = mutableListOf<ChipSelectorView.Chip>()

        // The default chip goes first so it appears before the category chips.
        chips += createDefaultChip()

        // A chip starts selected only when its category id equals the stored selection.
        categories.map {
            ChipSelectorView.Chip(
                id = it.id,
                checkedIcon = R.drawable.ic_check_green,
                text = it.name,
                selected = it.id == selectedCategoryId,
                rightIcon = if(it.isPrivate) R.drawable.ic_locker_avocado else null
            )
        }.also {
            chips += it
        }

        requireView().findViewById<ChipSelectorView>(R.id.chipSelector).setChips(chips)
    }

    /**
     * Selected only when no category id was passed. Its label falls back to an empty string when
     * the fragment has no context.
     */
    private fun createDefaultChip() = ChipSelectorView.Chip(
        id = null,
        checkedIcon = R.drawable.ic_check_green,
        text = context?.getString(R.string.all_categories).orEmpty(),
        selected = selectedCategoryId == null
    )

    companion object {

        private const val ARG_SELECTED_CATEGORY_ID = "selectedCategoryId"
        private const val ARG_CATEGORIES = "categories"

        fun newInstance(categories: List<DiscussionCategoryJson>, selectedCategoryId: String?) = ForumFilterBottomDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_SELECTED_CATEGORY_ID, selectedCategoryId)
                // The categories are copied into an ArrayList because the Bundle method takes that
                // type.
                putParcelableArrayList(ARG_CATEGORIES, ArrayList(categories))
            }
        }
    }
}
