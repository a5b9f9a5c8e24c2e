// Stand-in for the Paper API, not the real one.
package org.bukkit;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();
}
