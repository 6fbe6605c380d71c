package com.google.android.material.floatingactionbutton;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shadow.ShadowViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21 sets elevation and translationZ by hand on each state change, while later APIs hand them
 * to a StateListAnimator built in onElevationsChanged.
 */
public class LollipopFabImpl extends FloatingActionButtonImpl {

    public LollipopFabImpl(
            final FloatingActionButton view, final ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public boolean requirePreDrawListener() {
        return false;
    }

    @Override
    public boolean shouldAddPadding() {
        // True when compat padding is on, or when shouldExpandBoundsForA11y() returns false.
        return shadowViewDelegate.isCompatPaddingEnabled() || !shouldExpandBoundsForA11y();
    }

    @Override
    public void jumpDrawableToCurrentState() {}

    @Override
    public void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    public void onDrawableStateChanged(int[] state) {
        // Only API 21 sets elevation and translationZ per state by hand
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // Pressed outranks focused or hovered. A disabled state zeroes both values, whatever
            // else is set.
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else if (view.isFocused() || view.isHovered()) {
                    view.setTranslationZ(hoveredFocusedTranslationZ);
                } else {
                    view.setTranslationZ(0);
                }
            } else {
                view.setElevation(0);
                view.setTranslationZ(0);
            }
        }
    }

    @Override
    public void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        final int sdk = Build.VERSION.SDK_INT;
        // API 21 builds no animator. It only refreshes drawable state, so onDrawableStateChanged
        // applies the per-state values.
        if (sdk == Build.VERSION_CODES.LOLLIPOP) {
            view.refreshDrawableState();
        } else {
            // Newer APIs animate elevation and translationZ through a state list animator
            StateListAnimator stateListAnimator = new StateListAnimator();

            stateListAnimator.addState(
                    FloatingActionButtonImpl.PRESSED_ENABLED_STATE_SET,
                    createElevationAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(
                    FloatingActionButtonImpl.HOVERED_FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    FloatingActionButtonImpl.FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    FloatingActionButtonImpl.HOVERED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            AnimatorSet set = new AnimatorSet();

            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));

            // Only on APIs 22 to 24 an extra 100 ms step first animates translationZ to the value
            // read when onElevationsChanged runs, then to 0. That makes the steps 0 + 100 + 100 ms
            // here, against 0 + 100 ms elsewhere.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1 && sdk <= Build.VERSION_CODES.N) {
                animators.add(
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ())
                        .setDuration(100));
            }

            animators.add(
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(100));

            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(FloatingActionButtonImpl.ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(FloatingActionButtonImpl.ENABLED_STATE_SET, set);
            stateListAnimator.addState(
                    FloatingActionButtonImpl.EMPTY_STATE_SET, createElevationAnimator(0f, 0f));

            view.setStateListAnimator(stateListAnimator);
        }

        // updatePadding() runs after either branch, but only when shouldAddPadding() returns true.
        if (shouldAddPadding()) {
            updatePadding();
        }
    }

    @Override
    public void updateFromViewRotation() {
    }

    @Override
    public void setRippleColor(final ColorStateList colorStateList) {
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(RippleUtils.sanitizeRippleDrawableColor(colorStateList));
        } else {
            super.setRippleColor(colorStateList);
        }
    }

    @Override
    public float getElevation() {
        return view.getElevation();
    }

    @Override
    public void getPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            super.getPadding(rect);
        } else if (!shouldExpandBoundsForA11y()) {
            // Splits the gap between minTouchTargetSize and the size dimension evenly. For example,
            // minTouchTargetSize of 48 and size 40 gives 4 on each side. A size larger than
            // minTouchTargetSize gives negative padding.
            int minPadding = (minTouchTargetSize - view.getSizeDimension()) / 2;
            rect.set(minPadding, minPadding, minPadding, minPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    /**
     * Elevation jumps at once (0 ms) while translationZ animates over 100 ms alongside it, both on
     * interpolator ELEVATION_ANIM_INTERPOLATOR.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, translationZ).setDuration(100));
        set.setInterpolator(FloatingActionButtonImpl.ELEVATION_ANIM_INTERPOLATOR);
        return set;
    }
}
