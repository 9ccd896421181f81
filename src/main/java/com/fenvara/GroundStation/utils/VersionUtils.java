/*
 * Compares version strings and decides how a firmware upgrade should be offered to the user. A
 * static initializer fills two suffix-ranking tables. It then builds two comparators: one for
 * application versions, and one for avionics firmware versions, which adds "DIRTY" and "FRM-"
 * prefix rules. The upgradeability overloads chain downward: handshake data gives protocol numbers
 * and a firmware string, the robot model from RobotModelHolder adds the latest published avionics
 * version, and the five-argument form ranks the two strings with the avionics comparator. Feature
 * checks reduce to whether the protocol major.minor is at least 1.1.
 */
package com.fenvara.GroundStation.utils;

import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.data.RobotModelBase;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class VersionUtils {

    /**
     * Feature id accepted by isFeatureSupported; any other id makes it return false.
     */
    public static final int FEATURE_FLIGHT_NAMING = 1;

    /**
     * Result codes of the getAdvertisableUpgradeability overloads.
     */
    public static final int UPGRADEABILITY_MANUAL_SD_DO_NOT_PROMPT = 0;
    public static final int UPGRADEABILITY_MANUAL_SD = 1;
    public static final int UPGRADEABILITY_OVER_THE_AIR = 2;
    public static final int UPGRADEABILITY_OTA_ALREADY_GOOD_VERSION = 3;
    public static final int UPGRADEABILITY_REFER_TO_USER_MANUAL = 4;

    /**
     * Rank of the text that follows the leading digits of the first differing dot token, looked up
     * in lowercase. The empty suffix ranks 50, so a plain release sorts above every pre-release. A
     * suffix missing from the table ranks 0, below "dev".
     */
    private static Map<String, Integer> mVersionSuffixComparison = new TreeMap<>();
    /**
     * Avionics suffix ranks from 99 to 500, matched by the longest key, 8 to 3 characters long,
     * that the suffix starts with. The tables are filled only in the static block below and only
     * read afterwards.
     */
    private static Map<String, Integer> mAvionicsVersionSuffixComparison = new TreeMap<>();
    /**
     * Assigned once in the static block; these fields are not final.
     */
    public static Comparator<String> appVersionComparator;
    public static Comparator<String> avionicsVersionComparator;
    static {
        // Define value to each version suffix
        mVersionSuffixComparison.put("dev",   10);
        // Each suffix is stored with and without a leading hyphen, so "3-beta" and "3beta" rank
        // the same.
        mVersionSuffixComparison.put("-dev",  10);
        mVersionSuffixComparison.put("alpha", 20);
        mVersionSuffixComparison.put("-alpha",20);
        mVersionSuffixComparison.put("alpha2", 21);
        mVersionSuffixComparison.put("-alpha2",21);
        mVersionSuffixComparison.put("alpha3", 22);
        mVersionSuffixComparison.put("-alpha3",22);
        mVersionSuffixComparison.put("beta",  30);
        mVersionSuffixComparison.put("-beta", 30);
        mVersionSuffixComparison.put("beta2",  31);
        mVersionSuffixComparison.put("-beta2", 31);
        mVersionSuffixComparison.put("beta3",  32);
        mVersionSuffixComparison.put("-beta3", 32);
        mVersionSuffixComparison.put("rc",    40);
        mVersionSuffixComparison.put("-rc",   40);
        mVersionSuffixComparison.put("rc2", 41);
        mVersionSuffixComparison.put("-rc2",41);
        mVersionSuffixComparison.put("rc3", 42);
        mVersionSuffixComparison.put("-rc3",42);
        mVersionSuffixComparison.put("rc4", 43);
        mVersionSuffixComparison.put("-rc4",43);
        mVersionSuffixComparison.put("rc5", 44);
        mVersionSuffixComparison.put("-rc5",44);
        // A token made only of digits yields the empty suffix and so gets this top rank.
        mVersionSuffixComparison.put("",      50);

        // Plain "-dev" ranks 99, just below "-dev-0" at 100; numbered dev builds then climb by one
        // per number up to "-dev-59".
        mAvionicsVersionSuffixComparison.put("-dev",  99);
        mAvionicsVersionSuffixComparison.put("-dev-0",  100);
        mAvionicsVersionSuffixComparison.put("-dev-1",  101);
        mAvionicsVersionSuffixComparison.put("-dev-2",  102);
        mAvionicsVersionSuffixComparison.put("-dev-3",  103);
        mAvionicsVersionSuffixComparison.put("-dev-4",  104);
        mAvionicsVersionSuffixComparison.put("-dev-5",  105);
        mAvionicsVersionSuffixComparison.put("-dev-6",  106);
        mAvionicsVersionSuffixComparison.put("-dev-7",  107);
        mAvionicsVersionSuffixComparison.put("-dev-8",  108);
        mAvionicsVersionSuffixComparison.put("-dev-9",  109);
        mAvionicsVersionSuffixComparison.put("-dev-10",  110);
        mAvionicsVersionSuffixComparison.put("-dev-11",  111);
        mAvionicsVersionSuffixComparison.put("-dev-12",  112);
        mAvionicsVersionSuffixComparison.put("-dev-13",  113);
        mAvionicsVersionSuffixComparison.put("-dev-14",  114);
        mAvionicsVersionSuffixComparison.put("-dev-15",  115);
        mAvionicsVersionSuffixComparison.put("-dev-16",  116);
        mAvionicsVersionSuffixComparison.put("-dev-17",  117);
        mAvionicsVersionSuffixComparison.put("-dev-18",  118);
        mAvionicsVersionSuffixComparison.put("-dev-19",  119);
        mAvionicsVersionSuffixComparison.put("-dev-20",  120);
        mAvionicsVersionSuffixComparison.put("-dev-21",  121);
        mAvionicsVersionSuffixComparison.put("-dev-22",  122);
        mAvionicsVersionSuffixComparison.put("-dev-23",  123);
        mAvionicsVersionSuffixComparison.put("-dev-24",  124);
        mAvionicsVersionSuffixComparison.put("-dev-25",  125);
        mAvionicsVersionSuffixComparison.put("-dev-26",  126);
        mAvionicsVersionSuffixComparison.put("-dev-27",  127);
        mAvionicsVersionSuffixComparison.put("-dev-28",  128);
        mAvionicsVersionSuffixComparison.put("-dev-29",  129);
        mAvionicsVersionSuffixComparison.put("-dev-30",  130);
        mAvionicsVersionSuffixComparison.put("-dev-31",  131);
        mAvionicsVersionSuffixComparison.put("-dev-32",  132);
        mAvionicsVersionSuffixComparison.put("-dev-33",  133);
        mAvionicsVersionSuffixComparison.put("-dev-34",  134);
        mAvionicsVersionSuffixComparison.put("-dev-35",  135);
        mAvionicsVersionSuffixComparison.put("-dev-36",  136);
        mAvionicsVersionSuffixComparison.put("-dev-37",  137);
        mAvionicsVersionSuffixComparison.put("-dev-38",  138);
        mAvionicsVersionSuffixComparison.put("-dev-39",  139);
        mAvionicsVersionSuffixComparison.put("-dev-40",  140);
        mAvionicsVersionSuffixComparison.put("-dev-41",  141);
        mAvionicsVersionSuffixComparison.put("-dev-42",  142);
        mAvionicsVersionSuffixComparison.put("-dev-43",  143);
        mAvionicsVersionSuffixComparison.put("-dev-44",  144);
        mAvionicsVersionSuffixComparison.put("-dev-45",  145);
        mAvionicsVersionSuffixComparison.put("-dev-46",  146);
        mAvionicsVersionSuffixComparison.put("-dev-47",  147);
        mAvionicsVersionSuffixComparison.put("-dev-48",  148);
        mAvionicsVersionSuffixComparison.put("-dev-49",  149);
        mAvionicsVersionSuffixComparison.put("-dev-50",  150);
        mAvionicsVersionSuffixComparison.put("-dev-51",  151);
        mAvionicsVersionSuffixComparison.put("-dev-52",  152);
        mAvionicsVersionSuffixComparison.put("-dev-53",  153);
        mAvionicsVersionSuffixComparison.put("-dev-54",  154);
        mAvionicsVersionSuffixComparison.put("-dev-55",  155);
        mAvionicsVersionSuffixComparison.put("-dev-56",  156);
        mAvionicsVersionSuffixComparison.put("-dev-57",  157);
        mAvionicsVersionSuffixComparison.put("-dev-58",  158);
        mAvionicsVersionSuffixComparison.put("-dev-59",  159);

        // Release-candidate keys exist both as "-rcN" and "-rc-N" with equal ranks; bare "-rc" at
        // 399 sorts below "-rc0".
        mAvionicsVersionSuffixComparison.put("-alpha",  200);
        mAvionicsVersionSuffixComparison.put("-alpha2", 201);
        mAvionicsVersionSuffixComparison.put("-alpha3", 202);
        mAvionicsVersionSuffixComparison.put("-beta",   300);
        mAvionicsVersionSuffixComparison.put("-beta2",  301);
        mAvionicsVersionSuffixComparison.put("-beta3",  302);
        mAvionicsVersionSuffixComparison.put("-rc",   399);
        mAvionicsVersionSuffixComparison.put("-rc0",  400);
        mAvionicsVersionSuffixComparison.put("-rc-0",  400);
        mAvionicsVersionSuffixComparison.put("-rc1",  401);
        mAvionicsVersionSuffixComparison.put("-rc-1",  401);
        mAvionicsVersionSuffixComparison.put("-rc2", 402);
        mAvionicsVersionSuffixComparison.put("-rc-2", 402);
        mAvionicsVersionSuffixComparison.put("-rc3", 403);
        mAvionicsVersionSuffixComparison.put("-rc-3", 403);
        mAvionicsVersionSuffixComparison.put("-rc4", 404);
        mAvionicsVersionSuffixComparison.put("-rc-4", 404);
        mAvionicsVersionSuffixComparison.put("-rc5", 405);
        mAvionicsVersionSuffixComparison.put("-rc-5", 405);
        mAvionicsVersionSuffixComparison.put("-rc6", 406);
        mAvionicsVersionSuffixComparison.put("-rc-6", 406);
        mAvionicsVersionSuffixComparison.put("-rc7", 407);
        mAvionicsVersionSuffixComparison.put("-rc-7", 407);
        // 500 is also the rank forced for a suffix that starts with a garbage character and
        // matches no key.
        mAvionicsVersionSuffixComparison.put("",      500);

        // A null or empty string sorts below every non-empty one, and two such strings are equal.
        // Otherwise both strings are split on dots and the first differing token is compared. Its
        // leading digits are compared numerically, then its suffix by rank. Example: "1.2.10" vs
        // "1.2.9" gives 10 - 9 = 1. "1.3-beta" vs "1.3" gives equal numbers 3 and 3, then ranks 30
        // - 50 = -20.
        appVersionComparator = new Comparator<String>(){

            @Override
            public int compare(String s1, String s2) {
                if ((s1 == null || s1.equals(""))) {
                    if (s2 == null || s2.equals("")) {
                        return 0;
                    }
                    else {
                        return -1;
                    }
                }
                if ((s2 == null || s2.equals(""))) {
                    return 1;
                }
                else {
                    String[] tok1 = s1.split("\\.");
                    String[] tok2 = s2.split("\\.");
                    int k = 0;
                    // On exit k is the first index where the tokens differ, or the shorter token
                    // count if one list is a prefix of the other.
                    for (k = 0; k < tok1.length && k < tok2.length; ++k) {
                        if (!tok1[k].equals(tok2[k])) {
                            break;
                        }
                    }
                    // Both lists have a token at k, so those tokens differ.
                    if (k < tok1.length && k < tok2.length) {
                        int major1 = 0;
                        int major2 = 0;
                        String s1Dev = null;

                        String minorStr1 = tok1[k];
                        String minorStr2 = tok2[k];
                        int i = 0;
                        // i ends at the first non-digit, giving the length of the numeric head of
                        // the token.
                        for (i = 0; i < minorStr1.length(); ++i) {
                            if (!Character.isDigit(minorStr1.charAt(i))) {
                                break;
                            }
                        }
                        if (i < minorStr1.length()) {
                            s1Dev = minorStr1.substring(i);
                            if (i > 0) {
                                major1 = Integer.parseInt(minorStr1.substring(0, i));
                            }
                            else {
                                // A token that starts with a non-digit, such as "rc1", counts as
                                // number 0 and is ranked by its whole text.
                                major1 = 0;
                            }
                        }
                        else {
                            // Integer.parseInt throws NumberFormatException for a digit run beyond
                            // the int range.
                            major1 = Integer.parseInt(minorStr1);
                            s1Dev = null;
                        }

                        String s2Dev = null;
                        for (i = 0; i < minorStr2.length(); ++i) {
                            if (!Character.isDigit(minorStr2.charAt(i))) {
                                break;
                            }
                        }
                        if (i < minorStr2.length()) {
                            s2Dev = minorStr2.substring(i);
                            if (i > 0) {
                                major2 = Integer.parseInt(minorStr2.substring(0, i));
                            }
                            else {
                                major2 = 0;
                            }
                        }
                        else {
                            s2Dev = null;
                            major2 = Integer.parseInt(minorStr2);
                        }

                        if(major1 != major2) {
                            // Only the sign matters to callers; the magnitude is the raw
                            // difference.
                            return major1 - major2;
                        }
                        String s1Dev_ = (s1Dev != null ? s1Dev : "");
                        String s2Dev_ = (s2Dev != null ? s2Dev : "");
                        // Lowercasing lets "RC" match "rc"; the lookup is whole-string, so "rc6"
                        // is not in this table and ranks 0.
                        int s1val = (mVersionSuffixComparison.containsKey(s1Dev_.toLowerCase()) ? mVersionSuffixComparison.get(s1Dev_.toLowerCase()) : 0);
                        int s2val = (mVersionSuffixComparison.containsKey(s2Dev_.toLowerCase()) ? mVersionSuffixComparison.get(s2Dev_.toLowerCase()) : 0);
                        return s1val - s2val;

                    } else {
                        // Tokens matched up to the shorter length: the longer list wins, so "1.2"
                        // vs "1.2.1" gives 2 - 3 = -1. Identical strings give 0 here.
                        return tok1.length - tok2.length;
                    }
                }
            }
        };

        // The order runs from null or empty, to strings starting with "DIRTY", to all other
        // strings. Among the rest, a "FRM-" prefix before the first digit ranks above any other
        // prefix. Otherwise the digit-led remainders are compared token by token like the app
        // comparator, with prefix-based suffix lookup in the avionics table.
        avionicsVersionComparator = new Comparator<String>(){

            @Override
            public int compare(String s1, String s2) {
                if ((s1 == null || s1.equals(""))) {
                    if (s2 == null || s2.equals("")) {
                        return 0;
                    }
                    else {
                        return -1;
                    }
                }
                if ((s2 == null || s2.equals(""))) {
                    return 1;
                }

                // Any two "DIRTY"-prefixed strings are equal to each other; such a string sorts
                // below every other non-empty string.
                if (s1.length() >= 5 && s1.substring(0, 5).equals("DIRTY")) {
                    if (s2.length() >= 5 && s2.substring(0, 5).equals("DIRTY")) {
                        return 0;
                    }
                    return -1;
                }
                if (s2.length() >= 5 && s2.substring(0, 5).equals("DIRTY")) {
                    return 1;
                }

                int k = 0;
                // Fetch the first part of the string before the first number
                for (k = 0; k < s1.length(); ++k) {
                    if (Character.isDigit(s1.charAt(k))) {
                        break;
                    }
                }
                // The prefix is everything before the first digit; the remainder is empty when the
                // string has no digit.
                String s1pref = s1.substring(0, k);
                String s1rem = s1.substring(k);

                int j = 0;
                for (j = 0; j < s2.length(); ++j) {
                    if (Character.isDigit(s2.charAt(j))) {
                        break;
                    }
                }
                String s2pref = s2.substring(0, j);
                String s2rem = s2.substring(j);

                // Versions with the "FRM-" prefix rank above the others
                if (s1pref.equals("FRM-") && !s2pref.equals("FRM-")) {
                    // When both or neither prefix is "FRM-", the prefix text plays no further
                    // part, so "ABC1.0" and "XYZ1.0" compare equal.
                    return 1;
                } else if (s2pref.equals("FRM-") && !s1pref.equals("FRM-")) {
                    return -1;
                }

                // A string with no digits compares equal to anything that reached this point, e.g.
                // "FRM-" vs "FRM-1.0" gives 0.
                if (s1rem.length() == 0 || s2rem.length() == 0) {
                    return 0;
                }

                String[] tok1 = s1rem.split("\\.");
                String[] tok2 = s2rem.split("\\.");

                // k is reused here as the index of the first differing dot token.
                for (k = 0; k < tok1.length && k < tok2.length; ++k) {
                    if (!tok1[k].equals(tok2[k])) {
                        break;
                    }
                }
                if (k < tok1.length && k < tok2.length) {
                    int major1 = 0;
                    int major2 = 0;
                    String s1Dev = null;

                    // The same digit-head and suffix split as in the app comparator, applied to
                    // the differing tokens.
                    String minorStr1 = tok1[k];
                    String minorStr2 = tok2[k];
                    int i = 0;
                    for (i = 0; i < minorStr1.length(); ++i) {
                        if (!Character.isDigit(minorStr1.charAt(i))) {
                            break;
                        }
                    }
                    if (i < minorStr1.length()) {
                        s1Dev = minorStr1.substring(i);
                        if (i > 0) {
                            major1 = Integer.parseInt(minorStr1.substring(0, i));
                        }
                        else {
                            major1 = 0;
                        }
                    }
                    else {
                        major1 = Integer.parseInt(minorStr1);
                        s1Dev = null;
                    }

                    String s2Dev = null;
                    for (i = 0; i < minorStr2.length(); ++i) {
                        if (!Character.isDigit(minorStr2.charAt(i))) {
                            break;
                        }
                    }
                    if (i < minorStr2.length()) {
                        s2Dev = minorStr2.substring(i);
                        if (i > 0) {
                            major2 = Integer.parseInt(minorStr2.substring(0, i));
                        }
                        else {
                            major2 = 0;
                        }
                    }
                    else {
                        s2Dev = null;
                        major2 = Integer.parseInt(minorStr2);
                    }

                    if(major1 != major2) {
                        return major1 - major2;
                    }
                    String s1Dev_ = (s1Dev != null ? s1Dev : "");
                    String s2Dev_ = (s2Dev != null ? s2Dev : "");
                    // Prints both suffixes to standard output on every comparison that reaches the
                    // suffix step.
                    System.out.println("s1 " + s1Dev_ + " s2 " + s2Dev_);
                    int s1val = 0;
                    int s2val = 0;
                    // Tries the first 8 lowercased characters, then 7, down to 3, and stops at the
                    // first key found. Example: "-rc-3-g1a" fails at 8, 7 and 6, then matches
                    // "-rc-3" at 5 for 403. A suffix shorter than 3 characters never matches.
                    for (int offset = 8; offset >= 3; offset--) {
                        if (s1Dev_.length() >= offset && mAvionicsVersionSuffixComparison.containsKey(s1Dev_.toLowerCase().substring(0, offset))) {
                            s1val = mAvionicsVersionSuffixComparison.get(s1Dev_.toLowerCase().substring(0, offset));
                            break;
                        }
                    }
                    // An empty suffix, or an unmatched one whose first character is garbage such
                    // as "+build", ranks 500 like a release. An unmatched suffix starting with a
                    // letter keeps 0 and sorts lowest.
                    if (s1Dev_.length() == 0 || (s1val == 0 && isGarbageCharacter(s1Dev_.charAt(0)))) {
                        s1val = 500;
                    }
                    for (int offset = 8; offset >= 3; offset--) {
                        if (s2Dev_.length() >= offset && mAvionicsVersionSuffixComparison.containsKey(s2Dev_.toLowerCase().substring(0, offset))) {
                            s2val = mAvionicsVersionSuffixComparison.get(s2Dev_.toLowerCase().substring(0, offset));
                            break;
                        }
                    }
                    if (s2Dev_.length() == 0 || (s2val == 0 && isGarbageCharacter(s2Dev_.charAt(0)))) {
                        s2val = 500;
                    }
                    System.out.println("Compare s1 " + s1val + " s2 " + s2val);
                    // Positive when s1 has the later suffix; the ranks keep dev below alpha, alpha
                    // below beta, beta below rc, and rc below release.
                    return s1val - s2val;

                } else {
                    // Same rule as the app comparator: when one token list is a prefix of the
                    // other, the longer list is newer.
                    return tok1.length - tok2.length;
                }
            }
        };
    }

    /**
     * True for any character other than an ASCII letter, ASCII digit, hyphen, dot or space.
     */
    private static boolean isGarbageCharacter(char c) {
        return !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-' || c == '.' || c == ' ');
    }

    /**
     * The checks run in a fixed order. An exact "DIRTY" or "UNDEFINED" firmware string suppresses
     * the prompt. Next, firmware that compares at or above the latest published version needs no
     * update. Next, protocol major below 1 means a manual SD update. Otherwise an over-the-air
     * update is offered. Example: "1.4.0" vs "1.5.0" compares negative, so major decides.
     */
    public static int getAdvertisableUpgradeability(int major, int minor, int rev, String robot_fw_version, String latestPubVersion) {
        // Invalid status. Do not show update message
        if (robot_fw_version != null && (robot_fw_version.equals("DIRTY") || robot_fw_version.equals("UNDEFINED"))) {
            return UPGRADEABILITY_MANUAL_SD_DO_NOT_PROMPT;
        }

        // Firmware running is at least as new as the latest published version
        if (VersionUtils.avionicsVersionComparator.compare(robot_fw_version, latestPubVersion) >= 0) {
            // A null or empty latestPubVersion makes any non-empty firmware compare 1, so it
            // counts as up to date. If both strings are null or empty, they compare 0 and also
            // land here.
            return UPGRADEABILITY_OTA_ALREADY_GOOD_VERSION;
        }

        if (major < 1) {
            // Manual SD update only
            return UPGRADEABILITY_MANUAL_SD;
        }

        // OTA
        return UPGRADEABILITY_OVER_THE_AIR;
    }

    /**
     * Without a robot model the prompt is suppressed. Otherwise the model supplies the latest
     * avionics version for the five-argument check.
     */
    public static int getAdvertisableUpgradeability(int major, int minor, int rev, String robot_fw_version) {
        String latestVersion = null;
        RobotModelBase robotModel = RobotModelHolder.getRobotModel();
        if (robotModel == null) {
            return UPGRADEABILITY_MANUAL_SD_DO_NOT_PROMPT;
        }
        else {
            latestVersion = robotModel.getLatestAvionicsVersion();
            int advertisableUpgradeability = getAdvertisableUpgradeability(major, minor, rev, robot_fw_version, latestVersion);
            // Only an over-the-air result is remapped for models that cannot update over the air;
            // every other result passes through unchanged.
            if (!robotModel.canUpdateFirmwareOverTheAir() && advertisableUpgradeability == UPGRADEABILITY_OVER_THE_AIR) {
                return UPGRADEABILITY_REFER_TO_USER_MANUAL;
            }
            return advertisableUpgradeability;
        }
    }

    /**
     * No null check here, unlike isFeatureSupported: a null hd throws NullPointerException on the
     * field access.
     */
    public static int getAdvertisableUpgradeability(Handshaker.HandshakeData hd) {
        return getAdvertisableUpgradeability(hd.protocolMajorVersion, hd.protocolMinorVersion, hd.protocolRevVersion, hd.robotFwVersion);
    }

    /**
     * Without handshake data, every feature is reported unsupported.
     */
    public static boolean isFeatureSupported(int feature, Handshaker.HandshakeData hd) {
        if(hd == null) {
            return false;
        }
        else {
            return isFeatureSupported(feature, hd.protocolMajorVersion, hd.protocolMinorVersion, hd.protocolRevVersion);
        }
    }

    /**
     * Only FEATURE_FLIGHT_NAMING is recognised; it depends on the protocol version alone.
     */
    public static boolean isFeatureSupported(int feature, int major, int minor, int rev) {
        switch(feature) {
            case FEATURE_FLIGHT_NAMING:
                return isProtocolUpToDate(major, minor, rev);
            default:
                return false;
        }
    }

    /**
     * rev is not considered. The protocol version (major.minor) must be at least 1.1.
     */
    public static boolean isProtocolUpToDate(int major, int minor, int rev) {
        // Example: 1.0 gives false, 1.1 and 2.0 give true, 0.9 gives false.
        return major > 1 || (major == 1 && minor >= 1);
    }
}
