/*
 * Keeps a module's tags by name in insertion order, creates bool and int tags as TagRWInt, and
 * applies the writes clients left pending.
 */
package zalrivio.jroboplc.core;

import java.util.LinkedHashMap;
import java.util.Map;

import zalrivio.jroboplc.core.api.Tag;
import zalrivio.jroboplc.core.tags.TagRWInt;

/**
 * A module's tags by name.
 */
public class TagTable {

	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public Tag createBool(String name, boolean value) {
		// A bool is stored as 0 or 1, so createBool(n, true) holds 1.
		return add(new TagRWInt(name, value ? 1 : 0, 0));
	}

	public Tag createInt(String name, int value) {
		return add(new TagRWInt(name, value, 0));
	}

	public <T extends Tag> T add(T tag) {
		// A tag whose name is already present replaces the earlier one; the argument is returned
		// with its own type.
		tags.put(tag.getName(), tag);
		return tag;
	}

	public Tag get(String name) {
		return tags.get(name);
	}

	/**
	 * Pending writes become the tags' values.
	 */
	public void acceptWriteValues() {
		for (Tag tag : tags.values()) {
			// Only TagRWInt tags with a pending write change, and setReadValInt clears that write.
			if (tag instanceof TagRWInt rw && rw.hasWriteValue()) {
				rw.setReadValInt(rw.getWriteValInt());
			}
		}
	}
}
