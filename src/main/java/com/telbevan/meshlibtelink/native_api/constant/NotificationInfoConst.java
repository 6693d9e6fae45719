/*
 * Keys for the three parts of a mesh notification: the source address, the opcode and the response
 * parameters.
 */
package com.telbevan.meshlibtelink.native_api.constant;

public class NotificationInfoConst {
    public static final String SRC_ADDRESS = "srcAddress";  // 源地址
    public static final String OPCODE = "opcode";       // 操作指令
    public static final String PARAMS = "params";       // 响应
}
