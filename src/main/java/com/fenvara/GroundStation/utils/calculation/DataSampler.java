/*
 * Collects integer samples through recordData and summarises them on demand as a truncated mean or
 * a max-minus-min range; clear discards all samples, and both summaries return 0 when none are
 * recorded.
 */
package com.fenvara.GroundStation.utils.calculation;

import java.util.ArrayList;
import java.util.List;

public class DataSampler {
    private List<Integer> mList = new ArrayList<>();

    public void clear() {
        mList.clear();
    }

    public void recordData(int data) {
        mList.add(data);
    }

    public int average() {
        Integer sum = 0;
        if (!mList.isEmpty()) {
            for (Integer data : mList)
                sum += data;
            // The cast applies to the double before dividing, so this is integer division: samples
            // 1 and 2 give 3 / 2 = 1.
            return (int) sum.doubleValue() / mList.size();
        }
        return sum;
    }

    public int spread() {
        if (!mList.isEmpty()) {
            Integer min = mList.get(0);
            Integer max = mList.get(0);
            for (Integer data : mList) {
                if (data < min) {
                    min = data;
                }
                if (data > max) {
                    max = data;
                }
            }
            return max - min;
        }
        return 0;
    }
}
