/*
 * Image button that works as a back button: a click pops the top entry of the hosting activity's
 * fragment back stack when there is one. Every constructor casts the context to Activity, so the
 * button must be inflated with an Activity context, or the cast throws ClassCastException. On
 * attach it registers a global layout listener on its parent that removes itself the first time it
 * runs.
 */
package com.zendatix.cpic.ui_elements;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class MenuButton extends DimmableImageButton {

	private Activity mActivityContext;

	public MenuButton(Context context) {
		super(context);
		this.mActivityContext = (Activity) context;
		init();
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mActivityContext = (Activity) context;
		init();
	}

	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mActivityContext = (Activity) context;
		init();
	}

	private void init() {
		// Setup Onclick Listener
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = mActivityContext.getFragmentManager();
				// Guarded so that a click does nothing when no fragment transaction is on the back
				// stack.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				}

			}
		};

		this.setOnClickListener(clickListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Assumes the parent is a View; a non-View parent would fail this cast.
		final View parentView = (View) getParent();

		final ViewTreeObserver observer = parentView.getViewTreeObserver();

		ViewTreeObserver.OnGlobalLayoutListener listenerLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = parentView.getViewTreeObserver();

				// API 16 renamed the removal method, and older versions only have the deprecated
				// name. Removing the listener inside its own callback makes it run once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}

				FragmentManager fragmentManager = mActivityContext.getFragmentManager();
				if (fragmentManager.getBackStackEntryCount() > 0) {
				}

			}
		};

		observer.addOnGlobalLayoutListener(listenerLayout);

	}
}
