/*
 * Maps the running device to a HardwareClass tier through a fixed order of checks. detectTier
 * first looks for a device-table key inside the Build hardware, board, device or model strings. On
 * an ARMv8 CPU it then tries the SoC table against Build.HARDWARE, then the GPU table against the
 * given renderer string, and finally falls back on core count. Non-ARMv8 devices are rated by core
 * count alone, with /proc/cpuinfo read only for the 4 to 7 core case. The three tables are static
 * and filled once at class load, and every lookup is a case-insensitive substring test.
 */
package com.fenriro.sdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Detects the current hardware capabilities.
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class HardwareCapabilitiesDetector {
    private static final String DEBUG_TAG = "HardwareCapDetector";
    /**
     * [Hardware, board, device or model name, Tier].
     */
    private static final Map<String, HardwareClass> deviceTiers = new HashMap<>();

    /**
     * [SOC, Tier].
     */
    private static final Map<Pair<String, String>, HardwareClass> socTiers = new HashMap<>();

    /**
     * [GPU, Tier].
     */
    private static final Map<Pair<String, String>, HardwareClass> gpuTiers = new HashMap<>();

    static {
        // Device entries are checked before every other table, so a key here overrides the SoC,
        // GPU and core-count rules, including with a PERF_C0_NOT_SUPPORTED rating.
        deviceTiers.put("SM-A105F", HardwareClass.PERF_C3_MEDIUM);
        deviceTiers.put("SM-J260F", HardwareClass.PERF_C1_LOWEST);
        deviceTiers.put("Redmi 6A", HardwareClass.PERF_C1_LOWEST);

        deviceTiers.put("exynos7580", HardwareClass.PERF_C0_NOT_SUPPORTED);
        deviceTiers.put("a5xelte", HardwareClass.PERF_C0_NOT_SUPPORTED);
        deviceTiers.put("SM-A510F", HardwareClass.PERF_C0_NOT_SUPPORTED);

        // A pair matches when Build.HARDWARE contains both strings, in any position and case; for
        // example, a value containing both "kirin" and "980" yields PERF_C4_HIGH.
        socTiers.put(new Pair<>("exynos", "8895"), HardwareClass.PERF_C4_HIGH);
        socTiers.put(new Pair<>("exynos", "9810"), HardwareClass.PERF_C4_HIGH);
        socTiers.put(new Pair<>("exynos", "9820"), HardwareClass.PERF_C4_HIGH);
        socTiers.put(new Pair<>("exynos", "990"), HardwareClass.PERF_C5_HIGHEST);

        socTiers.put(new Pair<>("kirin", "970"), HardwareClass.PERF_C4_HIGH);
        socTiers.put(new Pair<>("kirin", "980"), HardwareClass.PERF_C4_HIGH);
        socTiers.put(new Pair<>("kirin", "990"), HardwareClass.PERF_C5_HIGHEST);

        gpuTiers.put(new Pair<>("adreno", "512"), HardwareClass.PERF_C4_HIGH);
        gpuTiers.put(new Pair<>("adreno", "530"), HardwareClass.PERF_C4_HIGH);
        gpuTiers.put(new Pair<>("adreno", "540"), HardwareClass.PERF_C4_HIGH);
        // Let's make all 610-639 to C4
        for (int i = 610; i < 640; i++) {
            // Adds 30 keys, "610" through "639", one per value of i; each is still a substring
            // test, so a renderer containing "adreno" and "620" matches the "620" entry.
            gpuTiers.put(new Pair<>("adreno", Integer.toString(i)), HardwareClass.PERF_C4_HIGH);
        }
        gpuTiers.put(new Pair<>("adreno", "640"), HardwareClass.PERF_C5_HIGHEST);
        gpuTiers.put(new Pair<>("adreno", "650"), HardwareClass.PERF_C5_HIGHEST);
        // Loads the native library behind isARMv8; if the load fails, class initialisation fails
        // and detectTier cannot be called.
        System.loadLibrary("native-core-sdk");
    }

    // Returns true only when source is non-empty and contains every keyword; both sides are
    // lower-cased under Locale.ENGLISH so the result does not depend on the device locale. A
    // non-empty source with no keywords gives true, and a null or empty source always gives false.
    private static boolean containsAll(@Nullable String source, @NonNull String... keywords) {
        if (!TextUtils.isEmpty(source)) {
            source = source.toLowerCase(Locale.ENGLISH);
            boolean matchesAll = true;
            for (String keyword : keywords) {
                if (!source.contains((keyword.toLowerCase(Locale.ENGLISH)))) {
                    matchesAll = false;
                    break;
                }
            }
            return matchesAll;
        }
        return false;
    }

    // Returns the tier of the first entry, in the map's iteration order, whose two strings both
    // occur in source; returns null when source is null or nothing matches. Example: "Adreno (TM)
    // 640" contains "adreno" and "640", giving PERF_C5_HIGHEST.
    @Nullable
    private static HardwareClass findTierByPair(@Nullable String source, @NonNull Map<Pair<String, String>, HardwareClass> pairedArray) {
        if (source != null) {
            for (Map.Entry<Pair<String, String>, HardwareClass> entry : pairedArray.entrySet()) {
                final Pair<String, String> key = entry.getKey();
                if (containsAll(source, key.first, key.second)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    // Returns the tier of the first deviceTiers key found in any of Build.HARDWARE, BOARD, DEVICE
    // or MODEL, or null when none contains one.
    @Nullable
    private static HardwareClass findTierByBuildInfo() {
        for (Map.Entry<String, HardwareClass> entry : deviceTiers.entrySet()) {
            final String key = entry.getKey();
            if (containsAll(Build.HARDWARE, key)
                    || containsAll(Build.BOARD, key)
                    || containsAll(Build.DEVICE, key)
                    || containsAll(Build.MODEL, key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Detects the current hardware tier using android {@link android.os.Build} class, GPU info and CPU Info.
     */
    @NonNull
    public static HardwareClass detectTier(@Nullable final String renderer) {
        // isARMv8 is native, and availableProcessors counts the cores available to the runtime at
        // the moment of the call.
        final boolean isArmv8 = isARMv8();
        final int numCores = Runtime.getRuntime().availableProcessors();
        Log.d(DEBUG_TAG, "Hardware.BOARD = " + Build.BOARD);
        Log.d(DEBUG_TAG, "Hardware.HARDWARE = " + Build.HARDWARE);
        Log.d(DEBUG_TAG, "Hardware.DEVICE = " + Build.DEVICE);
        Log.d(DEBUG_TAG, "Hardware.MODEL = " + Build.MODEL);
        Log.d(DEBUG_TAG, "Hardware.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(DEBUG_TAG, "Hardware.BRAND = " + Build.BRAND);
        Log.d(DEBUG_TAG, "Hardware.isARMv8 = " + isArmv8);
        Log.d(DEBUG_TAG, "Hardware.Cores = " + numCores);
        Log.d(DEBUG_TAG, "Hardware.Renderer = " + renderer);

        // The device table wins over everything below, regardless of architecture or core count.
        HardwareClass tierByBuild = findTierByBuildInfo();
        if (tierByBuild != null) {
            return tierByBuild;
        }

        // ARMv8 path: the SoC is matched by Build.HARDWARE, then the GPU by renderer, where a null
        // renderer simply finds nothing. Then 8 or more cores gives PERF_C3_MEDIUM and fewer gives
        // PERF_C2_LOW.
        if (isArmv8) {
            HardwareClass socTier = findTierByPair(Build.HARDWARE, socTiers);
            // Check by pair <SOC, TIER>
            if (socTier != null) {
                return socTier;
            }

            HardwareClass gpuTier = findTierByPair(renderer, gpuTiers);
            // Check by pair <GPU, TIER>
            if (gpuTier != null) {
                return gpuTier;
            }

            // And then, check by generic rule, which depends on CPU cores.
            if (numCores >= 8) {
                return HardwareClass.PERF_C3_MEDIUM;
            } else {
                return HardwareClass.PERF_C2_LOW;
            }
        } else if (numCores < 4) {
            return HardwareClass.PERF_C0_NOT_SUPPORTED;
        } else if (numCores >= 8) {
            // SoC has at least 8 cores, lets say it is possible to handle on an average
            return HardwareClass.PERF_C2_LOW;
        } else {
            if (isCpuInfoArm64()) {
                return HardwareClass.PERF_C1_LOWEST;
            }
            // else probably x86 or MIPS, not fast
            return HardwareClass.PERF_C0_NOT_SUPPORTED;
        }
    }

    // Scans /proc/cpuinfo line by line in lower case. Returns true on the first line holding
    // "cpu", "architecture" and the character 8 (such as "CPU architecture: 8"), or holding
    // "processor" and "aarch64". A missing or unreadable file is logged and gives false.
    private static boolean isCpuInfoArm64() {
        try (Scanner scanner = new Scanner(new File("/proc/cpuinfo"))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().toLowerCase(Locale.ENGLISH);
                if (line.contains("cpu") && line.contains("architecture") && line.contains("8")) {
                    return true;
                }
                if (line.contains("processor") && line.contains("aarch64")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    // Implemented in the native-core-sdk library that the static block loads.
    private static native boolean isARMv8();
}
