// Stand-in for the host platform: before a form opens; the source is its show parameter.
package kd.bos.form.events;

public class PreOpenFormEventArgs extends CancelEventArgs {
    private String cancelMessage;

    public PreOpenFormEventArgs(Object source) { super(source); }
    public String getCancelMessage() { return cancelMessage; }

    public void setCancelMessage(String cancelMessage) { this.cancelMessage = cancelMessage; }
}
