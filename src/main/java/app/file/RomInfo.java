/*
 * Identifies the device's brand and vendor system skin, with its version, from Build.MANUFACTURER,
 * Build.MODEL and system properties. Properties are read by reflection on
 * android.os.SystemProperties.get(key, default), a class outside the public SDK. Every reader
 * catches any exception, prints the stack trace and returns its starting default. getBrand,
 * getRomName and getRomVersion test the vendors in a fixed order, so a device matches only the
 * first vendor that fits. Unmatched devices get "other" for brand and name and an empty string for
 * version.
 */
package app.file;

import android.os.Build;
import android.text.TextUtils;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.lang.reflect.Method;

public class RomInfo {

    /**
     * Prefers the vendor ROM property and falls back to the Android release string when it is
     * empty. If reflection fails the result is "".
     */
    private static String getColorOsVersion() {
        String version = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the class object passed as the receiver is ignored. The second
            // argument is the value returned when the key is unset.
            version = (String) (get.invoke(c, "ro.build.version.opporom", ""));
            if (TextUtils.isEmpty(version)) {
                version = (String) (get.invoke(c, "ro.build.version.release", ""));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The magic property is tried before the emui one. If both are unset the result is empty.
     */
    private static String getMagicOrEmuiVersion() {
        String harmonyOsName = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            harmonyOsName = (String) (get.invoke(c, "ro.build.version.magic", ""));
            if (TextUtils.isEmpty(harmonyOsName)) {
                harmonyOsName = (String) (get.invoke(c, "ro.build.version.emui", ""));

            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return harmonyOsName;
    }

    /**
     * Reads a single key, so devices without it get "".
     */
    private static String getHarmonyVersion() {
        String version = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            version = (String) (get.invoke(c, "hw_sc.build.platform.version", ""));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Starts as "Magic UI" and becomes "EMUI" only when the magic property is empty and the emui
     * property is not. A reflection failure keeps "Magic UI".
     */
    private static String getHuaweiUiName() {
        String ui = "Magic UI";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            final String harmonyOsName = (String) (get.invoke(c, "ro.build.version.magic", ""));
            if (TextUtils.isEmpty(harmonyOsName)) {
                final String emuiName = (String) (get.invoke(c, "ro.build.version.emui", ""));
                if (!emuiName.isEmpty()) {
                    ui = "EMUI";
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ui;
    }

    /**
     * A Xiaomi-made device whose model contains REDMI reports "Redmi". The six other known makers
     * report Build.MANUFACTURER as is, so Samsung devices give "samsung" in lower case.
     */
    public static String getBrand() {
        String brand = "other";
        if (isXiaomi()) {
            if (isRedmi()) {
                brand = "Redmi";
            } else {
                brand = "Xiaomi";
            }
        } else if (isHuawei() || isOppo() || isVivo() || isOnePlus() || isSamsung() || isHonor()) {
            brand = Build.MANUFACTURER;
        }
        return brand;
    }

    public static String getRomVersion() {
        String rom = "";
        // HarmonyOS is checked before any manufacturer, so a Huawei device running it reports the
        // HarmonyOS version instead of a Magic UI or EMUI one. Honor reuses the Huawei reader.
        if (ElreVan_Api_Utility.isHarmonyOs()) {
            rom = RomInfo.getHarmonyVersion();
        } else if (RomInfo.isXiaomi()) {
            rom = RomInfo.getMiuiVersion();
        } else if (RomInfo.isHuawei()) {
            rom = RomInfo.getMagicOrEmuiVersion();
        } else if (RomInfo.isOppo()) {
            rom = RomInfo.getColorOsVersion();
        } else if (RomInfo.isVivo()) {
            rom = RomInfo.getVivoOsVersion();
        } else if (RomInfo.isOnePlus()) {
            rom = RomInfo.getOnePlusVersion();
        } else if (RomInfo.isSamsung()) {
            rom = RomInfo.getOneUiVersion();
        } else if (RomInfo.isHonor()) {
            rom = RomInfo.getMagicOrEmuiVersion();
        }
        return rom;
    }

    public static String getRomName() {
        String rom = "other";
        // The order matches getRomVersion, so name and version always come from the same branch
        // for a given device.
        if (ElreVan_Api_Utility.isHarmonyOs()) {
            rom = "HarmonyOS";
        } else if (RomInfo.isXiaomi()) {
            rom = RomInfo.getMiuiName();
        } else if (RomInfo.isHuawei()) {
            rom = RomInfo.getHuaweiUiName();
        } else if (RomInfo.isOppo()) {
            rom = "ColorOS";
        } else if (RomInfo.isVivo()) {
            rom = RomInfo.getVivoOsName();
        } else if (RomInfo.isOnePlus()) {
            rom = RomInfo.getOnePlusOsName();
        } else if (RomInfo.isSamsung()) {
            rom = "One UI";
        } else if (RomInfo.isHonor()) {
            rom = RomInfo.getHuaweiUiName();
        }
        return rom;
    }

    /**
     * Reports "OxygenOS" when ro.rom.version has a value, and otherwise "ColorOS", which is also
     * the result if reflection fails.
     */
    private static String getOnePlusOsName() {
        String opName = "ColorOS";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            final String version = (String) (get.invoke(c, "ro.rom.version", ""));
            if (!version.isEmpty()) {
                opName = "OxygenOS";
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return opName;
    }

    /**
     * Tries three keys in turn and stops at the first non-empty value: Android release, then the
     * vendor ROM version, then ro.rom.version.
     */
    private static String getOnePlusVersion() {
        String version = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            version = (String) (get.invoke(c, "ro.build.version.release", ""));
            if (TextUtils.isEmpty(version)) {
                version = (String) (get.invoke(c, "ro.build.version.opporom", ""));
            }
            if (TextUtils.isEmpty(version)) {
                version = (String) (get.invoke(c, "ro.rom.version", ""));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Uses a single key, so a device without it gives "".
     */
    private static String getOneUiVersion() {
        String uiVersion = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            uiVersion = (String) (get.invoke(c, "ro.build.version.oneui", ""));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return uiVersion;
    }

    /**
     * "Funtouch OS" is chosen when the funtouch property is set, or when ro.vivo.os.version
     * contains lowercase "funtouch". Every other case, a reflection failure included, gives
     * "OriginOS".
     */
    private static String getVivoOsName() {
        String vivo = "OriginOS";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            final String funtouchName = (String) (get.invoke(c, "ro.build.version.funtouch", ""));
            if (!TextUtils.isEmpty(funtouchName)) {
                vivo = "Funtouch OS";
            } else {
                final String version = (String) (get.invoke(c, "ro.vivo.os.version", ""));
                if (!version.isEmpty() && version.contains("funtouch")) {
                    vivo = "Funtouch OS";
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return vivo;
    }

    private static String getVivoOsVersion() {
        String vivo = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            vivo = (String) (get.invoke(c, "ro.vivo.os.version", ""));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return vivo;
    }

    /**
     * Any value in ro.mi.os.version.name switches the name from "MIUI" to "HyperOS".
     */
    private static String getMiuiName() {
        String miuiName = "MIUI";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            final String hyperName = (String) (get.invoke(c, "ro.mi.os.version.name", ""));
            if (!TextUtils.isEmpty(hyperName)) {
                miuiName = "HyperOS";
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return miuiName;
    }

    /**
     * The same HyperOS key is preferred, so the version always matches the name getMiuiName
     * reports; otherwise the MIUI version name is used.
     */
    private static String getMiuiVersion() {
        String version = "";
        try {
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class, String.class);
            String hyperVersion = (String) (get.invoke(c, "ro.mi.os.version.name", ""));
            if(!TextUtils.isEmpty(hyperVersion)) {
                version = hyperVersion;
            } else {
                version = (String) (get.invoke(c, "ro.miui.ui.version.name", ""));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Each maker test compares case-insensitively, so "Honor" and "HONOR" both match.
     */
    private static boolean isHonor() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    private static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    }

    private static boolean isOnePlus() {
        return Build.MANUFACTURER.equalsIgnoreCase("OnePlus");
    }

    private static boolean isOppo() {
        return Build.MANUFACTURER.equalsIgnoreCase("OPPO");
    }

    public static boolean isRedmi() {
        // Looks only at the model string and not the maker; getBrand calls it only after isXiaomi
        // has passed.
        return Build.MODEL.toUpperCase().contains("REDMI");
    }

    private static boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    private static boolean isVivo() {
        return Build.MANUFACTURER.equalsIgnoreCase("VIVO");
    }

    private static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
