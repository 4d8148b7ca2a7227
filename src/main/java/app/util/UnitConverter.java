/*
 * Turns stored habit values into display strings with localized unit labels. convertToBaseUnit
 * multiplies a value by the ratio for "L", "ml" or "UK oz" and getUnitFactor divides by the same
 * ratio, so each undoes the other; any other unit passes through both unchanged. formatValue
 * chooses per unit between these conversions, weight factors, duration formatting and plain
 * truncation, then appends a label from the application it is given. getUnitLabel instead
 * refreshes the static application field from HMApplication's instance on every call before
 * reading strings.
 */
package app.util;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.utils.HMApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class UnitConverter {
    /**
     * Static and shared by every caller; within this class only getUnitLabel sets it, while
     * formatValue uses the application passed to it.
     */
    public static HMApplication application;
    public static final UnitConverterCompanion companion = new UnitConverterCompanion();
    private static double mlPerUsOz = 29.57353d;
    private static double litersPerUsOz = 0.02957353d;
    private static double ukOzRatio = 1.0416666666667d;

    public static final double getLitersPerUsOz() {
        return litersPerUsOz;
    }

    public static final double getMlPerUsOz() {
        return mlPerUsOz;
    }

    public static final double getUkOzRatio() {
        return ukOzRatio;
    }

    public static final class UnitConverterCompanion {
        private UnitConverterCompanion() {
        }

        public final HMApplication getApplication() {
            return UnitConverter.application;
        }

        public final double getLitersPerUsOz() {
            return UnitConverter.getLitersPerUsOz();
        }

        public final double getMlPerUsOz() {
            return UnitConverter.getMlPerUsOz();
        }

        public final double getUkOzRatio() {
            return UnitConverter.getUkOzRatio();
        }

        public final void setApplication(HMApplication hMApplication) {
            UnitConverter.application = hMApplication;
        }

        public final String getUnitLabel(String unit) {
            // Refreshed on each call so the lookups below do not depend on the field having been
            // set first.
            setApplication(HMApplication.Companion.getInstance());
            switch (unit) {
                case "L":
                    // Assigns rather than returns, reaching the same final return with the label.
                    unit = getApplication().getResources().getString(R.string.str_hydrate_unit_l);
                    break;
                case "kg":
                    return getApplication().getResources().getString(R.string.str_kg);
                case "km":
                    return getApplication().getResources().getString(R.string.str_unit_km);
                case "ml":
                    return getApplication().getResources().getString(R.string.str_hydrate_unit_ml);
                case "lbs":
                    return getApplication().getResources().getString(R.string.str_lbs);
                case "min":
                    return getApplication().getResources().getString(R.string.str_unit_min);
                case "kcal":
                    return getApplication().getResources().getString(R.string.str_unit_kcl);
                case "mile":
                    return getApplication().getResources().getString(R.string.str_run_unit_mile);
                // Both oz units share one label, so the label alone does not tell them apart.
                case "UK oz":
                    return getApplication().getResources().getString(R.string.str_hydrate_unit_oz);
                case "US oz":
                    return getApplication().getResources().getString(R.string.str_hydrate_unit_oz);
                case "count":
                    return getApplication().getResources().getString(R.string.str_unit_count);
                case "hours":
                    return getApplication().getResources().getString(R.string.str_unit_hours);
                // Unknown units, including "steps" and "oz", come back unchanged.
                default:
                    break;
            }
            return unit;
        }

        public final float kgToLbs(float f) {
            return f * 2.20462f;
        }

        public final float lbsToKg(float f) {
            return f * 0.453592f;
        }

        public final double roundTo(double d, int scale) {
            // BigDecimal.valueOf uses the decimal string form of the double, so 2.675 rounds to
            // 2.68 at scale 2.
            return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
        }

        /**
         * The hash codes only preselect a branch and the equals checks decide. For 10, "ml" gives
         * 295.7353 and "UK oz" about 10.4167; "US oz", like any unmatched unit, returns d
         * unchanged.
         */
        public final double convertToBaseUnit(double d, String unit) {
            int hashCode = unit.hashCode();
            if (hashCode != 76) {
                if (hashCode != 3487) {
                    if (hashCode != 80767925) {
                        if (hashCode != 81006253) {
                            return d;
                        }
                        unit.equals("US oz");
                        return d;
                    } else if (!unit.equals("UK oz")) {
                        return d;
                    } else {
                        return d * getUkOzRatio();
                    }
                } else if (!unit.equals("ml")) {
                    return d;
                } else {
                    return d * getMlPerUsOz();
                }
            } else if (!unit.equals("L")) {
                return d;
            } else {
                return d * getLitersPerUsOz();
            }
        }

        /**
         * Inverse of convertToBaseUnit: 295.7353 with "ml" gives 10 again, and "US oz" or an
         * unmatched unit returns d.
         */
        public final double getUnitFactor(double d, String unit) {
            int hashCode = unit.hashCode();
            if (hashCode != 76) {
                if (hashCode != 3487) {
                    if (hashCode != 80767925) {
                        if (hashCode != 81006253) {
                            return d;
                        }
                        unit.equals("US oz");
                        return d;
                    } else if (!unit.equals("UK oz")) {
                        return d;
                    } else {
                        return d / getUkOzRatio();
                    }
                } else if (!unit.equals("ml")) {
                    return d;
                } else {
                    return d / getMlPerUsOz();
                }
            } else if (!unit.equals("L")) {
                return d;
            } else {
                return d / getLitersPerUsOz();
            }
        }

        /**
         * f is in the stored unit; each case converts it and appends a label. "ml" and "kg"
         * round the result, while the oz cases truncate. For "L", 64 becomes 1.89270592, which
         * rounds to 1.89 before the label is added.
         */
        public final String formatValue(float f, String unit, HMApplication appData) {
            switch (unit) {
                case "L":
                    return roundTo(convertToBaseUnit(f, unit), 2) + appData.getResources().getString(R.string.str_hydrate_unit_l);
                case "kg":
                    // f is treated as pounds here; for example 10 becomes 4.53592, which is
                    // rounded to 5 before the label (kgToLbs and back gives a hair under the kilos).
                    return Math.round(lbsToKg(f)) + appData.getResources().getString(R.string.str_kg);
                // Widened to double, scaled and rounded: 10 gives 295.7353 and shows as 296 plus
                // the ml label.
                case "ml":
                    return ((int) Math.round(convertToBaseUnit(f, unit))) + appData.getResources().getString(R.string.str_hydrate_unit_ml);
                // "oz" has no ratio in convertToBaseUnit, so this just truncates f, 12.9 showing
                // as 12.
                case "oz":
                    return ((int) convertToBaseUnit(f, unit)) + appData.getResources().getString(R.string.str_hydrate_unit_oz);
                case "lbs":
                    // Unlike "kg", pounds are truncated, so 10.9 shows as 10.
                    return ((int) f) + appData.getResources().getString(R.string.str_lbs);
                case "min":
                    // f is minutes; 2.5 becomes 150 seconds and "2m30s". No label is added, and
                    // whole hours are lost in formatDuration, so 90 shows as "30min".
                    return AppUtils.companion.formatDuration((long) (f * 60));
                // kcal, count, hours and steps all show f truncated toward zero with no label, so
                // 3.9 shows as 3.
                case "kcal":
                    return String.valueOf((int) f);
                case "UK oz":
                    // "UK oz" scales by the ratio before truncating, 10 giving 10.4166 and showing
                    // 10; "US oz" below just truncates f.
                    return ((int) convertToBaseUnit(f, unit)) + appData.getResources().getString(R.string.str_hydrate_unit_oz);
                case "US oz":
                    return ((int) convertToBaseUnit(f, unit)) + appData.getResources().getString(R.string.str_hydrate_unit_oz);
                case "count":
                    return String.valueOf((int) f);
                case "hours":
                    return String.valueOf((int) f);
                case "steps":
                    return String.valueOf((int) f);
                default:
                    break;
            }
            // Any other unit shows the raw float text, such as "1.5", without a label.
            return "" + f;
        }
    }
}
