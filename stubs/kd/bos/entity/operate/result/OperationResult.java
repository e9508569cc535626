// Stand-in for the host platform: the result of an operation: whether it passed validation and the pks it succeeded on.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private boolean success;

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public List<Object> getSuccessPkIds() { return successPkIds; }
}
