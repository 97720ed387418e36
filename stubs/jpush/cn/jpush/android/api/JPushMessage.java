// Stand-in for JPush (not served by the registry): the result of an alias, tag or mobile-number operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    private String alias;
    private Set<String> tags;
    private int errorCode;
    private int sequence;
    /**
     * No constructor or setter here fills this, so getMobileNumber always gives null, even for
     * mobile-number results.
     */
    private String mobileNumber;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
    }

    public String getAlias() { return alias; }

    public Set<String> getTags() { return tags; }

    public int getErrorCode() { return errorCode; }

    public int getSequence() { return sequence; }

    public String getMobileNumber() { return mobileNumber; }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', tags=" + tags + ", errorCode=" + errorCode + ", sequence=" + sequence
                + ", mobileNumber='" + mobileNumber + "'}";
    }
}
