/*
 * Collects helpers reached through a single companion instance. The Wear OS path starts in
 * fetchCapabilities, whose success listener merges the nodes advertising any requested capability
 * and hands them to notifyNodesChanged, which asks the application to send habit logs to the phone
 * when at least one node was found. The other methods are independent: seconds to minutes text, a
 * font code to an asset Typeface, dp to pixels, lightening and darkening colors, and stripping
 * unit words.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;

import com.ralvotia.habitminder.utils.HMApplication;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlin.text.StringsKt;

public final class AppUtils {
    public static final AppUtilsCompanion companion = new AppUtilsCompanion();
    /**
     * Capability name returned by both getRemoteExampleCapability and the companion's
     * getRemoteCapability.
     */
    private static final String remoteExampleCapability = "verify_remote_example_phone_app";

    public static final String getRemoteExampleCapability() {
        return remoteExampleCapability;
    }

    public static final class AppUtilsCompanion {
        private AppUtilsCompanion() {
        }

        // Looks up the reachable nodes for the given capabilities.
        public final void fetchCapabilities(Context context, final String... capabilityNames) {
            // The lookup is asynchronous and only a success listener is attached, so nothing
            // follows a failed request.
            Wearable.getCapabilityClient(context).getAllCapabilities(1).addOnSuccessListener(map -> handleCapabilities(capabilityNames, map));
        }

        /**
         * Names missing from the map are skipped; an empty map or no matches still reaches
         * notifyNodesChanged with an empty set, which then sends nothing.
         */
        private static void handleCapabilities(String[] capabilityNames, Map map) {
            HashSet<Node> hashSet = new HashSet<>();
            if (!map.isEmpty()) {
                for (String str : capabilityNames) {
                    CapabilityInfo capabilityInfo = (CapabilityInfo) map.get(str);
                    if (capabilityInfo != null) {
                        hashSet.addAll(capabilityInfo.getNodes());
                    }
                }
            }
            AppUtils.companion.notifyNodesChanged(hashSet);
        }

        /**
         * The ids only serve the emptiness test: any non-empty set triggers exactly one send,
         * however many nodes it holds.
         */
        public final void notifyNodesChanged(Set<? extends Node> nodes) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (Node node : nodes) {
                arrayList.add(node.getId());
            }
            if (!arrayList.isEmpty()) {
                HMApplication.Companion.getInstance().sendHabitLogsToPhone();
            }
        }

        /**
         * Hours are dropped because minutes are taken modulo 60. For 3725 seconds, seconds is 5
         * and minutes is 62 % 60 = 2, giving "2m5s"; 120 gives "2min" and 0 gives "0min".
         */
        public final String formatDuration(long totalSeconds) {
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            if (seconds == 0) {
                String format = String.format("%dmin", Arrays.copyOf(new Object[]{Long.valueOf(minutes)}, 1));
                return format;
            }
            String format2 = String.format("%dm%ds", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}, 2));
            return format2;
        }

        public final int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Codes 1 to 5 pick regular, bold, demibold, medium and italic; any other value falls back
         * to fonts/hm.ttf. Each call creates a new Typeface from the asset.
         */
        public final Typeface loadTypeface(Context context, int fontType) {
            Typeface createFromAsset;
            if (fontType != 1) {
                if (fontType != 2) {
                    if (fontType != 3) {
                        if (fontType != 4) {
                            AssetManager assets = context.getAssets();
                            if (fontType != 5) {
                                Typeface createFromAsset2 = Typeface.createFromAsset(assets, "fonts/hm.ttf");
                                return createFromAsset2;
                            }
                            createFromAsset = Typeface.createFromAsset(assets, "fonts/avenirnextitalic.ttf");
                        } else {
                            createFromAsset = Typeface.createFromAsset(context.getAssets(), "fonts/avenirnextmedium.ttf");
                        }
                    } else {
                        createFromAsset = Typeface.createFromAsset(context.getAssets(), "fonts/avenirnextdemibold.ttf");
                    }
                } else {
                    createFromAsset = Typeface.createFromAsset(context.getAssets(), "fonts/avenirnextbold.ttf");
                }
            } else {
                createFromAsset = Typeface.createFromAsset(context.getAssets(), "fonts/avenirnextregular.ttf");
            }
            return createFromAsset;
        }

        public final int dpToPx(Context context, int dp) {
            // Truncates rather than rounds: at density 2.625, 10 dp gives 26.25 and returns 26.
            return (int) (context.getResources().getDisplayMetrics().density * dp);
        }

        // Mixes the color towards white by the given fraction.
        public final int blendColor(int color, float f) {
            // Each channel becomes c*(1-f) + 255*f; red 100 with f 0.5 gives 50 + 127.5 = 177.5,
            // truncated to 177. Alpha is kept.
            float red = Color.red(color);
            float f2 = 1 - f;
            float max = 255;
            int green = (int) ((Color.green(color) * f2 / max + f) * max);
            int blue = (int) ((Color.blue(color) * f2 / max + f) * max);
            return Color.argb(Color.alpha(color), (int) ((red * f2 / max + f) * max), green, blue);
        }

        /**
         * Only the HSV value is scaled to 40%, keeping hue and saturation; the rebuilt color is
         * fully opaque whatever the input alpha.
         */
        public final int darkenColor(int color) {
            float[] fArr = new float[3];
            Color.colorToHSV(color, fArr);
            fArr[2] = fArr[2] * 0.4f;
            return Color.HSVToColor(fArr);
        }

        public final String stripUnitWords(String unitString) {
            // Removes every occurrence of each word case-sensitively and leaves surrounding
            // spaces, so "10 steps" becomes "10 ".
            return StringsKt.replace(StringsKt.replace(unitString, "count", "", false), "steps", "", false);
        }

        public final String getRemoteCapability() {
            return AppUtils.getRemoteExampleCapability();
        }
    }
}
