// Stand-in for the account backend's client SDK: a stored object with an id and fields.
package cn.leancloud;

import java.util.HashMap;
import java.util.Map;

public class LCObject {
    private static final Map<String, Class<? extends LCObject>> SUBCLASSES = new HashMap<>();
    String objectId;
    private final Map<String, Object> serverData = new HashMap<>();

    public static void registerSubclass(Class<? extends LCObject> clazz) {
        SUBCLASSES.put(clazz.getSimpleName(), clazz);
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        serverData.put(key, value);
    }

    public Map<String, Object> getServerData() {
        return serverData;
    }
}
