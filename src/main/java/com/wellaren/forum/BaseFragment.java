/*
 * An abstract support Fragment base with no members of its own.
 */
package com.wellaren.forum;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
