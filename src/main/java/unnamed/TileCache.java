/*
 * Hash table of map tiles keyed by a long, with a power-of-two bucket array and growable
 * per-bucket arrays for collisions. Every method hashes the key the same way and scans a bucket
 * from its last slot down, so a key put twice takes two slots, and get returns the copy at the
 * higher index.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

public final class TileCache {
	Tile[][] buckets;
	int mask;

	public TileCache(int capacity) {
		// Round the bucket count up to a power of two
		int size = 1;
		// Example: capacity 100 gives 128 buckets and mask 127; a capacity of zero or less gives
		// one bucket and mask 0.
		for(; size < capacity; size <<= 1);
		buckets = new Tile[size][];
		mask = size - 1;
	}

	void clear() {
		// Only slots are cleared; bucket arrays keep their grown length.
		for(int i = buckets.length - 1; i >= 0; i--) {
			Tile[] bucket = buckets[i];
			if(bucket != null) {
				for(int j = bucket.length - 1; j >= 0; j--)
					bucket[j] = null;
			}
		}
	}

	void remove(long key) {
		// Hash is the low 32 bits XOR the high 32 bits, masked: key 0x0000000100000005 gives 5 ^ 1
		// = 4, so bucket 4. A tile matches when its l() equals the key.
		Tile[] bucket = buckets[mask & ((int) key ^ (int) (key >>> 32))];
		if(bucket != null) {
			for(int i = bucket.length - 1; i >= 0; i--) {
				Tile tile = bucket[i];
				if(tile != null && tile.l() == key) {
					bucket[i] = null;
					// Clears only the first match found from the end.
					break;
				}
			}
		}
	}

	void put(long key, Tile tile) {
		int i = mask & ((int) key ^ (int) (key >>> 32));
		if(buckets[i] == null)
			buckets[i] = new Tile[2];
		Tile[] bucket = buckets[i];
		int j;
		for(j = bucket.length - 1; j >= 0; j--) {
			if(bucket[j] == null) {
				bucket[j] = tile;
				break;
			}
		}
		// No free slot: double the bucket
		if(j < 0) {
			// Old entries are copied to the front and the new tile goes at the old length: a full
			// 2-slot bucket becomes 4 slots with the tile at index 2.
			j = bucket.length;
			Tile tiles[] = new Tile[j << 1];
			System.arraycopy(bucket, 0, tiles, 0, j);
			buckets[i] = tiles;
			bucket = tiles;
			bucket[j] = tile;
		}
	}

	boolean contains(long key) {
		Tile[] bucket = buckets[mask & ((int) key ^ (int) (key >>> 32))];
		if(bucket != null) {
			for(int i = bucket.length - 1; i >= 0; i--) {
				Tile tile = bucket[i];
				if(tile != null && tile.l() == key)
					return true;
			}
		}
		return false;
	}

	Tile get(long key) {
		Tile[] bucket = buckets[mask & ((int) key ^ (int) (key >>> 32))];
		if(bucket != null) {
			for(int i = bucket.length - 1; i >= 0; i--) {
				Tile tile = bucket[i];
				if(tile != null && tile.l() == key)
					return tile;
			}
		}
		return null;
	}

}
