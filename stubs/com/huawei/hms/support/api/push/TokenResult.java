package com.huawei.hms.support.api.push;

/** Stand-in for the Huawei push client (not served by any registry): the answer to a token request. */
public class TokenResult {
}
