/*
 * Small string formatters for a clock-style duration and for length-limited text.
 */
package app.util;

public class TextFormat {
    //格式化时间
    public static String formatTime(int time) {
        // Milliseconds become seconds first: 125000 gives 125, shown as 02:05.
        int stime = time / 1000;
        int minute = stime % 60;
        int hour = stime / 60;
        return (hour >= 10 ? hour : ("0" + hour)) + ":" + (minute >= 10 ? minute : ("0" + minute));
    }

    public static String truncate(String src, int len){
        int m = src.length()<len?src.length():len;
        String res =  src.substring(0, m);
        if(m<src.length())
            res += "...";
        return res;
    }

}
