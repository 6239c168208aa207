package com.zebra.sdk.settings;

/**
 * One printer or job setting: its value plus type, range and access as the printer describes
 * them. A range is "min-max" for integer and double settings and a comma list otherwise; access
 * is "R", "W" or "RW".
 */
public class Setting {
    private String value;
    private String type;
    private String range;
    private String access;
    private boolean archive;
    private boolean clone;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public void setClone(boolean clone) {
        this.clone = clone;
    }

    public boolean isReadOnly() {
        return "R".equalsIgnoreCase(access);
    }

    public boolean isWriteOnly() {
        return "W".equalsIgnoreCase(access);
    }

    /**
     * True when value fits the range: between min and max for integer and double settings, one of
     * the listed choices otherwise. A setting without a range accepts any value.
     */
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        if (range == null || range.isEmpty()) {
            return true;
        }
        if ("integer".equalsIgnoreCase(type) || "double".equalsIgnoreCase(type)) {
            // The first '-' after index 0 separates min and max, so "-5-10" is -5..10.
            int dash = range.indexOf('-', 1);
            if (dash == -1) {
                return true;
            }
            try {
                double number = Double.parseDouble(value);
                return number >= Double.parseDouble(range.substring(0, dash)) && number <= Double.parseDouble(range.substring(dash + 1));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        for (String choice : range.split(",")) {
            if (choice.trim().equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }
}
