// Stand-in for the host platform: a design item of an entity.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String key;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
