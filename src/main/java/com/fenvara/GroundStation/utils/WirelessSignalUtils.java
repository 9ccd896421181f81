package com.fenvara.GroundStation.utils;

/**
 * Maps link metrics to signal levels from DBM_QUALITY_0 (none) to DBM_QUALITY_5 (best). It holds
 * static methods only.
 */
public class WirelessSignalUtils {

    public static final int DBM_QUALITY_0 = 0;
    public static final int DBM_QUALITY_1 = 1;
    public static final int DBM_QUALITY_2 = 2;
    public static final int DBM_QUALITY_3 = 3;
    public static final int DBM_QUALITY_4 = 4;
    public static final int DBM_QUALITY_5 = 5;

    private WirelessSignalUtils() { }


    /**
     * Converts dBm in quality based on the data rate of the connection.
     * Compute the RSSI quality based on each link RSSI.
     * Then, quality radio is the combination of both RSSI.
     *
     * @param rate          rate to determine quality of the signal
     * @param dbm1          first value in dbm part quality calculation
     * @param twoAntenna    true if 2 antennas are mounted
     * @param rssi1         first RSSI part of quality calculation
     * @param rssi2         second RSSI part of quality calculation
     * @return              Quality from dbm. First check the data rate; Second check the signal strength.
     */
    public static int dataRatedBmToLevel(int rate, int dbm1, boolean twoAntenna, int rssi1, int rssi2) {
        // -2 in either RSSI gives level 0 before the rate is looked at.
        if(rssi1 == -2 || rssi2 == -2) {
            return DBM_QUALITY_0;
        }
        else
        {
            // Integer division truncates toward zero: (-70 + -81) / 2 = -151 / 2 = -75, which maps
            // to level 4 in RSSI-only mode.
            int avg_rssi = (rssi1+rssi2)/2;
            // Rate codes 1 to 4 set the level from the rate alone. Code 0 uses dbm1 when two
            // antennas are mounted. Code 255 uses the RSSI average. Any other code falls through
            // to level 0 at the end.
            switch(rate) {
                case 4:       return DBM_QUALITY_5;
                case 3:
                case 2:       return DBM_QUALITY_4;
                case 1:       return DBM_QUALITY_3;
                case 0:
                    if (twoAntenna) {
                        // dbm1 is compared as a positive figure: 57 or more gives 2, 38 to 56
                        // gives 1. With one antenna, rate 0 always gives 2 and dbm1 is ignored.
                        if(dbm1 >= 57) {
                            return DBM_QUALITY_2;
                        } else if(dbm1 >= 38) {
                            return DBM_QUALITY_1;
                        } else {
                            return DBM_QUALITY_0;
                        }
                    } else {
                        return DBM_QUALITY_2;
                    }

                case 255:       // RSSI only mode
                    // A non-negative average maps to level 0 rather than to the strongest level.
                    if (avg_rssi >= 0)        return DBM_QUALITY_0;
                    if (avg_rssi >= -65)      return DBM_QUALITY_5;
                    if (avg_rssi >= -75)      return DBM_QUALITY_4;
                    if (avg_rssi >= -83)      return DBM_QUALITY_3;
                    if (avg_rssi >= -91)      return DBM_QUALITY_2;
                    if (avg_rssi >= -96)      return DBM_QUALITY_1;
                    else                return DBM_QUALITY_0;

            }
        }
        // Reached only for rate codes not listed in the switch.
        return DBM_QUALITY_0;
    }

    /**
     * Converts data rate in quality based on the data rate of the connection
     *
     * @param rate          rate to determine quality of the signal
     * @param twoAntenna    true if 2 antennas are mounted
     * @return              Quality from the data rate.
     */
    public static int dataRateToLevel(int rate, int rssi, boolean twoAntenna) {
        // Same rate-to-level mapping as dataRatedBmToLevel, except that rate 0 is always 2 and
        // RSSI-only mode (255) is always 1.
        switch(rate) {
            case 4:       return DBM_QUALITY_5;
            case 3:
            case 2:       return DBM_QUALITY_4;
            case 1:       return DBM_QUALITY_3;
            case 0:       return DBM_QUALITY_2;
            case 255:     return DBM_QUALITY_1; // RSSI only mode
            default:    return DBM_QUALITY_0;
        }
    }

    /**
     * Linear between -100 dBm (0%) and -50 dBm (100%), clamped at both ends: -75 dBm gives 200 + 2
     * * -75 = 50%.
     */
    public static int dbmToPercent(int dbm) {
        if(dbm >= -50) {
            return 100;
        }
        else if(dbm < -100) {
            return 0;
        }
        else {
            return 200 + 2 * dbm;
        }
    }

    /**
     * Lower bounds in dBm for levels 1 to 5, ascending. At every step the two-antenna bound is
     * higher than the one-antenna bound. For example, -88 dBm gives level 4 with one antenna (>=
     * -90) but level 3 with two (>= -93).
     */
    private static final int DBM_THRESHOLD_0_1ANT = -102;
    private static final int DBM_THRESHOLD_1_1ANT = -99;
    private static final int DBM_THRESHOLD_2_1ANT = -94;
    private static final int DBM_THRESHOLD_3_1ANT = -90;
    private static final int DBM_THRESHOLD_4_1ANT = -79;

    private static final int DBM_THRESHOLD_0_2ANT = -99;
    private static final int DBM_THRESHOLD_1_2ANT = -96;
    private static final int DBM_THRESHOLD_2_2ANT = -93;
    private static final int DBM_THRESHOLD_3_2ANT = -87;
    private static final int DBM_THRESHOLD_4_2ANT = -74;
    /**
     * Converts dBm in quality
     * @param dbm   Signal strength in dBm. Typically between -120 and -50
     * @param twoAntenna true if 2 antennas are mounted
     */
    public static int dbmToQualityStep(int dbm, boolean twoAntenna) {
        // The checks run from the highest bound down and the first match wins, so each table must
        // stay strictly ascending.
        if (twoAntenna) {

            if (dbm >= DBM_THRESHOLD_4_2ANT) return DBM_QUALITY_5;
            else if (dbm >= DBM_THRESHOLD_3_2ANT) return DBM_QUALITY_4;
            else if (dbm >= DBM_THRESHOLD_2_2ANT) return DBM_QUALITY_3;
            else if (dbm >= DBM_THRESHOLD_1_2ANT) return DBM_QUALITY_2;
            else if (dbm >= DBM_THRESHOLD_0_2ANT) return DBM_QUALITY_1;
            else return DBM_QUALITY_0;
        } else {
            if (dbm >= DBM_THRESHOLD_4_1ANT) return DBM_QUALITY_5;
            else if (dbm >= DBM_THRESHOLD_3_1ANT) return DBM_QUALITY_4;
            else if (dbm >= DBM_THRESHOLD_2_1ANT) return DBM_QUALITY_3;
            else if (dbm >= DBM_THRESHOLD_1_1ANT) return DBM_QUALITY_2;
            else if (dbm >= DBM_THRESHOLD_0_1ANT) return DBM_QUALITY_1;
            else return DBM_QUALITY_0;
        }
    }

    /**
     * Converts rx quality in quality
     * @param qualityPercent   Signal quality in percent. Typically between 0 and 100
    */
    public static int qualityPercentToQualityStep(int qualityPercent) {
        // The bounds are inclusive: 90 gives 5 and 89 gives 4. Values over 100 give 5, and values
        // below 10 give 0.
        if (qualityPercent >= 90) return DBM_QUALITY_5;
        else if (qualityPercent >= 70) return DBM_QUALITY_4;
        else if (qualityPercent >= 50) return DBM_QUALITY_3;
        else if (qualityPercent >= 30) return DBM_QUALITY_2;
        else if (qualityPercent >= 10) return DBM_QUALITY_1;
        else return DBM_QUALITY_0;
    }

    // Max of 5 bars
    private static final int SNR_THRESHOLD_4_1ANT = 50;
    /**
     * Lower bounds in dB for levels 1 to 5. The top two bounds are shared, and with two antennas
     * the lower three need more SNR. For example, an SNR of 27 gives level 3 with one antenna (>=
     * 26) but level 2 with two (>= 19).
     */
    private static final int SNR_THRESHOLD_3_1ANT = 35;
    private static final int SNR_THRESHOLD_2_1ANT = 26;
    private static final int SNR_THRESHOLD_1_1ANT = 17;
    private static final int SNR_THRESHOLD_0_1ANT = 11;

    private static final int SNR_THRESHOLD_4_2ANT = 50;
    private static final int SNR_THRESHOLD_3_2ANT = 35;
    private static final int SNR_THRESHOLD_2_2ANT = 28;
    private static final int SNR_THRESHOLD_1_2ANT = 19;
    private static final int SNR_THRESHOLD_0_2ANT = 14;

    /**
     * Converts SNR metrics to quality
     * @param snr   Signal To Noise ratio in dB
     * @param twoAntenna Use this variable to tell if two antenna are used to receive the data
     */
    public static int snrToLevels(int snr, boolean twoAntenna) {
        if (twoAntenna) {
            if(snr >= SNR_THRESHOLD_4_2ANT) return DBM_QUALITY_5;
            else if(snr >= SNR_THRESHOLD_3_2ANT) return DBM_QUALITY_4;
            else if(snr >= SNR_THRESHOLD_2_2ANT) return DBM_QUALITY_3;
            else if(snr >= SNR_THRESHOLD_1_2ANT) return DBM_QUALITY_2;
            else if(snr >= SNR_THRESHOLD_0_2ANT) return DBM_QUALITY_1;
            else return DBM_QUALITY_0;
        } else {
            if(snr >= SNR_THRESHOLD_4_1ANT) return DBM_QUALITY_5;
            else if(snr >= SNR_THRESHOLD_3_1ANT) return DBM_QUALITY_4;
            else if(snr >= SNR_THRESHOLD_2_1ANT) return DBM_QUALITY_3;
            else if(snr >= SNR_THRESHOLD_1_1ANT) return DBM_QUALITY_2;
            else if(snr >= SNR_THRESHOLD_0_1ANT) return DBM_QUALITY_1;
            else return DBM_QUALITY_0;
        }
    }


}
