/*
 * A NumberPicker that shows a range of decimal values. setRange builds the labels in advance as
 * strings and makes the picker's integer positions 0..count-1 index into them. setValue(double)
 * maps a number to the nearest position, and getDoubleValue parses the label at a position.
 * setRange must run before the double methods, because the bounds, step and labels start unset.
 */
package app.sybenor.remapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleNumberPicker extends NumberPicker {
    /**
     * Before setRange runs, values is null and count is 0, so getDoubleValue returns 0.
     */
    private double minimum = 0;
    private double maximum = 0;
    private double step = 1;
    private String[] values = null;
    private int count = 0;

    public DoubleNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(double pmin, double pmax, double pstep, int decimals) {
        this.minimum = pmin;
        this.maximum = pmax;
        this.step = pstep;

        // Counts the positions including both ends; for example, 0 to 1 by 0.25 gives 1.25/0.25 =
        // 5.
        double valueCount = (pmax - pmin + pstep) / pstep;
        // A last step shorter than pstep adds one value; a rounding excess such as 3.0000000000000004
        // for 0 to 0.2 by 0.1 does not.
        if((valueCount - Math.floor(valueCount))>1e-9) {
            // For example, 0 to 1 by 0.3 gives 1.3/0.3 = 4.33, which becomes 5.33 and floors to 5:
            // four steps plus a final 1.0.
            valueCount = valueCount + 1;
        }
        count = (int) Math.round(Math.floor(valueCount));
        values = new String[count];

        // BigDecimal(double) keeps the exact binary value, so rounding to the given number of
        // decimals turns the long expansion of 0.1 into 0.1 before stepping, which keeps errors
        // from building up in the labels.
        BigDecimal min = new BigDecimal(pmin);
        min = min.setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal max = new BigDecimal(pmax);
        max = max.setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal stp = new BigDecimal(pstep);
        stp = stp.setScale(decimals, RoundingMode.HALF_UP);

        int i = 0;
        // In the 0.3 example with one decimal, this writes 0.0, 0.3, 0.6 and 0.9, then stops at
        // 1.2 with i=4.
        for(BigDecimal x = min; x.compareTo(max) <=0; x = x.add(stp)) {
            values[i] = x.toString();
            i = i+1;
        }

        // When a slot is left unfilled, it gets max, so the last label ends at the range end even
        // if the step overshoots.
        if(i<count) {
            values[i] = max.toString();
        }

        // The range is set first so that it matches the count labels passed in next.
        setMaxValue(count - 1);
        setMinValue(0);
        setDisplayedValues(values);
    }

    public void setValue(double pvalue) {
        // Input outside the range is clamped by recursing with the bound, which then takes the
        // else branch.
        if (pvalue < minimum) {
            setValue(minimum);
        } else if(pvalue > maximum) {
            setValue(maximum);
        } else {
            // The position is the nearest step index. For example, with minimum 16 and step 0.5,
            // the value 21.3 gives 10.6, which rounds to 11 and is shown as 21.5.
            double value = (pvalue - minimum) / step;
            setValue((int) Math.round(value));
        }
    }

    public double getDoubleValue() {
        int pos = this.getValue();
        return getDoubleValue(pos);
    }

    public double getDoubleValue(int pos) {
        // Any position outside 0..count-1, including every position before setRange has run, gives
        // 0.
        if ((pos >= 0) && (pos < count)) {
            return Double.parseDouble(values[pos]);
        } else {
            return 0;
        }
    }
}
