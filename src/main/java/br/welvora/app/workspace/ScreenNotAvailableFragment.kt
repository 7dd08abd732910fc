package br.welvora.app.workspace

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R

/**
 * Shown in place of a screen that the app has no native version of (see ShortcutMap and
 * SectionFragmentFactory).
 */
class ScreenNotAvailableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_screen_not_available, container, false)
    }
}
