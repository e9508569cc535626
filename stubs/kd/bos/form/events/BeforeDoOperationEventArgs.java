// Stand-in for the host platform: before an operation runs; the source is the operation.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {
    public BeforeDoOperationEventArgs(Object source) { super(source); }
}
