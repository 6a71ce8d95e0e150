// Stand-in for the WMA (JSR 120) interface, which no registry serves: only what the game calls.
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
