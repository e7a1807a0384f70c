/*
 * Base parse event with a type code and text; getItems throws unless a subclass overrides it, so
 * size() throws too for such events, and it returns 0 when the override yields null.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
    public int type;
    public String text;
    int cursor;

    public ParseEvent(int type, String text) {
        cursor = -1;
        this.type = type;
        this.text = text;
    }

    public final int size() {
        Vector items;
        if ((items = getItems()) == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public Vector getItems() {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public String getValue() {
        return null;
    }

    public String toString() {
        return new StringBuffer().append("ParseEvent type=").append(type).append(" text='").append(text).append("'").toString();
    }
}
