package app.common;

/**
 * One entry of a wheel picker (years, months, days, hours ...): message is the label shown,
 * code and value the number it stands for.
 */
public class ResultInfo {

    public int code;
    public String message;
    public int count;
    public String text;
    public int value;
    public int flag;
    public int status;

}
