/*
 * A DialogFragment base whose subclasses supply the layout, placement and behaviour through
 * abstract methods. onCreate drops the title bar when hasTitle is false. onCreateView inflates
 * getLayoutId, and onViewCreated passes the view on to viewCreated. onStart applies the gravity,
 * the x and y offsets, a width taken as a share of the screen width, and an optional zero dim.
 * showDialog shows the fragment synchronously under its class's simple name.
 */
package com.dormevo.scan.allround.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Inflates getLayoutId(), hands the view to viewCreated, and places the window as the subclass
 * asks (gravity, offset, width share of the screen, dim).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    public abstract boolean dimAmountIsZero();

    public abstract int getGravity();

    public abstract int getX();

    public abstract int getY();

    public abstract float setWidthScale();

    public abstract boolean hasTitle();

    public abstract int animIn();

    public abstract int animOut();

    public abstract void viewCreated(View view, Bundle savedInstanceState);

    public abstract void dismissDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(isCancelable());
        if (!hasTitle()) {
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set up here, after super.onStart, so these attributes replace the theme's
        // defaults each time the fragment starts.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();
        params.x = getX();
        params.y = getY();
        // The width is a share of the screen's pixels: 1080 px at 0.9 gives 972 px. Height is left
        // as the window has it.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * setWidthScale());
        if (dimAmountIsZero()) {
            params.dimAmount = 0f;
        }
        window.setAttributes(params);
    }

    /**
     * Shown at once, so the views exist when this returns; an open dialog stays as it is.
     */
    public void showDialog(FragmentManager fm) {
        // The isAdded check keeps the same fragment from being added twice, which the
        // FragmentManager would reject.
        if (!isAdded()) {
            showNow(fm, getClass().getSimpleName());
        }
    }
}
