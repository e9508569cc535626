// Stand-in for the host platform: the arguments of a hyperlink click; cancelling stops the host's own handling.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends CancelEventArgs {
    public HyperLinkClickArgs(EventObject hyperLinkClickEvent) { super(hyperLinkClickEvent); }
    public EventObject getHyperLinkClickEvent() { return (EventObject) getSource(); }
}
