package com.xiaomi.channel.commonutils.logger;

/** Stand-in for the Xiaomi push client (not served by any registry): where the client logs. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
