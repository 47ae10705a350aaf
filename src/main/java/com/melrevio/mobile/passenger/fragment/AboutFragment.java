package com.melrevio.mobile.passenger.fragment;

import android.support.v4.app.Fragment;

/**
 * About the app (drawer entry 5).
 */
public class AboutFragment extends Fragment {
}
