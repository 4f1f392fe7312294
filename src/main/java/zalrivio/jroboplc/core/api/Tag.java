package zalrivio.jroboplc.core.api;

/**
 * A named value of a module's tag table.
 */
public interface Tag {

    public String getName();

    public boolean getBool();
    public void setBool(boolean value);

    public int getInt();
    public void setInt(int value);
}
