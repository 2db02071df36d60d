/*
 * Event carrying a fixed int code and an optional, mutable payload.
 */
package app.webmenu;

public final class MessageEvent {
    public final int code;
    public Object data;

    public MessageEvent(int code) {
        this.code = code;
    }
}
