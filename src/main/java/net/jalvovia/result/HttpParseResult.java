package net.jalvovia.result;

/**
 * 报文解析结果
 */
public enum HttpParseResult {
    //解析成功
    HTTP_FRAME_OK,
    //流中没有可读的数据
    HTTP_READING_ERROR,
    //起始行格式错误
    MALFORMED_HTTP_FRAME,
    //不支持的协议版本
    HTTP_WRONG_VERSION,
    //正文与Content-Length不符
    HTTP_BODY_PARSE_ERROR,
    //读取超时
    SOCKET_ERROR
}
