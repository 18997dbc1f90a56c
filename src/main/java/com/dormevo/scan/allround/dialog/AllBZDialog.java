/*
 * Shows a dialog with two tappable views: a cancel image that only closes it, and a text view that
 * closes it and then calls an optional listener. The listener is read when the text view is
 * tapped, not when `init` runs, so it can be set before or after the dialog is built. The
 * remaining overrides return a layout id, a width scale and null animations to `ZMBaseDialog`.
 */
package com.dormevo.scan.allround.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevo.scan.allround.R;

public class AllBZDialog extends ZMBaseDialog{
    /**
     * Callback for the text view at `R.id.tv_pre_set`; it stays null unless set here or through
     * the setter, and a null value means a tap only closes the dialog.
     */
    public OnBZClickLisenter onBZClickLisenter;
    @Override
    public void init() {
        setCanceledOnTouchOutside(true);
        ImageView iv_cancle = (ImageView) findViewById(R.id.iv_pre_cancle);
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView mTvCameraAuth = (TextView) findViewById(R.id.tv_pre_set);
        mTvCameraAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback always sees it
                // already closed.
                dismiss();
                if (onBZClickLisenter != null) {
                    onBZClickLisenter.onBzClick();
                }
            }
        });
    }

    public AllBZDialog(Context context) {
        super(context);
    }

    public void setOnBZClickLisenter(OnBZClickLisenter onBZClickLisenter) {
        this.onBZClickLisenter = onBZClickLisenter;
    }

    public interface OnBZClickLisenter {
        void onBzClick();
    }

    @Override
    public int getContentViewId() {
        return R.layout.duod_dialog_bze;
    }

    @Override
    public float setWidthScale() {
        return 0.8f;
    }

    @Override
    public AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    public AnimatorSet setExitAnim() {
        return null;
    }

}
