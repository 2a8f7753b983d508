package com.elbero.version5.gcecvsix;

import androidx.fragment.app.Fragment;

/**
 * Named by LoginFragment as the page after a sign in.
 */
public class FirstFragment extends Fragment {
}
