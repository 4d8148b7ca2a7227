/*
 * Converts water amounts between US oz, UK oz, ml and L, using US oz as the common stored unit. It
 * also maps unit names to short resource strings and formats values for display, including kg,
 * lbs, minutes and counts. formatHomeProgressDisplayValue reads application, which only
 * unitShortFormForWater assigns. unitShortFormForWater must therefore run first, or an
 * uninitialized-property exception is thrown.
 */
package com.ralvotia.habitminder.utils

import com.ralvotia.habitminder.R

import java.math.BigDecimal
import java.math.RoundingMode

class WaterUtility {

    companion object  {
        /**
         * Assigned inside unitShortFormForWater and read without assignment by
         * formatHomeProgressDisplayValue.
         */
        lateinit var application: HMApplication

        /**
         * Millilitres in one US oz; these factors are vars, so changing them changes every
         * conversion.
         */
        var usOZToMLFactorDouble = 29.57353
        /**
         * Litres in one US oz.
         */
        var usOZToLitreFactorDouble = .02957353
        /**
         * UK oz in one US oz.
         */
        var usOZToUKOzDouble = 1.0416666666667

        /**
         * Both oz units map to the same short string, and an unknown unit is returned unchanged.
         */
        fun unitShortFormForWater(unit: String): String {
            var unitShortName = unit
            application = HMApplication.getInstance()
            when (unit) {
                "US oz" -> unitShortName = application.getResources().getString(R.string.str_hydrate_unit_oz)
                "UK oz" -> unitShortName = application.getResources().getString(R.string.str_hydrate_unit_oz)
                "ml" -> unitShortName = application.getResources().getString(R.string.str_hydrate_unit_ml)
                "L" -> unitShortName = application.getResources().getString(R.string.str_hydrate_unit_l)
                "kcal" -> unitShortName = application.getResources().getString(R.string.str_unit_kcl)
                "lbs" -> unitShortName = application.getResources().getString(R.string.str_lbs)
                "kg" -> unitShortName = application.getResources().getString(R.string.str_kg)
                "min" -> unitShortName = application.getResources().getString(R.string.str_unit_min)
                "mile" -> unitShortName = application.getResources().getString(R.string.str_run_unit_mile)
                "km" -> unitShortName = application.getResources().getString(R.string.str_unit_km)
                "hours" -> unitShortName = application.getResources().getString(R.string.str_unit_hours)
                "count" -> unitShortName = application.getResources().getString(R.string.str_unit_count)
            }
            return unitShortName
        }


        // It is used to convert a water value from the given unit to US oz
        fun currentValueToUSOZDouble(value: Double, unit: String): Double {
            // Divides by the unit's factor, so 500 ml gives 500 / 29.57353 ≈ 16.91 US oz. US oz
            // and unknown units pass through unchanged.
            var usOZDecimal: Double = value
            when (unit) {
                "US oz" -> usOZDecimal = value
                "UK oz" -> usOZDecimal = value / usOZToUKOzDouble
                "ml" -> usOZDecimal = value / usOZToMLFactorDouble
                "L" -> usOZDecimal = value / usOZToLitreFactorDouble
            }
            return usOZDecimal
        }

        // It is used to convert water value from US oz to the given unit
        fun usOZToWaterUnit(value: Double, unit: String): Double {
            // Inverse of currentValueToUSOZDouble: 16.91 US oz times 29.57353 gives about 500 ml.
            // Unknown units pass through unchanged.
            var usOZDecimal: Double = value
            when (unit) {
                "US oz" -> usOZDecimal = value
                "UK oz" -> usOZDecimal = value * usOZToUKOzDouble
                "ml" -> usOZDecimal = value * usOZToMLFactorDouble
                "L" -> usOZDecimal = value * usOZToLitreFactorDouble
            }
            return usOZDecimal
        }

        fun roundUp(value: Double, dPrecision: Int): Double {
            // Rounds to the nearest value, not upward. BigDecimal.valueOf uses the decimal string
            // form of the double, so 1.005 becomes 1.01.
            return BigDecimal.valueOf(value).setScale(dPrecision, RoundingMode.HALF_UP).toDouble()
        }

        //It returns formatted value of current water value
        fun formatValue(value: Float, unit: String): String {
            // oz and ml values are truncated, so 12.9 gives "12". L is rounded to two decimals,
            // and any other unit uses Float.toString.
            when (unit) {
                "US oz" -> return value.toInt().toString()
                "UK oz" -> return value.toInt().toString()
                "ml" -> return value.toInt().toString()
                "L" -> {
                    return roundUp(value.toDouble(), 2).toString()
                }
            }
            return value.toString()
        }

        //It returns formatted display value on HomeScreen according to type of datatype
        fun formatHomeProgressDisplayValue(value: Float, unit: String) : String {
            // Water units expect the value in US oz, kg expects lbs, and min expects minutes. 100
            // US oz in L gives 2.957353, rounded to 2.96. Minutes 2.5 become 150 seconds and then
            // "2m30s". ml rounds to the nearest whole number, while oz, lbs and kg truncate. An
            // unknown unit returns the raw Float string.
            when (unit) {
                "L" -> return "${roundUp(usOZToWaterUnit(value.toDouble(), unit), 2)}${application.getResources().getString(R.string.str_hydrate_unit_l)}"
                "kg" -> return "${convertLBSToKG(value).toInt()}${application.getResources().getString(R.string.str_kg)}"
                "ml" -> return "${Math.round(usOZToWaterUnit(value.toDouble(), unit)).toInt()}${application.getResources().getString(R.string.str_hydrate_unit_ml)}"
                "lbs" -> return "${value.toInt()}${application.getResources().getString(R.string.str_lbs)}"
                "count" -> return "${value.toInt().toString()}"
                "min" -> return "${Utility.convertSecondsToHMmSs((value*60).toLong())}"
                "kcal" -> return "${value.toInt()}"
                "UK oz" -> return "${usOZToWaterUnit(value.toDouble(), unit).toInt()}${application.getResources().getString(R.string.str_hydrate_unit_oz)}"
                "US oz" -> return "${usOZToWaterUnit(value.toDouble(), unit).toInt()}${application.getResources().getString(R.string.str_hydrate_unit_oz)}"
                "steps" -> return "${value.toInt()}"
                "hours" -> return "${value.toInt()}"
            }
            return "$value"
        }

        /**
         * Multiplies by 2.20462, so 10 kg gives 22.0462 lbs.
         */
        fun convertKGtoLBS(dataValue: Float) : Float {
            return 2.20462f * dataValue
        }

        /**
         * Multiplies by 0.453592, so 100 lbs gives 45.3592 kg.
         */
        fun convertLBSToKG(dataValue: Float) : Float {
            return 0.453592f * dataValue
        }

    }
}
