// Stand-in for Paper: every player has the same attributes.
package org.bukkit.attribute;

public enum Attribute {

    GENERIC_MAX_HEALTH;

    public double getValue() { return 20; }
}
