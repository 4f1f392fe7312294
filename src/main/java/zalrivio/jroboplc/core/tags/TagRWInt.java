package zalrivio.jroboplc.core.tags;

import zalrivio.jroboplc.core.api.Tag;

/**
 * Integer tag with a read value and a pending write value: a client's write waits until the
 * module takes it with setReadValInt. As a bool it is 0 or 1. No flag is used yet, so flags isn't
 * kept.
 */
public class TagRWInt implements Tag {

	private final String name;
	private int value;
	private Integer writeValue;

	public TagRWInt(String name, int value, int flags) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getInt() {
		return value;
	}

	@Override
	public void setInt(int value) {
		this.value = value;
	}

	@Override
	public boolean getBool() {
		return value != 0;
	}

	@Override
	public void setBool(boolean value) {
		this.value = value ? 1 : 0;
	}

	/**
	 * The write a client makes; the value changes once the module accepts it.
	 */
	public void setWriteValInt(int value) {
		writeValue = value;
	}

	public boolean hasWriteValue() {
		return writeValue != null;
	}

	public int getWriteValInt() {
		return writeValue;
	}

	/**
	 * Sets the value and drops the pending write.
	 */
	public void setReadValInt(int value) {
		this.value = value;
		writeValue = null;
	}
}
