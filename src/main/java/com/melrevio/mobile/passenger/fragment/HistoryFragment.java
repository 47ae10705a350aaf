package com.melrevio.mobile.passenger.fragment;

import android.support.v4.app.Fragment;

/**
 * History of the services (drawer entry 3).
 */
public class HistoryFragment extends Fragment {
}
