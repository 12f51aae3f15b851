/*
 * Contract for log sinks, each receiving tag, priority, tier, message and format.
 */
package cn.landenia.core.log;

public interface LogCollector {

    public void log(String tag, int priority, int tier, String msg, String format);

}
