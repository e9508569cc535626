// Stand-in for the host platform: saves records into the in-memory store, giving a new record its Long id.
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    private static final AtomicLong IDS = new AtomicLong(1000L);

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            if (obj.getPkValue() == null || Long.valueOf(0L).equals(obj.getPkValue())) {
                obj.set("id", IDS.incrementAndGet());
            }
            BusinessDataServiceHelper.store(obj);
        }
        return objs;
    }
}
