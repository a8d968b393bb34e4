/*
 * Empty support-library Fragment with no view or behaviour of its own.
 */
package com.nc.rac.fragment;

import android.support.v4.app.Fragment;

public class InterestFragment extends Fragment {
}
