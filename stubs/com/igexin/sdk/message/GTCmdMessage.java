// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (the SDK can't be had):
// the type of GTIntentService.onReceiveCommandResult's argument; the stand-in sends no commands.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
