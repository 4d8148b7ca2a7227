package com.ralvotia.habitminder.helper.utils

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication
import java.math.BigDecimal
import java.math.RoundingMode

class WaterUtility {

    companion object {

        /**
         * Reassigned on every call to unitShortFormForWater and unitOtherLanguageToDefultLanguage.
         * Reading it before either runs throws UninitializedPropertyAccessException.
         */
        lateinit var application: HMApplication

        //CONVERT USOZ TO ML(WATER) BY  MULTIPLY BY 29.574
        var usOZToMLFactorDouble = 29.574

        //CONVERT USOZ TO Litre(WATER) BY  MULTIPLY BY 0.02957
        var usOZToLitreFactorDouble = 0.02957353

        // UKOZ = USOZ * 1.0416666666667
        var usOZToUKOzDouble = 1.0416666666667
        /***********************************************
        unit - string

        return - unit trnalation

         ***********************************************/
        fun unitShortFormForWater(unit: String): String {
            application = HMApplication.getInstance()
            // "US oz" and "UK oz" map to the same short label. Any unit not listed falls through
            // and is returned unchanged.
            when (unit) {
                "ml" -> return application.resources.getString(R.string.str_hydrate_unit_ml)
                "L" -> return application.resources.getString(R.string.str_hydrate_unit_l)
                "kg" -> return application.resources.getString(R.string.str_kg)
                "lbs" -> return application.resources.getString(R.string.str_lbs)
                "US oz" -> return application.resources.getString(R.string.str_hydrate_unit_oz)
                "UK oz" -> return application.resources.getString(R.string.str_hydrate_unit_oz)
                "min" -> return application.resources.getString(R.string.str_unit_min)
                "km" -> return application.resources.getString(R.string.str_unit_km)
                "kcal" -> return application.resources.getString(R.string.str_unit_kcl)
                "hours" -> return application.resources.getString(R.string.str_unit_hours)
                "count" -> return application.resources.getString(R.string.str_unit_count)
                "mile" -> return application.resources.getString(R.string.str_run_unit_mile)
            }
            return unit
        }
        /***********************************************
        unit - translated unit string

        return - unit in the default language

         ***********************************************/
        fun unitOtherLanguageToDefultLanguage(unit: String): String {
            application = HMApplication.getInstance()
            // Branches are tried in order, so if two resources share the same text, the earlier
            // branch wins. Each oz variant returns the unit name that the conversion functions
            // match.
            when (unit) {
                application.resources.getString(R.string.str_hydrate_unit_usoz) -> return "US oz"

                application.resources.getString(R.string.str_hydrate_unit_ukoz) -> return "UK oz"
                application.resources.getString(R.string.str_hydrate_unit_ml) -> return "ml"
                application.resources.getString(R.string.str_hydrate_unit_l) -> return "L"
                application.resources.getString(R.string.str_kg) -> return "kg"
                application.resources.getString(R.string.str_lbs) -> return "lbs"
                application.resources.getString(R.string.str_unit_km) -> return "km"
                application.resources.getString(R.string.str_unit_count) -> return "count"
                application.resources.getString(R.string.str_run_unit_mile) -> return "mile"
            }
            return unit
        }
        /***********************************************
        Convert a value in the given water unit to US oz

          value - double

        return - double

         ***********************************************/
        fun currentValueToUSOZDouble(value: Double,unit: String):Double{
            // Inverse of usOZToWaterUnit. For example, 500 ml / 29.574 ≈ 16.91 US oz. Unknown
            // units are returned unchanged.
            return  when(unit){
                "US oz" -> value
                "UK oz" -> value / usOZToUKOzDouble
                "ml" -> value / usOZToMLFactorDouble
                "L" -> value / usOZToLitreFactorDouble
                else -> value
            }
        }
        /***********************************************
               Covert  water to liter

                 value - double

               return - double

         ***********************************************/
        fun currentValueToLiter(value: Double,unit: String):Double{
            // 33.81402 is about 1 / usOZToLitreFactorDouble, so 16.907 US oz gives about 0.5 L.
            // Unknown units are returned unchanged.
            return  when(unit){
                "US oz" -> value / 33.81402
                "UK oz" -> value / 35.19508
                "ml" -> value / 1000
                "L" -> value

                else -> value
            }
        }
        /***********************************************
               Convert to usaz to water value
               value - double

               return - double

         ***********************************************/
        fun usOZToWaterUnit(value: Double,unit: String):Double{
            // Multiplies by the same factors currentValueToUSOZDouble divides by. For example, 16
            // US oz * 29.574 ≈ 473.18 ml.
            return  when(unit){
                "US oz" -> value
                "UK oz" -> value * usOZToUKOzDouble
                "ml" -> value * usOZToMLFactorDouble
                "L" -> value * usOZToLitreFactorDouble
                else -> value
            }
        }
        /***********************************************
               Round of the Double value to Require Decimal
               value - double
               dPrecision - decimal place  roundingRequired

               return - double

         ***********************************************/
        fun roundUp(value: Double, dPrecision: Int): Double {
            // BigDecimal.valueOf uses the decimal string form of the double, so 1.005 gives 1.01
            // and 0.125 gives 0.13. NaN or infinity throws NumberFormatException.
            var roundOff = BigDecimal.valueOf(value).setScale(dPrecision, RoundingMode.HALF_UP)
            return roundOff.toDouble()
        }
        /***********************************************
              value - current value
              unit

               return - Format Value
         ***********************************************/
        fun formatValue(value: Float, unit: String):String {

            // ml and oz are truncated toward zero (250.9 gives "250"). Litres keep at most two
            // places, and trailing zeros are dropped, so 1.5 gives "1.5".
            return when(unit){
                "ml" ,"UK oz","US oz" -> value.toInt().toString()
                "L" -> roundUp(value.toDouble(),2).toString()
                else -> value.toString()
            }
        }

        fun convertKGtoLBS(dataValue: Float): Float {
            // 0.453592 in convertLBSToKG is roughly the reciprocal, so 1 kg converts to 2.20462
            // lbs and back to about 1.0 kg.
            var kgTempFlot: Float = dataValue * 2.20462f
            return kgTempFlot
        }

        fun convertLBSToKG(dataValue: Float): Float {
            var LBSTempFlot: Float = dataValue * 0.453592f
            return LBSTempFlot
        }

    }
}
