// Stand-in for the Paper API, not the real one.
package org.bukkit;

public enum Material {
    AIR, STONE, REPEATER, COMPARATOR, OBSERVER, PISTON, STICKY_PISTON,
    SAND, RED_SAND, GRAVEL, ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL, SCAFFOLDING
}
