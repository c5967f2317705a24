/*
 * Holds a range between a minimum and a maximum, both kept as strings, with a type name and a flag
 * for whether each end is closed.
 */
package meldaLio;

public class Between {
    String min;

    String max;

    String type;

    boolean isMinClosed;

    boolean isMaxClosed;

    public Between(String minVal, String maxVal, String type, boolean isMinClosed, boolean isMaxClosed) {
        min = minVal;
        max = maxVal;
        this.type = type;
        this.isMinClosed = isMinClosed;
        this.isMaxClosed = isMaxClosed;
    }

    public String getMinVal() {
        return min;
    }

    public String getMaxVal() {
        return max;
    }

    public String getType() {
        return type;
    }

    public boolean getIsMinClosed() {
        return isMinClosed;
    }

    public boolean getIsMaxClosed() {
        return isMaxClosed;
    }

    /**
     * For type "integer" both ends are parsed and compared as numbers, so min "10" and max "9" is
     * empty. Any other type compares the strings by character order, where "10" sorts before "9",
     * so that range is not empty.
     */
    public boolean isEmpty() {
        if (type.equals("integer")) {
            int minInt = Integer.parseInt(min);
            int maxInt = Integer.parseInt(max);
            if (minInt > maxInt)
                return true;
            else
                return false;
        } else if (min.compareTo(max) > 0)
            return true;
        return false;
    }
}
