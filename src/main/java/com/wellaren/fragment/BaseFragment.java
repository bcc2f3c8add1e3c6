package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The base of the app's screens. */
public abstract class BaseFragment extends Fragment {
}
