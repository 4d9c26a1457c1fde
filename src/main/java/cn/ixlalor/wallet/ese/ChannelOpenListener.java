/*
 * Callback told, as a boolean, whether channel setup succeeded.
 */
package cn.ixlalor.wallet.ese;

public interface ChannelOpenListener {
    void onChannelOpenCompleted(boolean isOpen);
}
