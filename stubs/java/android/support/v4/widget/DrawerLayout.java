/*
 * Stand-in for the Android support library's DrawerLayout (not served by any registry here).
 * The first child is the screen; a child laid out with a horizontal layout_gravity (start, left,
 * end or right) is a drawer, hidden until openDrawer shows it over the screen.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int sideOf(int gravity) {
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private boolean isDrawer(View child) {
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		return gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY && sideOf(gravity) != 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++)
			if (isDrawer(getChildAt(i)))
				getChildAt(i).setVisibility(View.GONE);
	}

	/**
	 * A side with no drawer is ignored here, unlike the library, which throws
	 * IllegalArgumentException.
	 */
	public void openDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && sideOf(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity) == sideOf(gravity)) {
				child.setVisibility(View.VISIBLE);
				child.bringToFront();
			}
		}
	}

	public void closeDrawer(View drawerView) {
		drawerView.setVisibility(View.GONE);
	}

	/**
	 * The drawer is drawn over the screen without a shadow; the drawable is only checked to exist.
	 */
	public void setDrawerShadow(int resId, int gravity) {
		getResources().getDrawable(resId, null);
	}
}
