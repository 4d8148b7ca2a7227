/*
 * A check box that wraps its context in a theme overlay, can apply a tint taken from its styled
 * attributes, and can switch to a tint built from the theme's primary, on-surface and surface
 * colors. The theme-colored tint is built on first use and then cached. onAttachedToWindow applies
 * it when the useThemeColors attribute asked for it.
 */
package app.ui;

import res.HealthPermission;
import res.Styleables;
import res.Styles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.d_2;

import colors.Energy;
import styling.ResourceColors;
import theme.ThemeOverlay;

public class ThemedCheckBox extends v_2{

    /**
     * The order matters: ColorStateList uses the first set that matches the current state, and
     * colorList in getMaterialThemeColorsTintList fills the same indexes, so entry i of that list
     * pairs with set i here.
     */
    private static final int[][] stateSets =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, // enabled, checked
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked}, // enabled, unchecked
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked}, // disabled, checked
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}, // disabled, unchecked
            };

    private ColorStateList tintList;
    private boolean useThemeColors;
    private static final int defStyleRes = Styles.defaultButton;

    public ThemedCheckBox(Context context, AttributeSet attrs){
        // Uses HealthPermission.buttonStyle as the default style attribute.
        this(context, attrs, HealthPermission.buttonStyle);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        // getContext() returns the overlay-wrapped context given to super, so the attributes read
        // below see the overlay.
        Context context_ = getContext();

        TypedArray a =
                com.google.android.material.internal.j_2.h(
                        context_,
                        attrs,
                        Styleables.themedButton,
                        defStyleAttr,
                        defStyleRes);
        // The attribute tint is applied only when that attribute is present.
        if (a.hasValue(Styleables.themedButtonTint)) {
            d_2.c(
                    this,
                    ResourceColors.getColorStateList(
                            context_,
                            a,
                            Styleables.themedButtonTint));
        }
        useThemeColors = a.getBoolean(Styleables.themedButtonUseThemeColors, false);
        // The TypedArray must not be read after recycle, so every attribute is read before this
        // line.
        a.recycle();


    }

    /**
     * Built on the first call and reused afterwards. Later calls return the same list even if the
     * theme colors resolve differently by then.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorPrimary = Energy.resolveColor(this, HealthPermission.colorPrimary);
            int colorOnSurface = Energy.resolveColor(this, HealthPermission.colorOnSurface);
            int colorSurface = Energy.resolveColor(this, HealthPermission.colorSurface);
            int[] colorList =
                    new int[stateSets.length];
            // Checked.
            colorList[0] = Energy.blend(colorSurface, colorPrimary, 1f);
            // Unchecked.
            colorList[1] = Energy.blend(colorSurface, colorOnSurface, 0.54f);
            // Disabled checked.
            colorList[2] = Energy.blend(colorSurface, colorOnSurface, 0.38f);
            // Disabled unchecked.
            colorList[3] = Energy.blend(colorSurface, colorOnSurface, 0.38f);
            tintList = new ColorStateList(stateSets, colorList);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme tint is applied only when the attribute asked for it and the d_2.b query on
        // this view returns null.
        if (useThemeColors && d_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }
    public void setUseMaterialThemeColors(boolean useThemeColors) {
        this.useThemeColors = useThemeColors;
        // Passing false clears the tint by setting null; it does not restore a tint that came from
        // the attribute.
        d_2.c(this, useThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
