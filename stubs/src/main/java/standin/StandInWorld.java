// Stand-in for a Paper server's world, not the real one: "world", heights -64 to 320, blocks AIR until set.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInWorld implements World {

    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    private record StandInChunk(World getWorld, int getX, int getZ) implements Chunk {
    }

    private record StandInBlock(StandInWorld getWorld, int getX, int getY, int getZ) implements Block {

        @Override
        public Material getType() {
            return getWorld.blocks.getOrDefault(List.of(getX, getY, getZ), Material.AIR);
        }

        @Override
        public void setType(Material type) {
            // Only stores the type and runs no physics, while Bukkit's setType(Material) applies
            // physics.
            getWorld.blocks.put(List.of(getX, getY, getZ), type);
        }

        @Override
        public Chunk getChunk() {
            return new StandInChunk(getWorld, getX >> 4, getZ >> 4);
        }
    }
}
