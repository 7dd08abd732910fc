/*
 * Shows the home layout and puts a FeedFragment_ into homeContainer through the child fragment
 * manager. That happens only without saved state, because after recreation the child fragment
 * manager restores the feed itself.
 */
package io.solmetia.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.feed.FeedFragment_

import io.solmetia.core.util.OmniSearchFragment

/**
 * The HOME tab (Fragments.Home): the condo feed, with the workspace search box above it.
 */
class HomeFragment : OmniSearchFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.homeContainer, FeedFragment_())
                    .commit()
        }
    }
}
