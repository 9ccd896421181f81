package com.fenvara;

import java.net.InetAddress;
import java.util.Comparator;

// Collection of misc utils that doesn't really fit anywhere else
public class Utils {
    // Comparator that can compare any 2 InetAddresses (mixed IPv4 and IPv6)
    // The shorter address is left-padded with zeros to the length of the longer one
    // Comparison is done bytewise (unsigned), starting from the most significant byte
    public static class InetAddressComparator implements Comparator<InetAddress> {
        /**
         * Null arguments throw NullPointerException.
         */
        @Override
        public int compare(InetAddress addr1, InetAddress addr2) {
            // Get raw byte representation
            byte[] b1 = addr1.getAddress();
            // getAddress gives 4 bytes for IPv4 and 16 for IPv6, so IPv4 sorts like a 16-byte
            // address with 12 leading zeros.
            byte[] b2 = addr2.getAddress();

            // Length of the longer byte array
            int len = Math.max(b1.length, b2.length);

            // Iterate over the raw bytes now
            for (int i = 0; i < len; i++) {
                // Get byte1 from b1, with leading zeros where b1 is shorter than len
                byte byte1 = 0;
                // Example: b1 of 4 bytes and len 16 reads zero for i 0 to 11, then b1[0] at i 12.
                if (i >= (len - b1.length))
                    byte1 = b1[i - (len - b1.length)];

                // Same for byte2
                byte byte2 = 0;
                if (i >= (len - b2.length))
                    byte2 = b2[i - (len - b2.length)];

                // at the first differing byte, return the unsigned difference
                if (byte1 != byte2)
                    return (byte1 & 0xff) - (byte2 & 0xff);
            }

            // if we reached the end without differences they are equal
            return 0;
        }
    }
}
