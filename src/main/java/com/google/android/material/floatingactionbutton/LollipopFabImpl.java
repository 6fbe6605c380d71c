package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import java.util.ArrayList;
import java.util.List;

import ripple.RippleColorUtils;
import shadow.ShadowDelegate;

/**
 * API 21 sets elevation and translationZ by hand on each state change, while later APIs hand them
 * to a StateListAnimator built in D.
 */
public class LollipopFabImpl extends FloatingActionButtonImpl {

    public LollipopFabImpl(
            final FloatingActionButton view, final ShadowDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public boolean I() {
        return false;
    }

    @Override
    public boolean V() {
        // True when compat padding is on, or when X() returns false.
        return y.isCompatPaddingEnabled() || !X();
    }

    @Override
    public void y() {}

    @Override
    public void A() {
        b0();
    }

    @Override
    public void C(int[] state) {
        // Only API 21 sets elevation and translationZ per state by hand
        if (Build.VERSION.SDK_INT == 21) {
            // Pressed outranks focused or hovered. A disabled state zeroes both values, whatever
            // else is set.
            if (x.isEnabled()) {
                x.setElevation(g);
                if (x.isPressed()) {
                    x.setTranslationZ(i);
                } else if (x.isFocused() || x.isHovered()) {
                    x.setTranslationZ(h);
                } else {
                    x.setTranslationZ(0);
                }
            } else {
                x.setElevation(0);
                x.setTranslationZ(0);
            }
        }
    }

    @Override
    public void D(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        final int sdk = Build.VERSION.SDK_INT;
        // API 21 builds no animator. It only refreshes drawable state, so C applies the per-state
        // values.
        if (sdk == 21) {
            x.refreshDrawableState();
        } else {
            // Newer APIs animate elevation and translationZ through a state list animator
            StateListAnimator stateListAnimator = new StateListAnimator();

            stateListAnimator.addState(
                    FloatingActionButtonImpl.F,
                    createElevationAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(
                    FloatingActionButtonImpl.G, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    FloatingActionButtonImpl.H, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    FloatingActionButtonImpl.I, createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            AnimatorSet set = new AnimatorSet();

            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(x, "elevation", elevation).setDuration(0));

            // Only on APIs 22 to 24 an extra 100 ms step first animates translationZ to the value
            // read when D runs, then to 0. That makes the steps 0 + 100 + 100 ms here, against 0 +
            // 100 ms elsewhere.
            if (sdk >= 22 && sdk <= 24) {
                animators.add(
                        ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, x.getTranslationZ())
                        .setDuration(100));
            }

            animators.add(
                    ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, 0f).setDuration(100));

            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(FloatingActionButtonImpl.E);
            stateListAnimator.addState(FloatingActionButtonImpl.J, set);
            stateListAnimator.addState(
                    FloatingActionButtonImpl.K, createElevationAnimator(0f, 0f));

            x.setStateListAnimator(stateListAnimator);
        }

        // b0() runs after either branch, but only when V() returns true.
        if (V()) {
            b0();
        }
    }

    @Override
    public void Z() {
    }

    @Override
    public void R(final ColorStateList colorStateList) {
        if (c instanceof RippleDrawable) {
            ((RippleDrawable) c).setColor(RippleColorUtils.toRippleColor(colorStateList));
        } else {
            super.R(colorStateList);
        }
    }

    @Override
    public float m() {
        return x.getElevation();
    }

    @Override
    public void r(Rect rect) {
        if (y.isCompatPaddingEnabled()) {
            super.r(rect);
        } else if (!X()) {
            // Splits the gap between j and the size dimension evenly. For example, j of 48 and
            // size 40 gives 4 on each side. A size larger than j gives negative padding.
            int minPadding = (j - x.getSizeDimension()) / 2;
            rect.set(minPadding, minPadding, minPadding, minPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    /**
     * Elevation jumps at once (0 ms) while translationZ animates over 100 ms alongside it, both on
     * interpolator E.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(x, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, translationZ).setDuration(100));
        set.setInterpolator(FloatingActionButtonImpl.E);
        return set;
    }
}
