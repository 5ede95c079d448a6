// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushCommandMessage (the SDK can't be
// had): the result of a command such as register.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String argument) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = Collections.singletonList(argument);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", arguments=" + commandArguments + "}";
    }
}
