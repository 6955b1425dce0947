/*
 * Holds an HTTP major and minor version, parsing them from a token like HTTP/1.1 and printing them
 * back in the same form.
 */
package net.jalvovia;

/**
 * HTTP协议的请求报文版本
 */
public class HttpVersion {
    //请求报文主版本
    public int major;

    //请求报文副版本
    public int minor;

    /**
     * 构造请求报文版本
     *
     * @param major Http请求主版本
     * @param minor Http请求副版本
     */
    public HttpVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * 将字符串解析为一个HTTP版本。
     * <p>
     * 格式为 HTTP/主版本.副版本，主版本和副版本各取一位数字。
     *
     * @param version 需要转换的版本字符串
     */
    public HttpVersion(String version) {
        String protocolToken = "HTTP/";
        // Needs at least 8 characters; shorter input, as in HTTP/1, leaves both numbers at 0. One
        // digit is read right after the slash and one two places later, so HTTP/1.1 and HTTP/1.10
        // both give 1 and 1, and a non-digit in either place makes parseInt throw.
        if (version.startsWith(protocolToken) &&
            (version.length() > protocolToken.length() + 2)) {
            int major =
                    Integer.parseInt(version.substring(version.indexOf('/') + 1, version.indexOf('/') + 2));
            int minor =
                    Integer.parseInt(version.substring(version.indexOf('/') + 3, version.indexOf('/') + 4));
            this.major = major;
            this.minor = minor;
        }
    }

    /**
     * 从格式化的字符串中获取HTTP版本
     *
     * @return 返回一个兼容HTTP版本的字符串
     */
    public String toString() {
        StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("HTTP").append('/').append(major).append('.').
                append(minor);
        return versionBuilder.toString();
    }
}
