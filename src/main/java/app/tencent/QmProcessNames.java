/*
 * Holds two string constants, each built when the class loads by joining fixed pieces with a
 * StringBuilder.
 */
package app.tencent;

public abstract class QmProcessNames {
    public static final String mulProcessShareName = new StringBuilder().append("com.").append("tencent")
            .append(".qm.mulprocess_share").toString();
    public static final String spreadName = new StringBuilder().append("com.").append("tencent").append(".qm.spread")
            .toString();
}
