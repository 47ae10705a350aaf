package com.melrevio.mobile.passenger.fragment;

import android.support.v4.app.Fragment;

/**
 * Tutorial of the app (drawer entry 4).
 */
public class TutorialContainer extends Fragment {
}
