/*
 * An event carrying an integer key and a message, posted through EventBus; ADWebActivity sends key
 * 1 with a download URL.
 */
package me.belnovo.zhibo.ad;

public class AdMessageEvent {
    private int key;
    private String message;

    public  AdMessageEvent(int key,String message){
        this.key = key;
        this.message = message;
    }

    public int getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Builds a readable form such as ADMessageEvent{key=1, msg='...'} for logging.
        final StringBuilder sb = new StringBuilder("ADMessageEvent{");
        sb.append("key=").append(key);
        sb.append(", msg='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
