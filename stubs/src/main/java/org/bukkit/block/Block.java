// Stand-in for the Paper API, not the real one.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Material getType();

    void setType(Material type);

    Chunk getChunk();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
