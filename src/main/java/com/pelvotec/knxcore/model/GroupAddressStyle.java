package com.pelvotec.knxcore.model;

/**
 * This enumerator lists all different supported types of Group Address
 */

public enum GroupAddressStyle {
    /**
     * Free Level
     */
    FREE("FREE"),
    /**
     * Two Level format (Main Group - Sub Group)
     */
    TWO_LEVELS("TWO_LEVELS"),
    /**
     * Three Level format (Main Group - Middle Group - Sub Group)
     */
    THREE_LEVELS("THREE_LEVELS");

    private String visualType;

    GroupAddressStyle(String type) {
        visualType = type;
    }

    /**
     * Get the name of the enum as String
     *
     * @return Name of the enum as String
     */
    public String getVisualType() {
        return visualType;
    }
}
