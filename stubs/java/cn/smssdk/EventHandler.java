/* Stand-in for the Mob SMS SDK (cn.smssdk): the callback that SMSSDK calls after each step. */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
