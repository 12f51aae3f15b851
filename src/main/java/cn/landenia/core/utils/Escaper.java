/*
 * Declares escaping of a String and of an Appendable, each returning the escaped result.
 */
package cn.landenia.core.utils;

public interface Escaper {
    /**
     * 转义字符串.
     */
    public String escape(String string) ;

    public Appendable escape(Appendable appendable) ;
}
