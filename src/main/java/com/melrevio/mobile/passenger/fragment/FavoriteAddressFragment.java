package com.melrevio.mobile.passenger.fragment;

import android.support.v4.app.Fragment;

/**
 * Favourite addresses of the user (drawer entry 2).
 */
public class FavoriteAddressFragment extends Fragment {
}
