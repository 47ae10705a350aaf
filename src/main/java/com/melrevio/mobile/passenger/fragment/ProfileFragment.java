package com.melrevio.mobile.passenger.fragment;

import android.support.v4.app.Fragment;

/**
 * Profile of the user (drawer entry 1).
 */
public class ProfileFragment extends Fragment {
}
