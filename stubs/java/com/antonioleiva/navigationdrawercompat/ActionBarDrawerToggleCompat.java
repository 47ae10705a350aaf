/*
 * STAND-IN for com.antonioleiva.navigationdrawercompat (not served): support-v4's
 * ActionBarDrawerToggle that also takes ActionBarSherlock's MenuItem; see README.
 */
package com.antonioleiva.navigationdrawercompat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

public class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle {
	private final DrawerLayout drawerLayout;

	public ActionBarDrawerToggleCompat(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.drawerLayout = drawerLayout;
	}

	/** The home item opens a closed drawer and closes an open one; other items are not handled. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home && isDrawerIndicatorEnabled()) {
			if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return false;
	}
}
