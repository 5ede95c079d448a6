// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage (the SDK can't be
// had): a pushed (pass-through) message as GTIntentService.onReceiveMessageData gets it.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
