/*
 * Empty abstract Fragment base that adds no members or behavior of its own.
 */
package io.solmetia.core.util

import android.support.v4.app.Fragment

abstract class OmniSearchFragment : Fragment() {

}
