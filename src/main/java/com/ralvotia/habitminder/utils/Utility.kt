/*
 * Static helpers for fonts, pixel sizes, unit text, time formatting and colour shifts, plus a
 * wearable connection check. checkIfPhoneHasApp asks the Wearable capability client for reachable
 * nodes and hands the result to showDiscoveredNodes. showDiscoveredNodes reports through the
 * single listener held in wearConnectionStatus. That listener must be registered with
 * setWearConnectionListener before the check, or the result is dropped.
 */
package com.ralvotia.habitminder.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable

class Utility {

    companion object {

        /**
         * Capability name that callers can pass to checkIfPhoneHasApp.
         */
        val CAPABILITY_PHONE_APP = "verify_remote_example_phone_app"

        /**
         * Only one listener is kept; a later registration replaces the earlier one.
         */
        var wearConnectionStatus: WearConnectionStatus? = null

        fun setWearConnectionListener(wearConnectionStatus: WearConnectionStatus) {
            this.wearConnectionStatus = wearConnectionStatus
        }

        /**
         * Choices 1 to 5 pick an Avenir Next weight, and any other value falls back to hm.ttf.
         * Every call loads a new Typeface from assets.
         */
        fun typeface(context: Context, choice: Int): Typeface {
            return when (choice) {
                1 -> Typeface.createFromAsset(context.assets, "fonts/avenirnextregular.ttf");
                2 -> Typeface.createFromAsset(context.assets, "fonts/avenirnextbold.ttf");
                3 -> Typeface.createFromAsset(context.assets, "fonts/avenirnextdemibold.ttf");
                4 -> Typeface.createFromAsset(context.assets, "fonts/avenirnextmedium.ttf");
                5 -> Typeface.createFromAsset(context.assets, "fonts/avenirnextitalic.ttf");
                else -> Typeface.createFromAsset(context.assets, "fonts/hm.ttf");
            }
        }

        /**
         * Converts dp to pixels and truncates the result: 10 at density 2.75 gives 27.
         */
        fun getDensityDpi(context: Context, value: Int): Int {
            val density = context.resources.displayMetrics.density
            return (value * density).toInt()
        }

        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * Removes every occurrence of "count" and "steps" but keeps surrounding spaces, so "5
         * steps" becomes "5 ".
         */
        fun replaceUnitWithBlank(unitString: String) : String {
            var manipulatedString = unitString.replace("count", "")
            manipulatedString = manipulatedString.replace("steps", "")
            return manipulatedString
        }

        /**
         * Hours are counted as minutes: 3725 s gives "62m5s", and 120 s gives "2min".
         */
        fun convertSecondsToHMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60
            return if (s == 0L) {
                String.format("%dmin", m)
            } else {
                String.format("%dm%ds", m, s)
            }
        }

        /**
         * Moves each RGB channel toward 255 by factor and keeps alpha. Red 100 with factor 0.5
         * gives (100*0.5/255+0.5)*255 = 177.5, truncated to 177. Factor 0 leaves the colour
         * unchanged, and factor 1 gives white.
         */
        fun lighter(color: Int, factor: Float): Int {
            val r =
                ((Color.red(color) * (1 - factor) / 255 + factor) * 255).toInt()
            val g =
                ((Color.green(color) * (1 - factor) / 255 + factor) * 255).toInt()
            val b =
                ((Color.blue(color) * (1 - factor) / 255 + factor) * 255).toInt()
            return Color.argb(Color.alpha(color), r, g, b)
        }

        /**
         * Keeps hue and saturation and scales brightness to 40 percent.
         */
        fun darkenColor(color:Int):Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] *= 0.4f // value component
            return Color.HSVToColor(hsv)
        }

        /**
         * The query runs asynchronously. On success it collects the nodes that advertise any of
         * the given capability names. dataValue and msg are passed to the callback unchanged. No
         * failure listener is attached, so a failed query produces no callback.
         */
        fun checkIfPhoneHasApp(context: Context, dataValue: Float, msg: String, vararg capabilityNames: String) {
            val capabilityInfoListenerTask = Wearable
                .getCapabilityClient(context)
                .getAllCapabilities(CapabilityClient.FILTER_REACHABLE)
            capabilityInfoListenerTask.addOnSuccessListener(OnSuccessListener { it ->
                val discoveredNodes = HashSet<Node>()
                // An empty capability map is reported at once as not connected.
                if(it.isEmpty()) {
                    showDiscoveredNodes(discoveredNodes, dataValue, msg)
                    return@OnSuccessListener
                }
                for (capabilityName in capabilityNames) {
                    val capabilityInfo = it.get(capabilityName)
                    if(capabilityInfo != null) {
                        discoveredNodes.addAll(capabilityInfo.nodes)
                    }
                }
                showDiscoveredNodes(discoveredNodes, dataValue, msg)
            })
        }

        /**
         * Reports connected when at least one node was found. When no listener is registered,
         * nothing happens.
         */
        fun showDiscoveredNodes(nodes: Set<Node>, dataValue: Float, msg: String) {
            var nodesList : ArrayList<String> = ArrayList()
            for (node in nodes) {
                nodesList.add(node.displayName)
            }

            if(nodesList.isNotEmpty()) {
                wearConnectionStatus?.let {
                    it.wearConnectionCallBack(dataValue, msg, true)
                }
            } else {
                wearConnectionStatus?.let {
                    it.wearConnectionCallBack(dataValue, msg, false)
                }
            }
        }
    }

    /**
     * Implemented by the caller that registers through setWearConnectionListener.
     */
    public interface WearConnectionStatus {
        fun wearConnectionCallBack(dataValue: Float, msg: String, isConnected: Boolean)
        fun wearSendDataSuccessfully(msg: String)
    }
}
